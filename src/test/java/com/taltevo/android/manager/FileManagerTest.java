/*
 * Checks FileManager's storage helpers: where its paths lie when external storage is mounted or
 * not, how picture paths and MIME types are made, how the cache is cleared, and how files are
 * copied. setUp mounts external storage; a test that needs the fallback unmounts it through
 * ShadowEnvironment itself.
 */
package com.taltevo.android.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Mounted by default, so paths resolve under the external storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void pathsLieUnderExternalStorageOrFallBackToTheCacheDir() {
        File root = Environment.getExternalStorageDirectory();
        // Temp files live directly in the PATH_TEMP_FILE folder under the storage root.
        assertEquals(new File(new File(root, FileManager.PATH_TEMP_FILE), "a.jpg"), FileManager.getTempFile(context, "a.jpg"));
        assertEquals(new File(root, FileManager.PATH_WEB_FILE), FileManager.getWebFileDir(context));
        assertEquals(new File(root, "x/"), FileManager.getDir(context, "x/"));
        // A null folder name gives the app cache dir even while mounted.
        assertEquals(context.getCacheDir(), FileManager.getDir(context, null));
        // A cached picture is named by the decimal String.hashCode of its URL.
        assertEquals(String.valueOf("http://a/b.png".hashCode()), FileManager.getCachePicFile(context, "http://a/b.png").getName());

        // Once unmounted, every helper checked below falls back to the app cache dir, with files
        // placed directly inside it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(new File(context.getCacheDir(), "a.jpg"), FileManager.getAvatarFile(context, "a.jpg"));
        assertEquals(context.getCacheDir(), FileManager.getTempFileDir(context));
        assertEquals(context.getCacheDir(), FileManager.getDir(context, "x/"));
        assertEquals(context.getCacheDir(), FileManager.getCachePicFile(context, "u").getParentFile());
    }

    @Test
    public void createImagePathMakesTheParentFolder() {
        String path = FileManager.createImagePath(context);
        File file = new File(path);
        // The name starts with picture_ directly after the cache picture folder path, so that path
        // already ends in a separator.
        assertTrue(path.startsWith(FileManager.getPath(FileManager.PATH_CACHE_PICTURE) + "picture_"));
        assertTrue(path.endsWith(".jpg"));
        // The call creates the parent folder, not just the path string.
        assertTrue(file.getParentFile().isDirectory());
    }

    @Test
    public void mimeTypesUseTheOverridesThenMimeTypeMap() {
        // png is mapped only here, so p.png tests the MimeTypeMap fallback. 3ga, js and woff are
        // expected to come from FileManager's own table.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // The extension is matched regardless of case: 3GA gives audio/3gpp.
        assertEquals("audio/3gpp", FileManager.getMimeType("a/b.3GA"));
        assertEquals("text/javascript", FileManager.getMimeType("app.js"));
        assertEquals("application/x-font-woff", FileManager.getMimeType("f.woff"));
        assertEquals("image/png", FileManager.getMimeType("p.png"));
        // A null path gives the wildcard type, and a null extension gives an empty string.
        assertEquals("*/*", FileManager.getMimeType(null));
        assertEquals("", FileManager.getExtension(null));
    }

    @Test
    public void clearCacheEmptiesTheFoldersAndKeepsThem() throws Exception {
        // Creates the root folder tree that the temp and web folders below depend on.
        FileManager.createRootFile(context);
        File temp = new File(FileManager.getPath(FileManager.PATH_TEMP_FILE));
        // A file two levels deep shows that clearing reaches nested folders.
        File nested = new File(temp, "sub/deep.txt");
        nested.getParentFile().mkdirs();
        new FileOutputStream(nested).close();
        File web = new File(FileManager.getWebFileDir(context), "page.html");
        new FileOutputStream(web).close();
        // A stored JS cache version, which clearing should reset.
        SharedPreferenceManager.saveJsCacheVersion(context, "v3");

        assertTrue(FileManager.ClearCache(context));

        assertTrue(temp.isDirectory());
        // The temp folder survives but is empty, including the nested sub folder.
        assertEquals(0, temp.list().length);
        assertFalse(web.exists());
        assertTrue(FileManager.getWebFileDir(context).isDirectory());
        // The version is reset to an empty string rather than removed, since a removed key would
        // return the null default.
        assertEquals("", SharedPreferenceManager.getString(context, SharedPreferenceManager.KEY_JS_CACHE_VERSION, null));
    }

    @Test
    public void copyFileCopiesTheBytes() throws Exception {
        File source = new File(context.getCacheDir(), "source.bin");
        File target = new File(context.getCacheDir(), "target.bin");
        byte[] data = {1, 2, 3, 4, 5};
        Files.write(source.toPath(), data);
        FileManager.copyFile(source, target);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }
}
