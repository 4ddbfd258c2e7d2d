package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmeno.tgpatask.TransceiverManager;

/**
 * Cloud tasks not yet run, kept in SharedPreferences "tgpa_task_cache" (task id to task JSON).
 */
public class TaskCacheManager {
    private static final TaskCacheManager INSTANCE = new TaskCacheManager();
    private SharedPreferences prefs = null;

    public static TaskCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (context != null) {
            prefs = context.getSharedPreferences("tgpa_task_cache", Context.MODE_PRIVATE);
        }
    }

    public synchronized void putTask(String taskId, String taskJson) {
        if (prefs != null) {
            prefs.edit().putString(taskId, taskJson).apply();
        }
    }

    public synchronized void delTask(String taskId) {
        if (prefs != null) {
            prefs.edit().remove(taskId).apply();
        }
    }
}
