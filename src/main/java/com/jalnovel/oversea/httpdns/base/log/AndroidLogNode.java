/*
 * Writes log lines to the Android log through Log.println, but println passes on only the five
 * priorities from VERBOSE to ERROR. log turns a null tag or message into an empty string and
 * appends the stack trace of any throwable. It prints a message of up to 4000 characters in one
 * call, and cuts longer text at each newline and then into pieces of at most 4000 characters.
 */
package com.jalnovel.oversea.httpdns.base.log;

import android.util.Log;

/*
 * ======================================================
 * Android日志结点，用于向android的日志系统输出日志
 * ======================================================
 */
public final class AndroidLogNode
        implements ILogNode {
    private static final int MAX_TAG_LENGTH = 23;
    private static final int MAX_LOG_LENGTH = 4000;

    private String getTag(String tag) {
        if (tag == null) {
            return "";
        }
        return tag;
    }

    /**
     * 输出日志，超长的信息按换行和最大长度分段输出
     *
     * @param priority 日志级别
     * @param tag      日志标签
     * @param msg      日志信息
     * @param tr       异常，可为空
     */
    private void log(int priority, String tag, String msg, Throwable tr) {
        tag = getTag(tag);

        if (msg == null) {
            msg = "";
        }

        if (tr != null) {// 输出异常堆栈
            msg += "\n" + Log.getStackTraceString(tr);
        }

        // A message of exactly 4000 characters still goes out in one call.
        if (MAX_LOG_LENGTH >= msg.length()) {
            Log.println(priority, tag, msg);
            return;
        }

        int i = 0;
        int max = msg.length();
        do {
            int newline = msg.indexOf('\n', i);
            newline = newline == -1 ? max : newline;
            // For a 9000-character line with no newline, end takes the values 4000, 8000 and 9000.
            // Then i++ makes i 9001 and the outer loop stops; after a real newline, the same step
            // skips the newline character.
            do {
                int end = Math.min(newline, i + MAX_LOG_LENGTH);
                String part = msg.substring(i, end);
                Log.println(priority, tag, part);
                i = end;
            } while (i < newline);
            i++;
        } while (i < max);
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        switch (priority) {
            case Log.VERBOSE:
            case Log.DEBUG:
            case Log.INFO:
            case Log.WARN:
            case Log.ERROR:
                log(priority, tag, msg, tr);
                break;
            default:
                break;
        }
    }
}
