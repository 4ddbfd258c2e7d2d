package com.belmeno.tgpatask.transceivertool.command.transferfile;

import java.io.File;

/**
 * A file to upload; sorts by modification time, oldest first.
 */
public class UploadFileInfo implements Comparable<UploadFileInfo> {
    public File fileHandle;
    public long fileSize;
    private final long lastModified;

    public UploadFileInfo(File file) {
        fileHandle = file;
        fileSize = file.length();
        lastModified = file.lastModified();
    }

    @Override
    public int compareTo(UploadFileInfo other) {
        return Long.compare(lastModified, other.lastModified);
    }
}
