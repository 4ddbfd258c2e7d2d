package com.tencent.dateicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.evrivel.game.R;
import com.evrivel.unreal.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IconManagerTest {
    static final String PKG = "com.evrivel.game";
    static final String SPLASH = "com.evrivel.unreal.SplashActivity";
    static final String NEWYEAR = PKG + ".MainActivityNewyear";
    static final String CHRISTMAS = PKG + ".MainActivityChristmas";
    static final String DEFAULT = PKG + ".MainActivityDefault";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private PackageManager pm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pm = app.getPackageManager();
        // Environment.isExternalStorageManager (diagnostics step 8) needs an external dir here.
        ShadowEnvironment.addExternalDir("ext");
        setStatic(IconManager.class, "isInitialized", false);
        setStatic(IconManager.class, "isInitScheduled", false);
        setStatic(WorkManager.class, "instance", null);
    }

    @After
    public void drainExecutor() throws Exception {
        Field f = IconManager.class.getDeclaredField("executorService");
        f.setAccessible(true);
        ((ExecutorService) f.get(null)).submit(() -> { }).get(30, TimeUnit.SECONDS);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static int state(PackageManager pm, String className) {
        return pm.getComponentEnabledSetting(new ComponentName(PKG, className));
    }

    private void set(String className, int state) {
        pm.setComponentEnabledSetting(new ComponentName(PKG, className), state, PackageManager.DONT_KILL_APP);
    }

    private List<String> launcherEntries() {
        List<String> names = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    private int launcherIcon() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        return pm.queryIntentActivities(intent, 0).get(0).activityInfo.getIconResource();
    }

    /** The alias today's date selects in the shipped config, as a full class name; null if none. */
    private String todaysAlias() {
        IconConfigReader reader = new IconConfigReader(app);
        assertTrue(reader.loadConfig());
        Calendar now = Calendar.getInstance();
        DateIconConfig config = reader.getConfigForDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
        return config == null ? null : config.getFullComponentAlias(PKG);
    }

    /** Leaves an alias that today does not select switched on, as an earlier switch would; returns it. */
    private String switchedEarlier() {
        String earlier = CHRISTMAS.equals(todaysAlias()) ? NEWYEAR : CHRISTMAS;
        set(earlier, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        set(SPLASH, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        return earlier;
    }

    private void assertSwitchedForToday(String earlier) {
        String today = todaysAlias();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, earlier));
        if (today != null) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, today));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, SPLASH));
        } else {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, SPLASH));
        }
        assertEquals(List.of(today != null ? today : SPLASH), launcherEntries());
    }

    private void assertUnchanged(String earlier) {
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, earlier));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, SPLASH));
    }

    private WorkInfo.State workState() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("DelayedIconSwitchWork").get().get(0).getState();
    }

    private static boolean initialized() throws Exception {
        Field f = IconManager.class.getDeclaredField("isInitialized");
        f.setAccessible(true);
        return (boolean) f.get(null);
    }

    @Test
    public void gameActivityCreateRunsDiagnosticsFiveSecondsLater() throws Exception {
        Robolectric.buildActivity(GameActivity.class).create();
        assertTrue(logged(".MainActivityDefault: ✓ 存在于Manifest"));
        assertTrue(logged(".MainActivityNewyear: ✓ 存在于Manifest"));
        assertTrue(logged(".MainActivityChristmas: ✓ 存在于Manifest"));
        idle(4);
        drainExecutor();
        assertFalse(logged("【1/8】"));
        idle(1);
        drainExecutor();
        assertTrue(initialized());
        assertTrue(logged("【8/8】"));
        assertTrue(logged("延迟初始化任务完成"));
        for (String name : new String[] {SPLASH, DEFAULT, NEWYEAR, CHRISTMAS}) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(pm, name));
        }
        IconManager.initialize(app);
        assertTrue(logged("跳过重复初始化"));
    }

    @Test
    public void gameActivityStopSwitchesSixtySecondsLaterUnlessStartedAgain() throws Exception {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create().start().resume();
        String earlier = switchedEarlier();
        game.pause().stop();
        idle(30);
        game.restart().resume();
        idle(60);
        assertUnchanged(earlier);
        assertEquals(WorkInfo.State.CANCELLED, workState());

        game.pause().stop();
        idle(59);
        assertUnchanged(earlier);
        assertEquals(WorkInfo.State.ENQUEUED, workState());
        idle(1);
        assertSwitchedForToday(earlier);
        assertEquals(WorkInfo.State.SUCCEEDED, workState());
    }

    @Test
    public void gameActivityDestroySwitchesNowAndRefreshIconLater() throws Exception {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create().start();
        String earlier = switchedEarlier();
        game.recreate();
        assertUnchanged(earlier);
        game.get().finish();
        game.stop().destroy();
        assertSwitchedForToday(earlier);
        assertEquals(WorkInfo.State.CANCELLED, workState());

        set(todaysAlias() != null ? todaysAlias() : SPLASH, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        earlier = switchedEarlier();
        IconManager.refreshIcon(app);
        drainExecutor();
        assertSwitchedForToday(earlier);
    }

    @Test
    public void switchToIconAndRestoreDefaultIcon() {
        IconManager.switchToIcon(app, "newYEAR");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, NEWYEAR));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, SPLASH));
        IconManager.switchToIcon(app, "christmas");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, NEWYEAR));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, CHRISTMAS));
        assertEquals(List.of(CHRISTMAS), launcherEntries());
        assertEquals(R.drawable.ic_launcher_christmas, launcherIcon());
        IconManager.restoreDefaultIcon(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, CHRISTMAS));
        assertEquals(List.of(SPLASH), launcherEntries());
        assertEquals(R.drawable.ic_launcher, launcherIcon());
    }

    @Test
    public void currentIconStatusNamesTheEnabledIcon() {
        assertEquals("Unreal默认图标", IconManager.getCurrentIconStatus(app));
        IconManager.switchToIcon(app, "newyear");
        assertEquals("新年图标", IconManager.getCurrentIconStatus(app));
        set(NEWYEAR, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        set(DEFAULT, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertEquals("自定义默认图标", IconManager.getCurrentIconStatus(app));
    }

    /** A context whose assets hold a config with one Newyear entry, for today or for tomorrow. */
    private Context configFor(boolean today) throws Exception {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, today ? 0 : 1);
        return IconConfigReaderTest.withConfig(tmp.newFolder(), String.format("%02d-%02d | Newyear | 新年\n",
                date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void switchFollowsTheConfigForToday() throws Exception {
        Context today = configFor(true);
        IconManager.performIconSwitch(today);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, SPLASH));
        assertEquals(List.of(NEWYEAR), launcherEntries());
        IconManager.performIconSwitch(today);
        assertTrue(logged("已经是目标图标，跳过切换"));
        assertEquals(List.of(NEWYEAR), launcherEntries());

        IconManager.performIconSwitch(configFor(false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, NEWYEAR));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, SPLASH));
        assertEquals(List.of(SPLASH), launcherEntries());
    }

    @Test
    public void switchesChangeNothingWithoutConfigOrWithEmptyAlias() throws Exception {
        String earlier = switchedEarlier();
        IconManager.performIconSwitch(IconConfigReaderTest.withConfig(tmp.getRoot(), null));
        assertTrue(logged("配置文件加载失败，保持当前图标"));
        assertUnchanged(earlier);
        try {
            IconManager.switchToIcon(app, "");
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
            assertUnchanged(earlier);
        }
    }
}
