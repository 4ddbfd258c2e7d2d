/*
 * Switches the app's launcher entry between activity-alias components and the SplashActivity
 * class, based on date ranges read through IconConfigReader. initialize logs a startup report and
 * then, once per process, posts a 5-second delayed task to a single-thread executor that only runs
 * diagnostics and logs which icon today's date calls for; it changes no component state.
 * onActivityStop enqueues a unique WorkManager job for IconUpdateWorker that starts after 60
 * seconds, onActivityStart cancels that job, and onActivityDestroy cancels it and then calls
 * performIconSwitch directly. performIconSwitch, switchToIcon and restoreDefaultIcon all first
 * read the active alias through getCurrentEnabledIconAlias and then write component states with
 * PackageManager. On API 34 and above they write in one batched call and fall back to separate
 * calls if that call throws.
 */
package com.tencent.dateicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 图标管理器 - 统一管理所有图标相关操作
 *
 * <p>功能特性：
 * <ul>
 *   <li>日期检测：根据当前日期和配置文件决定应使用的图标</li>
 *   <li>应用退到后台时调度60秒后的图标切换任务，回到前台时取消</li>
 *   <li>应用销毁时立即执行图标切换</li>
 *   <li>默认图标：如果没有任何启用的图标别名，就是Unreal默认图标</li>
 * </ul>
 */
public class IconManager {
    /**
     * Log tag passed as the tag argument to the IconLogger calls in this class, so every entry
     * from here can be filtered by one name.
     */
    private static final String TAG = "IconManager";

    // 线程池用于异步执行图标切换操作
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Handler on the main looper, used only to delay the initialization task by 5 seconds. The
     * task body is then handed to the single-thread executor above, so the diagnostics do not
     * block the main thread. Because that executor has one thread, the delayed diagnostics and any
     * refreshIcon switch run one after the other and never overlap.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 防重复初始化标志
    private static volatile boolean isInitialized = false;
    /**
     * Monitor for the check-and-set of isInitScheduled in initialize. isInitialized and
     * isInitScheduled are both written later on the executor thread, outside this lock, so both
     * are volatile to make those writes visible to callers on other threads.
     */
    private static final Object initLock = new Object();
    // 延迟初始化任务已安排、尚未完成时为true（在initLock内设置，任务结束时复位）
    private static volatile boolean isInitScheduled = false;

    // 延迟图标切换任务标签
    private static final String DELAYED_ICON_SWITCH_WORK = "DelayedIconSwitchWork";

    // 延迟时间：60秒
    private static final long ICON_SWITCH_DELAY_SECONDS = 60L;

    /**
     * 检测activity-alias是否存在于Manifest中
     * @param context 应用上下文
     * @param componentAlias 组件完整类名
     * @return true=存在于Manifest，false=不存在
     */
    private static boolean checkActivityAliasExistsInManifest(Context context, String componentAlias) {
        // An explicit intent that names one component resolves only if that component is declared
        // for the package. MATCH_DISABLED_COMPONENTS lets an alias that is currently disabled
        // still resolve. Without that flag, every alias left disabled would be reported as absent,
        // so the result would show enabled state instead of declaration.
        try {
            PackageManager pm = context.getPackageManager();

            // 创建Intent
            Intent intent = new Intent();
            // The lookup always uses this app's own package, so componentAlias must already be
            // fully qualified, for example the package name followed by .MainActivityDefault, as
            // printStartupDiagnostics passes it.
            ComponentName componentName = new ComponentName(context.getPackageName(), componentAlias);
            intent.setComponent(componentName);

            // 查询Intent，PackageManager只能查询到在Manifest中注册的组件（包括已禁用的组件）
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent,
                    PackageManager.GET_META_DATA | PackageManager.MATCH_DISABLED_COMPONENTS);

            // 如果查询结果不为空，说明组件存在于Manifest
            boolean exists = resolveInfoList != null && !resolveInfoList.isEmpty();

            return exists;

        } catch (Exception e) {
            // Any failure from PackageManager is logged and reported as absent instead of being
            // thrown, so the diagnostic loop that calls this goes on to the next alias.
            IconLogger.w(TAG, "检测 " + componentAlias + " 存在性失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * 检查当前日期应使用的图标（仅检查并输出日志，不切换）
     * @param context 应用上下文
     */
    private static void checkCurrentDateIcon(Context context) {
        // Read-only: it resolves today's matching config and logs it, but writes no component
        // state. performIconSwitch repeats the same date lookup when the switch is actually made.
        IconLogger.enterMethod(TAG, "checkCurrentDateIcon");

        // Calendar.getInstance uses the device's default time zone, so the date that selects an
        // icon is the local calendar date, not UTC.
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12. A January date has MONTH 0
        // and gives month 1, which is the form getConfigForDate receives below.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        String packageName = context.getPackageName();

        IconLogger.logVar(TAG, "year", year);
        IconLogger.logVar(TAG, "month", month);
        IconLogger.logVar(TAG, "day", day);
        IconLogger.logVar(TAG, "packageName", packageName);

        IconLogger.i(TAG, "📅 当前系统日期: " + year + "年" + month + "月" + day + "日");

        // A new reader is built and loaded on every call, and this class caches no config, so
        // edits to the config take effect on the next call.
        IconConfigReader reader = new IconConfigReader(context);
        IconLogger.d(TAG, "正在加载配置文件...");
        if (reader.loadConfig()) {
            IconLogger.d(TAG, "配置文件加载成功，共 " + reader.getConfigCount() + " 条配置");

            // A null result means no configured range covers year, month and day. This method and
            // performIconSwitch both treat null as meaning the SplashActivity launcher should be
            // used.
            DateIconConfig matchedConfig = reader.getConfigForDate(year, month, day);
            IconLogger.logVar(TAG, "matchedConfig", matchedConfig != null ? matchedConfig.toString() : "null");

            if (matchedConfig != null) {
                IconLogger.i(TAG, "🎯 当前日期应使用图标: " + matchedConfig.getDescription());
                IconLogger.i(TAG, "🔧 对应组件别名: " + matchedConfig.getFullComponentAlias(packageName));
                IconLogger.d(TAG, "    日期范围: " + matchedConfig.getStartYear() + "/"
                        + matchedConfig.getStartMonth() + "/" + matchedConfig.getStartDay() + " ~ "
                        + matchedConfig.getEndYear() + "/" + matchedConfig.getEndMonth() + "/"
                        + matchedConfig.getEndDay());
            } else {
                IconLogger.i(TAG, "ℹ️ 当前日期无特殊配置，应使用默认图标");
            }
        } else {
            IconLogger.e(TAG, "❌ 配置文件加载失败！");
        }

        IconLogger.exitMethod(TAG, "checkCurrentDateIcon");
    }

    /**
     * 禁用配置文件中所有特殊图标别名
     * @param context 应用上下文
     */
    private static void disableAllSpecialIcons(Context context) {
        // Sets every configured alias to DISABLED without reading its current state.
        // MainActivityDefault and SplashActivity are left as they are, so if those are also
        // disabled, no launcher entry is enabled afterwards.
        IconLogger.enterMethod(TAG, "disableAllSpecialIcons");

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        IconLogger.d(TAG, "开始禁用所有特殊图标别名...");
        IconConfigReader reader = new IconConfigReader(context);
        if (reader.loadConfig()) {
            int disabledCount = 0;
            for (DateIconConfig config : reader.getAllConfigs()) {
                // The config's alias is relative, so the package name and a dot are put in front
                // of it to form the class name. For example, alias MainActivityNewyear becomes the
                // package name followed by .MainActivityNewyear.
                String componentFullName = packageName + "." + config.getComponentAlias();
                // DONT_KILL_APP keeps the running process alive while the component state changes.
                // That matters because this is called from inside the running app.
                pm.setComponentEnabledSetting(
                        new ComponentName(packageName, componentFullName),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                );
                IconLogger.v(TAG, "禁用特殊图标: " + componentFullName);
                // Counts the calls made, not the real changes, so an alias that was already
                // disabled is still counted.
                disabledCount++;
            }
            IconLogger.d(TAG, "共禁用了 " + disabledCount + " 个特殊图标别名");
        } else {
            // If the config fails to load, no alias is touched, because the alias names come only
            // from the config.
            IconLogger.w(TAG, "配置文件加载失败，无法禁用特殊图标别名");
        }

        IconLogger.exitMethod(TAG, "disableAllSpecialIcons");
    }

    /**
     * 获取当前启用的图标别名
     * 只检查 Manifest 中 enabled=false 的组件
     * @param context 应用上下文
     * @return 当前启用的组件别名，如果没有则返回null（代表Unreal默认图标）
     */
    private static String getCurrentEnabledIconAlias(Context context) {
        // Only an explicit ENABLED setting counts. An alias still at DEFAULT takes its enabled
        // value from the manifest and is not reported, so an install with no runtime overrides
        // returns null here.
        IconLogger.enterMethod(TAG, "getCurrentEnabledIconAlias");

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        // 1. 先检查特殊图标（Manifest 中 enabled=false）
        IconLogger.d(TAG, "检查特殊图标（Manifest 中 enabled=false）...");
        IconConfigReader reader = new IconConfigReader(context);
        // If the config fails to load, the configured aliases are skipped and only
        // MainActivityDefault is checked, so an active seasonal alias would then go unreported.
        if (reader.loadConfig()) {
            List<DateIconConfig> allConfigs = reader.getAllConfigs();
            // Aliases are checked in config order and the first ENABLED one is returned. If more
            // than one is ENABLED, only the first is reported, and callers disable only that one.
            for (DateIconConfig config : allConfigs) {
                String alias = config.getComponentAlias();
                String componentFullName = packageName + "." + alias;
                ComponentName componentName = new ComponentName(packageName, componentFullName);

                int state = pm.getComponentEnabledSetting(componentName);
                String stateStr = getComponentStateString(state);

                IconLogger.v(TAG, "  检查: " + alias + " 状态: " + stateStr);

                // ENABLED 表示这个图标被启用了
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    IconLogger.d(TAG, "找到启用的特殊图标: " + alias);
                    IconLogger.exitMethod(TAG, "getCurrentEnabledIconAlias", componentFullName);
                    return componentFullName;
                }
            }
        }

        // 2. 检查默认图标（Manifest 中 enabled=false）
        String defaultComponentName = packageName + ".MainActivityDefault";
        // MainActivityDefault is checked after the configured aliases, so if both a configured
        // alias and the default alias are ENABLED, the configured alias is returned.
        ComponentName defaultComponent = new ComponentName(packageName, defaultComponentName);
        int defaultState = pm.getComponentEnabledSetting(defaultComponent);
        String defaultStateStr = getComponentStateString(defaultState);

        IconLogger.d(TAG, "检查默认图标别名（Manifest 中 enabled=false）: " + defaultComponentName);
        IconLogger.logVar(TAG, "defaultState", defaultStateStr);

        if (defaultState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            IconLogger.d(TAG, "默认图标别名已启用");
            IconLogger.exitMethod(TAG, "getCurrentEnabledIconAlias", defaultComponentName);
            return defaultComponentName;
        }

        // 3. 既没有特殊图标也没有启用默认alias，说明用的是Unreal默认图标(SplashActivity)
        IconLogger.d(TAG, "没有启用任何自定义图标别名，当前使用 Unreal 默认图标");
        IconLogger.exitMethod(TAG, "getCurrentEnabledIconAlias", "null (Unreal default)");
        // null is the value callers use for the SplashActivity launcher. performIconSwitch and
        // restoreDefaultIcon then only re-enable SplashActivity, and switchToIconDirect adds no
        // disable step.
        return null;
    }
    /**
     * 获取组件状态的可读字符串
     */
    private static String getComponentStateString(int state) {
        // Maps the five PackageManager enabled-state constants to a label with the number in
        // brackets, for log output only. Any other value falls to the default branch with the raw
        // number, so 7 becomes UNKNOWN(7).
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                return "DEFAULT(0)";
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return "ENABLED(1)";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                return "DISABLED(2)";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                return "DISABLED_USER(3)";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                return "DISABLED_UNTIL_USED(4)";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
    /**
     * 获取当前启用的图标别名（诊断用）
     * 如果有启用的自定义图标返回完整组件名，如果没有返回null
     * @param context 应用上下文
     * @param pm PackageManager
     * @param packageName 包名
     * @return 完整组件名，如果没有启用的自定义图标返回null
     */
    private static String getCurrentEnabledIconAliasForDiag(Context context, PackageManager pm, String packageName) {
        // Unlike getCurrentEnabledIconAlias, this uses three fixed alias names instead of the
        // config, so the startup report works even when the config cannot load. An enabled alias
        // missing from this list is not reported, and the report then names the SplashActivity
        // launcher.
        String[] aliases = {"MainActivityDefault", "MainActivityNewyear", "MainActivityChristmas"};

        // Here MainActivityDefault comes first, the opposite of getCurrentEnabledIconAlias. If it
        // and a seasonal alias are both ENABLED, this returns the default alias name while the
        // config-driven lookup returns the seasonal one.
        for (String alias : aliases) {
            String componentName = packageName + "." + alias;
            ComponentName component = new ComponentName(packageName, componentName);

            // A lookup failure for one alias is swallowed and the loop goes on to the next,
            // because the result only feeds the startup log.
            try {
                int state = pm.getComponentEnabledSetting(component);
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    return componentName;
                }
            } catch (Exception e) {
                // 忽略检查失败的情况
            }
        }

        // 没有找到任何启用的自定义图标
        return null;
    }

    /**
     * 获取当前实际启用的图标状态描述
     * @param context 应用上下文
     * @return 当前图标状态描述
     */
    public static String getCurrentIconStatus(Context context) {
        // Uses the same order as getCurrentEnabledIconAlias (configured aliases, then
        // MainActivityDefault, then the SplashActivity case), but returns a display label instead
        // of a component name. Like that method, it loads the config again on every call.
        IconLogger.enterMethod(TAG, "getCurrentIconStatus");

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        // 从配置文件动态读取，与 getCurrentEnabledIconAlias() 使用相同的逻辑
        IconConfigReader reader = new IconConfigReader(context);
        if (reader.loadConfig()) {
            List<DateIconConfig> allConfigs = reader.getAllConfigs();
            for (DateIconConfig config : allConfigs) {
                String alias = config.getComponentAlias();
                String componentName = packageName + "." + alias;
                ComponentName component = new ComponentName(packageName, componentName);

                // As in getCurrentEnabledIconAlias, only ENABLED counts, and the first match in
                // config order decides the label.
                int state = pm.getComponentEnabledSetting(component);
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    String description = config.getDescription();
                    // The label is the config's description followed by the word for icon. For
                    // example, a config described as the Christmas icon gives that description
                    // with the suffix added.
                    String result = description + "图标";
                    IconLogger.exitMethod(TAG, "getCurrentIconStatus", result);
                    return result;
                }
            }
        }

        // 检查默认图标别名Default是否启用
        String defaultComponentName = packageName + ".MainActivityDefault";
        ComponentName defaultComponent = new ComponentName(packageName, defaultComponentName);
        // Reached when no configured alias is ENABLED, and also when the config failed to load,
        // because the loop above is then skipped.
        int defaultState = pm.getComponentEnabledSetting(defaultComponent);
        if (defaultState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            IconLogger.exitMethod(TAG, "getCurrentIconStatus", "自定义默认图标");
            return "自定义默认图标";
        }

        // 如果以上都没有启用，说明是Unreal默认图标
        IconLogger.exitMethod(TAG, "getCurrentIconStatus", "Unreal默认图标");
        // Returned when neither a configured alias nor MainActivityDefault is ENABLED. This
        // matches the null result of getCurrentEnabledIconAlias.
        return "Unreal默认图标";
    }

    /**
     * 初始化图标管理系统（统一入口）
     * 流程：
     * 1. 启动时不切换图标
     * 2. 5秒后在后台线程运行诊断和日期检查
     * 3. 图标切换在 onStop() 延迟60秒后或 onDestroy() 时执行
     * @param context 应用上下文
     */
    public static void initialize(Context context) {
        // 确保日志系统已初始化
        IconLogger.initialize(context);

        // The logger is set up before this first log line on every call. The startup report just
        // below also runs on every call, before the already-initialized checks, so repeated calls
        // each log a full component report even when they are skipped.
        IconLogger.writeSeparatorWithTitle("IconManager 初始化开始");
        IconLogger.enterMethod(TAG, "initialize");

        IconLogger.i(TAG, "🚀 开始初始化图标管理系统...");

        // 第0步：打印启动时的完整诊断信息
        printStartupDiagnostics(context);

        // 打印上下文信息
        IconLogger.logVar(TAG, "packageName", context.getPackageName());
        IconLogger.logVar(TAG, "isInitialized (before check)", isInitialized);

        // 快速检查，如果已经初始化过就直接返回
        if (isInitialized) {
            // Fast path without the lock. It applies only after the delayed task has finished
            // without an exception, because only that task sets isInitialized.
            IconLogger.w(TAG, "⚠️ 图标管理系统已初始化（快速检查），跳过重复初始化");
            IconLogger.exitMethod(TAG, "initialize", "skipped - already initialized (fast path)");
            return;
        }

        // The second check under the lock stops two concurrent callers from both scheduling. It
        // also skips calls made while the delayed task is already scheduled, via isInitScheduled.
        synchronized (initLock) {
            // 双重检查，防止并发初始化
            if (isInitialized || isInitScheduled) {
                IconLogger.w(TAG, "⚠️ 图标管理系统已初始化（持锁检查），跳过重复初始化");
                IconLogger.exitMethod(TAG, "initialize", "skipped - already initialized (locked path)");
                return;
            }

            IconLogger.i(TAG, "🔒 获得初始化锁，开始初始化流程...");

            // 1. 日志系统已初始化
            IconLogger.logStep(TAG, 1, "日志系统已就绪");
            IconLogger.i(TAG, "✅ 日志系统初始化完成");
            IconLogger.i(TAG, "日志文件路径: " + IconLogger.getLogFilePath());

            // 2. 检查当前使用的是默认图标还是特殊图标
            IconLogger.logStep(TAG, 2, "检测当前图标状态");
            // The result is only logged. It does not change what is scheduled, and no component
            // state is written at startup.
            boolean isDefaultIconEnabled = isDefaultIconEnabled(context);
            IconLogger.logVar(TAG, "isDefaultIconEnabled", isDefaultIconEnabled);

            if (isDefaultIconEnabled) {
                IconLogger.i(TAG, "📌 检测到默认图标启动");
            } else {
                IconLogger.i(TAG, "📌 检测到特殊图标启动");
            }

            // 3. 安排异步初始化任务（5秒延迟，仅用于诊断，不执行图标切换）
            IconLogger.logStep(TAG, 3, "安排延迟初始化任务 (5秒后执行, 仅诊断不切换)");
            // Set inside the lock before posting, so a second caller that gets the lock later sees
            // true and returns. The finally block in the task clears it whether the diagnostics
            // succeed or throw.
            isInitScheduled = true;
            // The 5000 ms wait runs on the main looper, and the body is passed to the executor so
            // the work runs off the main thread. Both lambdas capture context and hold it until
            // the task has run.
            mainHandler.postDelayed(() -> {
                executorService.execute(() -> {
                    try {
                        // ====== 以下为诊断工具 ======
                        IconLogger.writeSeparatorWithTitle("延迟初始化任务开始");

                        IconLogger.logStep(TAG, 4, "运行系统诊断");
                        // The four steps run in order. An exception in any of them skips the rest
                        // and goes to the catch below. The step numbers continue from 3 so the log
                        // reads as one sequence with the synchronous part.
                        IconSystemDiagnostics.runFullDiagnostics(context);
                        IconLogger.i(TAG, "✅ 系统诊断完成");

                        IconLogger.logStep(TAG, 5, "测试配置系统");
                        IconConfigTester.runAllTests(context);
                        IconLogger.i(TAG, "✅ 配置测试完成");

                        IconLogger.logStep(TAG, 6, "检查所有图标状态");
                        IconDebugHelper.checkAllIconStates(context);
                        IconLogger.i(TAG, "✅ 图标状态检查完成");

                        IconLogger.logStep(TAG, 7, "检查当前日期应使用的图标 (仅检查)");
                        // Only logs the matching config. The icon is changed later by
                        // performIconSwitch, through onActivityDestroy or the delayed worker.
                        checkCurrentDateIcon(context);
                        IconLogger.i(TAG, "✅ 日期检查完成");

                        // The flag is set only after all four diagnostic steps return. If any step
                        // throws, the catch below logs it and the flag stays false, so a later
                        // initialize call passes both checks and schedules this task again. Calls
                        // made during the 5-second wait are skipped by isInitScheduled.
                        IconLogger.i(TAG, "ℹ️ 图标切换将在应用退出后执行（onStop延迟60秒 或 onDestroy立即执行）");

                        // 标记初始化完成
                        isInitialized = true;
                        IconLogger.i(TAG, "✅ 图标管理系统初始化完成");

                        IconLogger.logVar(TAG, "isInitialized (after set)", isInitialized);
                        IconLogger.writeSeparatorWithTitle("延迟初始化任务完成");

                    } catch (Exception e) {
                        IconLogger.e(TAG, "初始化失败: " + e.getMessage(), e);
                    } finally {
                        // On success, isInitialized was already set to true before this line, so
                        // there is no moment when both flags read false and a concurrent
                        // initialize could schedule a second task.
                        isInitScheduled = false;
                    }
                });
            }, 5000);  // 5000ms = 5秒

            IconLogger.i(TAG, "⏰ 图标管理系统将在5秒后完成后台初始化");
            IconLogger.i(TAG, "🔓 释放初始化锁");
        }

        // Returns before the diagnostics have run, so callers cannot assume isInitialized is true
        // when initialize returns.
        IconLogger.exitMethod(TAG, "initialize", "scheduled");
    }

    /**
     * 检查当前使用的是默认图标还是特殊图标
     * 只检查 Manifest 中 enabled=false 的默认alias是否启用
     * @param context 应用上下文
     * @return true表示默认图标alias启用，false表示其他alias启用或都未启用
     */
    private static boolean isDefaultIconEnabled(Context context) {
        // Looks only at MainActivityDefault, so false covers both a seasonal alias being active
        // and the SplashActivity launcher being active. A PackageManager exception also gives
        // false.
        IconLogger.enterMethod(TAG, "isDefaultIconEnabled");

        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            String defaultClassName = packageName + ".MainActivityDefault";
            ComponentName defaultComponent = new ComponentName(packageName, defaultClassName);

            IconLogger.logVar(TAG, "defaultClassName", defaultClassName);

            // 只检查默认alias是否启用
            int state = pm.getComponentEnabledSetting(defaultComponent);
            String stateStr = getComponentStateString(state);

            IconLogger.logVar(TAG, "componentState", state);
            IconLogger.logVar(TAG, "componentStateStr", stateStr);

            // 只有ENABLED才是真正启用
            boolean isEnabled = (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

            IconLogger.d(TAG, "说明: 我们的alias在Manifest中都是enabled=false，只有ENABLED(1)才是启用");
            IconLogger.exitMethod(TAG, "isDefaultIconEnabled", String.valueOf(isEnabled));

            return isEnabled;
        } catch (Exception e) {
            // The exception is logged and not thrown, so initialize goes on to schedule the
            // delayed task even if this check fails.
            IconLogger.e(TAG, "检查默认图标状态失败: " + e.getMessage(), e);
            IconLogger.exitMethod(TAG, "isDefaultIconEnabled", "false (exception)");
            return false;
        }
    }

    /**
     * 在Activity onStop时调用
     * 安排延迟 60 秒的图标切换任务
     * 如果用户在 60 秒内回到App，任务会被取消
     * @param context 应用上下文
     */
    public static void onActivityStop(Context context) {
        IconLogger.writeSeparatorWithTitle("onActivityStop 被调用");
        // Works with onActivityStart through the unique name DELAYED_ICON_SWITCH_WORK: the only
        // way the start callback can cancel this job is by using the same name.
        IconLogger.enterMethod(TAG, "onActivityStop");

        IconLogger.i(TAG, "📱 应用退到后台，调度延迟 60 秒的图标切换任务...");

        // Each call builds a new request. With REPLACE, a pending request under the same name is
        // cancelled and replaced, so repeated stops restart the 60-second countdown instead of
        // queueing several switches.
        try {
            // 创建延迟任务
            OneTimeWorkRequest delayedRequest =
                new OneTimeWorkRequest.Builder(IconUpdateWorker.class)
                    .setInitialDelay(60, TimeUnit.SECONDS)
                    .build();

            // 调度任务（使用 REPLACE 策略，如果已有任务则替换）
            WorkManager.getInstance(context).enqueueUniqueWork(
                DELAYED_ICON_SWITCH_WORK,
                ExistingWorkPolicy.REPLACE,
                delayedRequest
            );

            IconLogger.i(TAG, "✅ 已调度延迟图标切换任务 (ID: " + delayedRequest.getId() + ")");
            IconLogger.i(TAG, "   如果 60 秒内用户回到 App，任务会被取消");

        } catch (Exception e) {
            // Failures such as WorkManager.getInstance throwing when WorkManager is not
            // initialized are logged and swallowed, so the lifecycle callback does not throw.
            IconLogger.e(TAG, "调度延迟任务失败: " + e.getMessage(), e);
        }

        IconLogger.exitMethod(TAG, "onActivityStop");
    }

    /**
     * 在Activity onStart时调用
     * 取消待执行的延迟图标切换任务
     * @param context 应用上下文
     */
    public static void onActivityStart(Context context) {
        // Cancels by unique name only, so calling it when nothing is queued, for example on the
        // first start, changes nothing.
        IconLogger.writeSeparatorWithTitle("onActivityStart 被调用");
        IconLogger.enterMethod(TAG, "onActivityStart");

        try {
            IconLogger.i(TAG, "📱 应用回到前台，取消待执行的图标切换任务...");

            // 取消待执行的延迟任务
            WorkManager.getInstance(context).cancelUniqueWork(DELAYED_ICON_SWITCH_WORK);

            IconLogger.i(TAG, "✅ 已取消延迟图标切换任务");

        } catch (Exception e) {
            // A cancel failure is only logged, so a job already queued could still run its switch
            // 60 seconds after the stop.
            IconLogger.e(TAG, "取消延迟任务失败: " + e.getMessage(), e);
        }

        IconLogger.exitMethod(TAG, "onActivityStart");
    }

    /**
     * 在Activity onDestroy时调用
     * 应用完全退出时，立即执行图标切换（不延迟）
     * @param context 应用上下文
     */
    public static void onActivityDestroy(Context context) {
        // The delayed job is cancelled first so that the switch done here is not repeated by the
        // worker later, and then the switch runs synchronously on the calling thread.
        IconLogger.writeSeparatorWithTitle("onActivityDestroy 被调用");
        IconLogger.enterMethod(TAG, "onActivityDestroy");

        IconLogger.i(TAG, "💀 应用正在销毁，立即执行图标切换...");

        try {
            // 取消可能存在的延迟任务（避免重复执行）
            WorkManager.getInstance(context).cancelUniqueWork(DELAYED_ICON_SWITCH_WORK);
            IconLogger.i(TAG, "✅ 已取消延迟图标切换任务（避免重复执行）");

            // 立即执行完整的图标切换
            IconLogger.logStep(TAG, 1, "立即执行图标切换");
            // If this throws, the catch below logs it. The delayed job has already been cancelled,
            // so this method leaves no retry scheduled.
            performIconSwitch(context);

            IconLogger.i(TAG, "✅ onDestroy 图标切换完成");

        } catch (Exception e) {
            IconLogger.e(TAG, "onDestroy 图标切换失败: " + e.getMessage(), e);
        }

        IconLogger.exitMethod(TAG, "onActivityDestroy");
    }

    /**
     * 执行图标切换（提取的方法，可被多处调用）
     * @param context 应用上下文
     */
    public static void performIconSwitch(Context context) {
        // The outcome depends only on today's date and the config. A matching range enables its
        // alias and disables SplashActivity. No match disables the active alias, if any, and
        // enables SplashActivity.
        IconLogger.enterMethod(TAG, "performIconSwitch");

        PackageManager pm = context.getPackageManager();
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        String packageName = context.getPackageName();

        IconLogger.i(TAG, "=== 开始图标切换 ===");
        IconLogger.logVar(TAG, "year", year);
        IconLogger.logVar(TAG, "month", month);
        IconLogger.logVar(TAG, "day", day);
        IconLogger.logVar(TAG, "packageName", packageName);

        // 1. 加载配置文件
        IconLogger.logStep(TAG, 1, "加载配置文件");
        IconConfigReader reader = new IconConfigReader(context);
        // A failed load returns before any component state is read or written, so the current
        // launcher entry stays as it is.
        if (!reader.loadConfig()) {
            IconLogger.e(TAG, "❌ 配置文件加载失败，保持当前图标");
            IconLogger.exitMethod(TAG, "performIconSwitch", "config load failed");
            return;
        }
        IconLogger.i(TAG, "✅ 配置文件加载成功，共 " + reader.getConfigCount() + " 个配置项");

        // 2. 查找当前日期对应的配置
        IconLogger.logStep(TAG, 2, "查找当前日期的图标配置");
        // Uses the same date lookup as checkCurrentDateIcon, so the icon logged at startup and the
        // one chosen here agree unless the date or the config changes in between.
        DateIconConfig matchedConfig = reader.getConfigForDate(year, month, day);
        IconLogger.logVar(TAG, "matchedConfig", matchedConfig != null ? matchedConfig.toString() : "null");

        // 3. 获取当前启用的图标
        IconLogger.logStep(TAG, 3, "获取当前启用的图标");
        // Read before deciding, for two reasons: the target is compared with it to skip a no-op
        // switch, and it names the one alias that will be disabled.
        String currentEnabledIcon = getCurrentEnabledIconAlias(context);
        IconLogger.logVar(TAG, "currentEnabledIcon", currentEnabledIcon);

        // 4. 根据日期配置决定使用的图标
        if (matchedConfig != null) {
            // 当前日期匹配到特殊配置，使用配置中的图标
            String targetIconAlias = matchedConfig.getComponentAlias();
            // Built the same way as in getCurrentEnabledIconAlias so the string comparison below
            // matches exactly. For example, alias MainActivityChristmas gives the package name
            // followed by .MainActivityChristmas.
            String fullTargetName = packageName + "." + targetIconAlias;

            IconLogger.i(TAG, "🎯 当前日期匹配: " + matchedConfig.getDescription());
            IconLogger.logVar(TAG, "targetAlias", targetIconAlias);
            IconLogger.logVar(TAG, "fullTargetName", fullTargetName);

            // 检查是否已经是目标图标
            if (currentEnabledIcon != null && currentEnabledIcon.equals(fullTargetName)) {
                IconLogger.i(TAG, "⏭️ 已经是目标图标，跳过切换");
            } else {
                // 需要切换图标
                IconLogger.logStep(TAG, 4, "执行图标切换");
                // Disables the current alias if there is one, enables the target and disables
                // SplashActivity, in that order.
                switchToIconDirect(context, pm, currentEnabledIcon, fullTargetName);
                IconLogger.i(TAG, "🎉 图标切换完成！当前使用: " + matchedConfig.getDescription());
            }
        } else {
            // 当前日期没有特殊配置，使用Unreal默认图标
            IconLogger.i(TAG, "ℹ️ 当前日期无特殊配置，禁用所有自定义图标，恢复 Unreal 默认图标");
            // The ComponentName is built only to read back its class name, which is the fixed
            // SplashActivity class string. That class is addressed inside this app's package even
            // though its own package prefix is different.
            String unrealDefaultComponent = new ComponentName(packageName, "com.evrivel.unreal.SplashActivity").getClassName();
            ComponentName unrealDefaultComp = new ComponentName(packageName, unrealDefaultComponent);

            // A non-null value may also be MainActivityDefault. In that case the default alias is
            // disabled and SplashActivity takes over.
            if (currentEnabledIcon != null) {
                // 当前有启用的自定义图标，需要禁用它并启用默认启动器
                IconLogger.logStep(TAG, 4, "禁用当前自定义图标，启用 SplashActivity");

                // 使用批量操作确保原子性
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    try {
                        List<PackageManager.ComponentEnabledSetting> settings = new ArrayList<>();

                        // 禁用当前启用的自定义启动器
                        ComponentName currentComp = new ComponentName(packageName, currentEnabledIcon);
                        settings.add(
                            new PackageManager.ComponentEnabledSetting(
                                currentComp,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP
                            )
                        );

                        // 启用默认启动器
                        settings.add(
                            new PackageManager.ComponentEnabledSetting(
                                unrealDefaultComp,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP
                            )
                        );

                        pm.setComponentEnabledSettings(settings);
                        IconLogger.i(TAG, "✅ 已禁用: " + currentEnabledIcon + "，已启用 SplashActivity (批量API)");
                    } catch (Exception e) {
                        IconLogger.w(TAG, "批量操作失败，降级到传统方式: " + e.getMessage());
                        // The fallback calls are outside any try, so an exception from them goes
                        // up to the caller, which is the catch in onActivityDestroy or
                        // refreshIcon.
                        pm.setComponentEnabledSetting(
                            new ComponentName(packageName, currentEnabledIcon),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP
                        );
                        pm.setComponentEnabledSetting(
                            unrealDefaultComp,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                        );
                        IconLogger.i(TAG, "✅ 传统方式恢复成功");
                    }
                } else {
                    // Android < 14 使用传统方式
                    IconLogger.d(TAG, "Android < 14，使用传统API");
                    // Below API 34 the batched call does not exist, so the alias is disabled first
                    // and SplashActivity is enabled second, in separate calls.
                    pm.setComponentEnabledSetting(
                        new ComponentName(packageName, currentEnabledIcon),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    );
                    pm.setComponentEnabledSetting(
                        unrealDefaultComp,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    );
                    IconLogger.i(TAG, "✅ 已禁用: " + currentEnabledIcon + "，已启用 SplashActivity (传统API)");
                }
            } else {
                // 当前已经是Unreal默认图标，确保启用状态
                pm.setComponentEnabledSetting(
                    unrealDefaultComp,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                );
                // The call above sets SplashActivity to ENABLED even when there was nothing to
                // disable. This brings back a SplashActivity that an earlier switch left DISABLED
                // while no alias reads as ENABLED.
                IconLogger.i(TAG, "⏭️ 当前已是 Unreal 默认图标，确保 SplashActivity 启用");
            }
        }

        // 查询最终状态
        IconLogger.logStep(TAG, 5, "验证最终图标状态");
        // Read back only for the log. The result is not compared with the target and nothing is
        // retried.
        String finalEnabled = getCurrentEnabledIconAlias(context);
        IconLogger.logVar(TAG, "finalEnabledIcon", finalEnabled);
        IconLogger.i(TAG, "=== 图标切换完成 ===");

        IconLogger.exitMethod(TAG, "performIconSwitch");
    }

    /**
     * 刷新图标（强制刷新）
     * @param context 应用上下文
     */
    public static void refreshIcon(Context context) {
        // Returns at once. The switch runs on the single-thread executor, behind any
        // initialization task that is still pending, and a failure is only logged.
        IconLogger.i(TAG, "🔄 强制刷新图标...");
        executorService.execute(() -> {
            try {
                performIconSwitch(context);
                IconLogger.i(TAG, "✅ 强制刷新完成");
            } catch (Exception e) {
                IconLogger.e(TAG, "强制刷新失败: " + e.getMessage(), e);
            }
        });
    }

    /**
     * 切换到指定图标
     * @param context 应用上下文
     * @param iconAlias 图标别名 (如: "Default", "Newyear", "Christmas")
     */
    public static void switchToIcon(Context context, String iconAlias) {
        IconLogger.writeSeparatorWithTitle("switchToIcon 开始");
        // Runs synchronously on the caller's thread, unlike refreshIcon, and does not look at the
        // date or the config's date ranges.
        IconLogger.enterMethod(TAG, "switchToIcon", "alias=" + iconAlias);

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        // 从 iconAlias 提取图标类型 (如 "newyear" -> "Newyear")
        String componentName = "MainActivity" + iconAlias.substring(0, 1).toUpperCase()
                              + iconAlias.substring(1).toLowerCase();

        // The name above makes the first letter upper case and the rest lower case, so newyear,
        // NEWYEAR and NewYear all become MainActivityNewyear. An empty alias makes substring
        // throw, and a null alias throws a NullPointerException.
        IconLogger.logVar(TAG, "packageName", packageName);
        IconLogger.logVar(TAG, "alias", iconAlias);
        IconLogger.logVar(TAG, "componentName", componentName);

        IconLogger.i(TAG, "🔄 批量切换图标到: " + iconAlias);
        IconLogger.d(TAG, "当前包名: " + packageName);

        // SplashActivity 的 ComponentName
        String splashActivityName = "com.evrivel.unreal.SplashActivity";
        ComponentName splashComponent = new ComponentName(packageName, splashActivityName);

        // 1. 获取当前启用的图标 (会遍历所有图标，状态为 ENABLED 的)
        IconLogger.logStep(TAG, 1, "获取当前启用的图标");
        String currentEnabledIcon = getCurrentEnabledIconAlias(context);
        IconLogger.logVar(TAG, "currentEnabledIcon", currentEnabledIcon);

        // 目标图标的完整组件名
        String targetFullName = packageName + "." + componentName;
        // Nothing checks that the target exists in the config or the manifest. Whatever name is
        // built is passed straight to PackageManager.
        ComponentName targetComponent = new ComponentName(packageName, targetFullName);

        IconLogger.logVar(TAG, "targetFullName", targetFullName);

        // 2. 如果当前图标和目标图标相同，跳过切换
        IconLogger.logStep(TAG, 2, "判断是否需要切换");
        // For example, current null (SplashActivity active) and target MainActivityNewyear give
        // true. A current value equal to the target gives false, and then nothing is written, not
        // even SplashActivity's state.
        boolean needSwitch = currentEnabledIcon == null || !currentEnabledIcon.equals(targetFullName);
        IconLogger.logCondition(TAG, "需要切换", needSwitch);

        if (needSwitch) {
            IconLogger.logStep(TAG, 3, "执行图标切换操作");

            // 使用批量切换方法确保原子性操作
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    // The list holds two entries when SplashActivity was active and three when an
                    // alias has to be disabled. All of them go to PackageManager in one call.
                    java.util.List<PackageManager.ComponentEnabledSetting> settings =
                            new java.util.ArrayList<>();

                    // 禁用当前启用的图标 (如果存在)
                    if (currentEnabledIcon != null && !currentEnabledIcon.equals(targetFullName)) {
                        ComponentName currentComp = new ComponentName(packageName, currentEnabledIcon);
                        settings.add(
                                new PackageManager.ComponentEnabledSetting(
                                        currentComp,
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                        PackageManager.DONT_KILL_APP
                                )
                        );
                        IconLogger.d(TAG, "    禁用当前图标: " + currentEnabledIcon);
                    }

                    // 启用目标图标
                    settings.add(
                            new PackageManager.ComponentEnabledSetting(
                                    targetComponent,
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                    PackageManager.DONT_KILL_APP
                            )
                    );
                    IconLogger.d(TAG, "    启用目标图标: " + targetFullName);

                    // 确保 SplashActivity 保持禁用状态
                    settings.add(
                            new PackageManager.ComponentEnabledSetting(
                                    splashComponent,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP
                            )
                    );
                    IconLogger.d(TAG, "    禁用 SplashActivity");

                    // 执行批量切换
                    IconLogger.d(TAG, "调用 pm.setComponentEnabledSettings() 批量操作 (API 34+)...");
                    pm.setComponentEnabledSettings(settings);
                    IconLogger.i(TAG, "✅ 已切换到图标: " + iconAlias + " (批量API)");
                } catch (Exception e) {
                    // The fallback applies the same three changes one call at a time and in the
                    // same order. Exceptions from these calls are not caught and go up to the
                    // caller.
                    IconLogger.w(TAG, "批量操作失败，降级到传统方式: " + e.getMessage());
                    // 降级到传统方式
                    if (currentEnabledIcon != null && !currentEnabledIcon.equals(targetFullName)) {
                        pm.setComponentEnabledSetting(
                                new ComponentName(packageName, currentEnabledIcon),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP
                        );
                    }
                    pm.setComponentEnabledSetting(
                            targetComponent,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                    );
                    pm.setComponentEnabledSetting(
                            splashComponent,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP
                    );
                    IconLogger.i(TAG, "✅ 已切换到图标: " + iconAlias + " (传统API)");
                }
            } else {
                // Android < 14 使用传统方式
                IconLogger.d(TAG, "Android < 14，使用传统API");

                // 禁用当前启用的图标
                if (currentEnabledIcon != null && !currentEnabledIcon.equals(targetFullName)) {
                    // Same order as the batch: the old alias is disabled, then the target is
                    // enabled, then SplashActivity is disabled.
                    pm.setComponentEnabledSetting(
                            new ComponentName(packageName, currentEnabledIcon),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP
                    );
                }

                // 启用目标图标
                pm.setComponentEnabledSetting(
                        targetComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                );

                // 确保 SplashActivity 保持禁用状态
                pm.setComponentEnabledSetting(
                        splashComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                );

                IconLogger.i(TAG, "✅ 已切换到图标: " + iconAlias + " (传统API)");
            }
        } else {
            IconLogger.i(TAG, "⏭️ 已经是目标图标，跳过切换");
        }

        IconLogger.logStep(TAG, 4, "验证切换结果");
        // Read back only for the log. It goes through the config-driven lookup, so a target alias
        // that is not in the config is reported only if it is MainActivityDefault.
        String finalEnabled = getCurrentEnabledIconAlias(context);
        IconLogger.logVar(TAG, "切换后当前图标", finalEnabled);

        IconLogger.exitMethod(TAG, "switchToIcon");
        IconLogger.writeSeparatorWithTitle("switchToIcon 完成");
    }

    /**
     * 恢复Unreal默认图标：禁用当前启用的自定义图标别名，启用 SplashActivity
     * @param context 应用上下文
     */
    public static void restoreDefaultIcon(Context context) {
        // Does the same restore as the no-match branch of performIconSwitch, but reads no date.
        // getCurrentEnabledIconAlias still loads the config to find which alias to disable.
        IconLogger.writeSeparatorWithTitle("restoreDefaultIcon 开始");
        IconLogger.enterMethod(TAG, "restoreDefaultIcon");

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        IconLogger.i(TAG, "🔄 恢复 Unreal 默认图标...");

        // 1. 禁用当前启用的自定义图标
        String currentEnabledIcon = getCurrentEnabledIconAlias(context);
        IconLogger.logVar(TAG, "currentEnabledIcon", currentEnabledIcon);

        // SplashActivity 的 ComponentName
        String splashActivityName = "com.evrivel.unreal.SplashActivity";
        ComponentName splashComponent = new ComponentName(packageName, splashActivityName);
        
        // Only the one alias reported by getCurrentEnabledIconAlias is disabled. Any other alias
        // that is also ENABLED keeps its state.
        if (currentEnabledIcon != null) {
            // 使用批量操作确保原子性
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Same pattern as elsewhere: one batched call on API 34 and above, with the same
                // two changes applied separately if it throws.
                try {
                    java.util.List<PackageManager.ComponentEnabledSetting> settings =
                            new java.util.ArrayList<>();

                    // 禁用当前启用的自定义启动器
                    ComponentName currentComp = new ComponentName(packageName, currentEnabledIcon);
                    settings.add(
                            new PackageManager.ComponentEnabledSetting(
                                    currentComp,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP
                            )
                    );

                    // 启用默认 SplashActivity 启动器
                    settings.add(
                            new PackageManager.ComponentEnabledSetting(
                                    splashComponent,
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                    PackageManager.DONT_KILL_APP
                            )
                    );

                    pm.setComponentEnabledSettings(settings);
                    IconLogger.i(TAG, "✅ 已禁用: " + currentEnabledIcon + "，已启用 SplashActivity (批量API)");
                } catch (Exception e) {
                    IconLogger.w(TAG, "批量操作失败，降级到传统方式: " + e.getMessage());
                    pm.setComponentEnabledSetting(
                            new ComponentName(packageName, currentEnabledIcon),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP
                    );
                    pm.setComponentEnabledSetting(
                            splashComponent,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                    );
                    IconLogger.i(TAG, "✅ 传统方式恢复成功");
                }
            } else {
                // Android < 14 使用传统方式
                IconLogger.d(TAG, "Android < 14，使用传统API");
                // Below API 34 the alias is disabled before SplashActivity is enabled, using two
                // separate PackageManager calls.
                pm.setComponentEnabledSetting(
                        new ComponentName(packageName, currentEnabledIcon),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                );
                pm.setComponentEnabledSetting(
                        splashComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                );
                IconLogger.i(TAG, "✅ 已禁用: " + currentEnabledIcon + "，已启用 SplashActivity (传统API)");
            }
        } else {
            // 当前已经是默认状态，确保 SplashActivity 启用
            pm.setComponentEnabledSetting(
                    splashComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );
            // The call above sets SplashActivity to ENABLED even though nothing had to be
            // disabled, so a SplashActivity left DISABLED is enabled again.
            IconLogger.i(TAG, "⏭️ 当前已是 Unreal 默认图标，确保 SplashActivity 启用");
        }

        IconLogger.exitMethod(TAG, "restoreDefaultIcon");
        IconLogger.writeSeparatorWithTitle("restoreDefaultIcon 完成");
    }

    /**
     * 直接进行图标切换操作（内部使用）
     * 切换逻辑：禁用当前启用的自定义图标（如有），启用目标图标，禁用SplashActivity
     *
     * @param context 应用上下文
     * @param pm PackageManager
     * @param currentEnabledIcon 当前已启用的完整组件名（用于确定要禁用哪个，可为null）
     * @param targetFullName 目标启用的完整组件名
     */
    private static void switchToIconDirect(Context context, PackageManager pm,
                                           String currentEnabledIcon, String targetFullName) {
        // Callers pass fully qualified names. currentEnabledIcon may be null (SplashActivity
        // active) or equal to the target, and in both cases no disable step is added, so the batch
        // holds two or three entries.
        IconLogger.enterMethod(TAG, "switchToIconDirect",
                "from=" + currentEnabledIcon + ", to=" + targetFullName);

        String packageName = context.getPackageName();
        ComponentName targetComponent = new ComponentName(packageName, targetFullName);

        // 打印完整的组件名信息
        IconLogger.d(TAG, "【目标组件信息】");
        IconLogger.d(TAG, "  packageName: " + targetComponent.getPackageName());
        IconLogger.d(TAG, "  className: " + targetComponent.getClassName());
        IconLogger.d(TAG, "  shortClassName: " + targetComponent.getShortClassName());

        // SplashActivity的ComponentName
        ComponentName splashComponent = new ComponentName(packageName,
                "com.evrivel.unreal.SplashActivity");

        // 流程：
        // 1. 禁用当前启用的图标（如有且不同于目标）
        // 2. 启用目标图标
        // 3. 禁用SplashActivity

        // API 34+ 使用批量 setComponentEnabledSettings 方法确保原子性操作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // A single setComponentEnabledSettings call carries the disable, enable and
            // SplashActivity steps together. Any exception from building or applying the list goes
            // to the step-by-step fallback below.
            try {
                // 构建批量操作列表
                List<PackageManager.ComponentEnabledSetting> settings = new ArrayList<>();

                // 禁用当前启用的图标（仅当有具体的图标别名时）
                if (currentEnabledIcon != null && !currentEnabledIcon.equals(targetFullName)) {
                    // Only the alias that the caller reported is disabled. Other aliases are
                    // assumed to be already off and are not touched.
                    ComponentName currentComp = new ComponentName(packageName, currentEnabledIcon);
                    settings.add(
                            new PackageManager.ComponentEnabledSetting(
                                    currentComp,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP
                            )
                    );
                }

                // 启用目标图标
                settings.add(
                        new PackageManager.ComponentEnabledSetting(
                                targetComponent,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP
                        )
                );

                // 禁用 SplashActivity
                settings.add(
                        new PackageManager.ComponentEnabledSetting(
                                splashComponent,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP
                        )
                );

                // 执行批量切换（原子操作）
                IconLogger.d(TAG, "调用 pm.setComponentEnabledSettings() 批量操作 (API 34+)...");
                IconLogger.d(TAG, "  - 禁用 SplashActivity 启动器");
                IconLogger.d(TAG, "  - 启用 " + targetFullName);
                // This only runs on API 34 and above, because of the version check above.
                pm.setComponentEnabledSettings(settings);
                IconLogger.i(TAG, "✅ 批量切换成功 (API 34+): 禁用SplashActivity, 启用" + targetFullName);
            } catch (Exception e) {
                IconLogger.w(TAG, "批量操作失败，降级到传统方式: " + e.getMessage());

                // 降级方案：分步操作
                if (currentEnabledIcon != null && !currentEnabledIcon.equals(targetFullName)) {
                    pm.setComponentEnabledSetting(
                            new ComponentName(packageName, currentEnabledIcon),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP
                    );
                }

                // The fallback reads the target's state before and after enabling it, so a failed
                // enable shows in the log with both states.
                IconLogger.d(TAG, "  目标组件切换前状态: " + getComponentStateString(
                        pm.getComponentEnabledSetting(targetComponent)));
                pm.setComponentEnabledSetting(
                        targetComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                );
                int targetState = pm.getComponentEnabledSetting(targetComponent);
                IconLogger.d(TAG, "  目标组件切换后状态: " + getComponentStateString(targetState));
                // A target that is not ENABLED is only logged. The next step still disables
                // SplashActivity.
                if (targetState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    IconLogger.e(TAG, "  ⚠️ 警告：目标组件未成功启用！期望 ENABLED(1)，实际 " + getComponentStateString(targetState));
                }

                pm.setComponentEnabledSetting(
                        splashComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                );
                IconLogger.i(TAG, "✅ 传统方式切换成功");
            }
        } else {
            // Android < 14 使用传统方式（如果 API 版本低于 34）
            IconLogger.d(TAG, "Android < 14，使用传统API");
            // Below API 34 the same three steps run as separate calls, with the same
            // before-and-after logging of the target as in the fallback above.
            if (currentEnabledIcon != null && !currentEnabledIcon.equals(targetFullName)) {
                pm.setComponentEnabledSetting(
                        new ComponentName(packageName, currentEnabledIcon),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                );
            }

            IconLogger.d(TAG, "  目标组件切换前状态: " + getComponentStateString(
                    pm.getComponentEnabledSetting(targetComponent)));
            pm.setComponentEnabledSetting(
                    targetComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );
            int targetState = pm.getComponentEnabledSetting(targetComponent);
            IconLogger.d(TAG, "  目标组件切换后状态: " + getComponentStateString(targetState));
            // Same check as in the fallback: a failed enable is logged as an error and does not
            // stop SplashActivity from being disabled.
            if (targetState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                IconLogger.e(TAG, "  ⚠️ 警告：目标组件未成功启用！期望 ENABLED(1)，实际 " + getComponentStateString(targetState));
            }

            pm.setComponentEnabledSetting(
                    splashComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );
            IconLogger.i(TAG, "✅ 传统方式切换成功");
        }

        IconLogger.exitMethod(TAG, "switchToIconDirect");
    }

    /**
     * 打印启动时的完整诊断信息
     */
    private static void printStartupDiagnostics(Context context) {
        // 打印分隔符
        IconLogger.i(TAG, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        IconLogger.i(TAG, "\u2551              DateIcon \u542f\u52a8\u8bca\u65ad\u4fe1\u606f (Startup Diagnostics)              \u2551");
        IconLogger.i(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");

        // Read-only: it queries component states, the build and the clock, and writes no component
        // state. initialize calls it on every call.
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        // 1. 基本信息
        IconLogger.i(TAG, "【基本信息】");
        IconLogger.i(TAG, "  包名 (Package Name): " + packageName);
        IconLogger.i(TAG, "  Android SDK 版本: " + Build.VERSION.SDK_INT);
        IconLogger.i(TAG, "  Android 版本: " + Build.VERSION.RELEASE);
        IconLogger.i(TAG, "  设备型号: " + Build.MODEL);

        // 2. SplashActivity (Unreal默认启动器) 状态
        IconLogger.i(TAG, "【Unreal SplashActivity 状态】");
        // The SplashActivity class name is fixed and not put after the package name, unlike the
        // alias names below.
        String splashActivityName = "com.evrivel.unreal.SplashActivity";
        ComponentName splashComponent = new ComponentName(packageName, splashActivityName);
        // The query is in a try so that a PackageManager failure for SplashActivity does not stop
        // the alias sections that follow.
        try {
            int splashState = pm.getComponentEnabledSetting(splashComponent);
            String stateStr = getComponentStateString(splashState);
            IconLogger.i(TAG, "  组件全名: " + splashActivityName);
            IconLogger.i(TAG, "  状态: " + stateStr);
        } catch (Exception e) {
            IconLogger.e(TAG, "  查询 SplashActivity 失败: " + e.getMessage());
        }

        // 3. 检测所有 Activity-Alias 的状态
        IconLogger.i(TAG, "【DateIcon Activity-Alias 状态】");
        // Each entry starts with a dot, so adding it to the package name gives the full class
        // name, for example the package name followed by .MainActivityDefault.
        String[] aliases = {".MainActivityDefault", ".MainActivityNewyear", ".MainActivityChristmas"};

        for (String alias : aliases) {
            String componentAlias = packageName + alias;
            ComponentName component = new ComponentName(packageName, componentAlias);

            try {
                // 直接查询 PackageManager 状态
                int state = pm.getComponentEnabledSetting(component);
                String stateStr = getComponentStateString(state);
                // State 0 is COMPONENT_ENABLED_STATE_DEFAULT, meaning there is no runtime override
                // and the manifest decides. The next section checks separately whether each alias
                // is declared at all.
                String note = (state == 0) ? " [Manifest中enabled=false或不存在]" : "";

                IconLogger.i(TAG, "  " + alias);
                IconLogger.i(TAG, "    完整类名: " + componentAlias);
                IconLogger.i(TAG, "    状态: " + stateStr + note);
            } catch (Exception e) {
                IconLogger.e(TAG, "  " + alias + " - 查询失败: " + e.getMessage());
            }
        }

        // 4. 检测Manifest中的存在性
        IconLogger.i(TAG, "【Manifest Activity-Alias 存在性检测】");
        // Uses checkActivityAliasExistsInManifest, which resolves an explicit intent, so this
        // confirms declaration apart from the enabled states logged above.
        for (String alias : aliases) {
            String componentAlias = packageName + alias;
            boolean existsInManifest = checkActivityAliasExistsInManifest(context, componentAlias);
            String status = existsInManifest ? "✓ 存在于Manifest" : "✗ 不存在于Manifest";
            IconLogger.i(TAG, "  " + alias + ": " + status);
        }

        // 5. 当前启用的图标
        IconLogger.i(TAG, "【当前启用的图标】");
        // Uses the fixed-list lookup instead of the config-driven one, so this report does not
        // depend on the config loading. Note that it gives MainActivityDefault first priority.
        String enabledIcon = getCurrentEnabledIconAliasForDiag(context, pm, packageName);
        if (enabledIcon != null) {
            IconLogger.i(TAG, "  当前启用: " + enabledIcon);
        } else {
            IconLogger.i(TAG, "  当前启用: Unreal 默认图标 (SplashActivity)");
        }

        // 6. 日期时间信息
        IconLogger.i(TAG, "【当前日期时间】");
        // Local date and time in the default time zone, padded to two digits. Month 3 and day 7
        // print as 03 and 07, and 9:05 prints as 09:05.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        IconLogger.i(TAG, "  日期: " + year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
        IconLogger.i(TAG, "  时间: " + String.format("%02d:%02d", hour, minute));

        // 打印分隔符
        IconLogger.i(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    }
}
