/*
 * Writes a read-only diagnostic report on the app's launcher-icon switching through IconLogger. It
 * covers device and clock info, package info, the date-icon config loaded by IconConfigReader, the
 * enabled state of the default and date-specific activity-alias components, manifest activities,
 * the "DelayedIconSwitchWork" unique work, and storage permissions. runFullDiagnostics runs eight
 * private checks in a fixed order, each printing a numbered header and ending with a blank line.
 * runQuickDiagnostics prints only the date match and the default alias state. The checks share no
 * state: each builds its own Calendar and IconConfigReader, and none changes a component setting.
 */
package com.tencent.dateicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 图标系统诊断工具
 * 用于排查AndroidManifest配置和图标切换问题
 */
public class IconSystemDiagnostics {
    
    /**
     * Log tag passed to every IconLogger call in this class, including the enterMethod/exitMethod
     * pair that brackets the full run.
     */
    private static final String TAG = "IconDiagnostics";
    
    /**
     * 执行完整诊断
     */
    public static void runFullDiagnostics(Context context) {
        // Paired with exitMethod at the end. runFullDiagnostics has no early return, so the pair
        // always closes unless a check throws past its own handling.
        IconLogger.enterMethod(TAG, "runFullDiagnostics");
        
        IconLogger.i(TAG, "");
        IconLogger.writeSeparator();
        IconLogger.i(TAG, "========== 开始完整系统诊断 ==========");
        IconLogger.writeSeparator();
        
        // 1. 系统环境信息
        checkSystemEnvironment(context);
        
        // 2. 应用包信息
        checkPackageInfo(context);
        
        // 3. 配置文件检查
        checkConfigFile(context);
        
        // 4. Activity别名状态检查
        checkActivityAliases(context);
        
        // 5. 当前日期匹配检查
        checkCurrentDateIcon(context);
        
        // 6. AndroidManifest组件检查
        checkManifestComponents(context);
        
        // 7. WorkManager状态检查
        checkWorkManagerStatus(context);
        
        // 8. 权限检查
        checkPermissions(context);
        
        // Closing banner. It is only reached if every check returned normally;
        // checkSystemEnvironment, checkConfigFile and checkPermissions have no try block of their
        // own.
        IconLogger.writeSeparator();
        IconLogger.i(TAG, "========== 系统诊断完成 ==========");
        IconLogger.writeSeparator();
        IconLogger.i(TAG, "");
        
        IconLogger.exitMethod(TAG, "runFullDiagnostics");
    }
    
    /**
     * 1. 检查系统环境
     */
    private static void checkSystemEnvironment(Context context) {
        IconLogger.i(TAG, "【1/8】系统环境信息");
        IconLogger.i(TAG, "----------------------------");
        IconLogger.i(TAG, "  Android版本: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        IconLogger.i(TAG, "  设备制造商: " + Build.MANUFACTURER);
        IconLogger.i(TAG, "  设备型号: " + Build.MODEL);
        IconLogger.i(TAG, "  设备品牌: " + Build.BRAND);
        IconLogger.i(TAG, "  设备指纹: " + Build.FINGERPRINT);
        // This line is fixed text and is not derived from Build.VERSION.SDK_INT, unlike the
        // version printed above it.
        IconLogger.i(TAG, "  支持批量组件操作API: " + "✅ 是 (API 26+)");
        
        // 检查当前时间
        Calendar now = Calendar.getInstance();
        IconLogger.i(TAG, "  当前系统时间: " + now.getTime().toString());
        // Calendar.MONTH is zero-based, so one is added: in January get(MONTH) returns 0 and the
        // log shows 1月.
        IconLogger.i(TAG, "  当前日期: " + 
            now.get(Calendar.YEAR) + "年" + 
            (now.get(Calendar.MONTH) + 1) + "月" + 
            now.get(Calendar.DAY_OF_MONTH) + "日");
        IconLogger.i(TAG, "  时区: " + now.getTimeZone().getID());
        IconLogger.i(TAG, "");
    }
    
    /**
     * 2. 检查应用包信息
     */
    private static void checkPackageInfo(Context context) {
        IconLogger.i(TAG, "【2/8】应用包信息");
        IconLogger.i(TAG, "----------------------------");
        try {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // Flags 0 request no component lists. An unknown package throws NameNotFoundException,
            // which the catch below handles as a generic Exception.
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            
            IconLogger.i(TAG, "  包名: " + pkgName);
            IconLogger.i(TAG, "  版本名: " + packageInfo.versionName);
            IconLogger.i(TAG, "  版本号: " + packageInfo.versionCode);
            IconLogger.i(TAG, "  应用名: " + pm.getApplicationLabel(packageInfo.applicationInfo));
            IconLogger.i(TAG, "  首次安装时间: " + new Date(packageInfo.firstInstallTime));
            IconLogger.i(TAG, "  最后更新时间: " + new Date(packageInfo.lastUpdateTime));
            
            // 检查应用数据目录
            IconLogger.i(TAG, "  内部数据目录: " + context.getFilesDir().getAbsolutePath());
            // getExternalFilesDir(null) can return null when shared storage is unavailable, so it
            // is tested before use. It is called a second time to read the path.
            IconLogger.i(TAG, "  外部数据目录: " + 
                (context.getExternalFilesDir(null) != null ? 
                 context.getExternalFilesDir(null).getAbsolutePath() : "不可用"));
            
        } catch (Exception e) {
            // Any failure ends the section after whatever lines were already logged, then falls
            // through to the trailing blank line.
            IconLogger.e(TAG, "  ❌ 获取包信息失败", e);
        }
        IconLogger.i(TAG, "");
    }
    
    /**
     * 3. 检查配置文件
     */
    private static void checkConfigFile(Context context) {
        IconLogger.i(TAG, "【3/8】配置文件检查");
        IconLogger.i(TAG, "----------------------------");
        
        IconConfigReader reader = new IconConfigReader(context);
        // loadConfig reports success as a boolean. On false, the else branch prints hints that
        // assume the config comes from assets/icon_config.txt.
        if (reader.loadConfig()) {
            int count = reader.getConfigCount();
            IconLogger.i(TAG, "  ✅ 配置文件加载成功");
            IconLogger.i(TAG, "  配置项数量: " + count);
            
            // 输出所有配置项
            IconLogger.i(TAG, "  配置详情:");
            // One-based counter for the listing, so the first entry prints as "1.".
            int index = 1;
            String pkg = context.getPackageName();
            for (DateIconConfig config : reader.getAllConfigs()) {
                IconLogger.i(TAG, "    " + index + ". " + config.getDescription());
                // Only month/day is printed here; the year bounds appear in section 5 for the
                // matched entry.
                IconLogger.i(TAG, "       日期: " + config.getStartMonth() + "/" + config.getStartDay() + 
                    " ~ " + config.getEndMonth() + "/" + config.getEndDay());
                IconLogger.i(TAG, "       别名: " + config.getAlias());
                IconLogger.i(TAG, "       组件: " + config.getFullComponentAlias(pkg));
                IconLogger.i(TAG, "       是否范围: " + config.isRange());
                index++;
            }
            
            // 检查当前日期的匹配结果
            Calendar now = Calendar.getInstance();
            int currentMonth = now.get(Calendar.MONTH) + 1;
            int currentDay = now.get(Calendar.DAY_OF_MONTH);
            int year = now.get(Calendar.YEAR);
            
            // getConfigForDate takes a one-based month. Null means no entry covers today, shown as
            // "无匹配".
            DateIconConfig currentConfig = reader.getConfigForDate(year, currentMonth, currentDay);
            IconLogger.i(TAG, "  当前日期 (" + year + "/" + currentMonth + "/" + currentDay + 
                ") 匹配结果: " + (currentConfig != null ? currentConfig.getDescription() : "无匹配"));
        } else {
            IconLogger.e(TAG, "  ❌ 配置文件加载失败！");
            IconLogger.e(TAG, "  请检查 icon_config.txt 是否存在于 assets 目录");
            IconLogger.e(TAG, "  预期路径: assets/icon_config.txt");
        }
        IconLogger.i(TAG, "");
    }
    
    /**
     * 4. 检查Activity别名状态
     */
    private static void checkActivityAliases(Context context) {
        IconLogger.i(TAG, "【4/8】Activity别名状态检查");
        IconLogger.i(TAG, "----------------------------");
        
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        
        // 检查默认图标
        IconLogger.i(TAG, "");
        IconLogger.i(TAG, "  检查默认图标:");
        // The default alias name is the package name plus ".MainActivityDefault"; for a package
        // a.b it is a.b.MainActivityDefault.
        String defaultClassName = pkg + ".MainActivityDefault";
        ComponentName defaultComp = new ComponentName(pkg, defaultClassName);
        
        checkComponentStatus(pm, defaultComp, "    MainActivityDefault", true);
        
        // 检查配置文件中的所有特殊图标
        IconLogger.i(TAG, "");
        IconLogger.i(TAG, "  检查特殊节日图标:");
        IconConfigReader reader = new IconConfigReader(context);
        if (reader.loadConfig()) {
            for (DateIconConfig config : reader.getAllConfigs()) {
                String aliasName = config.getComponentAlias();
                // The class name is built from the short alias with the package prefixed, the same
                // way section 5 builds it for the matched entry.
                String fullAliasName = pkg + "." + aliasName;
                ComponentName aliasComp = new ComponentName(pkg, fullAliasName);
                
                // isDefault false selects the special-icon rule in checkComponentStatus, where
                // DEFAULT is reported as not enabled.
                checkComponentStatus(pm, aliasComp, "    " + aliasName + " (" + config.getDescription() + ")", false);
            }
        } else {
            IconLogger.w(TAG, "  ⚠️ 无法加载配置文件，跳过特殊图标检查");
        }
        
        IconLogger.i(TAG, "");
    }
    
    /**
     * 检查单个组件的状态
     */
    private static void checkComponentStatus(PackageManager pm, ComponentName component, 
                                            String name, boolean isDefault) {
        try {
            // getComponentEnabledSetting returns the runtime override, or DEFAULT when none has
            // been set. For a component the package does not declare it throws
            // IllegalArgumentException, handled below.
            int state = pm.getComponentEnabledSetting(component);
            String stateStr = getStateString(state);
            String icon = getStateIcon(state);
            
            // Both the readable label and the raw int are logged, so values outside the five known
            // constants still show their number.
            IconLogger.i(TAG, name + ": " + icon + " " + stateStr + " (state=" + state + ")");
            IconLogger.d(TAG, "      完整类名: " + component.getClassName());
            // For a class inside the package, getShortClassName drops the package prefix, e.g.
            // a.b.MainActivityDefault gives .MainActivityDefault.
            IconLogger.d(TAG, "      短类名: " + component.getShortClassName());
            
            // 按默认图标/特殊图标分别补充说明
            if (isDefault) {
                // For the default alias, DEFAULT and DISABLED only get an informational note; no
                // warning is raised.
                if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    IconLogger.d(TAG, "      ℹ️ 默认图标处于 DEFAULT 状态，表示 Manifest 中 enabled 的原始值");
                } else if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    IconLogger.d(TAG, "      ℹ️ 默认图标已被程序禁用");
                }
            } else {
                // For special aliases, DEFAULT is treated as off. The message assumes these
                // aliases are declared enabled=false in the manifest, so no override means hidden.
                if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    IconLogger.w(TAG, "      ⚠️ 特殊图标处于 DEFAULT 状态，意味着未被启用（Manifest 中 enabled=false）");
                }
            }
            
        } catch (IllegalArgumentException e) {
            // A missing component is logged at warn, debug and error levels so it shows even when
            // debug output is filtered.
            IconLogger.w(TAG, name + ": ❓ 组件不存在于 Manifest 中");
            IconLogger.d(TAG, "      组件名: " + component.getClassName());
            IconLogger.e(TAG, "      ⚠️⚠️⚠️ 这是严重问题！组件应该在 Manifest 中定义为 activity-alias");
        } catch (Exception e) {
            IconLogger.e(TAG, name + ": ❌ 检查失败 - " + e.getMessage());
        }
    }
    
    /**
     * 5. 检查当前日期图标匹配
     */
    private static void checkCurrentDateIcon(Context context) {
        IconLogger.i(TAG, "【5/8】当前日期图标匹配");
        IconLogger.i(TAG, "----------------------------");
        
        // Each section reads the clock separately, so a run crossing midnight can show different
        // dates in sections 1, 3 and 5.
        Calendar now = Calendar.getInstance();
        int currentMonth = now.get(Calendar.MONTH) + 1;
        int currentDay = now.get(Calendar.DAY_OF_MONTH);
        int currentYear = now.get(Calendar.YEAR);
        
        IconLogger.i(TAG, "  当前日期: " + currentYear + "年" + currentMonth + "月" + currentDay + "日");
        
        IconConfigReader reader = new IconConfigReader(context);
        if (reader.loadConfig()) {
            DateIconConfig config = reader.getConfigForDate(currentYear, currentMonth, currentDay);
            
            if (config != null) {
                String pkg = context.getPackageName();
                IconLogger.i(TAG, "  🎯 匹配到特殊日期配置:");
                IconLogger.i(TAG, "    名称: " + config.getDescription());
                IconLogger.i(TAG, "    日期范围: " + config.getStartYear() + "/" + config.getStartMonth() + 
                    "/" + config.getStartDay() + " ~ " + config.getEndYear() + "/" + config.getEndMonth() + 
                    "/" + config.getEndDay());
                IconLogger.i(TAG, "    组件别名: " + config.getFullComponentAlias(pkg));
                
                // 检查对应的组件状态
                String aliasName = pkg + "." + config.getComponentAlias();
                ComponentName aliasComp = new ComponentName(pkg, aliasName);
                
                // 输出完整的组件信息
                IconLogger.d(TAG, "    组件完整类名: " + aliasComp.getClassName());
                IconLogger.d(TAG, "    组件短类名: " + aliasComp.getShortClassName());
                
                PackageManager pm = context.getPackageManager();
                int state;
                try {
                    // A missing alias is folded into DEFAULT so it reaches the warning branch.
                    // There, the resolve probe tells a missing component apart from one that is
                    // present but disabled.
                    state = pm.getComponentEnabledSetting(aliasComp);
                } catch (IllegalArgumentException e) {
                    state = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
                }
                
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    IconLogger.i(TAG, "  ✅ 该图标已正确启用");
                } else {
                    IconLogger.w(TAG, "  ⚠️ 警告：该图标未启用，当前状态: " + getStateString(state));
                    IconLogger.w(TAG, "  ⚠️ 这可能是图标未切换的原因！");
                    
                    // 尝试检测组件是否真的存在于 Manifest 中
                    try {
                        // An explicit intent targets exactly this alias. GET_DISABLED_COMPONENTS
                        // lets a disabled but declared alias still resolve, so an empty result
                        // means the manifest lacks it.
                        Intent testIntent = new Intent();
                        testIntent.setComponent(aliasComp);
                        List<ResolveInfo> resolveList = pm.queryIntentActivities(testIntent, 
                            PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS);
                        
                        if (resolveList == null || resolveList.isEmpty()) {
                            IconLogger.e(TAG, "  ❌❌❌ 严重错误：组件不存在于 AndroidManifest.xml 中！");
                            IconLogger.e(TAG, "  组件名: " + aliasName);
                        } else {
                            IconLogger.d(TAG, "  ℹ️ 组件存在于 Manifest，但未启用");
                        }
                    } catch (Exception e) {
                        IconLogger.e(TAG, "  检测组件存在性失败: " + e.getMessage());
                    }
                }
            } else {
                IconLogger.i(TAG, "  ℹ️ 当前日期无特殊配置，应使用默认图标");
                
                // 检查默认图标状态
                String pkg = context.getPackageName();
                // Same default alias name as in section 4.
                String defaultClassName = pkg + ".MainActivityDefault";
                ComponentName defaultComp = new ComponentName(pkg, defaultClassName);
                
                PackageManager pm = context.getPackageManager();
                int state;
                try {
                    state = pm.getComponentEnabledSetting(defaultComp);
                } catch (IllegalArgumentException e) {
                    IconLogger.e(TAG, "  ❌❌❌ 严重错误：默认图标组件不存在于 AndroidManifest.xml 中！");
                    IconLogger.e(TAG, "  组件名: " + defaultClassName);
                    IconLogger.i(TAG, "");
                    // The blank separator is logged before returning, so the report keeps its
                    // section spacing even on this early exit.
                    return;
                }
                
                // For the default alias, DEFAULT counts as enabled, which is the opposite of the
                // special-icon rule. This assumes the manifest declares the default alias enabled.
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || 
                    state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    IconLogger.i(TAG, "  ✅ 默认图标已正确启用");
                } else {
                    IconLogger.w(TAG, "  ⚠️ 警告：默认图标未启用，当前状态: " + getStateString(state));
                    IconLogger.w(TAG, "  ⚠️ 这可能导致应用图标不显示！");
                }
            }
        } else {
            IconLogger.e(TAG, "  ❌ 无法加载配置文件");
        }
        IconLogger.i(TAG, "");
    }
    
    /**
     * 6. 检查AndroidManifest组件
     */
    private static void checkManifestComponents(Context context) {
        IconLogger.i(TAG, "【6/8】AndroidManifest组件检查");
        IconLogger.i(TAG, "----------------------------");
        
        try {
            // GET_ACTIVITIES fills packageInfo.activities, and GET_DISABLED_COMPONENTS keeps
            // disabled entries in that list.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 
                PackageManager.GET_ACTIVITIES | 
                PackageManager.GET_DISABLED_COMPONENTS
            );
            
            // When activities is null, only the header is printed and both counts and the exported
            // warning are skipped.
            if (packageInfo.activities != null) {
                IconLogger.i(TAG, "  Manifest中定义的Activity数量: " + packageInfo.activities.length);
                IconLogger.d(TAG, "  Activity列表:");
                
                int mainActivityCount = 0;
                int exportedCount = 0;
                
                // Only names containing "MainActivity" or "SplashActivity" are counted. Because
                // names are fully qualified, a.b.MainActivityDefault matches.
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    // 只显示与图标相关的Activity
                    if (activityInfo.name.contains("MainActivity") || 
                        activityInfo.name.contains("SplashActivity")) {
                        
                        mainActivityCount++;
                        String enabled = activityInfo.enabled ? "enabled" : "disabled";
                        String exported = activityInfo.exported ? "exported" : "not-exported";
                        
                        IconLogger.d(TAG, "    - " + activityInfo.name);
                        IconLogger.d(TAG, "      " + enabled + ", " + exported);
                        
                        if (activityInfo.exported) {
                            exportedCount++;
                        }
                    }
                }
                
                IconLogger.i(TAG, "  找到 " + mainActivityCount + " 个 MainActivity/SplashActivity 相关组件");
                
                // exportedCount covers only the filtered names, so an exported launcher under any
                // other name does not prevent this warning.
                if (exportedCount == 0) {
                    IconLogger.w(TAG, "  ⚠️ 警告：未找到任何 exported=true 的启动器 Activity");
                    IconLogger.w(TAG, "  ⚠️ 这可能导致应用无法从桌面启动！");
                } else {
                    IconLogger.i(TAG, "  找到 " + exportedCount + " 个可能的启动器 Activity");
                }
            }
        } catch (Exception e) {
            IconLogger.e(TAG, "  ❌ 检查Manifest组件失败", e);
        }
        IconLogger.i(TAG, "");
    }
    
    /**
     * 7. 检查WorkManager状态
     */
    private static void checkWorkManagerStatus(Context context) {
        IconLogger.i(TAG, "【7/8】WorkManager状态检查");
        IconLogger.i(TAG, "----------------------------");
        
        try {
            // The outer catch covers failure to obtain WorkManager. The inner catch covers the
            // query and its wait.
            WorkManager workManager = WorkManager.getInstance(context);
            IconLogger.i(TAG, "  ✅ WorkManager 实例获取成功");
            
            // 尝试获取延迟图标切换任务信息
            Future<List<WorkInfo>> future = workManager.getWorkInfosForUniqueWork("DelayedIconSwitchWork");
            try {
                // Blocks the calling thread for at most five seconds. A timeout, interruption or
                // execution failure all land in the inner catch and are logged as a warning.
                List<WorkInfo> workInfos = future.get(5, TimeUnit.SECONDS);
                
                // A null or empty list is treated the same: no scheduled icon work was found.
                if (workInfos != null && !workInfos.isEmpty()) {
                    IconLogger.i(TAG, "  找到 " + workInfos.size() + " 个图标更新任务");
                    for (WorkInfo workInfo : workInfos) {
                        // Each entry logs its UUID, its current WorkInfo.State name and how many
                        // times it has been attempted.
                        IconLogger.i(TAG, "    任务ID: " + workInfo.getId());
                        IconLogger.i(TAG, "    状态: " + workInfo.getState().name());
                        IconLogger.i(TAG, "    运行次数: " + workInfo.getRunAttemptCount());
                    }
                } else {
                    IconLogger.w(TAG, "  ⚠️ 未找到图标更新任务");
                    IconLogger.w(TAG, "  ⚠️ 定期更新任务可能未正确调度");
                }
            } catch (Exception e) {
                IconLogger.w(TAG, "  ⚠️ 获取任务信息超时或失败: " + e.getMessage());
            }
            
        } catch (Exception e) {
            IconLogger.e(TAG, "  ❌ WorkManager 检查失败", e);
        }
        IconLogger.i(TAG, "");
    }
    
    /**
     * 8. 检查权限
     */
    private static void checkPermissions(Context context) {
        IconLogger.i(TAG, "【8/8】权限检查");
        IconLogger.i(TAG, "----------------------------");
        
        // 检查存储权限
        int writePermission = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        int readPermission = context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
        
        IconLogger.i(TAG, "  WRITE_EXTERNAL_STORAGE: " + 
            (writePermission == PackageManager.PERMISSION_GRANTED ? "✅ 已授权" : "❌ 未授权"));
        IconLogger.i(TAG, "  READ_EXTERNAL_STORAGE: " + 
            (readPermission == PackageManager.PERMISSION_GRANTED ? "✅ 已授权" : "❌ 未授权"));
        
        // Environment.isExternalStorageManager exists only from API 30, so on older versions the
        // MANAGE_EXTERNAL_STORAGE line is omitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean hasAllFilesAccess = Environment.isExternalStorageManager();
            IconLogger.i(TAG, "  MANAGE_EXTERNAL_STORAGE: " + 
                (hasAllFilesAccess ? "✅ 已授权" : "❌ 未授权"));
        }
        
        IconLogger.i(TAG, "");
    }
    
    /**
     * 获取状态描述
     */
    private static String getStateString(int state) {
        // Maps the five PackageManager component-state constants to labels. Any other value echoes
        // its number, e.g. 9 gives "未知(9)".
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return "已启用 (ENABLED)";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                return "已禁用 (DISABLED)";
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                return "默认状态 (DEFAULT)";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                return "用户禁用 (DISABLED_USER)";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                return "禁用直到使用 (DISABLED_UNTIL_USED)";
            default:
                return "未知(" + state + ")";
        }
    }
    
    /**
     * 获取状态图标
     */
    private static String getStateIcon(int state) {
        // All three disabled variants share one mark. DEFAULT gets its own mark because whether it
        // means visible depends on the manifest value.
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return "✅";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                return "❌";
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                return "⚙️";
            default:
                return "❓";
        }
    }
    
    /**
     * 快速诊断 - 只检查关键项
     */
    public static void runQuickDiagnostics(Context context) {
        // Condensed check with no section headers and no enterMethod/exitMethod pair.
        IconLogger.i(TAG, "=== 快速诊断开始 ===");
        
        String pkg = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        
        // 检查当前日期
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        
        IconLogger.i(TAG, "当前日期: " + year + "/" + month + "/" + day);
        
        // 检查配置
        IconConfigReader reader = new IconConfigReader(context);
        // If the config fails to load, the date-match line is silently omitted and only the
        // default alias state is reported.
        if (reader.loadConfig()) {
            DateIconConfig config = reader.getConfigForDate(year, month, day);
            IconLogger.i(TAG, "日期匹配: " + (config != null ? config.getDescription() : "无（使用默认）"));
        }
        
        // 检查默认图标状态
        String defaultClassName = pkg + ".MainActivityDefault";
        ComponentName defaultComp = new ComponentName(pkg, defaultClassName);
        try {
            // Unlike section 5, the state is printed without judging it, and a missing component
            // is reported instead of being folded into DEFAULT.
            int state = pm.getComponentEnabledSetting(defaultComp);
            IconLogger.i(TAG, "默认图标状态: " + getStateString(state));
        } catch (IllegalArgumentException e) {
            IconLogger.e(TAG, "默认图标状态: ❓ 组件不存在于 Manifest 中 (" + defaultClassName + ")");
        }
        
        IconLogger.i(TAG, "=== 快速诊断完成 ===");
    }
}
