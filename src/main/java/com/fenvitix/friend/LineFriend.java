/*
 * Sends text or one image to the LINE app's chat picker through an explicit ACTION_SEND intent.
 * sendMessage checks for a current activity and the field each type needs: a description for text
 * (10000) or an image path for image (10002). It then calls sendToLine. sendToLine picks the
 * picker activity from the installed LINE version. For images, it waits for IT.queryBitmap's
 * callback, writes the bitmap as a PNG into a "line-share" folder and shares it through a
 * FileProvider URI. Results go to IT.onPluginRetCallback on observer 201; share always reports
 * code 7, and queryFriends reports 7 on observer 202.
 */
package com.fenvitix.friend;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.common.LineUtil;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LineFriend implements FriendInterface {
    private final static String LINE_PACKAGE_NAME = "jp.naver.line.android";
    /**
     * Picker activity used when the LINE major version is below 8.
     */
    private final static String LINE_SELECT_CHAT_ACTIVITY_0 = "jp.naver.line.android.activity.selectchat.SelectChatActivity";

    /**
     * Appended to the host application's package name to form the FileProvider authority used for
     * images.
     */
    private final static String LINE_FILE_PROVIDER = ".line.provider";

    /**
     * Picker for versions 8 through 10 and for 11.0.x.
     */
    private final static String LINE_SELECT_CHAT_ACTIVITY_8_0_0 = "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity";
    /**
     * Picker for 11.1 and later, including every major version above 11.
     */
    private final static String LINE_SELECT_CHAT_ACTIVITY_11_1_0 = "com.linecorp.line.share.common.view.FullPickerLaunchActivity";

    public LineFriend(String seqID) {
        INTLLog.i("[ " + seqID + "]  Line Friend initialize start ");
        // The LINE SDK version reported is whatever LineUtil.getLineSDKVersion returns for this
        // sequence id.
        IT.reportPlugin("INTLLine", "1.31.01.750", "Line", LineUtil.getLineSDKVersion(seqID), seqID);
    }

    /**
     * Maps LINE's versionName to a picker activity by its major and minor numbers. Examples:
     * "7.18.1" gives SelectChatActivity, "10.2.0" and "11.0.3" fall through to the 8.0.0 launcher,
     * and "11.1.0" or "12.3" give the 11.1.0 picker. Returns null when LINE is absent or the
     * version cannot be parsed; sendToLine treats that as not installed.
     */
    private ComponentName getLineComponentName(String seqID) {
        try {
            PackageManager pm = INTLSDK.getActivity().getPackageManager();
            PackageInfo info = pm.getPackageInfo(LINE_PACKAGE_NAME, 0);
            // getPackageInfo signals a missing package by throwing NameNotFoundException, caught
            // below.
            if (info == null) {
                INTLLog.e("[ " + seqID + " ] PackageInfo is null! ");
                return null;
            }
            // A null versionName makes split throw; the generic catch then turns that into a null
            // result.
            String version = info.versionName;
            INTLLog.i("[ " + seqID + " ] Line APP Version is : " + version);
            // The dot is escaped because split takes a regex; an empty version gives one empty
            // element, not zero, and parseInt then throws.
            String[] splitVersions = version.split("\\.");
            if (splitVersions.length == 0) {
                return null;
            }

            // A non-numeric first segment, such as "beta", throws NumberFormatException, and the
            // method returns null through the generic catch.
            int mainVersion = Integer.parseInt(splitVersions[0]);
            if (mainVersion < 8) {
                return new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_0);
            } else if (mainVersion > 11) {
                return new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_11_1_0);
            } else if (mainVersion == 11) {

                // A bare "11" has no minor number, so the picker cannot be chosen and null is
                // returned.
                if (splitVersions.length <= 1) {
                    return null;
                } else if (Integer.parseInt(splitVersions[1]) >= 1) {
                    return new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_11_1_0);
                }
            }

            // Reached for majors 8–10 and for 11 with minor 0.
            return new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_8_0_0);
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.e("[" + seqID + "] getLineComponentName " + LINE_PACKAGE_NAME + " NameNotFoundException : " + e.getMessage());
        } catch (Exception e) {
            INTLLog.e("[" + seqID + "] getLineComponentName catch exception : " + e.getMessage());
        }

        return null;
    }

    // 仅支持文本和图片
    private void sendToLine(final INTLFriendReqInfo reqInfo, final String seqID, final int observerID,
                            final int methodID) {
        INTLLog.i("[ " + seqID + " ] sendToLine is start with observerID : " + observerID + ", info : " + reqInfo.toString());
        // Any null component, whether LINE is missing or its version is unreadable, is reported as
        // code 15.
        ComponentName component = getLineComponentName(seqID);
        if (component == null) {
            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 15, -1, ""), seqID);
            INTLLog.w("[ " + seqID + " ] Line sendMessage image failed, need Line app installed");
            return;
        }

        INTLLog.i("[" + seqID + "] line component name : " + component);

        final Intent intent = new Intent();
        // Read and write grants let LINE open the content URI attached in the image branch; text
        // carries no URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_SEND);
        // The explicit component makes LINE's picker the target, and the intent is still wrapped
        // in a chooser titled "SendToLine" before launch.
        intent.setComponent(component);

        switch (reqInfo.type_) {
            case 10000:
                intent.setType("text/plain");
                // Title goes out as the subject and description as the body; sendMessage has
                // already required a non-empty description.
                intent.putExtra(Intent.EXTRA_SUBJECT, reqInfo.title_);
                intent.putExtra(Intent.EXTRA_TEXT, reqInfo.description_);

                INTLSDK.getActivity().startActivity(Intent.createChooser(intent, "SendToLine"));

                INTLLog.i("[ " + seqID + " ] Line send with text success");
                // Code 0 means the chooser was launched, not that a message was delivered.
                IT.onPluginRetCallback(observerID, new INTLResult(methodID, 0, 0, ""), seqID);
                break;
            case 10002:
                // Asynchronous: sendToLine returns before either callback runs. The final intent
                // is completed inside onNotify.
                IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>(seqID) {

                    @Override
                    public void onResult(INTLResult ret) {
                        INTLLog.i("[ " + seqID + " ] queryBitmap onResult : " + ret.toString());
                        // Stamps the caller's method id onto the forwarded result so it can be
                        // matched to this request.
                        ret.method_id_ = methodID;
                        IT.onPluginRetCallback(observerID, ret, seqID);
                    }


                    @Override
                    public void onNotify(HashMap<String, Bitmap> input) {
                        // A missing map or no bitmap under the requested path fails with code 11.
                        if (EmptyUtils.isEmpty(input) || input.get(reqInfo.image_path_) == null) {
                            INTLLog.e("[ " + seqID + " ] failed to deal image:" + reqInfo.image_path_);
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 11, -1, "failed to deal image"), seqID);
                            return;
                        }
                        Bitmap bitmap = input.get(reqInfo.image_path_);

                        // Without a storage folder the image cannot be written, so the request
                        // fails with code 3.
                        File imagePath = IT.getStoragePath(INTLSDK.getActivity(), "line-share");
                        if (imagePath == null) {
                            INTLLog.e("[ " + seqID + " ] failed to save image : " + reqInfo.image_path_);

                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 3, -1, "failed to save image"), seqID);
                            return;
                        }

                        // The file is named by current millis plus ".png", so repeated shares do
                        // not overwrite each other.
                        File imageFile = new File(imagePath, System.currentTimeMillis() + ".png");
                        FileOutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(imageFile);
                            // PNG is lossless, so the quality value 100 does not change the
                            // output; a false return means nothing usable was written and fails
                            // with code 3.
                            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                                INTLLog.e("[ " + seqID + " ] save bitmap fail");
                                IT.onPluginRetCallback(observerID, new INTLResult(methodID, 3, -1, "save bitmap fail"), seqID);
                                return;
                            }

                            // Authority is the application package name plus ".line.provider", for
                            // example "com.example.game.line.provider"; it must match a declared
                            // FileProvider.
                            String providerAuth = INTLSDK.getActivity().getApplication().getPackageName() + LINE_FILE_PROVIDER;
                            INTLLog.i("[ " + seqID + " ] providerAuth path : " + providerAuth);
                            Uri shareUri = FileProvider.getUriForFile(INTLSDK.getActivity(), providerAuth, imageFile);
                            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                            // Sets the MIME type for the image share; the text branch is not taken
                            // here, so this is the only type set for images.
                            intent.setType("image/*");

                            INTLLog.i("[ " + seqID + " ] Line send with image success");
                            INTLSDK.getActivity().startActivity(Intent.createChooser(intent, "SendToLine"));

                            // Any exception from the write, URI lookup or launch is caught below
                            // and reported as code 3.
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 0, 0, ""), seqID);

                        } catch (Exception e) {
                            INTLLog.e("[ " + seqID + " ] compress bitmap fail : " + e.getMessage());
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 3, -1, "compress bitmap fail"), seqID);
                        } finally {
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (Exception e) {
                                INTLLog.e("[ " + seqID + " ] close output stream error : " + e.getMessage());
                            }
                        }
                    }
                }, reqInfo.image_path_);
                break;
            default:
                INTLLog.e("[ " + seqID + " ] ,no support for Line sendMessage type : " + reqInfo.type_);
                IT.onPluginRetCallback(observerID, new INTLResult(methodID, 7), seqID);
                break;
        }
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams params, int type) {
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        return false;
    }

    @Override
    public void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[ " + params.seq_id_ + " ] Line sendMessage with args reqInfo : " + reqInfo.toString());
        String seqID = params.seq_id_;
        int observerID = 201;

        // A null activity would break package lookup and activity launch later, so it fails at
        // once with code 11.
        if (INTLSDK.getActivity() == null) {
            IT.onPluginRetCallback(observerID, new INTLResult(params.method_id_, 11, -1, "ActivityCached or reqInfo is null"), seqID);
            INTLLog.e("[ " + seqID + " ] Line sendMessage fail, ActivityCached or reqInfo is null");
            return;
        }

        switch (reqInfo.type_) {
            case 10000:
                // Text requires a non-empty description, since that becomes the message body; the
                // title may be empty.
                if (EmptyUtils.isEmpty(reqInfo.description_)) {
                    IT.onPluginRetCallback(observerID, new INTLResult(params.method_id_, 11, -1, ""), seqID);
                    INTLLog.e("[ " + seqID + " ] Line sendMessage text failed, reqInfo.desc is null");
                    return;
                }
                break;
            case 10002:
                // The image path is the key IT.queryBitmap is asked for, so an empty one is
                // rejected with code 11 before the query.
                if (EmptyUtils.isEmpty(reqInfo.image_path_)) {
                    IT.onPluginRetCallback(observerID, new INTLResult(params.method_id_, 11, -1, ""), seqID);
                    INTLLog.e("[ " + seqID + " ] Line sendMessage image failed, reqInfo.imagePath is null");
                    return;
                }
                break;
            // Any type other than 10000 or 10002 is rejected here with code 7 and never reaches
            // sendToLine.
            default:
                IT.onPluginRetCallback(observerID, new INTLResult(params.method_id_, 7, -1, ""), seqID);
                INTLLog.w("[ " + seqID + " ] Line sendMessage type not support " + reqInfo.type_);
                return;
        }

        // Fixed observer 201 is passed through so every later report uses the same channel.
        sendToLine(reqInfo, seqID, observerID, params.method_id_);
    }

    @Override
    public void queryFriends(INTLBaseParams params, int type_, int pageSize, boolean queryLocal) {
        INTLLog.e("[ " + params.seq_id_ + " ] not support queryFriends");

        // Friend queries are unsupported: the type, page size and local flag are ignored, and code
        // 7 with its standard message goes to observer 202.
        INTLResult result = null;
        try {
            result = new INTLFriendResult(new JSONObject());
            result.ret_code_ = 7;
            result.ret_msg_ = IT.getRetMsg(7);
            result.method_id_ = params.method_id_;
        } catch (JSONException e) {
            INTLLog.e("[ " + params.seq_id_ + " ] queryFriends json exception");
        }

        IT.onPluginRetCallback(202, result, params.seq_id_);
    }

    @Override
    public void share(INTLBaseParams params, INTLFriendReqInfo reqInfo) {
        // Share is not offered on this channel; every call reports code 7 on observer 201.
        INTLLog.i("[ " + params.seq_id_ + " ] Line share is not support, with args reqInfo : " + reqInfo.toString());
        IT.onPluginRetCallback(201,
                new INTLResult(params.method_id_, 7),
                params.seq_id_);
    }

}
