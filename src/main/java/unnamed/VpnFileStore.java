/*
 * Writes VPN data to disk. The server-list JSON goes to a fixed file in the app's private files
 * directory. Streamed downloads go under the static rootDir, inside a per-call subfolder that is
 * created on demand.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The VPN files: the saved server list and the downloaded files under rootDir.
 */
public class VpnFileStore {
    public static String rootDir;

    public static void saveVpnConfig(Context context, String json) throws IOException {
        // Each call overwrites vpn_config.json in full with the UTF-8 bytes of json.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), "vpn_config.json"))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Writes the stream to rootDir/subFolder/fileName and closes it.
     */
    public static void saveFile(Context context, InputStream in, String subFolder, String fileName) throws IOException {
        File dir = new File(rootDir, subFolder);
        // The result of mkdirs is not checked. If the folder cannot be made, opening the
        // FileOutputStream below throws an IOException instead.
        dir.mkdirs();
        // Declaring in as a resource closes the caller's stream whether the copy finishes or
        // throws.
        try (InputStream input = in; OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // The stream is copied in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
