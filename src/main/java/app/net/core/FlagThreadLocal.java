package app.net.core;

public final class FlagThreadLocal extends ThreadLocal<Boolean> {
    public final int mode;

    public FlagThreadLocal(int mode) {
        this.mode = mode;
    }

    public final Boolean defaultFlag() {
        switch (mode) {
            case 0:
                return Boolean.FALSE;

            case 1:
                return Boolean.FALSE;

            default:
                return Boolean.FALSE;
        }
    }

    @Override
    public final Boolean initialValue() {
        switch (mode) {
            case 0:
                return defaultFlag();

            case 1:
                return defaultFlag();

            default:
                return defaultFlag();
        }
    }
}
