/*
 * Measures storage: the free space on the data partition and the recursive byte total of a file
 * tree. Either can be turned into short text through FormetFileSize.
 */
package net.fennotra.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 存储空间相关的工具类
 */
public class StorageUtil {

    /**
     * @param context 上下文对象
     * @return 手机内部存储的可用空间，已格式化
     */
    public static String getInternalFreeMemory(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return FormetFileSize(statFs.getAvailableBytes());
    }

    /**
     * @param file 文件或目录
     * @return 文件或目录下所有文件的字节数
     */
    public static long getFileSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable directory, which then counts as zero bytes.
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 把字节数格式化为B、K、M或G
     *
     * @param size 字节数
     * @return 格式化后的大小
     */
    public static String FormetFileSize(long size) {
        // Each threshold picks the largest unit the size reaches, with one decimal: 500 gives
        // "500B", 1536 gives "1.5K", and 3145728 gives "3.0M".
        DecimalFormat format = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "M";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "G";
    }
}
