/*
 * One blacklisted app: its package name and uid.
 */
package unnamed;

public class BlackListItem {
    public String packageName;
    public int uid;
}
