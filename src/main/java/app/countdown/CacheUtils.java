/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * its external cache directory. getCacheSize adds up file lengths by recursion and turns the byte
 * count into a short text with formatSize. clearCache deletes every file below both roots by a
 * similar recursion and leaves the directories themselves in place.
 */
package app.countdown;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 清理缓存工具类
 */
public final class CacheUtils {


    /**
     * 清理缓存
     *
     * @param context
     */
    public static void clearCache(Context context) {
        // 清理内部缓存
        deleteRecursively(context.getCacheDir());
        // 清理外部缓存
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The platform can return null for the external cache directory; that null is passed
            // through and ignored by the null check in deleteRecursively.
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    /**
     * 递归删除文件或文件夹中的文件，文件夹本身保留
     *
     * @param fileOrDirectory
     * @return 删除单个文件时返回是否成功，文件夹返回false
     */
    private static boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (!fileOrDirectory.isDirectory()) {
                // Plain files are deleted directly, while directories are only emptied, so the
                // cache roots and their subfolders stay.
                return fileOrDirectory.delete();
            }
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children) {
                    // Each child's result is ignored, so a file that cannot be deleted does not
                    // stop the rest.
                    deleteRecursively(new File(fileOrDirectory, child));
                }
            }
        }
        // Directories and a null argument both return false, and no caller reads the result.
        return false;
    }

    /**
     * 获得文件夹大小
     *
     * @param file File实例
     * @return long 文件夹的字节数
     */
    private static long getDirSize(File file) {
        long size = 0;
        try {
            // A null directory makes this call throw inside the try, and the catch then reports a
            // size of 0; a null listing also counts as 0.
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File subFile : fileList) {
                    if (subFile.isDirectory()) {
                        size += getDirSize(subFile);
                    } else {
                        size += subFile.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * 格式化文件大小
     *
     * @param size 字节数
     * @return 格式化后的大小
     */
    public static String formatSize(double size) {
        // Example: 1536 bytes gives 1.5 kilobytes and prints "1.50K"; anything under 1024 bytes
        // prints "0K".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString keeps the decimal digits as printed, so half-up
            // rounding to two places works on 1.5 and not on its binary double form.
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(megaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result = new BigDecimal(Double.toString(gigaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result = new BigDecimal(teraBytes);
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * 获取缓存大小
     *
     * @param context
     * @return 格式化后的缓存大小
     */
    public static String getCacheSize(Context context) {
        long size = 0;
        size += getDirSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getDirSize(context.getExternalCacheDir());
        }
        // Example: a total of 2097152 bytes gives 2 megabytes and prints "2.00M".
        return formatSize(size);
    }


}
