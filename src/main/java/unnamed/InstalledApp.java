/*
 * An installed app's package name and its uid.
 */
package unnamed;

public class InstalledApp {
    public String packageName;
    public int uid;
}
