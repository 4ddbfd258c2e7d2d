package com.tencent.dateicon;

import static com.tencent.dateicon.IconManagerTest.CHRISTMAS;
import static com.tencent.dateicon.IconManagerTest.DEFAULT;
import static com.tencent.dateicon.IconManagerTest.NEWYEAR;
import static com.tencent.dateicon.IconManagerTest.SPLASH;
import static com.tencent.dateicon.IconManagerTest.logged;
import static com.tencent.dateicon.IconManagerTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IconDebugHelperTest {
    private Application app;
    private PackageManager pm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pm = app.getPackageManager();
        ShadowEnvironment.addExternalDir("ext");
        IconManagerTest.setStatic(WorkManager.class, "instance", null);
    }

    @Test
    public void diagnosticsAndSelfTestsReportAliasesConfigAndScheduledWork() {
        IconManager.onActivityStop(app);
        IconSystemDiagnostics.runFullDiagnostics(app);
        assertTrue(logged("配置项数量: 3"));
        assertTrue(logged("找到 4 个 MainActivity/SplashActivity 相关组件"));
        assertTrue(logged("找到 1 个图标更新任务"));
        assertTrue(logged("状态: ENQUEUED"));
        assertTrue(logged("【8/8】"));

        IconConfigTester.runAllTests(app);
        assertTrue(logged("2025-12-29: 无配置"));
        assertTrue(logged("2025-12-30: 新年"));
        assertTrue(logged("2026-01-05: 新年"));
        assertTrue(logged("2026-01-06: 无配置"));
        assertTrue(logged("2026-01-21 找到配置: 自定义默认 -> MainActivityDefault"));

        ShadowLog.clear();
        IconDebugHelper.checkAllIconStates(app);
        assertTrue(logged("组件: " + CHRISTMAS));
        IconDebugHelper.printComponentDetails(app, "MainActivityNewyear");
        assertTrue(logged("targetActivity: " + SPLASH));
        IconDebugHelper.printComponentDetails(app, "MainActivitySpring");
        assertTrue(logged("无法获取 ActivityInfo: 组件可能不存在"));
    }

    @Test
    public void forceSwitchAndResetAllIcons() {
        IconDebugHelper.forceSwitch(app, "CHRISTMAS");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, CHRISTMAS));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, NEWYEAR));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, DEFAULT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(pm, SPLASH));
        try {
            IconDebugHelper.forceSwitch(app, "");
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, CHRISTMAS));
        }
        IconDebugHelper.resetAllIcons(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, CHRISTMAS));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, NEWYEAR));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, DEFAULT));
    }
}
