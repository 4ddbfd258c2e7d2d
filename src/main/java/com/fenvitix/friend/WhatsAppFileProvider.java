/*
 * Holds the storage and FileProvider helpers that WhatsAppFriend uses to share media. A bitmap is
 * written as a file under the whatsapp_share storage directory. A file is turned into a content
 * URI that another app can be granted read access to. The whole directory is deleted when the
 * share's cleanup handler runs.
 */
package com.fenvitix.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.FileUtils;
import com.fenvitix.tools.IT;

import java.io.File;

public class WhatsAppFileProvider extends FileProvider {

    private static final int IMAGE_COMPRESSION_QUALITY = 100;
    public static final String SHARE_DIRECTORY = "whatsapp_share";
    public static final String SHARE_IMG_PREFIX = "image";

    public static void deletedWhatsAppShareFile() {
        FileUtils fileUtils = new FileUtils();
        fileUtils.deleteDir(IT.getStoragePath(INTLSDK.getActivityCur(), SHARE_DIRECTORY));
    }

    public static Uri getUriFromFile(Context context, File file) {
        try {
            if (context != null) {
                // The authority is the current activity's package name plus .provider, taken from
                // INTLSDK.getActivityCur() rather than from context. A null context returns null,
                // and so does any exception, such as one for a file outside the provider's
                // configured roots.
                String authority = INTLSDK.getActivityCur().getPackageName() + ".provider";
                INTLLog.d("WhatsAppFileProvider is : " + authority);
                return FileProvider.getUriForFile(context, authority, file);
            } else {
                INTLLog.e("context is  null");
            }
        } catch (Exception e) {
            INTLLog.e(e.getMessage());
        }
        return null;
    }

    public static File saveBitmapToLocal(Bitmap bitmap) {
        // A null or recycled bitmap returns null, which WhatsAppFriend reports as code 11.
        if (bitmap == null || bitmap.isRecycled()) {
            INTLLog.w(" saveBitmapToFile invalid bitmap");
            return null;
        }

        return IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, SHARE_DIRECTORY, SHARE_IMG_PREFIX, IMAGE_COMPRESSION_QUALITY);
    }
}
