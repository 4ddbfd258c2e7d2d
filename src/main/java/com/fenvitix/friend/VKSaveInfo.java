package com.fenvitix.friend;

/**
 * A saved wall photo; its attachment string is "photo<ownerId>_<id>".
 */
public class VKSaveInfo {
    private final int id;
    private final int albumId;
    private final int ownerId;

    public VKSaveInfo(int id, int albumId, int ownerId) {
        this.id = id;
        this.albumId = albumId;
        this.ownerId = ownerId;
    }

    public String getAttachment() {
        return "photo" + ownerId + "_" + id;
    }
}
