package report;

/**
 * Receives the records of the network-switch checks (jump values).
 */
public interface Reporter {
    enum ReportEvent {
        JUMPVALUE
    }

    void report(ReportEvent event, String value);
}
