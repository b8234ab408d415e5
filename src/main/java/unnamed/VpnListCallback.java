/*
 * Receives the loaded country list on success, or an error code, texts and exception otherwise.
 */
package unnamed;

import java.util.List;

public interface VpnListCallback {
    void onSuccess(List<VpnCountry> vpnCountries);

    void onError(int code, String error, String message, Exception e);
}
