package com.fenvitix.friend;

/**
 * Reply of the photo upload, handed back unchanged to photos.saveWallPhoto.
 */
public class VKFileUploadInfo {
    public final String server;
    public final String photo;
    public final String hash;

    public VKFileUploadInfo(String server, String photo, String hash) {
        this.server = server;
        this.photo = photo;
        this.hash = hash;
    }
}
