/*
 * Holds a paid order's fields. All eight fields have setters, but only id, state and delta can be
 * read back. Unlike OrderInfo, it also records a completion time, and amount is a whole number
 * rather than a double.
 */
package unnamed;

/**
 * A paid order as the VPN provider reports it.
 */
public class PaymentOrder {
    private String id;
    private String state;
    private long createTime;
    private long completeTime;
    private long delta;
    private long actualDelta;
    private long amount;
    private String currency;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public long getDelta() {
        return delta;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }

    public void setActualDelta(long actualDelta) {
        this.actualDelta = actualDelta;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
