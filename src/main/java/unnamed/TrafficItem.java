package unnamed;

/**
 * One row of the firewall detail page: an app, its traffic and whether it is selected for the
 * blacklist.
 */
public class TrafficItem {
    public String packageName;
    public int uid;
    public String label;
    public long traffic;
    public boolean selected;
}
