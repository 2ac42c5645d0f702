package app.ui.helpers;

/**
 * One microphone choice: its icon, its name and whether it is the chosen one.
 */
public final class MicrophoneItem {

    public final int iconRes;
    public final String name;
    public boolean selected;

    public MicrophoneItem(int iconRes, String name) {
        this.iconRes = iconRes;
        this.name = name;
    }
}
