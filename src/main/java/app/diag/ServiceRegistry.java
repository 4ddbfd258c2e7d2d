package app.diag;

/**
 * The accelerator components of the running SDK: one DualComponents, its delay probe, and the
 * probe's main tunnel once prepared.
 */
public abstract class ServiceRegistry {
    private static SpeedTesterFactory factory;

    private static synchronized SpeedTesterFactory getFactory() {
        if (factory == null) {
            factory = new DualComponents();
        }
        return factory;
    }

    public static ConfigProvider getConfigProvider() {
        return getFactory().createDelayProbe();
    }

    /**
     * Null while the accelerator has no main tunnel.
     */
    public static FdReporter getFdReporter() {
        ConfigProvider provider = getConfigProvider();
        return provider instanceof SpeedAccelerator ? ((SpeedAccelerator) provider).getTunnelMain() : null;
    }
}
