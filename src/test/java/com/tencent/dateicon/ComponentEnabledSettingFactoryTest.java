package com.tencent.dateicon;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentEnabledSettingFactoryTest {
    @Test
    public void settingAppliesThroughPackageManager() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName alias = new ComponentName(IconManagerTest.PKG, IconManagerTest.NEWYEAR);
        pm.setComponentEnabledSettings(List.of(ComponentEnabledSettingFactory.createComponentEnabledSetting(
                alias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
    }
}
