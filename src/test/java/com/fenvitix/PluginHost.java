package com.fenvitix;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.evrivel.unreal.GameActivity;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.tools.IT;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Plays the SDK's native core for the plug-ins: starts the game, keeps their results, sets config. */
public class PluginHost implements IT.PluginRetObserver {
    public final List<Object[]> results = new ArrayList<>();
    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;

    public PluginHost() {
        set(INTLConfig.class, "sSections", null);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        IT.setPluginRetObserver(this);
    }

    @Override
    public synchronized void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        results.add(new Object[]{observerId, result, seqId});
    }

    @SuppressWarnings("unchecked")
    public PluginHost config(String key, String value) {
        INTLConfig.getConfig(key, "");
        ((Map<String, Map<String, String>>) get(INTLConfig.class, "sSections")).get("INTL").put(key, value);
        return this;
    }

    public PluginHost install(String pkg, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = versionName;
        shadowOf(activity.getPackageManager()).installPackage(info);
        return this;
    }

    public static INTLBaseParams params(String seq, int methodId, String extraJson) {
        INTLBaseParams p = new INTLBaseParams();
        p.seq_id_ = seq;
        p.method_id_ = methodId;
        p.extra_json_ = extraJson;
        return p;
    }

    /** Waits (bounded) for the next result, checks its observer id and seq id (unless null), and hands it over. */
    @SuppressWarnings("unchecked")
    public <T extends INTLResult> T next(int observerId, String seqId) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (this) {
                if (!results.isEmpty()) {
                    Object[] r = results.remove(0);
                    if ((int) r[0] != observerId || (seqId != null && !seqId.equals(r[2]))) {
                        throw new AssertionError("got observer " + r[0] + " seq " + r[2] + " : " + r[1]);
                    }
                    return (T) r[1];
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result for observer " + observerId);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public synchronized void assertNoMore() {
        shadowOf(Looper.getMainLooper()).idle();
        if (!results.isEmpty()) {
            throw new AssertionError("unexpected results: " + results.size() + ", first " + results.get(0)[1]);
        }
    }

    public static void set(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object get(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
