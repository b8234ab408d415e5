package unnamed;

/**
 * The last safety check result: STATUS_SAFE, or any other value when risks were found.
 */
public class SafetyResult {
    public static final int STATUS_SAFE = 0;
    public int status;
}
