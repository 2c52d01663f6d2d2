package datastore;

/**
 * One row of the navigation drawer: its title and the drawable resource of its icon.
 */
public class NavDrawerItem {
    private final String text;
    private final int icon;

    public NavDrawerItem(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
