/*
 * Keeps the app's files under one storage root chosen by Android version and storage state: it
 * creates named subdirectories there, resolves and creates files in them, deletes old contents and
 * checks downloads by length. Update apks sit in the update subdirectory under names built from
 * baseApkName and a version, which getApkPath produces and clearOldApks keeps. Cached images sit
 * in the image subdirectory under getFileName's names. Methods that build paths go through
 * getSubDir and getStorageRoot, which read AppGlobals.appContext, so it must be set first.
 */
package com.calnelor.baselib.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CacheFiles {

    public static String baseApkName = "base.apk";
    public static String updateDirName = "update";

    /**
     * 授予更新文件读权限：所有者可读写，用户组和其它人只读（安装器读取用）。
     */
    public static void grantReadPermission(File file) {
        try {
            // The parent directory gets mode 755 and the file 644, so only this app can write
            // them. exec only starts the process and nothing waits for it, so the mode may not be
            // applied yet when this returns.
            String[] command = {"chmod", "755", file.getParent()};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
            String[] command1 = {"chmod", "644", file.getAbsolutePath()};
            runtime.exec(command1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title: clearDirectory
     * @Description (删除目录下全部文件, 目录本身保留)
     */
    public static void clearDirectory(File directory) {
        if (null == directory || !directory.exists() || !directory.isDirectory()) {
            return;
        }

        // Only files are deleted: each subdirectory is emptied recursively but stays, like the
        // directory passed in.
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                clearDirectory(file);
            }
        }
    }


    /**
     * 删除更新目录下除指定版本 apk 以外的文件
     */
    public static void clearOldApks(String lastVersion) {
        // Same naming as getApkPath: lastVersion "2.1" keeps base.apk2.1.apk, and every other
        // entry, file or directory, is deleted.
        String keptApkName = baseApkName + lastVersion + ".apk";
        String updateDir = getSubDir(updateDirName).getAbsolutePath();
        File dirFile = new File(updateDir);
        if (!dirFile.exists() || dirFile.isFile()) {
            return;//　文件不存在　或者是一个文件
        }
        String[] fileList = dirFile.list();
        if (fileList == null || fileList.length <= 0) {
            return;
        }
        for (int i = 0; i < fileList.length; i++) {
            if (!fileList[i].equals(keptApkName)) {
                deleteRecursively(updateDir + File.separator + fileList[i]);
            }
        }
    }


    /**
     * @Title: deleteRecursively
     * @Description (删除文件夹和文件)
     */
    public static void deleteRecursively(String path) {
        // For a directory the children go first, because File.delete fails on a non-empty
        // directory.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                String[] filePaths = file.list();
                for (String childFile : filePaths) {
                    deleteRecursively(path + File.separator + childFile);
                }
                file.delete();
            }
        }
    }

    /**
     * Builds the path only; the apk is not created, though getSubDir does create the update
     * directory.
     */
    public static String getApkPath(String versionName) {
        return getSubDir(updateDirName).getAbsolutePath() + "/" + baseApkName + versionName + ".apk";
    }

    /**
     * @Title: getStorageRoot
     * @Description (获取缓存根路径)
     */
    public static String getStorageRoot() {
        String cacheRootPath = "";
        Context context = AppGlobals.appContext;
        // From API 29 the app's external files directory is used. Before that it tries the
        // external cache, then the external storage root, and uses the internal cache when the
        // root lookup throws or storage is removable and unmounted.
        if (Build.VERSION.SDK_INT >= 29) {
            cacheRootPath = context.getExternalFilesDir(null).getAbsolutePath();
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) { // 判断sd卡是否存在
            if (context.getExternalCacheDir() != null) {
                cacheRootPath = context.getExternalCacheDir().getPath();
            } else {
                try {
                    cacheRootPath = Environment.getExternalStorageDirectory().getPath();
                } catch (Exception e) {
                    cacheRootPath = context.getCacheDir().getPath();
                }
            }
        } else {
            cacheRootPath = context.getCacheDir().getPath();
        }
        return cacheRootPath;
    }

    public static File getSubDir(String dirName) {
        String cacheRootPath = getStorageRoot();
        File resDir = new File(cacheRootPath, dirName);

        if (resDir.exists()) {
            return resDir;
        }
        // mkdir makes only this last level and its result is not checked, so the File comes back
        // whether or not the directory exists.
        resDir.mkdir();
        return resDir;
    }

    /**
     * @Title: getOrCreateFile
     * @Description (获取Data File通过dir和filename,并创建File)
     */
    public static File getOrCreateFile(String dir, String filename) {
        File dirFile = CacheFiles.getSubDir(dir);
        File file = new File(dirFile.getAbsolutePath(), filename);
        // A creation failure is only printed; the File is still returned.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static boolean exists(String dir, String filename) {
        return new File(getSubDir(dir), filename).exists();
    }

    /**
     * @Title: readFileLength
     * @Description (读取文件的长度)
     */
    public static long readFileLength(File file) {
        // Stays 0 when the file is missing or reading its size throws.
        long rfLength = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                rfLength = fis.getChannel().size();
                fis.close();
            }
        } catch (Exception e) {

        }
        return rfLength;
    }

    /**
     * @Title: isFileComplete
     * @Description (判断文件是否完整, 不完整则删除)
     */
    public static boolean isFileComplete(String filePath, long fileLength) {
        File file = new File(filePath);
        if (file.exists()) {
            try {
                // Expecting 1000 bytes, a 1000 or 1200 byte file counts as complete, while an 800
                // byte partial download is deleted and reported false; a missing file is false and
                // nothing is deleted.
                if (fileLength <= readFileLength(file)) {
                    return true;
                } else {
                    CacheFiles.deleteRecursively(filePath);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // ---- images cached by the boss list, the boss loading and the quiz (one key for all of them) ----

    public static String IMAGE_DIR = "image";

    /** The cache file's name for an image url: its query (an OSS resize) dropped, so every size shares one file. */
    public static String getFileName(String url) {
        // The query is cut at the first '?', and the hex hash of the rest keeps equal file names
        // from different paths apart: a/b.png?w=200 and a/b.png?w=50 both map to <hash>_b.png.
        String plain = url == null ? "" : url.split("\\?")[0];
        String last = plain.substring(plain.lastIndexOf('/') + 1);
        return Integer.toHexString(plain.hashCode()) + "_" + last;
    }

    public static File getCacheFile(String url) {
        return new File(getSubDir(IMAGE_DIR), getFileName(url));
    }

    public static boolean isCached(String url) {
        File file = getCacheFile(url);
        // A zero-length file, as getOrCreateFile leaves before anything is written, does not count
        // as cached.
        return file.isFile() && file.length() > 0;
    }
}
