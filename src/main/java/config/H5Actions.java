package config;

public final class H5Actions {
    public static String firstPayAction() {
        return "h5_pay";
    }

    public static String secondPayAction() {
        return "os_h5_pay";
    }
}
