/*
 * Inspects and changes the enabled state of the app's launcher activity components through
 * PackageManager, as a debugging aid. The components handled are MainActivityDefault plus one per
 * config entry that IconConfigReader loads, each named as the package name, a dot and the entry's
 * component alias. checkAllIconStates reads and logs each state. forceSwitch and resetAllIcons
 * first disable components, then enable one target, and finally call checkAllIconStates to log the
 * outcome. printComponentDetails dumps one component's state and ActivityInfo. Every write passes
 * DONT_KILL_APP, so the running process is not stopped when a component changes state.
 */
package com.tencent.dateicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * 图标调试助手类
 * 提供图标状态检查和调试功能
 */
public class IconDebugHelper {
    
    private static final String TAG = "IconDebugHelper";
    
    /**
     * 检查所有图标的状态
     * @param context 上下文
     */
    public static void checkAllIconStates(Context context) {
        IconLogger.writeSeparatorWithTitle("检查所有图标状态");
        IconLogger.enterMethod(TAG, "checkAllIconStates");
        
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        
        IconLogger.d(TAG, "=== 检查所有图标别名状态 ===");
        IconLogger.logVar(TAG, "packageName", packageName);
        IconLogger.d(TAG, "");
        
        // 检查默认图标
        IconLogger.d(TAG, "【默认图标】");
        // The default component is checked before the config is read, so it is reported even when
        // loading fails; a failed load only skips the config components, with a warning.
        String defaultComponent = packageName + ".MainActivityDefault";
        checkIconState(packageManager, packageName, defaultComponent, "默认图标");
        
        IconLogger.d(TAG, "");
        IconLogger.d(TAG, "【特殊图标】");
        // 检查配置文件中的特殊图标
        IconConfigReader reader = new IconConfigReader(context);
        
        if (reader.loadConfig()) {
            IconLogger.d(TAG, "配置文件加载成功，共 " + reader.getConfigCount() + " 个配置");
            
            for (DateIconConfig config : reader.getAllConfigs()) {
                // The component alias is joined to the package name to form the class name, so
                // alias X in package p gives p.X; the same construction is used wherever this
                // class touches a config alias.
                String componentName = packageName + "." + config.getComponentAlias();
                String description = config.getDescription();
                
                checkIconState(packageManager, packageName, componentName, description);
            }
        } else {
            IconLogger.w(TAG, "配置文件加载失败，无法检查特殊图标");
        }
        
        IconLogger.d(TAG, "");
        IconLogger.d(TAG, "=== 图标状态检查完成 ===");
        
        IconLogger.exitMethod(TAG, "checkAllIconStates");
    }
    
    /**
     * 检查单个图标的状态
     * @param packageManager PackageManager
     * @param packageName 包名
     * @param componentName 组件全名
     * @param description 描述
     */
    private static void checkIconState(PackageManager packageManager, 
                                      String packageName, 
                                      String componentName,
                                      String description) {
        // The second argument is the fully qualified class name that every caller has already
        // built from the package name.
        ComponentName component = new ComponentName(packageName, componentName);
        
        try {
            // getComponentEnabledSetting throws IllegalArgumentException when the package has no
            // such component, and the first catch reports that as absent from the manifest; any
            // other exception is logged as an error with its message. Either way the method
            // returns normally, so one bad component does not stop the caller's loop.
            int state = packageManager.getComponentEnabledSetting(component);
            String stateDesc;
            String statusIcon;
            
            // Each of the five known state codes gets a label and a status symbol; any other code
            // falls to default and is shown with its raw number, so 7 would be logged as 未知(7).
            switch (state) {
                case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                    stateDesc = "启用 (ENABLED)";
                    statusIcon = "✅";
                    break;
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                    stateDesc = "禁用 (DISABLED)";
                    statusIcon = "❌";
                    break;
                case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                    stateDesc = "默认 (DEFAULT)";
                    statusIcon = "⚙️";
                    break;
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                    stateDesc = "用户禁用 (DISABLED_USER)";
                    statusIcon = "🚫";
                    break;
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                    stateDesc = "禁用直到使用 (DISABLED_UNTIL_USED)";
                    statusIcon = "⏸️";
                    break;
                default:
                    stateDesc = "未知(" + state + ")";
                    statusIcon = "❓";
                    break;
            }
            
            IconLogger.d(TAG, statusIcon + " " + description);
            IconLogger.d(TAG, "    组件: " + componentName);
            IconLogger.d(TAG, "    状态: " + stateDesc + " (code=" + state + ")");
            
        } catch (IllegalArgumentException e) {
            IconLogger.w(TAG, "❓ " + description);
            IconLogger.w(TAG, "    组件: " + componentName);
            IconLogger.w(TAG, "    状态: 组件不存在于 Manifest 中");
        } catch (Exception e) {
            IconLogger.e(TAG, "❌ " + description);
            IconLogger.e(TAG, "    组件: " + componentName);
            IconLogger.e(TAG, "    错误: " + e.getMessage());
        }
    }
    
    /**
     * 强制切换到指定图标（调试用）
     * @param context 上下文
     * @param targetAlias 目标别名，首字母大写后拼接在 MainActivity 之后
     */
    public static void forceSwitch(Context context, String targetAlias) {
        IconLogger.writeSeparatorWithTitle("强制切换图标");
        IconLogger.enterMethod(TAG, "forceSwitch", "targetAlias=" + targetAlias);
        
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        
        // 构建目标组件名
        String capitalizedAlias = targetAlias.substring(0, 1).toUpperCase() 
                + targetAlias.substring(1).toLowerCase();
        String targetComponent = packageName + ".MainActivity" + capitalizedAlias;
        
        IconLogger.logVar(TAG, "targetFullName", targetComponent);
        IconLogger.logStep(TAG, 1, "禁用所有图标");
        
        // 1. 禁用所有图标
        // 禁用默认图标
        String defaultComponent = packageName + ".MainActivityDefault";
        ComponentName defaultName = new ComponentName(packageName, defaultComponent);
        // Disabling runs before enabling, so if the target is also one of the config components it
        // is turned off in step 1 and back on in step 2, and it ends enabled.
        packageManager.setComponentEnabledSetting(defaultName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        IconLogger.d(TAG, "已禁用: MainActivityDefault");
        
        // 禁用所有特殊图标（从配置文件读取）
        IconConfigReader reader = new IconConfigReader(context);
        // If the config fails to load, only the default component is disabled before the target is
        // enabled.
        if (reader.loadConfig()) {
            for (DateIconConfig config : reader.getAllConfigs()) {
                String componentAlias = config.getComponentAlias();
                String componentName = packageName + "." + componentAlias;
                ComponentName name = new ComponentName(packageName, componentName);
                // Each alias gets its own try, so an alias listed in the config but not
                // declared in the manifest is logged and skipped, and step 2 still runs.
                try {
                    packageManager.setComponentEnabledSetting(name,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                    IconLogger.d(TAG, "已禁用: " + componentAlias);
                } catch (Exception e) {
                    IconLogger.e(TAG, "禁用失败: " + componentName, e);
                }
            }
        }
        
        IconLogger.logStep(TAG, 2, "启用目标图标");
        
        // 2. 启用目标图标
        ComponentName target = new ComponentName(packageName, targetComponent);
        // A failure to enable the target is logged and step 3 still runs, so the logged states
        // show what was actually left enabled.
        try {
            packageManager.setComponentEnabledSetting(target,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            IconLogger.i(TAG, "✅ 已启用目标图标: MainActivity" + capitalizedAlias);
        } catch (Exception e) {
            IconLogger.e(TAG, "启用目标图标失败", e);
        }
        
        IconLogger.logStep(TAG, 3, "验证切换结果");
        
        // 3. 验证
        checkAllIconStates(context);
        
        IconLogger.exitMethod(TAG, "forceSwitch");
    }
    
    /**
     * 获取组件状态的描述信息
     * @param state 状态码
     * @return 状态描述
     */
    private static String getStateDescription(int state) {
        // Gives the longer explanation that printComponentDetails logs, while checkIconState uses
        // its own shorter labels; any unlisted code maps to UNKNOWN.
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                return "DEFAULT - 使用 Manifest 中的默认值";
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return "ENABLED - 已被程序显式启用";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                return "DISABLED - 已被程序显式禁用";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                return "DISABLED_USER - 被用户禁用";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                return "DISABLED_UNTIL_USED - 禁用直到首次使用";
            default:
                return "UNKNOWN";
        }
    }
    
    /**
     * 打印组件详细信息
     * @param context 上下文
     * @param componentShortName 组件短名称（如 MainActivityDefault）
     */
    public static void printComponentDetails(Context context, String componentShortName) {
        IconLogger.enterMethod(TAG, "printComponentDetails", "componentShortName=" + componentShortName);
        
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // The short name is prefixed with the package name and a dot, so it must be passed without
        // a leading dot; MainActivityDefault in package p gives p.MainActivityDefault.
        String fullName = packageName + "." + componentShortName;
        
        ComponentName componentName = new ComponentName(packageName, fullName);
        
        IconLogger.i(TAG, "=== 组件详细信息 ===");
        IconLogger.i(TAG, "短名称: " + componentShortName);
        IconLogger.i(TAG, "完整类名: " + fullName);
        IconLogger.i(TAG, "包名: " + packageName);
        
        try {
            int state = packageManager.getComponentEnabledSetting(componentName);
            IconLogger.i(TAG, "启用状态: " + state + " (" + getStateDescription(state) + ")");
            
            // 尝试获取 ActivityInfo（包括已禁用的组件）
            try {
                // MATCH_DISABLED_COMPONENTS lets the lookup succeed for components that are
                // currently disabled. GET_META_DATA fills metaData, which is null when the
                // component declares none, hence the null check. For an activity-alias,
                // targetActivity names the activity it points to.
                ActivityInfo activityInfo = 
                        packageManager.getActivityInfo(componentName,
                                PackageManager.GET_META_DATA | PackageManager.MATCH_DISABLED_COMPONENTS);
                IconLogger.i(TAG, "exported: " + activityInfo.exported);
                IconLogger.i(TAG, "enabled: " + activityInfo.enabled);
                IconLogger.i(TAG, "targetActivity: " + activityInfo.targetActivity);
                
                if (activityInfo.metaData != null) {
                    IconLogger.i(TAG, "metaData: " + activityInfo.metaData.toString());
                }
            } catch (PackageManager.NameNotFoundException e) {
                IconLogger.w(TAG, "无法获取 ActivityInfo: 组件可能不存在");
            }
            
        } catch (Exception e) {
            IconLogger.e(TAG, "获取组件信息失败", e);
        }
        
        IconLogger.i(TAG, "===================");
        IconLogger.exitMethod(TAG, "printComponentDetails");
    }
    
    /**
     * 重置所有图标到默认状态
     * @param context 应用上下文
     */
    public static void resetAllIcons(Context context) {
        IconLogger.writeSeparatorWithTitle("重置所有图标");
        IconLogger.enterMethod(TAG, "resetAllIcons");
        
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        
        IconLogger.d(TAG, "=== 开始重置所有图标状态 ===");
        IconLogger.logVar(TAG, "packageName", packageName);
        IconLogger.logStep(TAG, 1, "禁用所有特殊图标");
        
        // 1. 禁用所有特殊图标
        IconConfigReader reader = new IconConfigReader(context);
        if (reader.loadConfig()) {
            // Counts only components whose calls in the try did not throw, so it can be lower than
            // the number of config entries.
            int disabledCount = 0;
            for (DateIconConfig config : reader.getAllConfigs()) {
                String componentAlias = config.getComponentAlias();
                String componentName = packageName + "." + componentAlias;
                ComponentName targetComponent = new ComponentName(packageName, componentName);
                
                // The state is read before and after the write so the log shows the transition; a
                // component moving from DEFAULT to DISABLED logs 0 -> 2.
                try {
                    // 获取当前状态
                    int currentState = packageManager.getComponentEnabledSetting(targetComponent);
                    
                    // 禁用组件
                    packageManager.setComponentEnabledSetting(
                            targetComponent,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP
                    );
                    
                    int newState = packageManager.getComponentEnabledSetting(targetComponent);
                    IconLogger.d(TAG, "禁用: " + componentAlias);
                    IconLogger.d(TAG, "    状态变化: " + currentState + " -> " + newState);
                    disabledCount++;
                    
                } catch (Exception e) {
                    IconLogger.e(TAG, "禁用失败: " + componentName, e);
                }
            }
            IconLogger.i(TAG, "共禁用了 " + disabledCount + " 个特殊图标");
        } else {
            IconLogger.w(TAG, "配置文件加载失败，跳过禁用特殊图标");
        }
        IconLogger.logStep(TAG, 2, "启用默认图标");
        
        // 2. 启用默认图标
        String defaultComponent = packageName + ".MainActivityDefault";
        ComponentName defaultName = new ComponentName(packageName, defaultComponent);
        
        try {
            // 获取当前状态
            int currentState = packageManager.getComponentEnabledSetting(defaultName);
            
            // 启用默认图标
            packageManager.setComponentEnabledSetting(
                    defaultName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );
            
            int newState = packageManager.getComponentEnabledSetting(defaultName);
            IconLogger.d(TAG, "启用默认图标: MainActivityDefault");
            IconLogger.d(TAG, "    状态变化: " + currentState + " -> " + newState);
            IconLogger.i(TAG, "✅ 默认图标已启用");
        } catch (Exception e) {
            IconLogger.e(TAG, "启用默认图标失败", e);
        }
        
        IconLogger.d(TAG, "=== 图标重置完成 ===");
        IconLogger.logStep(TAG, 3, "验证重置结果");
        
        // 3. 验证状态
        checkAllIconStates(context);
        
        IconLogger.exitMethod(TAG, "resetAllIcons");
    }
}
