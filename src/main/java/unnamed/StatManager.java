package unnamed;

/**
 * Statistics. The statistics server is not part of this app: each record is written to the log.
 */
public class StatManager {
    public static void record(OperateRecord record) {
        upload(record);
    }

    public static void upload(OperateRecord record) {
        LogUtil.log("StatManager", "operateId=" + record.operateId + " eventId=" + record.eventId
                + " state=" + record.state + " value=" + record.value);
    }
}
