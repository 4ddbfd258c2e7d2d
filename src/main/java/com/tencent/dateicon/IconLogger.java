/*
 * Sends log messages to Logcat and, once initialize has set up a log file, also appends them to a
 * text file in an "IconLogs" directory. Each level helper passes its message to log, and
 * throwables go to logException. These format a timestamped line, send the message to Logcat at
 * once, and queue the file write on a single-thread executor. initialize must run before file
 * output can happen: until it sets logFile, messages reach Logcat only. The file, the shared date
 * formatter and the executor are process-wide static state. flush blocks until queued writes
 * finish, and clearLogFile truncates the file.
 */
package com.tencent.dateicon;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志系统，支持输出到 Logcat 和文件。
 * 1. 支持调试信息输出
 * 2. 支持输出到文件，便于后台查看
 * 3. 异步写入，不阻塞调用线程
 */
public class IconLogger {
    /**
     * Tag for the logger's own messages; messages routed through log or writeSeparator reach
     * Logcat as "Icon_" plus this tag, while direct Log calls use it unchanged.
     */
    private static final String TAG = "IconLogger";
    
    /** 是否启用调试模式 */
    private static final boolean DEBUG_ENABLED = true;
    
    /** 是否输出到文件 */
    private static final boolean OUTPUT_TO_FILE = true;
    
    /** 是否输出到 Logcat */
    private static final boolean OUTPUT_TO_LOGCAT = true;
    
    /** 日志文件名 */
    private static final String LOG_FILE_NAME = "icon_system_log.txt";
    
    /** 日志文件路径（初始化后赋值） */
    private static File logFile;
    
    /** 日志日期格式化 */
    private static final SimpleDateFormat dateFormat = 
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /** 日志级别枚举 */
    public enum Level {
        /**
         * The prefix letter goes into each file line, so INFO with tag "Main" gives "[I/Main]";
         * priorities rise from 0 for VERBOSE to 4 for ERROR.
         */
        VERBOSE("V", 0),
        DEBUG("D", 1),
        INFO("I", 2),
        WARNING("W", 3),
        ERROR("E", 4);
        
        private final String prefix;
        private final int priority;
        
        Level(String prefix, int priority) {
            this.prefix = prefix;
            this.priority = priority;
        }
        
        public String getPrefix() {
            return prefix;
        }
        
        public int getPriority() {
            return priority;
        }
    }

    /** 异步日志写入线程池 */
    private static final ExecutorService logExecutor = Executors.newSingleThreadExecutor();

    /** 全局 Context，用于获取文件存储路径 */
    private static Context appContext;
    
    /** 是否已初始化 */
    private static volatile boolean isInitialized = false;
    
    /** 初始化锁 */
    private static final Object initLock = new Object();

    /**
     * 初始化日志系统
     * 必须在使用日志前调用
     * 
     * @param context Application Context
     */
    public static void initialize(Context context) {
        // Lock-free fast path; isInitialized is volatile, so a thread sees the flag once another
        // thread has set it and left the lock.
        if (isInitialized) {
            return;
        }
        
        synchronized (initLock) {
            // Checked again under the lock because another thread may have finished initializing
            // while this one waited; without it the startup report would be written twice.
            if (isInitialized) {
                return;
            }
            
            // Keeps the application context so the static field does not hold a short-lived
            // component; a null context throws NullPointerException here and leaves isInitialized
            // false.
            appContext = context.getApplicationContext();
            // If initLogFile fails, logFile stays null and file output stays off for the process,
            // because the flag below is still set and initialize never retries.
            initLogFile();
            isInitialized = true;
            
            // 启动记录
            writeSeparator();
            // These report lines are queued asynchronously, so in the file they follow the banner
            // that initLogFile wrote synchronously.
            log(Level.INFO, TAG, "========== 图标管理系统日志已初始化 ==========");
            log(Level.INFO, TAG, "调试模式: " + (DEBUG_ENABLED ? "开启" : "关闭"));
            log(Level.INFO, TAG, "Logcat输出: " + (OUTPUT_TO_LOGCAT ? "开启" : "关闭"));
            log(Level.INFO, TAG, "文件输出: " + (OUTPUT_TO_FILE ? "开启" : "关闭"));
            // Skipped when initLogFile failed and left logFile null.
            if (logFile != null) {
                log(Level.INFO, TAG, "日志文件路径: " + logFile.getAbsolutePath());
            }
            writeSeparator();
        }
    }

    /**
     * 初始化日志文件
     * 优先使用应用专属外部存储目录，无需额外权限
     */
    private static void initLogFile() {
        // Any exception in here, such as an IOException from createNewFile, lands in the catch
        // below. That catch resets logFile to null, so later calls only log to Logcat.
        try {
            if (appContext == null) {
                Log.e(TAG, "无法初始化日志文件：Context 为空");
                return;
            }
            // 优先使用应用专属外部存储（无需权限）
            File externalDir = appContext.getExternalFilesDir(null);
            File targetDir;
            // getExternalFilesDir returns null when shared storage is unavailable, which leaves
            // targetDir null and forces the internal-storage fallback below.
            if (externalDir != null && (externalDir.exists() || externalDir.mkdirs())) {
                targetDir = new File(externalDir, "IconLogs");
            } else {
                targetDir = null;
            }
            // Since && binds tighter than ||, this falls back when there is no external directory
            // or the "IconLogs" subdirectory could not be created there.
            if (targetDir == null || !targetDir.exists() && !targetDir.mkdirs()) {
                // 降级到内部存储
                targetDir = new File(appContext.getFilesDir(), "IconLogs");
            }
            
            // 创建日志目录
            if (!targetDir.exists()) {
                // The result is only logged; if creation failed, createNewFile below throws and
                // the catch disables file output.
                boolean created = targetDir.mkdirs();
                Log.d(TAG, "创建日志目录: " + targetDir.getAbsolutePath() + ", 结果: " + created);
            }
            
            // 创建日志文件
            logFile = new File(targetDir, LOG_FILE_NAME);
            if (!logFile.exists()) {
                boolean fileCreated = logFile.createNewFile();
                Log.d(TAG, "创建日志文件: " + logFile.getAbsolutePath() + ", 结果: " + fileCreated);
            }
            
            // 写入启动分隔符
            writeToFileSync("\n\n");
            writeToFileSync("================================================================================\n");
            writeToFileSync("=== 图标系统日志 - 启动时间: " + formatNow() + " ===\n");
            writeToFileSync("================================================================================\n");
            
            Log.i(TAG, "日志文件初始化成功: " + logFile.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, "初始化日志文件失败", e);
            // A null logFile is the single switch every write path checks to skip file output.
            logFile = null;
        }
    }

    // ==================== 公共日志方法 ====================

    /**
     * 输出调试日志（DEBUG 级别）
     * 
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void d(String tag, String message) {
        // The level helpers only choose a Level; formatting and routing happen in log.
        log(Level.DEBUG, tag, message);
    }

    /**
     * 输出信息日志（INFO 级别）
     * 
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void i(String tag, String message) {
        log(Level.INFO, tag, message);
    }

    /**
     * 输出警告日志（WARNING 级别）
     * 
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void w(String tag, String message) {
        log(Level.WARNING, tag, message);
    }

    /**
     * 输出错误日志（ERROR 级别）
     * 
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void e(String tag, String message) {
        log(Level.ERROR, tag, message);
    }

    /**
     * 输出错误日志（带异常）
     * 
     * @param tag 日志标签
     * @param message 日志消息
     * @param throwable 异常对象
     */
    public static void e(String tag, String message, Throwable throwable) {
        // Routed through logException, which calls printStackTrace, so a null throwable throws
        // NullPointerException.
        logException(tag, message, throwable);
    }

    /**
     * 输出详细日志（VERBOSE 级别）
     * 
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void v(String tag, String message) {
        log(Level.VERBOSE, tag, message);
    }

    // ==================== 核心日志方法 ====================

    /**
     * 核心日志输出方法
     * 
     * @param level 日志级别
     * @param tag 日志标签
     * @param message 日志消息
     */
    public static void log(Level level, String tag, String message) {
        // The timestamp is taken on the caller's thread, so it records when the call happened, not
        // when the executor wrote the line.
        String timestamp = formatNow();
        // For log(INFO, "Main", "hi") the file gets "[timestamp] [I/Main] hi". Logcat gets only
        // "hi" under tag "Icon_Main", since Logcat records its own time and level.
        String logMessage = String.format("[%s] [%s/%s] %s", 
                timestamp, level.getPrefix(), tag, message);

        // 输出到 Logcat
        if (OUTPUT_TO_LOGCAT) {
            outputToLogcat(level, "Icon_" + tag, message);
        }

        // 输出到文件
        if (OUTPUT_TO_FILE && logFile != null) {
            writeToFileAsync(logMessage + "\n");
        }
    }

    /**
     * 输出到 Logcat
     */
    private static void outputToLogcat(Level level, String tag, String message) {
        // Each of the five levels maps to the android.util.Log method of the same severity.
        switch (level) {
            case VERBOSE:
                Log.v(tag, message);
                break;
            case DEBUG:
                Log.d(tag, message);
                break;
            case INFO:
                Log.i(tag, message);
                break;
            case WARNING:
                Log.w(tag, message);
                break;
            case ERROR:
                Log.e(tag, message);
                break;
        }
    }

    /**
     * 格式化当前时间（共享格式化器需串行访问）
     */
    private static String formatNow() {
        // SimpleDateFormat holds mutable parsing state, and any logging thread can reach here, so
        // the formatter itself serves as the lock.
        synchronized (dateFormat) {
            return dateFormat.format(new Date());
        }
    }

    /**
     * 异步写入日志到文件
     */
    private static void writeToFileAsync(final String content) {
        // The single worker thread runs tasks one at a time in submission order, so writes never
        // overlap and lines from one thread keep their order.
        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                writeToFileSync(content);
            }
        });
    }

    /**
     * 同步写入日志到文件
     */
    private static void writeToFileSync(String content) {
        // Also guards the synchronous calls made from initLogFile.
        if (logFile == null) {
            return;
        }

        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            // Each call opens the file in append mode and closes it again, so no stream stays open
            // between messages, at the cost of one open and close per line.
            fos = new FileOutputStream(logFile, true);
            // An explicit UTF-8 encoding keeps non-ASCII text independent of the platform's
            // default charset.
            writer = new OutputStreamWriter(fos, "UTF-8");
            writer.write(content);
            writer.flush();
        } catch (Exception e) {
            // Failures only go to Logcat and are never rethrown, so a failed write cannot break
            // the caller or end the executor's task loop.
            Log.e(TAG, "写入日志文件失败: " + e.getMessage());
        } finally {
            try {
                if (writer != null) {
                    // Closing the writer also closes fos, so the second close is a no-op.
                    writer.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                // 忽略关闭异常
            }
        }
    }

    // ==================== 业务相关日志方法 ====================

    /**
     * 记录方法进入（DEBUG 级别）
     * 
     * @param tag 日志标签
     * @param methodName 方法名
     */
    public static void enterMethod(String tag, String methodName) {
        d(tag, ">>> 进入方法: " + methodName);
    }

    /**
     * 记录方法退出（DEBUG 级别）
     * 
     * @param tag 日志标签
     * @param methodName 方法名
     */
    public static void exitMethod(String tag, String methodName) {
        d(tag, "<<< 退出方法: " + methodName);
    }

    /**
     * 记录方法进入（带参数）
     * 
     * @param tag 日志标签
     * @param methodName 方法名
     * @param params 参数描述
     */
    public static void enterMethod(String tag, String methodName, String params) {
        d(tag, ">>> 进入方法: " + methodName + " | 参数: " + params);
    }

    /**
     * 记录方法退出（带返回值）
     * 
     * @param tag 日志标签
     * @param methodName 方法名
     * @param result 返回值描述
     */
    public static void exitMethod(String tag, String methodName, String result) {
        d(tag, "<<< 退出方法: " + methodName + " | 返回: " + result);
    }

    /**
     * 记录流程步骤
     * 
     * @param tag 日志标签
     * @param step 步骤编号
     * @param description 步骤描述
     */
    public static void logStep(String tag, int step, String description) {
        // For step 3 and description "x" this logs "【步骤 3】x" at INFO, while the neighbouring
        // helpers log at DEBUG.
        i(tag, String.format("【步骤 %d】%s", step, description));
    }

    /**
     * 记录条件判断结果
     * 
     * @param tag 日志标签
     * @param condition 条件描述
     * @param result 判断结果
     */
    public static void logCondition(String tag, String condition, boolean result) {
        d(tag, "    条件判断: " + condition + " = " + (result ? "✓ TRUE" : "✗ FALSE"));
    }

    /**
     * 记录变量值
     * 
     * @param tag 日志标签
     * @param name 变量名
     * @param value 变量值
     */
    public static void logVar(String tag, String name, Object value) {
        d(tag, "    变量 [" + name + "] = " + (value != null ? value.toString() : "null"));
    }

    /**
     * 记录异常（包含堆栈）
     * 
     * @param tag 日志标签
     * @param message 错误消息
     * @param throwable 异常对象
     */
    public static void logException(String tag, String message, Throwable throwable) {
        // 获取堆栈信息
        StringWriter sw = new StringWriter();
        // Printing into a StringWriter captures the full trace, including any causes, as text for
        // the file.
        throwable.printStackTrace(new PrintWriter(sw));
        String stackTrace = sw.toString();
        
        // 输出到 Logcat（带异常对象）
        Log.e("Icon_" + tag, message, throwable);
        
        // 输出到文件（带堆栈信息）
        if (OUTPUT_TO_FILE && logFile != null) {
            String timestamp = formatNow();
            // The level is fixed at "E", and the stack trace follows the message on the next
            // lines.
            String logMessage = String.format("[%s] [E/%s] %s\n%s\n", 
                    timestamp, tag, message, stackTrace);
            writeToFileAsync(logMessage);
        }
    }

    /**
     * 记录日志分隔行（便于区分不同的日志块）
     */
    public static void writeSeparator() {
        String separator = "================================================================================";
        // Calls Log.i directly rather than log, so the file line holds only the timestamp and
        // separator, with no level or tag.
        Log.i("Icon_" + TAG, separator);
        
        if (OUTPUT_TO_FILE && logFile != null) {
            String timestamp = formatNow();
            String logMessage = String.format("[%s] %s\n", timestamp, separator);
            writeToFileAsync(logMessage);
        }
    }

    /**
     * 记录带标题的日志分隔
     */
    public static void writeSeparatorWithTitle(String title) {
        // A title "A" gives "==================== A ====================", logged at INFO under
        // the logger's own TAG.
        String separator = "==================== " + title + " ====================";
        log(Level.INFO, TAG, separator);
    }

    // ==================== 日志文件管理 ====================

    /**
     * 获取日志文件路径
     * 
     * @return 日志文件绝对路径
     */
    public static String getLogFilePath() {
        if (logFile != null && logFile.exists()) {
            return logFile.getAbsolutePath();
        }
        // Returns a fixed message rather than null when there is no file, so callers must check
        // before treating the result as a path.
        return "日志文件未初始化";
    }

    /**
     * 清空日志文件
     */
    public static void clearLogFile() {
        if (logFile != null && logFile.exists()) {
            try {
                // 以非追加模式打开即截断文件
                FileOutputStream fos = new FileOutputStream(logFile, false);
                fos.close();
                // Truncation runs on the calling thread, not the executor, so lines queued before
                // this call but not yet written land after it.
                i(TAG, "日志文件已清空");
            } catch (Exception e) {
                Log.e(TAG, "清空日志文件失败", e);
            }
        }
    }

    /**
     * 获取日志文件大小（字节）
     */
    public static long getLogFileSize() {
        if (logFile != null && logFile.exists()) {
            // The length in bytes counts queued lines only after the executor has written them.
            return logFile.length();
        }
        return 0;
    }

    /**
     * 强制刷新日志到文件
     * 用于确保关键日志立即写入
     */
    public static void flush() {
        // The empty task finishes only after every task queued before it, and get blocks until
        // then; calling this from the executor's own thread would block forever.
        try {
            // 等待异步日志任务完成
            logExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // 空任务，确保之前的日志都已完成
                }
            }).get();
        } catch (InterruptedException e) {
            // 恢复中断状态
            Thread.currentThread().interrupt();
            // The interrupt is restored above so code further up the caller's stack can still see
            // it.
            Log.w(TAG, "刷新日志被中断，日志可能未全部写入", e);
        } catch (Exception e) {
            Log.e(TAG, "刷新日志失败，日志可能未全部写入", e);
        }
    }
}
