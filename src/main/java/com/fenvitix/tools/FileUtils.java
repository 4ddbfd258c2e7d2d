package com.fenvitix.tools;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the directory and everything under it; a null or missing one is left alone.
     */
    public boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
