package com.fenvitix.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the channel id of a v1-signed APK: the text of the zip file comment.
 */
public class ApkExternalInfoTool {

    public static String readChannelId(File apk) throws IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null ? null : comment.trim();
        }
    }
}
