package unnamed;

/**
 * The last speed test result, in bytes per second.
 */
public class SpeedResult {
    public long speed;
}
