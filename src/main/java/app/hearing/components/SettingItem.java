package app.hearing.components;

/**
 * A saved setting: its name, the volume, the preset and the progress of the five band bars.
 */
public class SettingItem {
    public final String name;
    public final int volumeLevel;
    public final int presetPosition;
    public final short[] bandProgress;

    public SettingItem(String name, int volumeLevel, int presetPosition, short band1, short band2, short band3, short band4, short band5) {
        this.name = name;
        this.volumeLevel = volumeLevel;
        this.presetPosition = presetPosition;
        this.bandProgress = new short[]{band1, band2, band3, band4, band5};
    }
}
