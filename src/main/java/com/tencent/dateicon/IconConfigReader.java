package com.tencent.dateicon;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取 assets/icon_config.txt
 * 每行一项：日期或日期范围 | 别名 | 描述，例如
 * 12-24~12-26 | Christmas | 圣诞节（每年）
 * 2026-01-15~2026-01-25 | Default | 活动（仅该年）
 * 起始日期晚于结束日期的每年范围跨越年末；# 开头为注释
 */
public class IconConfigReader {
    private static final String TAG = "IconConfigReader";
    private static final String CONFIG_FILE = "icon_config.txt";

    private final Context context;
    private final List<DateIconConfig> configs = new ArrayList<>();

    public IconConfigReader(Context context) {
        this.context = context;
    }

    public boolean loadConfig() {
        configs.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8))) {
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                DateIconConfig config = parseLine(line);
                if (config != null) {
                    configs.add(config);
                } else {
                    IconLogger.w(TAG, "忽略无效配置行 " + lineNumber + ": " + line);
                }
            }
            return true;
        } catch (IOException e) {
            IconLogger.e(TAG, "读取配置文件失败: " + CONFIG_FILE + " - " + e.getMessage());
            configs.clear();
            return false;
        }
    }

    public int getConfigCount() {
        return configs.size();
    }

    public List<DateIconConfig> getAllConfigs() {
        return new ArrayList<>(configs);
    }

    /**
     * @param month 1-12
     * @return 文件中第一个覆盖该日期的配置，没有则返回 null
     */
    public DateIconConfig getConfigForDate(int year, int month, int day) {
        for (DateIconConfig config : configs) {
            if (covers(config, year, month, day)) {
                return config;
            }
        }
        return null;
    }

    private static boolean covers(DateIconConfig c, int year, int month, int day) {
        int date = month * 100 + day;
        int start = c.getStartMonth() * 100 + c.getStartDay();
        int end = c.getEndMonth() * 100 + c.getEndDay();
        if (c.getStartYear() != 0) {
            long fullDate = year * 10000L + date;
            return fullDate >= c.getStartYear() * 10000L + start && fullDate <= c.getEndYear() * 10000L + end;
        }
        return start <= end ? date >= start && date <= end : date >= start || date <= end;
    }

    private static DateIconConfig parseLine(String line) {
        String[] parts = line.split("\\|");
        if (parts.length != 3 || parts[1].trim().isEmpty()) {
            return null;
        }
        String[] range = parts[0].trim().split("~");
        if (range.length > 2) {
            return null;
        }
        int[] start = parseDate(range[0]);
        int[] end = range.length == 2 ? parseDate(range[1]) : start;
        if (start == null || end == null || (start[0] == 0) != (end[0] == 0)) {
            return null;
        }
        return new DateIconConfig(start[0], start[1], start[2], end[0], end[1], end[2],
                parts[1].trim(), parts[2].trim());
    }

    /** "MM-DD" 或 "YYYY-MM-DD" -> {年(0=每年), 月, 日} */
    private static int[] parseDate(String text) {
        String[] fields = text.trim().split("-");
        try {
            int[] date = new int[3];
            if (fields.length == 3) {
                date[0] = Integer.parseInt(fields[0]);
            } else if (fields.length != 2) {
                return null;
            }
            date[1] = Integer.parseInt(fields[fields.length - 2]);
            date[2] = Integer.parseInt(fields[fields.length - 1]);
            if (date[1] < 1 || date[1] > 12 || date[2] < 1 || date[2] > 31 || fields.length == 3 && date[0] < 1) {
                return null;
            }
            return date;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
