/*
 * Sends text, images and videos to the installed Instagram app through Android share intents.
 * sendMessage handles only a text link (type 10001), and share handles an image (10002) or a local
 * video (10004). Both first confirm the app is installed and wipe the share folder. Images arrive
 * asynchronously from IT.queryBitmap and are saved into that folder, while videos are copied into
 * it; either file is then exposed through a FileProvider content URI. sendIntent finishes every
 * intent by targeting Instagram's package with a read grant. Each outcome goes to
 * IT.onPluginRetCallback on observer 201, and queryFriends always reports code 7 on observer 202.
 */
package com.fenvitix.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.FileUtils;
import com.fenvitix.tools.IT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class InstagramFriend implements FriendInterface {
    /**
     * Channel and plugin names passed to IT.reportPlugin in the constructor.
     */
    public final static String INTL_INSTAGRAM_CHANNEL = "Instagram";
    public final static String INTL_INSTAGRAM_PLUGIN = "INTLInstagram";

    /**
     * Folder under IT.getStoragePath that receives saved images and copied videos; sendMessage and
     * share delete it before each request.
     */
    private final String INSTAGRAM_SHARE_DIRECTORY = "instagram_share";
    /**
     * Passed to IT.saveBitmapToLocal; 100 is the top of the 0–100 quality range used by
     * Bitmap.compress.
     */
    private final int IMAGE_COMPRESSION_QUALITY = 100;

    /**
     * Field initializer, so INTLSDK.getActivityCur() must already be non-null when the object is
     * constructed. FileProvider.getUriForFile only succeeds if this authority matches a provider
     * the host app declares, for example "com.example.game.instagram.provider".
     */
    private final String INSTAGRAM_PROVIDER_AUTH = INTLSDK.getActivityCur().getPackageName() + ".instagram.provider";
    private final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";

    public InstagramFriend(String seqID) {
        INTLLog.i("[" + seqID + "] InstagramFriend init");
        IT.reportPlugin(INTL_INSTAGRAM_PLUGIN, "1.31.01.750", INTL_INSTAGRAM_CHANNEL, "", "");
    }

    // 判断是否安装instagram
    private boolean isInstagramInstalled() {
        // Looks for the app by its fixed package name; sendMessage and share answer code 15 when
        // this returns false.
        return INTLTools.isAppInstalled(INTLSDK.getActivityCur().getApplicationContext(), INSTAGRAM_PACKAGE_NAME);
    }

    /**
     * Returns at once; the result is reported later from one of the callbacks passed to
     * IT.queryBitmap, never from this method itself.
     */
    private void saveImageAndShare(final String seqID, final int methodId, final String imagePath) {
        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> input) {
                // An empty map means no bitmap could be produced, so the request fails with code
                // 8.
                if (EmptyUtils.isEmpty(input)) {
                    INTLLog.w("[" + seqID + "] query bitmap onNotify has empty result");
                    IT.onPluginRetCallback(201, new INTLResult(methodId, 8), seqID);
                    return;
                }
                // The map is keyed by the requested path, so the bitmap is found by the same
                // string that was passed to queryBitmap.
                Bitmap bitmap = input.get(imagePath);
                // A recycled bitmap can no longer be drawn or compressed, so it is rejected with
                // the same code 8 as a missing one.
                if (bitmap == null || bitmap.isRecycled()) {
                    INTLLog.w("[" + seqID + "] saveBitmapToFile invalid bitmap");
                    IT.onPluginRetCallback(201, new INTLResult(methodId, 8), seqID);
                    return;
                }
                // Writes the bitmap under the share folder with base name "image"; the returned
                // File feeds the content URI below.
                File file = IT.saveBitmapToLocal(INTLSDK.getActivityCur(),
                        bitmap,
                        INSTAGRAM_SHARE_DIRECTORY,
                        "image",
                        IMAGE_COMPRESSION_QUALITY);
                INTLLog.i("[ " + seqID + " ] providerAuth path : " + INSTAGRAM_PROVIDER_AUTH);
                Uri uri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), INSTAGRAM_PROVIDER_AUTH, file);
                Intent shareIntent = new Intent();
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent(shareIntent);
                // Code 0 means only that the share intent was started, not that anything was
                // posted.
                IT.onPluginRetCallback(201, new INTLResult(methodId, 0), seqID);
            }

            @Override
            public void onResult(INTLResult ret) {
                // Forwards the result that queryBitmap produced as-is, without setting methodId on
                // it.
                INTLLog.i("[ " + seqID + " ] queryBitmap onResult: " + ret.toString());
                IT.onPluginRetCallback(201, ret, seqID);
            }
        }, imagePath);
    }

    // 分享不支持网络视频，先将本地视频复制到分享目录
    private void saveVideoAndShare(String seqID, int methodId, String videoPath) {
        Intent shareIntent = new Intent();
        shareIntent.setType("video/*");
        // Only local paths work: a URL string yields a File that does not exist, which fails with
        // code 7 and a message.
        File sourceFile = new File(videoPath);
        if (!sourceFile.exists()) {
            IT.onPluginRetCallback(201, new INTLResult(methodId, 7, "file " + videoPath + " not exist, not support network video"), seqID);
            return;
        }
        // Naming the copy "video" + current millis + ".mp4" keeps it from colliding with earlier
        // copies in the same folder.
        File destFile = new File(IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY), "video" + System.currentTimeMillis() + ".mp4");
        copyFile(sourceFile, destFile);
        // copyFile only prints its exceptions, so comparing lengths is how a failed or partial
        // copy is detected here; a missing destination has length 0.
        if (destFile.length() != sourceFile.length()) {
            IT.onPluginRetCallback(201, new INTLResult(methodId, 7, "copy file " + videoPath + " failed"), seqID);
            return;
        }

        INTLLog.i("[ " + seqID + " ] providerAuth path : " + INSTAGRAM_PROVIDER_AUTH);
        Uri uri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), INSTAGRAM_PROVIDER_AUTH, destFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent(shareIntent);
        IT.onPluginRetCallback(201, new INTLResult(methodId, 0), seqID);
    }

    /**
     * Completes intents built by the callers: ACTION_SEND, restricted to Instagram's package so no
     * other app can take it, plus the read grant needed for content URIs.
     */
    private void sendIntent(Intent shareIntent) {
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setPackage(INSTAGRAM_PACKAGE_NAME);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        INTLSDK.getActivityCur().startActivity(shareIntent);
    }

    /**
     * Copies with a single FileChannel.transferTo call; try-with-resources closes both streams,
     * and any error is only printed, never returned to the caller.
     */
    private void copyFile(File source, File dest) {
        try (FileInputStream fileInputStream = new FileInputStream(source);
             FileOutputStream fileOutputStream = new FileOutputStream(dest)) {
            FileChannel inputChannel = fileInputStream.getChannel();
            FileChannel outputChannel = fileOutputStream.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口
     **/
    @Override
    public void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        // Text-only path; images and video go through share instead.
        INTLLog.i("[" + params.seq_id_ + "] with args reqInfo : " + reqInfo.toString());

        // The install check runs before any file work, so a missing app reports code 15 and leaves
        // the share folder untouched.
        if (!isInstagramInstalled()) {
            INTLLog.w("com.instagram.android not installed");
            IT.onPluginRetCallback(201,
                    new INTLResult(params.method_id_, 15),
                    params.seq_id_);
            return;
        }

        //无论是哪个类型，都要先把缓存文件删除，并需要重新加到缓存中
        FileUtils fileUtils = new FileUtils();
        File folder = IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY);
        fileUtils.deleteDir(folder);

        Intent shareIntent = new Intent();
        // Only type 10001 is handled here; every other type is answered with code 7.
        switch (reqInfo.type_) {
            case 10001: {
                shareIntent.setType("text/plain");
                // Only link_ is sent, as EXTRA_TEXT; other request fields are not read on this
                // path.
                shareIntent.putExtra(Intent.EXTRA_TEXT, reqInfo.link_);
                sendIntent(shareIntent);

                IT.onPluginRetCallback(201,
                        new INTLResult(params.method_id_, 0),
                        params.seq_id_);
                break;
            }
            default:
                INTLLog.w("[" + params.seq_id_ + "], no support for instagram send message type : " + reqInfo.type_);
                IT.onPluginRetCallback(201,
                        new INTLResult(params.method_id_, 7),
                        params.seq_id_);
                break;
        }
    }


    @Override
    public void queryFriends(INTLBaseParams params, int size, int type, boolean forceQuery) {
        // Friend lists are not supported: size, type and forceQuery are ignored, and code 7 with
        // its standard message goes to observer 202.
        INTLResult result = new INTLFriendResult();
        result.ret_code_ = 7;
        result.ret_msg_ = IT.getRetMsg(7);
        result.method_id_ = params.method_id_;
        IT.onPluginRetCallback(202, result, params.seq_id_);
    }

    @Override
    public void share(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + params.seq_id_ + "] with args reqInfo : " + reqInfo.toString());

        if (!isInstagramInstalled()) {
            INTLLog.w("com.instagram.android not installed");
            IT.onPluginRetCallback(201,
                    new INTLResult(params.method_id_, 15),
                    params.seq_id_);
            return;
        }

        //无论是哪个类型，都要先把缓存文件删除，并需要重新加到缓存中
        FileUtils fileUtils = new FileUtils();
        File folder = IT.getStoragePath(INTLSDK.getActivityCur(), INSTAGRAM_SHARE_DIRECTORY);
        fileUtils.deleteDir(folder);

        // Success and failure for 10002 and 10004 are reported inside the helpers; for images this
        // happens later, after queryBitmap calls back.
        switch (reqInfo.type_) {
            case 10002: {
                saveImageAndShare(params.seq_id_, params.method_id_, reqInfo.image_path_);
                break;
            }
            case 10004: {
                saveVideoAndShare(params.seq_id_, params.method_id_, reqInfo.media_path_);
                break;
            }
            default:
                INTLLog.w("[" + params.seq_id_ + "], no support for instagram share type : " + reqInfo.type_);
                IT.onPluginRetCallback(201,
                        new INTLResult(params.method_id_, 7),
                        params.seq_id_);
                break;
        }
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams params, int type) {
        // No request type is treated as backend-supported for this channel.
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        // Requests on this channel never need the channel user id.
        return false;
    }
}
