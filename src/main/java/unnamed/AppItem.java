package unnamed;

/**
 * One row of the app list page.
 */
public class AppItem {
    public String packageName;
    public int uid;
    public String label;
}
