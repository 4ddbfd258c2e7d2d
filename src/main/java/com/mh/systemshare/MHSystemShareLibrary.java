/*
 * Bridges native game code to the Android system share sheet for plain text, web links and images.
 * Each start method returns at once: false for a rejected request, which also sends RESULT_ERROR,
 * and true once work is queued. The real outcome then arrives later through nativeOnShareResult.
 * Intents start on the current GameActivity's UI thread. An image URL is first downloaded on a
 * background thread into a cache subfolder, which is pruned of old files before each download.
 * Image files are then shared through a FileProvider content URI.
 */
package com.mh.systemshare;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.evrivel.unreal.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 调用系统分享 SystemShare接口
 */

public class MHSystemShareLibrary {

    private static final String TAG = "MHSystemShare";

    /**
     * These are status codes sent as the first argument of nativeOnShareResult; RESULT_LAUNCHED
     * only confirms that the chooser opened.
     */
    private static final int RESULT_ERROR = -1;
    private static final int RESULT_CANCEL = 0;
    private static final int RESULT_LAUNCHED = 1;

    /**
     * Declared native, so it is implemented in a loaded native library; it is called from the UI
     * thread or from the download thread, never from within the start call's own success path.
     */
    public static native void nativeOnShareResult(int status, String channel, String message);

    public static boolean startShareText(String title, String content) {
        Log.i(TAG, "startShareText titleLen=" + (title == null ? 0 : title.length())
                + ", contentLen=" + (content == null ? 0 : content.length()));

        // A null activity is reported twice: through the callback and through the false return.
        final GameActivity activity = GameActivity.Get();
        if (activity == null) {
            Log.e(TAG, "startShareText failed: GameActivity is null");
            nativeOnShareResult(RESULT_ERROR, "", "GameActivity is null");
            return false;
        }

        // The intent starts on the UI thread, so success or failure is reported after this method
        // has already returned true.
        activity.runOnUiThread(() -> {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, safe(title));
                shareIntent.putExtra(Intent.EXTRA_TEXT, safe(content));

                // safe turns a null title into an empty string for the subject and the chooser
                // title alike.
                Intent chooser = Intent.createChooser(shareIntent, safe(title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(chooser);

                Log.i(TAG, "startShareText launched chooser (RESULT_LAUNCHED means chooser opened, not final share success)");
                nativeOnShareResult(RESULT_LAUNCHED, "system", "");
            } catch (Exception e) {
                Log.e(TAG, "startShareText exception", e);
                nativeOnShareResult(RESULT_ERROR, "", e.getMessage() == null ? "share text failed" : e.getMessage());
            }
        });

        return true;
    }

    /**
     * imagePath is either an http or https URL, checked case-insensitively, or a local file path;
     * any other scheme is treated as a file path.
     */
    public static boolean startShareImage(String content, String imagePath) {
        Log.i(TAG, "startShareImage textLen=" + (content == null ? 0 : content.length())
                + ", imagePath=" + safe(imagePath));

        final GameActivity activity = GameActivity.Get();
        if (activity == null) {
            Log.e(TAG, "startShareImage failed: GameActivity is null");
            nativeOnShareResult(RESULT_ERROR, "", "GameActivity is null");
            return false;
        }

        if (TextUtils.isEmpty(imagePath)) {
            Log.e(TAG, "startShareImage failed: imagePath is empty");
            nativeOnShareResult(RESULT_ERROR, "", "imagePath is empty");
            return false;
        }

        // The download runs on its own named thread because network I/O cannot run on the UI
        // thread; only the share step moves back to the UI thread.
        if (isHttpUrl(imagePath)) {
            new Thread(() -> {
                try {
                    File downloadedFile = downloadImageToCache(activity, imagePath);
                    // A null or missing file is reported as a download failure, and nothing is
                    // shared.
                    if (downloadedFile == null || !downloadedFile.exists()) {
                        Log.e(TAG, "startShareImage failed: downloadImageToCache returns null, url=" + imagePath);
                        nativeOnShareResult(RESULT_ERROR, "", "image url download failed");
                        return;
                    }

                    activity.runOnUiThread(() -> shareImageFile(activity, content, downloadedFile, imagePath));
                } catch (Exception e) {
                    Log.e(TAG, "startShareImage url mode exception", e);
                    nativeOnShareResult(RESULT_ERROR, "", e.getMessage() == null ? "image url download failed" : e.getMessage());
                }
            }, "MHSystemShare-ImageDownload").start();
            return true;
        }

        // In file mode existence is only checked inside shareImageFile, so a missing file still
        // returns true and then reports RESULT_ERROR.
        activity.runOnUiThread(() -> {
            File file = new File(imagePath);
            shareImageFile(activity, content, file, imagePath);
        });
        return true;
    }

    public static boolean startShareWeb(String title, String content, String url) {
        Log.i(TAG, "startShareWeb titleLen=" + (title == null ? 0 : title.length())
                + ", descLen=" + (content == null ? 0 : content.length())
                + ", url=" + safe(url));

        final GameActivity activity = GameActivity.Get();
        if (activity == null) {
            Log.e(TAG, "startShareWeb failed: GameActivity is null");
            nativeOnShareResult(RESULT_ERROR, "", "GameActivity is null");
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "startShareWeb failed: url is empty");
            nativeOnShareResult(RESULT_ERROR, "", "url is empty");
            return false;
        }

        // Example: content "Join" with url U gives "Join\nU"; empty content gives just U.
        String shareText = TextUtils.isEmpty(content)
                ? safe(url)
                : content + "\n" + safe(url);

        activity.runOnUiThread(() -> {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, safe(title));
                // The title goes into EXTRA_SUBJECT, EXTRA_TITLE and the chooser title.
                shareIntent.putExtra(Intent.EXTRA_TITLE, safe(title));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                Intent chooser = Intent.createChooser(shareIntent, safe(title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(chooser);

                Log.i(TAG, "startShareWeb launched chooser (RESULT_LAUNCHED means chooser opened, not final share success)");
                nativeOnShareResult(RESULT_LAUNCHED, "system", "");
            } catch (Exception e) {
                Log.e(TAG, "startShareWeb exception", e);
                nativeOnShareResult(RESULT_ERROR, "", e.getMessage() == null ? "share web failed" : e.getMessage());
            }
        });

        return true;
    }

    private static String safe(String str) {
        return str == null ? "" : str;
    }

    private static boolean isHttpUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lowerPath = path.toLowerCase(Locale.ROOT);
        return lowerPath.startsWith("http://") || lowerPath.startsWith("https://");
    }

    /**
     * Runs on the UI thread in both modes; sourceName is the original path or URL and is used only
     * in messages.
     */
    private static void shareImageFile(GameActivity activity, String content, File file, String sourceName) {
        try {
            if (file == null || !file.exists()) {
                Log.e(TAG, "startShareImage failed: image file not exists -> " + sourceName);
                nativeOnShareResult(RESULT_ERROR, "", "image file not exists: " + sourceName);
                return;
            }

            // The authority is the package name plus a fixed suffix. It must match a provider
            // declared for the app whose paths cover the file, or getUriForFile throws and
            // RESULT_ERROR is sent.
            Uri imageUri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".mh.systemshare.fileprovider",
                    file
            );

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, safe(content));
            // The read grant is set on both the share intent and the chooser so that the receiving
            // app can open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(shareIntent, "Share");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(chooser);

            Log.i(TAG, "startShareImage launched chooser, uri=" + imageUri + " (RESULT_LAUNCHED means chooser opened, not final share success)");
            nativeOnShareResult(RESULT_LAUNCHED, "system", "");
        } catch (Exception e) {
            Log.e(TAG, "shareImageFile exception", e);
            nativeOnShareResult(RESULT_ERROR, "", e.getMessage() == null ? "share image failed" : e.getMessage());
        }
    }

    /**
     * Returns the fully written file or throws; old files are pruned first, and on any failure the
     * partial file is deleted.
     */
    private static File downloadImageToCache(GameActivity activity, String imageUrl) throws IOException {
        File cacheDir = new File(activity.getCacheDir(), "mh_system_share");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IllegalStateException("create cache dir failed: " + cacheDir.getAbsolutePath());
        }

        cleanupExpiredShareCache(cacheDir);

        String fileName = "share_" + System.currentTimeMillis() + ".img";
        File outputFile = new File(cacheDir, fileName);

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean success = false;

        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setInstanceFollowRedirects(true);
            conn.connect();

            int code = conn.getResponseCode();
            // Only 2xx responses are accepted; redirects were already followed by the connection.
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("http code=" + code);
            }

            // A missing Content-Length gives -1 and passes this check, so the byte count in the
            // loop is the limit that always applies. Example: a header of 60 MiB is rejected
            // before any body is read.
            long contentLength = conn.getContentLengthLong();
            if (contentLength > MAX_DOWNLOAD_SIZE_BYTES) {
                throw new IllegalStateException("file too large by header, contentLength=" + contentLength);
            }

            inputStream = conn.getInputStream();
            outputStream = new FileOutputStream(outputFile);

            byte[] buffer = new byte[8192];
            int read;
            long total = 0;
            while ((read = inputStream.read(buffer)) != -1) {
                total += read;
                // The total is checked before each write, so the file never grows past 52,428,800
                // bytes.
                if (total > MAX_DOWNLOAD_SIZE_BYTES) {
                    throw new IllegalStateException("file too large while downloading, bytes=" + total);
                }
                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();
            Log.i(TAG, "downloadImageToCache success: " + outputFile.getAbsolutePath());
            success = true;
            return outputFile;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (!success && outputFile.exists() && !outputFile.delete()) {
                Log.w(TAG, "downloadImageToCache failed to delete incomplete cache file: " + outputFile.getAbsolutePath());
            }
        }
    }

    /**
     * The TTL is 3 days, or 259,200,000 ms; the download limit is 50 MiB.
     */
    private static final long CACHE_TTL_MS = 3L * 24 * 60 * 60 * 1000;
    private static final long MAX_DOWNLOAD_SIZE_BYTES = 50L * 1024 * 1024;

    /**
     * Deletes only regular files named with "share_" whose last-modified time is older than the
     * TTL. A failed delete is only logged, and a null listing, which means an I/O error, returns
     * silently.
     */
    private static void cleanupExpiredShareCache(File cacheDir) {
        File[] files = cacheDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        long now = System.currentTimeMillis();

        for (File file : files) {
            if (file == null || !file.isFile()) {
                continue;
            }
            if (!file.getName().startsWith("share_")) {
                continue;
            }
            if (now - file.lastModified() > CACHE_TTL_MS) {
                if (!file.delete()) {
                    Log.w(TAG, "cleanupExpiredShareCache failed to delete: " + file.getAbsolutePath());
                }
            }
        }
    }
}
