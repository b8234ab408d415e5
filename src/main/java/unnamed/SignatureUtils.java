package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature: HMAC-SHA256 with the secret over the other parts joined by newlines, in
 * Base64 without line breaks.
 */
public class SignatureUtils {
    public static String sign(String method, String path, String secret, String params, String body,
                              String appKey, String contentType) {
        String content = method + "\n" + path + "\n" + params + "\n" + body + "\n" + appKey + "\n" + contentType;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
