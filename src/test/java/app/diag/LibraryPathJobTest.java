package app.diag;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DIAGA-J15: a folder put first in a class loader's native-library search path.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPathJobTest {
    /** The DexPathList layout of API 25 and later. */
    public static class FakePathList {
        public final List<File> nativeLibraryDirectories;
        public final List<File> systemNativeLibraryDirectories;
        public Object[] nativeLibraryPathElements = new Object[0];

        FakePathList(File app, File sys) {
            nativeLibraryDirectories = new ArrayList<>(Arrays.asList(app));
            systemNativeLibraryDirectories = new ArrayList<>(Arrays.asList(sys));
        }

        private Object[] makePathElements(List<File> dirs) {
            return dirs.toArray();
        }
    }

    /** A loader shaped like Android's BaseDexClassLoader. */
    public static class FakeLoader extends ClassLoader {
        public final FakePathList pathList;

        public FakeLoader(File app, File sys) {
            pathList = new FakePathList(app, sys);
        }
    }

    @Test
    public void folderGoesFirstInNativeSearchPath() throws Exception {
        File folder = Files.createTempDirectory("so").toFile();
        FakeLoader loader = new FakeLoader(new File("/data/app/lib"), new File("/system/lib64"));
        assertTrue(LibraryLoader.installLibrary(loader, folder.getPath()));
        assertArrayEquals(new Object[]{folder, new File("/data/app/lib"), new File("/system/lib64")},
                loader.pathList.nativeLibraryPathElements);
        assertEquals(folder, LibraryLoader.getLibDir());
    }

    @Test
    public void refusedFoldersAndLoaders() throws Exception {
        File folder = Files.createTempDirectory("so").toFile();
        FakeLoader loader = new FakeLoader(new File("/data/app/lib"), new File("/system/lib64"));
        assertTrue(LibraryLoader.installLibrary(loader, folder.getPath()));
        assertFalse(LibraryLoader.installLibrary(null, folder.getPath()));
        assertFalse(LibraryLoader.installLibrary(loader, new File(folder, "missing").getPath()));
        assertEquals(folder, LibraryLoader.getLibDir());
        try {
            LibraryLoader.installLibrary(new ClassLoader() { }, folder.getPath());
            fail();
        } catch (NoSuchFieldException expected) {
        }
    }
}
