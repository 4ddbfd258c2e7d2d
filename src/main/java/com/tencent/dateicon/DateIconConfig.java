package com.tencent.dateicon;

/**
 * 日期图标配置项：一个日期或日期范围对应的图标别名
 * 年份为 0 表示每年重复
 */
public class DateIconConfig {
    private final int startYear;
    private final int startMonth;
    private final int startDay;
    private final int endYear;
    private final int endMonth;
    private final int endDay;
    private final String alias;
    private final String description;

    public DateIconConfig(int startYear, int startMonth, int startDay,
                          int endYear, int endMonth, int endDay,
                          String alias, String description) {
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
        this.alias = alias;
        this.description = description;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public int getStartDay() {
        return startDay;
    }

    public int getEndYear() {
        return endYear;
    }

    public int getEndMonth() {
        return endMonth;
    }

    public int getEndDay() {
        return endDay;
    }

    public String getAlias() {
        return alias;
    }

    public String getDescription() {
        return description;
    }

    /**
     * 组件别名（不含包名），如 "Newyear" -> "MainActivityNewyear"
     */
    public String getComponentAlias() {
        return "MainActivity" + alias.substring(0, 1).toUpperCase() + alias.substring(1).toLowerCase();
    }

    public String getFullComponentAlias(String packageName) {
        return packageName + "." + getComponentAlias();
    }

    public boolean isRange() {
        return startYear != endYear || startMonth != endMonth || startDay != endDay;
    }

    @Override
    public String toString() {
        String start = formatDate(startYear, startMonth, startDay);
        String end = formatDate(endYear, endMonth, endDay);
        return (isRange() ? start + "~" + end : start) + " | " + alias + " | " + description;
    }

    private static String formatDate(int year, int month, int day) {
        String monthDay = String.format("%02d-%02d", month, day);
        return year == 0 ? monthDay : year + "-" + monthDay;
    }
}
