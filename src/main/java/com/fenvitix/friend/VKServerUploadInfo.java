package com.fenvitix.friend;

/**
 * Reply of photos.getWallUploadServer: where a wall photo is uploaded.
 */
public class VKServerUploadInfo {
    public final String uploadUrl;
    public final int albumId;
    public final int userId;

    public VKServerUploadInfo(String uploadUrl, int albumId, int userId) {
        this.uploadUrl = uploadUrl;
        this.albumId = albumId;
        this.userId = userId;
    }
}
