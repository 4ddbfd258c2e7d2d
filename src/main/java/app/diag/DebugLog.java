package app.diag;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

/**
 * Appends lines to files/<SdkInfo.dirName>/debug.log while the trigger log switch is on.
 */
public abstract class DebugLog {
    public static synchronized void record(String line) {
        Context context = AppContext.getContext();
        if (context == null || !NetworkNames.isTriggerLogEnabled()) {
            return;
        }
        File dir = new File(context.getFilesDir(), SdkInfo.dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, "debug.log"), true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (Exception e) {
            android.util.Log.e("MNA", "DebugLog record exception:" + e);
        }
    }
}
