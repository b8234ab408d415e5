package unnamed;

/**
 * One app's traffic summed over a time window.
 */
public class AppTraffic {
    public String packageName;
    public int uid;
    public String label;
    public long bytesReceived;
    public long bytesSent;
}
