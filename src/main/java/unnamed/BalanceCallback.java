/*
 * Reports a fetched balance, or a failure with its code, error, message and exception.
 */
package unnamed;

public interface BalanceCallback {
    void onSuccess(long balance);

    void onError(int code, String error, String message, Exception e);
}
