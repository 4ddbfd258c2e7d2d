package com.tencent.dateicon;

import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * ComponentEnabledSetting 工厂类
 */
public abstract class ComponentEnabledSettingFactory {
    /**
     * 创建 ComponentEnabledSetting 实例
     * @param componentName 组件名称
     * @param newState 新的启用状态
     * @param flags 标志位
     * @return ComponentEnabledSetting 实例
     */
    public static PackageManager.ComponentEnabledSetting createComponentEnabledSetting(
            ComponentName componentName, int newState, int flags) {
        // This only builds the value and applies nothing. PackageManager.ComponentEnabledSetting
        // exists from API 33, so callers must check the SDK level first.
        return new PackageManager.ComponentEnabledSetting(componentName, newState, flags);
    }
}
