package report;

/**
 * Report events of the SDK; the name is the event sent to the report server.
 */
public enum ReportType {
    PING("MNA_PING"),
    SMOBA_SPEED("MNA_SMOBA_SPEED"),
    PRECISE_KARTIN("MNA_PRECISE_KARTIN");

    public final String eventName;

    ReportType(String eventName) {
        this.eventName = eventName;
    }
}
