/*
 * Puts a given folder at the front of a class loader's native library search path by rewriting the
 * loader's internal pathList through reflection, so libraries in that folder are found before the
 * default ones. installLibrary is the entry point, and loadLibrary picks a strategy by platform
 * SDK level. When reflection throws, it falls back from the newest layout to older ones. On
 * success it records the folder in libDir, which the two newer expanders read on the next install
 * so the same folder is not listed twice.
 */
package app.diag;

import com.melvatia.sdk.base.utils.DeviceInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * so库加载类
 * 将指定目录插入到原生库搜索路径的最前面
 * 优先级要比传统加载高
 */

public abstract class LibraryLoader {

    /**
     * Folder from the last loadLibrary call that got past its argument checks; null until then.
     * Both newer expanders compare the folder being installed against it.
     */
    private static File libDir;

    static File getLibDir() {
        return libDir;
    }

    private static synchronized boolean loadLibrary(ClassLoader classLoader, File folder)
            throws IllegalAccessException, NoSuchFieldException {

        // Returns false without touching the loader when either argument is null or the folder
        // does not exist; this path and a thrown exception are the only ones that leave libDir
        // unchanged.
        if (classLoader == null || folder == null || !folder.exists()) {
            Logger.e("LoadLibraryUtil:::classLoader or folder is illegal " + folder);
            return false;
        }

        int sdkVer = DeviceInfo.VersionInfo.sdkInt;

        Logger.d("LoadLibraryUtil:::sdk int:" + sdkVer);

        // SDK 25 takes the newest path only when a preview SDK number is reported; a plain 25 uses
        // the API 23 path. Example: sdkInt 26 tries Api25Expander, then Api23Expander if that
        // throws, then Api14Expander, whose own exceptions propagate to the caller.
        if ((sdkVer == 25 && 0 != DeviceInfo.getPreviewSdkInt()) || sdkVer > 25) {

            try {

                Api25Expander.injectLibDirs(classLoader, folder);

            } catch (Throwable t1) {

                try {

                    // fallback to api 23
                    Api23Expander.injectLibDirs(classLoader, folder);

                } catch (Throwable t2) {

                    // fallback to api 14
                    Api14Expander.expandPathList(classLoader, folder);
                }
            }

        } else {

            // SDK 23, 24 and non-preview 25 try the API 23 layout and fall back to the API 14
            // layout; SDK 14 to 22 use the API 14 layout directly. Below 14 no branch runs, but
            // libDir is still set and true returned.
            if (sdkVer >= 23) {

                try {

                    Api23Expander.injectLibDirs(classLoader, folder);

                } catch (Throwable t1) {

                    // fallback to api 14
                    Api14Expander.expandPathList(classLoader, folder);
                }

            } else if (sdkVer >= 14) {
                Api14Expander.expandPathList(classLoader, folder);
            }
        }

        // Recorded only after injection returned without throwing, so the next call's expanders
        // can recognise this folder.
        libDir = folder;

        return true;
    }

    /**
     * 加载指定目录下的库，加锁
     */
    public synchronized static boolean installLibrary(ClassLoader classLoader, String folderPath)
            throws IllegalAccessException, NoSuchFieldException {
        // Both methods lock on the class, so concurrent installs run one after another; a path to
        // a missing folder makes loadLibrary log and return false.
        return loadLibrary(classLoader, new File(folderPath));
    }

    /**
     * Oldest strategy: prepends the folder to the nativeLibraryDirectories array held by the
     * loader's pathList object, keeping the rest of that array in its order.
     */
    private static abstract class Api14Expander {

        private static void expandPathList(
                ClassLoader classLoader,
                File folder)
                throws IllegalAccessException, NoSuchFieldException {

            Object pathList = ReflectionUtil.getField(classLoader, "pathList").get(classLoader);
            Logger.d("LoadLibraryUtil:::v14 start expand pathList");

            ReflectionUtil.prependToArrayField(
                    pathList,
                    "nativeLibraryDirectories",
                    new File[]{folder});
        }
    }

    /**
     * Rebuilds nativeLibraryPathElements so the new folder comes first: it edits
     * nativeLibraryDirectories in place, then calls the one-argument makePathElements(List) on the
     * app directories followed by the system directories and stores the result.
     */
    private static abstract class Api25Expander {

        private static void injectLibDirs(
                ClassLoader classloader,
                File libDirToLoad)
                throws IllegalAccessException, NoSuchFieldException,
                NoSuchMethodException, InvocationTargetException {

            final Object dexPathList = ReflectionUtil
                    .getField(classloader, "pathList").get(classloader);

            // 如果可以更新nativeLibraryPathElements 就表明成功了。

            List<File> libDirs = (List<File>) ReflectionUtil
                    .getField(dexPathList, "nativeLibraryDirectories").get(dexPathList);
            // A null field value is replaced by a local list that is never written back to the
            // field; only the rebuilt elements array is stored.
            if (libDirs == null) {
                libDirs = new ArrayList<>(2);
            }
            // Removes at most one entry: the entry equal to the folder, or, when the folder equals
            // libDir from an earlier install, the first entry visited whatever it is. Example: [X,
            // A] with X installed before and passed again removes X, and the add below gives [X,
            // A] with no duplicate.
            Iterator<File> it = libDirs.iterator();
            while (it.hasNext()) {
                final File libDir = it.next();
                if (libDirToLoad.equals(libDir) || libDirToLoad.equals(LibraryLoader.getLibDir())) {
                    it.remove();
                    Logger.d("LoadLibraryUtil:::v25 libDirIt.remove()"
                            + libDirToLoad.getAbsolutePath());
                    break;
                }
            }


            // Index 0 gives the folder first place in the lookup order.
            libDirs.add(0, libDirToLoad);

            // get system's default lib path and append it to the list
            List<File> sysLibDirs =
                    (List<File>) ReflectionUtil.getField(
                            dexPathList,
                            "systemNativeLibraryDirectories").get(dexPathList);

            if (sysLibDirs == null) {
                sysLibDirs = new ArrayList<>(2);
            }

            Logger.d("LoadLibraryUtil:::v25 systemLibDirs, size="
                    + sysLibDirs.size());

            // If this one-List lookup throws because the signature is absent, loadLibrary falls
            // back to Api23Expander.
            final Method makeElementsMethod =
                    ReflectionUtil.getMethod(
                            dexPathList,
                            "makePathElements",
                            List.class);

            // System dirs go after the app dirs to keep the order injected, app, system. They are
            // appended to a copy, so the field's own list does not get them.
            List<File> allDirs = new ArrayList<>(libDirs);
            allDirs.addAll(sysLibDirs);

            final Object[] newNativePathArray =
                    (Object[]) makeElementsMethod.invoke(dexPathList, allDirs);

            // Storing the new array is the last step; if it throws, nativeLibraryDirectories has
            // already been edited in place.
            Field filed = ReflectionUtil
                    .getField(dexPathList, "nativeLibraryPathElements");
            filed.setAccessible(true);

            filed.set(dexPathList, newNativePathArray);
        }
    }

    /**
     * Same steps as Api25Expander, but for the three-argument makePathElements(List, File, List)
     * signature.
     */
    private static abstract class Api23Expander {

        private static void injectLibDirs(
                ClassLoader classloader,
                File libDirToLoad)
                throws IllegalAccessException, NoSuchFieldException,
                NoSuchMethodException, InvocationTargetException {

            final Object dexPathList = ReflectionUtil
                    .getField(classloader, "pathList").get(classloader);

            // If it's possible to update nativeLibraryPathElements, we succeeded
            // according to that field is used in the all later loading attempts
            // on native libraries using System.load() / System.loadLibrary().

            List<File> libDirs = (List<File>) ReflectionUtil
                    .getField(dexPathList, "nativeLibraryDirectories").get(dexPathList);
            if (libDirs == null) {
                libDirs = new ArrayList<>(2);
            }
            Iterator<File> it = libDirs.iterator();
            while (it.hasNext()) {
                final File libDir = it.next();
                if (libDirToLoad.equals(libDir) || libDirToLoad.equals(LibraryLoader.getLibDir())) {
                    it.remove();
                    Logger.d("LoadLibraryUtil:::v23 libDirIt.remove() "
                            + libDirToLoad.getAbsolutePath());
                    break;
                }
            }


            libDirs.add(0, libDirToLoad);

            // get system's default lib path and append it to the list
            List<File> systemLibDirs =
                    (List<File>) ReflectionUtil.getField(
                            dexPathList,
                            "systemNativeLibraryDirectories").get(dexPathList);

            if (systemLibDirs == null) {
                systemLibDirs = new ArrayList<>(2);
            }

            Logger.d("LoadLibraryUtil:::v23 systemLibDirs, size="
                    + systemLibDirs.size());

            final Method makeElementsMethod =
                    ReflectionUtil.getMethod(
                            dexPathList,
                            "makePathElements",
                            List.class,
                            File.class,
                            List.class);

            // args holds a copy of libDirs with the system dirs appended, and that copy is the
            // list passed to makePathElements.
            List<File> allDirs = new ArrayList<>(libDirs);
            allDirs.addAll(systemLibDirs);
            // The arguments are the combined directory list, a null File and a fresh empty list
            // that is not read afterwards.
            final Object[] args = new Object[]{allDirs, null, new ArrayList<>()};
            final Object[] newNativePathArray =
                    (Object[]) makeElementsMethod.invoke(dexPathList, args);

            Field filed = ReflectionUtil
                    .getField(dexPathList, "nativeLibraryPathElements");
            filed.setAccessible(true);

            filed.set(dexPathList, newNativePathArray);
        }
    }
}
