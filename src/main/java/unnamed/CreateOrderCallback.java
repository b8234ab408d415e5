/*
 * Reports a created order, or a failure with its code, error, message and exception.
 */
package unnamed;

public interface CreateOrderCallback {
    void onSuccess(OrderInfo orderInfo);

    void onError(int code, String error, String message, Exception e);
}
