package app.diag;

/**
 * Contract only; it fixes no ranges or units for the int results, so callers must not assume any.
 */
public interface ConfigProvider {
    String getAppName();

    Session openSession(String target, int count, int interval, SessionListener listener);

    int getMode();

    int lookup(String key, String fallback, int flags);

    int getState();

    int getType();

    StatusInfo getStatusInfo();

    String getVersion();

    int getLevel();

    ReportInfo getReportInfo();
}
