/*
 * Builds and cleans the app's file locations: relative folders under the external storage root,
 * with the app's cache directory as the fallback when storage is not mounted. The getters check
 * the mount state on every call. createRootFile makes six of the folders up front, and ClearCache
 * empties all eight folders, the app's internal files and cache, and the external cache. Deletion
 * goes through clearChildFile and the recursive delFiles, while clearAppCache uses
 * clearCacheFolder to remove only entries modified before the call time. Helpers also derive file
 * extensions and MIME types and copy one file to another through NIO channels.
 */
package com.taltevo.android.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.taltevo.android.developer.ELog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class FileManager {

    private static final String TAG = FileManager.class.getSimpleName();

    /**
     * Each path is relative to the external storage root and ends with a slash, so getPath and the
     * concatenation in createImagePath can append a file name directly.
     */
    public static final String PATH_ROOT = "taltevo/Android_Innospring/";
    private static final String PATH_AVATAR = "taltevo/Android_Innospring/avatar/";
    public static final String PATH_CACHE_PICTURE = "taltevo/Android_Innospring/cache_pictures/";
    public static final String PATH_CRASH_FILE = "taltevo/Android_Innospring/crash/";
    public static final String PATH_VOICE_FILE = "taltevo/Android_Innospring/voice/";
    private static final String PATH_DEVELOPER_FILE = "taltevo/Android_Innospring/developer/";
    public static final String PATH_TEMP_FILE = "taltevo/Android_Innospring/temp/";
    public static final String PATH_WEB_FILE = "taltevo/Android_Innospring/web/";
    public static final String PATH_RESOURCES = "taltevo/Android_Innospring/resources/";

    /**
     * Runs only when external storage is mounted; otherwise nothing is made. The crash, voice and
     * developer folders are not among the folders made here.
     */
    public static void createRootFile(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断SD卡是否存在
            File rootPath = Environment.getExternalStorageDirectory();
            mkdirs(rootPath, PATH_ROOT);
            mkdirs(rootPath, PATH_AVATAR);
            mkdirs(rootPath, PATH_CACHE_PICTURE);
            mkdirs(rootPath, PATH_TEMP_FILE);
            mkdirs(rootPath, PATH_WEB_FILE);
            mkdirs(rootPath, PATH_RESOURCES);
        }
    }

    /**
     * File.mkdirs also creates any missing parent folders; its boolean result is ignored, so a
     * failure passes silently.
     */
    private static void mkdirs(File fatherPath, String childPath) {
        File temp = new File(fatherPath, childPath);
        if (temp.exists()) {
        } else {
            temp.mkdirs();
        }
    }

    /**
     * 获取图片头像存放位置
     *
     * @param context
     * @param fileName
     * @return
     */
    public static File getAvatarFile(Context context, String fileName) {
        // When storage is not mounted the file goes straight into the cache directory, beside temp
        // and web files, not into an avatar subfolder. The avatar folder is not created here;
        // createRootFile does that.
        File file;
        // 判断SD卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            file = new File(Environment.getExternalStorageDirectory(), PATH_AVATAR);
        else
            file = context.getCacheDir();
        return new File(file, fileName);
    }

    /**
     * 获取图片临时存放位置
     *
     * @param context
     * @param fileName
     * @return
     */
    public static File getTempFile(Context context, String fileName) {
        // Same folder choice as getTempFileDir, with the file name resolved inside it.
        File file;
        // 判断SD卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            file = new File(Environment.getExternalStorageDirectory(), PATH_TEMP_FILE);
        else
            file = context.getCacheDir();
        return new File(file, fileName);
    }

    /**
     * 返回 图片临时存放文件路径
     *
     * @param context
     * @return
     */
    public static File getTempFileDir(Context context) {
        File file;
        // 判断SD卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            file = new File(Environment.getExternalStorageDirectory(), PATH_TEMP_FILE);
        else
            file = context.getCacheDir();
        return file;
    }

    /**
     * 返回 web资源存放路径
     *
     * @param context
     * @return
     */
    public static File getWebFileDir(Context context) {
        // Unlike the other subfolders, the web folder also holds resource files that ClearCache
        // empties together with the JS cache version.
        File file;
        // 判断SD卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            file = new File(Environment.getExternalStorageDirectory(), PATH_WEB_FILE);
        else
            file = context.getCacheDir();
        return file;
    }

    /**
     * A null path picks the cache directory even when storage is mounted. Otherwise a path such as
     * PATH_VOICE_FILE resolves to the voice folder under the storage root when mounted, or falls
     * back to the cache directory.
     */
    public static File getDir(Context context, String path) {
        File file;
        if (path == null) {
            file = context.getCacheDir();
        } else {
            // 判断SD卡是否存在
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                file = new File(Environment.getExternalStorageDirectory(), path);
            else
                file = context.getCacheDir();
        }
        return file;
    }

    public static File getCachePicFile(Context context, String url) {
        File file;
        // 判断SD卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            file = new File(Environment.getExternalStorageDirectory(), PATH_CACHE_PICTURE);
        else
            file = context.getCacheDir();

        // The name is the decimal form of the URL's hashCode, so it may start with a minus sign,
        // for example "-1524582912", and it carries no extension.
        String fileName = String.valueOf(url.hashCode());

        return new File(file, fileName);
    }

    /**
     * The path is relative to the storage root. Only the folder's contents are removed; the folder
     * itself stays. Does nothing when storage is unmounted, and returns early when listFiles gives
     * null because the folder is missing or is not a directory.
     */
    public static void clearChildFile(String path) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File fileStore = new File(Environment.getExternalStorageDirectory(), path);
            File[] files = fileStore.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                delFiles(file);
            }
        }
    }

    /**
     * Children are deleted depth-first before the file itself, because File.delete only removes
     * empty directories. Delete results are ignored.
     */
    public static void delFiles(File file) {
        if (file.isDirectory()) {
            for (File files : file.listFiles()) {
                delFiles(files);//递归
            }
        }
        file.delete();
    }

    /**
     * Each clearCacheFolder call reads the clock itself, so every entry last modified before that
     * moment is a candidate for removal.
     */
    @SuppressLint("NewApi")
    private static void clearAppCache(Context context) {
        // 清除data/data/com.xxx.xxx/files下的内容
        clearCacheFolder(context.getFilesDir(), System.currentTimeMillis());
        // 清除data/data/com.xxx.xxx/cache下的内容
        clearCacheFolder(context.getCacheDir(),
                System.currentTimeMillis());
        // 8 以上 才有缓存目录
        if (isMethodsCompat(Build.VERSION_CODES.FROYO)) {
            // 清除外部缓存目录下的内容
            clearCacheFolder(context.getExternalCacheDir(),
                    System.currentTimeMillis());
        }
    }

    /**
     * 清除缓存目录
     *
     * @param dir     目录
     * @param curTime 当前系统时间
     * @return
     */
    private static int clearCacheFolder(File dir, long curTime) {
        // Subdirectories are emptied before the directory's own timestamp check, so a folder older
        // than curTime can then be deleted. The returned count adds up files and folders removed
        // at every level. An exception ends the walk of that directory, and the count so far is
        // still returned.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    // Strict less-than, so an entry stamped exactly at curTime is kept.
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * 判断当前版本是否兼容
     *
     * @param versionCode 目标版本
     * @return 如果当前版本兼容返回true, 否则返回false
     */
    private static boolean isMethodsCompat(int versionCode) {
        // For example, FROYO is API level 8, so this returns true on any device at API 8 or
        // higher.
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= versionCode;
    }

    public static String createImagePath(Context mContext) {
        // Resolves to the storage root plus "/" plus the picture folder plus
        // "picture_<millis>.jpg". Two calls in the same millisecond get the same path.
        String path = getPath(PATH_CACHE_PICTURE)
                + "picture_" + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        if (!file.exists()) {
            // Only the parent folders are created; the image file itself is left for the caller to
            // write.
            file.getParentFile().mkdirs();
        }
        ELog.i(TAG, "createImagePath() -- picture path = " + path);
        return path;
    }

    public static boolean ClearCache(Context context) {
        try {
            // Any exception skips the remaining steps and makes the method return false; folders
            // that are missing or unmounted are skipped quietly by clearChildFile.
            FileManager.clearChildFile(FileManager.PATH_AVATAR); //清空头像缓存
            FileManager.clearChildFile(FileManager.PATH_TEMP_FILE);
            FileManager.clearChildFile(FileManager.PATH_CACHE_PICTURE);
            FileManager.clearChildFile(FileManager.PATH_CRASH_FILE);
            FileManager.clearChildFile(FileManager.PATH_VOICE_FILE);
            FileManager.clearChildFile(FileManager.PATH_DEVELOPER_FILE);
            FileManager.clearChildFile(FileManager.PATH_WEB_FILE);

            FileManager.clearChildFile(FileManager.PATH_RESOURCES); //清空web资源包缓存

            // 使js resourse缓存失效
            SharedPreferenceManager.saveJsCacheVersion(context, "");
            // 清除app缓存
            FileManager.clearAppCache(context);
            // Deletes the external cache folder itself, after clearAppCache has already removed
            // its older entries.
            FileManager.delFiles(context.getExternalCacheDir());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Does not check the mount state, unlike the folder getters, so it always points under the
     * external storage root.
     */
    public static String getPath(String path) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path;
    }

    /**
     * 获取文件扩展名
     *
     * @param filePath File Path
     * @return File Extension
     */
    public static String getExtension(String filePath) {
        if(filePath==null)
            return "";
        // For example, "/a/photo.JPG" gives "jpg" and "a.tar.gz" gives "gz". With no dot the whole
        // input comes back lowercased, so "README" gives "readme".
        int pos = filePath.lastIndexOf(".");
        if (-1 != pos) {
            filePath = filePath.substring(pos + 1);
        }
        return filePath.toLowerCase(Locale.getDefault());
    }

    /**
     * 获取文件的MimeType
     *
     * @param filePath File Path
     * @return FileMimeType
     */
    public static String getMimeType(String filePath) {
        if (filePath == null)
            return "*/*";
        String mime;
        String extension = getExtension(filePath);
        if (extension.equals("3ga")) {
            mime = "audio/3gpp";
        } else if (extension.equals("js")) {
            mime = "text/javascript";
        } else if (extension.equals("woff")) {
            mime = "application/x-font-woff";
        } else {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mime;
    }

    /**
     * 复制文件
     *
     * @param sourceFile
     * @param targetFile
     * @return false when the source cannot be read or the target cannot be written
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        try {
            // A missing or unreadable source throws FileNotFoundException here; it is caught below
            // and the method returns false.
            FileChannel inChannel = new FileInputStream(sourceFile).getChannel();
            FileChannel outChannel = null;
            try {
                // FileOutputStream truncates an existing target. The finally block closes both
                // channels whether or not the transfer succeeds.
                outChannel = new FileOutputStream(targetFile).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
