package app.ui.helpers;

/**
 * One premium feature offered on the upgrade sheet.
 */
public final class FeatureItem {

    public final String title;
    public final String subtitle;

    public FeatureItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
