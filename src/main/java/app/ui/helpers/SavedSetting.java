/*
 * Holds one saved setting as final fields. The five band levels arrive as separate arguments and
 * are packed in order into a fixed five-entry array.
 */
package app.ui.helpers;

/**
 * One row of audio_settings: a named microphone, boost, gain, preset and five band levels.
 */
public final class SavedSetting {

    public final String name;
    public final int microphonePosition;
    public final int volume;
    public final int loudnessGain;
    public final int presetPosition;
    public final int[] bandLevels;

    public SavedSetting(String name, int microphonePosition, int volume, int loudnessGain, int balance, int presetPosition,
                        int firstBandLevel, int secondBandLevel, int thirdBandLevel, int fourthBandLevel, int fifthBandLevel) {
        this.name = name;
        this.microphonePosition = microphonePosition;
        this.volume = volume;
        this.loudnessGain = loudnessGain;
        this.presetPosition = presetPosition;
        // PermissionResultListener applies at most bandCount of these levels, so a screen with
        // fewer bands ignores the later entries.
        this.bandLevels = new int[]{firstBandLevel, secondBandLevel, thirdBandLevel, fourthBandLevel, fifthBandLevel};
    }
}
