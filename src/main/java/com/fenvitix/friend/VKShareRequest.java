/*
 * Posts a share to the user's VK wall as one blocking request, which either returns 0 or throws.
 * The post can carry a link and a photo. When an image path is set, onExecute first waits for
 * IT.queryBitmap to deliver the bitmap, and then sendVKShare builds the wall.post call. A bitmap
 * goes through three calls in order: getServerUploadInfo fetches an upload URL, uploadPhoto sends
 * the file there and saves it with photos.saveWallPhoto, and the resulting attachment joins the
 * post. Each reply parser returns null on unreadable JSON, and its caller turns that null into an
 * IOException.
 */
package com.fenvitix.friend;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.exceptions.VKApiException;

import j8.m_2;
import j8.o_2;
import j8.s_2;
import j8.u_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import n8.a_2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class VKShareRequest extends a_2<Integer> {
    /**
     * text becomes the post message. imagePath and url are null when absent: imagePath decides
     * whether a bitmap query runs, and url decides whether a link is attached.
     */
    private final String text;
    private final String imagePath;
    private final String url;
    private final String seqID;

    public VKShareRequest(String seqID, String text, String imagePath, String url) {
        super();
        this.seqID = seqID;
        this.text = text;
        this.imagePath = imagePath;
        this.url = url;
    }

    private String getPath(Context context, Uri uri) {
        if (uri.getScheme() != null && uri.getScheme().equals("file")) {
            if (uri.getPath() != null) {
                return uri.getPath();
            }
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};

            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    return "file://" + cursor.getString(column_index);
                } finally {
                    // The cursor is closed in finally, so it is released even when
                    // getColumnIndexOrThrow throws.
                    cursor.close();
                }
            }
        }

        return "";
    }

    /**
     * Asks photos.getWallUploadServer for the wall upload target. The parser keeps only the
     * response object and reads upload_url, album_id and user_id through opt accessors, so missing
     * keys become empty or 0 rather than an error.
     */
    private VKServerUploadInfo getServerUploadInfo(m_2 vkApiManager) throws InterruptedException, IOException, VKApiException {
        return vkApiManager.f(
                new u_2.a_2()
                        .o("photos.getWallUploadServer")
                        .q(vkApiManager.h().r())
                        .d(),
                new o_2<VKServerUploadInfo>() {
                    @Override
                    public VKServerUploadInfo parse(String responseStr) {
                        JSONObject jsonObject = null;
                        try {
                            JSONObject parsed = new JSONObject(responseStr);
                            jsonObject = parsed.optJSONObject("response");
                        } catch (JSONException e) {
                            INTLLog.e("vk parse serverUploadInfo error : " + e.getMessage());
                        }

                        VKServerUploadInfo serverUploadInfo = null;
                        if (jsonObject != null) {
                            serverUploadInfo = new VKServerUploadInfo(
                                    jsonObject.optString("upload_url"),
                                    jsonObject.optInt("album_id"),
                                    jsonObject.optInt("user_id")
                            );
                        }
                        return serverUploadInfo;
                    }
                });
    }

    private void requestFailed(Exception e) {
        INTLLog.i("[" + seqID + "] vk share error : " + e.getMessage());

        INTLResult intlResult = new INTLFriendResult();
        intlResult.ret_code_ = 1100;
        intlResult.ret_msg_ = IT.getRetMsg(1100);
        intlResult.method_id_ = 201;
        INTLResult finalIntlResult = intlResult;
        IT.onPluginRetCallback(201, finalIntlResult, seqID);
    }

    /**
     * Sends wall.post with the text as message and a comma-joined attachments list. The link goes
     * first, and a photo is added after a comma only when the list is not empty. So a link L and a
     * photo attachment A give L,A, while a photo alone gives just A. With neither url nor bitmap,
     * attachments is sent as an empty string.
     */
    private void sendVKShare(m_2 vkApiManager, Bitmap imageBitmap) throws InterruptedException, IOException, VKApiException {
        u_2.a_2 requestBuilder = new u_2.a_2()
                .o("wall.post")
                .q(vkApiManager.h().r());
        requestBuilder.b("message", this.text);

        String attachment = "";
        if (this.url != null) {
            attachment += this.url;
        }

        if (imageBitmap != null) {
            // The upload server is fetched before the bitmap is written to the media store, so a
            // failure here ends the share before anything is stored.
            VKServerUploadInfo serverUploadInfo = getServerUploadInfo(vkApiManager);
            if (serverUploadInfo == null) {
                throw new IOException("vk upload server reply not parsed");
            }

            Uri imageUri = null;
            try {
                // store the bitmap in the media store to get a uri for it
                imageUri = Uri.parse(MediaStore.Images.Media.insertImage(INTLSDK.getActivity().getContentResolver(), imageBitmap, null, null));
            } catch (Exception e) {
                INTLLog.e("vk write photo to media error : " + e.getMessage());
            }

            // If storing the bitmap failed, imageUri stays null and the post still goes out,
            // without the photo.
            if (imageUri != null) {
                if (attachment.length() > 0) {
                    attachment += ",";
                }

                // The stored image's URI is mapped back to a file location, which uploadPhoto
                // sends as the photo part.
                String imageUriPath = getPath(INTLSDK.getActivity(), imageUri);

                Uri imageUriPathUri = Uri.parse(imageUriPath);

                attachment += uploadPhoto(imageUriPathUri, serverUploadInfo, vkApiManager);
            }
        }
        requestBuilder.b("attachments", attachment);
        // The parser uses getJSONObject and getInt, so a missing response object or post_id leaves
        // post_id null, and the share fails with the IOException below.
        Integer postId = vkApiManager.f(requestBuilder.d(), new o_2<Integer>() {
            @Override
            public Integer parse(String responseStr) {
                Integer post_id = null;
                try {
                    JSONObject response = new JSONObject(responseStr);
                    JSONObject photoInfo = response.getJSONObject("response");
                    post_id = photoInfo.getInt("post_id");
                } catch (JSONException e) {
                    INTLLog.e("vk parse share response error : " + e.getMessage());
                }

                return post_id;
            }
        });
        if (postId == null) {
            throw new IOException("vk share reply not parsed");
        }
    }

    /**
     * Uploads the file to upload_url as the multipart field photo named image.jpg, passing five
     * minutes in milliseconds (300000) to j. It then registers the file with photos.saveWallPhoto,
     * using the server, photo and hash values from the upload reply. The returned string comes
     * from VKSaveInfo.getAttachment.
     */
    private String uploadPhoto(Uri imageUriPathUri, VKServerUploadInfo serverUploadInfo, m_2 vkApiManager) throws InterruptedException, IOException, VKApiException {
        VKFileUploadInfo fileUploadInfo = vkApiManager.e(new s_2.a_2()
                .k(serverUploadInfo.uploadUrl)
                .a("photo", imageUriPathUri, "image.jpg")
                .j(TimeUnit.MINUTES.toMillis(5L))
                        .i(3)
                .b(), null, new o_2<VKFileUploadInfo>() {
            @Override
            public VKFileUploadInfo parse(String responseStr) {
                JSONObject jsonObject = null;
                try {
                    // The upload reply is read as a flat object, not wrapped in response, and
                    // missing keys become empty strings.
                    JSONObject parsed = new JSONObject(responseStr);
                        jsonObject = parsed;
                } catch (JSONException e) {
                    INTLLog.e("vk parse fileUploadInfo error : " + e.getMessage());
                }

                VKFileUploadInfo fileUploadInfo = null;
                if (jsonObject != null) {
                    fileUploadInfo = new VKFileUploadInfo(
                            jsonObject.optString("server"),
                            jsonObject.optString("photo"),
                            jsonObject.optString("hash")
                    );
                }
                return fileUploadInfo;
            }
        });

        if (fileUploadInfo == null) {
            throw new IOException("vk photo upload reply not parsed");
        }

        VKSaveInfo saveInfo = null;
        // The save call runs only after the upload reply was parsed, because it needs all three
        // upload values.
        saveInfo = vkApiManager.f(
                new u_2.a_2()
                        .o("photos.saveWallPhoto")
                        .b("server", fileUploadInfo.server)
                        .b("photo", fileUploadInfo.photo)
                        .b("hash", fileUploadInfo.hash)
                        .q(vkApiManager.h().r())
                        .d(),
                new o_2<VKSaveInfo>() {
                    @Override
                    public VKSaveInfo parse(String responseStr) {
                        JSONObject jsonObject = null;
                        try {
                            JSONObject parsed = new JSONObject(responseStr);
                            // Throws unless response is an array with at least one object. In that
                            // case the error is logged, saveInfo stays null and the share fails.
                            jsonObject = parsed.getJSONArray("response").getJSONObject(0);
                        } catch (JSONException e) {
                            INTLLog.e("vk parse saveInfo error : " + e.getMessage());
                        }

                        VKSaveInfo saveInfo = null;
                        if (jsonObject != null) {
                            saveInfo = new VKSaveInfo(
                                    jsonObject.optInt("id"),
                                    jsonObject.optInt("album_id"),
                                    jsonObject.optInt("owner_id")
                            );
                        }

                        return saveInfo;
                    }
                });
        if (saveInfo == null) {
            throw new IOException("vk save photo reply not parsed");
        }
        return saveInfo.getAttachment();
    }

    /**
     * Returns 0 on success. Failures leave as exceptions, and those from the bitmap path are
     * wrapped in IOException with the original as the cause.
     */
    @Override
    protected Integer onExecute(@NotNull m_2 vkApiManager) throws VKApiException, IOException, InterruptedException {
        if (this.imagePath != null) {
            // The share's one result comes from onExecute, once the bitmap query has ended.
            final Exception[] failure = new Exception[1];
            // await has no timeout, so onExecute returns only after onNotify or onResult counts
            // the latch down.
            final CountDownLatch done = new CountDownLatch(1);
            IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
                @Override
                public void onNotify(HashMap<String, Bitmap> query_result_) {
                    // A null or empty map, a missing entry for imagePath or a recycled bitmap
                    // fails the share without any VK call.
                    if (
                            EmptyUtils.isEmpty(query_result_) ||
                                    query_result_.get(imagePath) == null ||
                                    query_result_.get(imagePath).isRecycled()
                    ) {
                        INTLLog.w("vk share query bitmap onNotify: can't find imagePath: " + imagePath);
                        failure[0] = new Exception("vk share can't find imagePath");
                        done.countDown();
                        return;
                    }

                    try {
                        // The whole upload and post run inside onNotify, on whatever thread
                        // delivers it, while onExecute waits on the latch.
                        sendVKShare(vkApiManager, query_result_.get(imagePath));
                    } catch (InterruptedException | IOException | VKApiException e) {
                        failure[0] = e;
                    } finally {
                        // countDown sits in finally, so the waiting onExecute is released whether
                        // sendVKShare returned or threw.
                        done.countDown();
                    }
                }

                @Override
                public void onResult(INTLResult result_) {
                    // The bitmap could not be loaded, so the share fails without posting.
                    INTLLog.w("vk share query bitmap onResult, imagePath : " + imagePath + ", message : " + result_.third_msg_);
                    failure[0] = new Exception(result_.third_msg_);
                    done.countDown();
                }
            }, this.imagePath);
            done.await();
            if (failure[0] != null) {
                throw new IOException(failure[0].getMessage(), failure[0]);
            }
        } else {
            // With no image path, no bitmap is queried, and the post carries only the text and any
            // link.
            sendVKShare(vkApiManager, null);
        }

        return 0;
    }
}
