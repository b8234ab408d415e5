/*
 * Holds an order's fields. There are setters for all seven, but only id, state, delta, amount and
 * currency have getters, so createTime and actualDelta can be set but not read back here. amount
 * is a double here, while PaymentOrder keeps it as a long.
 */
package unnamed;

/**
 * An order created at the VPN provider.
 */
public class OrderInfo {
    private String id;
    private String state;
    private long createTime;
    private long delta;
    private long actualDelta;
    private double amount;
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

    public long getDelta() {
        return delta;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }

    public void setActualDelta(long actualDelta) {
        this.actualDelta = actualDelta;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
