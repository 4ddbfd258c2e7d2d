package report;

import app.diag.ReportBuilder;

public abstract class ReporterFactory {
    public static ReportBuilder create(ReportType type) {
        return new ReportBuilder(type.eventName);
    }
}
