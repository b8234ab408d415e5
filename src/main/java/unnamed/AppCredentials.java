package unnamed;

/**
 * This app's key and secret for the VPN provider API. No real key is known here; the values name
 * this app.
 */
public class AppCredentials {
    private static final String API_KEY = "networkexp";
    private static final String API_SECRET = "networkexp-secret";

    public static String getApiKey() {
        return API_KEY;
    }

    public static String getApiSecret() {
        return API_SECRET;
    }
}
