/*
 * Runs as a WorkManager worker whose doWork delegates the icon switch to
 * IconManager.performIconSwitch. The constructor and doWork both call IconLogger.initialize, which
 * returns early after its first run. doWork reports success when the switch returns and failure
 * when it throws.
 */
package com.tencent.dateicon;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * 图标更新工作任务
 * 负责在延迟时间到达后执行图标切换操作
 */
public class IconUpdateWorker extends Worker {
    private static final String TAG = "IconUpdateWorker";

    /**
     * 构造函数
     * 
     * @param context 应用上下文
     * @param workerParams 工作参数
     */
    public IconUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // 初始化日志系统
        IconLogger.initialize(context);
        IconLogger.d(TAG, "IconUpdateWorker 构造函数被调用");
        IconLogger.logVar(TAG, "workerId", getId().toString());
    }

    /**
     * 执行工作任务
     * 
     * @return 任务执行结果
     */
    @NonNull
    @Override
    public Result doWork() {
        // 确保日志系统已初始化
        IconLogger.initialize(getApplicationContext());
        
        IconLogger.writeSeparatorWithTitle("IconUpdateWorker.doWork() 开始");
        IconLogger.enterMethod(TAG, "doWork");
        
        try {
            IconLogger.i(TAG, "WorkManager 延迟任务触发，开始执行图标更新");
            IconLogger.logVar(TAG, "workerId", getId().toString());
            // Starts at 0 on the first run and grows when WorkManager runs the same work again.
            IconLogger.logVar(TAG, "runAttemptCount", getRunAttemptCount());
            
            // 调用 IconManager 执行图标切换
            IconManager.performIconSwitch(getApplicationContext());

            IconLogger.i(TAG, "WorkManager 图标更新任务执行成功");
            IconLogger.exitMethod(TAG, "doWork", "Result.success()");
            IconLogger.writeSeparatorWithTitle("IconUpdateWorker.doWork() 完成");
            
            return Result.success();

        } catch (Exception e) {
            // Result.failure marks the work failed, and WorkManager does not retry it, unlike
            // Result.retry.
            IconLogger.e(TAG, "WorkManager 图标更新任务执行失败", e);
            IconLogger.exitMethod(TAG, "doWork", "Result.failure()");
            return Result.failure();
        }
    }
}
