package unnamed;

/**
 * One statistics event, handed to StatManager.
 */
public class OperateRecord {
    public String operateId;
    public String eventId;
    public String state;
    public String value;

    public static OperateRecord obtain() {
        return new OperateRecord();
    }
}
