/*
 * Exercises the date-to-icon configuration by loading it through IconConfigReader and logging what
 * it finds; nothing is asserted, and each result is only written through IconLogger. runAllTests
 * runs five checks in a fixed order. Each check builds and loads its own reader, so the checks
 * share no state and any one of them can run alone. testSpecificDate is a separate entry point for
 * a single date. When getConfigForDate returns a config for a probed date, it is logged with its
 * component alias; a null result is logged as falling back to the default icon.
 */
package com.tencent.dateicon;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

/**
 * 图标配置测试工具类
 */
public class IconConfigTester {
    /**
     * Log tag passed to every IconLogger call in this class.
     */
    private static final String TAG = "IconConfigTester";
    
    /**
     * 运行所有测试
     * @param context 应用上下文
     */
    public static void runAllTests(Context context) {
        IconLogger.i(TAG, "开始测试图标配置系统");
        
        // 测试配置文件加载
        testConfigLoading(context);
        
        // 测试日期匹配
        testDateMatching(context);
        
        // 测试当前日期匹配
        testCurrentDate(context);
        
        // 测试所有配置的日期
        testAllConfiguredDates(context);
        
        // 测试跨年日期范围功能
        testCrossYearRange(context);
        
        IconLogger.i(TAG, "图标配置系统测试完成");
    }
    
    /**
     * 测试所有配置的日期
     * @param context 应用上下文
     */
    private static void testAllConfiguredDates(Context context) {
        IconLogger.d(TAG, "=== 测试所有配置的日期 ===");
        
        // The boolean from loadConfig is ignored here, and the listing below prints whatever
        // getAllConfigs then returns.
        IconConfigReader reader = new IconConfigReader(context);
        reader.loadConfig();
        
        List<DateIconConfig> configs = reader.getAllConfigs();
        IconLogger.d(TAG, "总共配置了 " + configs.size() + " 个特殊日期/日期范围:");
        
        for (DateIconConfig config : configs) {
            if (config.isRange()) {
                IconLogger.d(TAG, String.format("  %s (别名: %s, 组件: %s)",
                    config.getDescription(), config.getAlias(), config.getComponentAlias()));
            } else {
                IconLogger.d(TAG, String.format("  %s (别名: %s, 组件: %s)",
                    config.getDescription(), config.getAlias(), config.getComponentAlias()));
            }
        }
    }
    
    /**
     * 测试配置文件加载
     * @param context 应用上下文
     */
    private static void testConfigLoading(Context context) {
        IconLogger.d(TAG, "=== 测试配置文件加载 ===");
        
        IconConfigReader reader = new IconConfigReader(context);
        // Unlike the other checks, this one keeps the load result: the per-entry listing runs only
        // when the load reported success, while the count line is logged either way.
        boolean success = reader.loadConfig();
        
        IconLogger.d(TAG, "配置加载结果: " + (success ? "成功" : "失败"));
        IconLogger.d(TAG, "配置数量: " + reader.getConfigCount());
        
        if (success) {
            List<DateIconConfig> configs = reader.getAllConfigs();
            for (DateIconConfig config : configs) {
                IconLogger.d(TAG, "配置项: " + config.toString() + " -> " + 
                    config.getComponentAlias());
            }
        }
    }
    
    /**
     * 测试日期匹配功能
     * @param context 应用上下文
     */
    private static void testDateMatching(Context context) {
        IconLogger.d(TAG, "=== 测试日期匹配功能 ===");
        
        IconConfigReader reader = new IconConfigReader(context);
        reader.loadConfig();
        
        // 每三个数为一组：年、月、日
        int[] testDates = {
            2026, 1, 1,
            2026, 1, 10,
            2026, 1, 14,
            2026, 1, 15,
            2026, 1, 21,
            2026, 1, 25,
            2026, 1, 30,
            2026, 2, 1,
            2026, 6, 15
        };
        
        // Walks the flat array three values at a time, so its length must stay a multiple of
        // three, or i + 1 or i + 2 would index past the end; for example, i = 3 reads 2026, 1, 10.
        for (int i = 0; i < testDates.length; i += 3) {
            int year = testDates[i];
            int month = testDates[i + 1];
            int day = testDates[i + 2];
            
            DateIconConfig config = reader.getConfigForDate(year, month, day);
            if (config != null) {
                IconLogger.d(TAG, String.format("%d-%02d-%02d 找到配置: %s -> %s",
                    year, month, day, config.getDescription(), config.getComponentAlias()));
            } else {
                IconLogger.d(TAG, String.format("%d-%02d-%02d 无特殊配置，使用默认图标",
                    year, month, day));
            }
        }
    }
    
    /**
     * 测试当前日期
     * @param context 应用上下文
     */
    private static void testCurrentDate(Context context) {
        IconLogger.d(TAG, "=== 测试当前日期 ===");
        
        // Calendar.getInstance uses the device's default time zone, so the date probed is the
        // local calendar date at the moment of the call.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to match the 1-based months passed to
        // getConfigForDate everywhere else here; January gives 0 + 1 = 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        
        IconLogger.d(TAG, "当前日期: " + year + "年" + month + "月" + day + "日");
        
        IconConfigReader reader = new IconConfigReader(context);
        reader.loadConfig();
        
        DateIconConfig config = reader.getConfigForDate(year, month, day);
        if (config != null) {
            IconLogger.d(TAG, "当前日期有特殊配置: " + config.toString());
            IconLogger.d(TAG, "应使用组件别名: " + config.getComponentAlias());
        } else {
            IconLogger.d(TAG, "当前日期无特殊配置，应使用默认图标");
        }
    }
    
    /**
     * 测试跨年日期范围功能
     * @param context 应用上下文
     */
    private static void testCrossYearRange(Context context) {
        IconLogger.d(TAG, "=== 测试跨年日期范围功能 ===");
        
        IconConfigReader reader = new IconConfigReader(context);
        reader.loadConfig();
        
        // 每三个数为一组：年、月、日，覆盖年末到次年年初
        int[] testDates = {
            2025, 12, 29,
            2025, 12, 30,
            2025, 12, 31,
            2026, 1, 1,
            2026, 1, 5,
            2026, 1, 6
        };
        
        IconLogger.d(TAG, "测试跨年日期范围匹配:");
        
        // Same triple walk as testDateMatching, over consecutive dates on both sides of the
        // 2025/2026 boundary, so a range that spans the new year should show a hit on each side;
        // only the description is logged per hit.
        for (int i = 0; i < testDates.length; i += 3) {
            int year = testDates[i];
            int month = testDates[i + 1];
            int day = testDates[i + 2];
            
            DateIconConfig config = reader.getConfigForDate(year, month, day);
            if (config != null) {
                IconLogger.d(TAG, String.format("  %d-%02d-%02d: %s",
                    year, month, day, config.getDescription()));
            } else {
                IconLogger.d(TAG, String.format("  %d-%02d-%02d: 无配置",
                    year, month, day));
            }
        }
    }
    
    /**
     * 测试特定日期的配置匹配
     * @param context 应用上下文
     * @param year 年
     * @param month 月
     * @param day 日
     */
    public static void testSpecificDate(Context context, int year, int month, int day) {
        IconLogger.d(TAG, "=== 测试特定日期: " + year + "年" + month + "月" + day + "日 ===");
        
        IconConfigReader reader = new IconConfigReader(context);
        reader.loadConfig();
        
        // month is 1-based here, the same convention the other checks use when they call
        // getConfigForDate.
        DateIconConfig config = reader.getConfigForDate(year, month, day);
        if (config != null) {
            IconLogger.d(TAG, "找到配置: " + config.toString());
            IconLogger.d(TAG, "组件别名: " + config.getComponentAlias());
        } else {
            IconLogger.d(TAG, "无特殊配置，使用默认图标");
        }
    }
}
