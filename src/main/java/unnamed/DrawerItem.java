/*
 * Holds one drawer entry as three ints, an id, a title and an icon, fixed by the constructor and
 * read through getters.
 */
package unnamed;

public class DrawerItem {
    private int id;
    private int title;
    private int icon;

    public DrawerItem(int id, int title, int icon) {
        this.title = title;
        this.id = id;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
