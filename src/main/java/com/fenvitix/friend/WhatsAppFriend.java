/*
 * Shares text, links, images and videos to WhatsApp by starting an ACTION_SEND intent aimed at the
 * WhatsApp package. share registers a cleanup handler, checks that WhatsApp is installed and then
 * routes by reqInfo.type_. An image is first loaded through IT.queryBitmap and copied to a file.
 * Images and videos travel as a FileProvider URI from WhatsAppFileProvider. Share and message
 * results go to IT.onPluginRetCallback under callback 201, while friend queries are refused with
 * code 7 under 202.
 */
package com.fenvitix.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvitix.WhatsAppLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.HashMap;

public class WhatsAppFriend implements FriendInterface {
    private static final String TYPE_IMAGE = "image/*";
    private static final String TYPE_TEXT = "text/plain";
    private static final String TYPE_VIDEO = "video/*";
    private static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    public static final String WHATSAPP_CHANNEL = "WhatsApp";
    public static final String WHATSAPP_PLUGIN = "INTLWhatsApp";

    /**
     * Reports the plugin with its channel name and the uid when the instance is created.
     */
    public WhatsAppFriend(String uid) {
        INTLLog.i("[" + uid + "] WhatsAppFriend init");

        IT.reportPlugin(WHATSAPP_PLUGIN, "1.31.01.750", WHATSAPP_CHANNEL, "", uid);
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int methodId) {
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }

    /**
     * Answers code 7 under callback 202 with the caller's method id, and fetches no friend list.
     */
    @Override
    public void queryFriends(INTLBaseParams baseParams, int startIndex, int countPerFetch, boolean forceRefresh) {
        INTLLog.w("[" + baseParams.seq_id_ + "] queryFriends is backend interface, it should not execute here");

        INTLResult intlResult = new INTLFriendResult();
        intlResult.ret_code_ = 7;
        intlResult.ret_msg_ = IT.getRetMsg(7);
        intlResult.method_id_ = baseParams.method_id_;
        IT.onPluginRetCallback(202, intlResult, baseParams.seq_id_);
    }

    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.e("[" + baseParams.seq_id_ + "], no support for sendMessage");
        IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 7), baseParams.seq_id_);
    }


    @Override
    public void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {

        INTLLog.i("[" + baseParams.seq_id_ + "] with args reqInfo : " + reqInfo.toString());

        //destroy temporary file
        WhatsAppLifeCycleObserver.mActivityMessageQueue.clear();
        // Because of the clear above, this becomes the only handler in the queue, and its
        // onDestroy deletes the whole whatsapp_share directory. This happens before the install
        // check, so even a refused share registers the handler.
        WhatsAppLifeCycleObserver.mActivityMessageQueue.add(new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                WhatsAppFileProvider.deletedWhatsAppShareFile();
            }

        });

        // A missing WhatsApp package is reported as code 15 before any intent is built.
        if (!IT.isAppInstalledNative(WHATSAPP_PACKAGE_NAME)) {
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 15), baseParams.seq_id_);
            return;
        }

        // Type 10000 sends description_ and type 10001 sends link_, both as plain text. Image
        // (10002) and video (10004) take a file path. Any other type is refused with code 7.
        switch (reqInfo.type_) {
            case 10000:
                sendTextMessage(baseParams, reqInfo.description_);
                break;
            case 10001:
                sendTextMessage(baseParams, reqInfo.link_);
                break;
            case 10002:
                sendImageMessage(baseParams, reqInfo.image_path_);
                break;
            case 10004:
                sendVideoMessage(baseParams, reqInfo.media_path_);
                break;
            default:
                INTLLog.w("[ " + baseParams.seq_id_ + " ] " + "no support for facebook sendMessage type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 7), baseParams.seq_id_);
        }

    }

    /**
     * Reports code 11 and returns true for an empty path, so callers only need to return.
     */
    private boolean isEmptyPath(String seq_id_, String path, int methodId) {
        if (EmptyUtils.isEmpty(path)) {
            INTLLog.w("[" + seq_id_ + "] reqInfo.image_path_ is empty");
            IT.onPluginRetCallback(201, new INTLResult(methodId, 11), seq_id_);
            return true;
        }
        return false;
    }

    /**
     * Loads the bitmap for imgPath asynchronously and finishes the intent inside the callback. The
     * Intent is created before the query, so both callback branches send the same object.
     */
    private void sendImageMessage(INTLBaseParams baseParams, String imgPath) {
        if (isEmptyPath(baseParams.seq_id_, imgPath, baseParams.method_id_)) return;

        Intent sendIntent = new Intent();
        sendIntent.setType(TYPE_IMAGE);

        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> query_result_) {
                // The bitmap is copied to a file under whatsapp_share, and the URI points to that
                // copy. A failed copy reports code 11.
                File shareFile = WhatsAppFileProvider.saveBitmapToLocal(query_result_.get(imgPath));
                if (shareFile != null) {
                    Uri uri = WhatsAppFileProvider.getUriFromFile(INTLSDK.getActivityCur(), shareFile);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent(baseParams, sendIntent);
                } else {
                    IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 11), baseParams.seq_id_);
                }
            }

            @Override
            public void onResult(INTLResult intl_result_) {
                // A non-zero code from the query is passed on as the share's code. A zero code
                // here sends the intent with only the image type and no stream.
                if (intl_result_.ret_code_ != 0) {
                    IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, intl_result_.ret_code_), baseParams.seq_id_);
                    return;
                }
                sendIntent(baseParams, sendIntent);
            }

        }, imgPath);
    }


    /**
     * Sets the action and target package last, so each send helper only fills in the type and
     * extras. Code 0 is reported as soon as startActivity returns, before the user has done
     * anything in WhatsApp.
     */
    private void sendIntent(INTLBaseParams baseParams, Intent sendIntent) {
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setPackage(WHATSAPP_PACKAGE_NAME);
        INTLSDK.getActivityCur().startActivity(sendIntent);
        IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 0), baseParams.seq_id_);
    }


    /**
     * Text and link shares need no file, so they go straight to sendIntent with EXTRA_TEXT.
     */
    private void sendTextMessage(INTLBaseParams baseParams, String text) {
        Intent sendIntent = new Intent();
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType(TYPE_TEXT);
        sendIntent(baseParams, sendIntent);
    }


    /**
     * Shares the file at videoPath directly, without copying it into whatsapp_share.
     */
    private void sendVideoMessage(INTLBaseParams baseParams, String videoPath) {
        if (isEmptyPath(baseParams.seq_id_, videoPath, baseParams.method_id_)) return;

        Intent sendIntent = new Intent();
        sendIntent.setType(TYPE_VIDEO);

        File shareFile = new File(videoPath);
        INTLLog.d("[ " + baseParams.seq_id_ + " ]  videoPath :" + videoPath);

        // The video path is used as given. If it lies outside the provider's roots, the URI is
        // null and the share ends with code 11.
        if (!shareFile.isFile() || !shareFile.exists()) {
            INTLLog.w("[ " + baseParams.seq_id_ + " ]  videoPath error ");
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 11), baseParams.seq_id_);
            return;
        }

        Uri uri = WhatsAppFileProvider.getUriFromFile(INTLSDK.getActivityCur(), shareFile);
        if (uri == null) {
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 11), baseParams.seq_id_);
            return;
        }
        // Read permission is granted on the URI so the WhatsApp activity can open the file.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent(baseParams, sendIntent);
    }


}
