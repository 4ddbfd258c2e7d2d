package com.evrivel.unreal;

import java.io.File;

/**
 * Puts a folder first in the class loader's native-library search path (the SDK's
 * app.diag.LibraryLoader.installLibrary); throws when that fails.
 */
class TinkerLoadLibrary {
    static void installNativeLibraryPath(ClassLoader classLoader, File folder) throws Exception {
        if (folder == null || !app.diag.LibraryLoader.installLibrary(classLoader, folder.getAbsolutePath())) {
            throw new IllegalStateException("installNativeLibraryPath failed: " + folder);
        }
    }
}
