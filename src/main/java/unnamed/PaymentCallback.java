/*
 * Reports a paid order, or a failure with its code, error, message and exception.
 */
package unnamed;

public interface PaymentCallback {
    void onSuccess(PaymentOrder paymentOrder);

    void onError(int code, String error, String message, Exception e);
}
