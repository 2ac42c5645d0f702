package app.ui.helpers;

/**
 * One equalizer preset by name. Only a selected preset shows an icon, so iconRes stays 0.
 */
public final class PresetItem {

    public final String name;
    public boolean selected;
    public int iconRes;

    public PresetItem(String name) {
        this.name = name;
    }
}
