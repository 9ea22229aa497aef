/*
 * Measures a single file or a whole directory tree in bytes and converts the total to bytes, KB,
 * MB or GB with two decimals. getFileSize picks either the single-file read or the recursive
 * directory walk, then formatSize applies the unit code the caller passed.
 */
package com.calnelor.baselib.core;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * desc 文件大小获取
 */
public class FileSize {

    /**
     * 转换文件大小
     */
    private static double formatSize(long fileS, int format) {
        // Unit code 1 is bytes, 2 KB, 3 MB and 4 GB, and any other code yields 0. Results are
        // rounded to two decimals, so 1536 bytes with code 2 gives 1.5. The format writes a point
        // in every locale, because Double.valueOf reads it back.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double fileSizeLong = 0;
        switch (format) {
            case 1:
                fileSizeLong = Double.valueOf(df.format((double) fileS));
                break;
            case 2:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case 3:
                fileSizeLong = Double
                    .valueOf(df.format((double) fileS / 1048576));
                break;
            case 4:
                fileSizeLong = Double
                    .valueOf(df.format((double) fileS / 1073741824));
                break;
            default:
                break;
        }
        return fileSizeLong;
    }

    /**
     * 计算文件大小
     */
    public static double getFileSize(String filePath, int sizeType) {
        // A missing path gives 0 without creating anything, unlike getSingleFileSize.
        File file = new File(filePath);
        if (!file.exists()) {
            return 0;
        }
        long blockSize = 0;
        // An exception from either branch is logged and leaves the size at 0, not a partial sum,
        // because blockSize is only assigned after the call returns.
        try {
            if (file.isDirectory())
                blockSize = getDirectorySize(file);
            else
                blockSize = getSingleFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("获取文件大小", "获取失败!");
        }
        return formatSize(blockSize, sizeType);
    }
    /**
     * 获取单个文件的大小
     */
    public static long getSingleFileSize(File f) throws Exception {
        long blockSize = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            blockSize = fis.getChannel().size();
            fis.close();
        } else {
            // A missing file is created empty and reported as 0, so a later call finds a file of
            // length 0.
            f.createNewFile();
            Logger.warn("获取文件大小", "文件不存在!");
        }
        return blockSize;
    }

    private static long getDirectorySize(File file) throws Exception {
        File[] fList = file.listFiles();
        int dirCount = fList.length;
        long blockSize = 0;
        // Adds regular file sizes and recurses into subdirectories; directories themselves
        // contribute no bytes.
        for (int i = 0; i < dirCount; i++) {
            if (fList[i].isDirectory()) {
                blockSize += getDirectorySize(fList[i]);
            } else {
                blockSize += getSingleFileSize(fList[i]);
            }
        }
        return blockSize;
    }

}
