package unnamed;

import java.util.Locale;

public class FormatUtil {
    private static final String[] UNITS = {"KB", "MB", "GB"};

    /**
     * Bytes in B below 1024, else in KB, MB or GB with two decimals.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }

    /**
     * Bytes per second, as formatFileSize followed by "/s".
     */
    public static String formatSpeed(long bytesPerSecond) {
        return formatFileSize(bytesPerSecond) + "/s";
    }
}
