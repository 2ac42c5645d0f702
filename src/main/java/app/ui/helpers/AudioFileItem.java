package app.ui.helpers;

/**
 * One file in the recordings folder. selected is set while the list is in selection mode.
 */
public final class AudioFileItem {

    public final String fileName;

    public boolean selected = false;

    public AudioFileItem(String fileName) {
        this.fileName = fileName;
    }
}
