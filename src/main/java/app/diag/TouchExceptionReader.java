/*
 * Collects DropBox entries tagged touch_exception newer than a start time into a text report, one
 * "timestamp_text" line per entry under a header.
 */
package app.diag;

import android.content.Context;
import android.os.DropBoxManager;

public abstract class TouchExceptionReader {
    public static String readTouchExceptions(Context context, long startTime) {
        if (context == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("------------TOUCH_EXCEPTION------------\n");
            long time = startTime;
            DropBoxManager dropbox = (DropBoxManager) context.getSystemService(Context.DROPBOX_SERVICE);
            DropBoxManager.Entry entry;
            // Feeding each entry's timestamp back to getNextEntry walks forward one entry at a
            // time; on an exception the text gathered so far is returned.
            while ((entry = dropbox.getNextEntry("touch_exception", time)) != null) {
                time = entry.getTimeMillis();
                String text = entry.getText(2048);

                sb.append(time);
                sb.append("_");
                sb.append(text);
                sb.append("\n");
                entry.close();
            }
        } catch (Exception e) {
            Logger.e("getTouchException failed for:" + e);
        }
        return sb.toString();
    }
}
