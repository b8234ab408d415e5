/*
 * Reports a finished download, or a failure with its code, error, message and exception.
 */
package unnamed;

public interface DownloadCallback {
    void onSuccess();

    void onError(int code, String error, String message, Exception e);
}
