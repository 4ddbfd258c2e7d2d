package com.fenvitix;

import com.evrivel.unreal.GameActivity;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.tools.IT;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Plays the SDK's native core in tests: starts the game activity, keeps every plug-in result, sets config values. */
public class IntlHost implements IT.PluginRetObserver {
    public final List<Object[]> results = new ArrayList<>();
    public final GameActivity activity;

    public IntlHost() {
        setStatic(INTLConfig.class, "sSections", null);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        IT.setPluginRetObserver(this);
    }

    @Override
    public synchronized void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        results.add(new Object[]{observerId, result, seqId});
    }

    @SuppressWarnings("unchecked")
    public IntlHost config(String key, String value) {
        INTLConfig.getConfig(key, "");
        Map<String, Map<String, String>> sections = (Map<String, Map<String, String>>) getStatic(INTLConfig.class, "sSections");
        sections.get("INTL").put(key, value);
        return this;
    }

    /** The one result sent so far, checked against the observer id and seq id. */
    public synchronized <T extends INTLResult> T only(int observerId, String seqId) {
        if (results.size() != 1) throw new AssertionError("results: " + results.size());
        Object[] r = results.remove(0);
        if ((int) r[0] != observerId || (seqId != null && !seqId.equals(r[2]))) throw new AssertionError("got " + r[0] + " " + r[2]);
        @SuppressWarnings("unchecked") T t = (T) r[1];
        return t;
    }

    public static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object getStatic(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
