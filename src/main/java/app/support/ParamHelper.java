/*
 * A static facade: each method passes its arguments unchanged to ArgumentParser or Environment2
 * and returns that result, so callers reach int, long, boolean and string parameter reads through
 * one class. No method here adds checks, defaults or clamping of its own.
 */
package app.support;

public abstract class ParamHelper{
    public static final int defaultInt() {
        return Environment2.defaultInt();
    }

    /**
     * packedDefaults and dummy are forwarded untouched, in the same order, as the last two
     * arguments.
     */
    public static int parseIntWithDefault(String key, int defaultVal, int minVal, int maxVal, int packedDefaults, Object dummy) {
        return ArgumentParser.parseIntWithDefault(key, defaultVal, minVal, maxVal, packedDefaults, dummy);
    }

    public static final long parseLong(String key, long defaultVal, long minVal, long maxVal) {
        return ArgumentParser.parseLong(key, defaultVal, minVal, maxVal);
    }

    public static long parseLongWithDefault(String key, long defaultVal, long minVal, long maxVal, int packedDefaults, Object dummy) {
        return ArgumentParser.parseLongWithDefault(key, defaultVal, minVal, maxVal, packedDefaults, dummy);
    }

    /**
     * Unlike defaultInt, this one takes a key and forwards it to Environment2.
     */
    public static final String defaultString(String key) {
        return Environment2.defaultString(key);
    }

    public static final String concatValues(String first, String second) {
        return ArgumentParser.concatValues(first, second);
    }

    public static final boolean parseBool(String key, boolean defaultVal) {
        return ArgumentParser.parseBool(key, defaultVal);
    }

    public static final int parseInt(String key, int defaultVal, int minVal, int maxVal) {
        return ArgumentParser.parseInt(key, defaultVal, minVal, maxVal);
    }
}
