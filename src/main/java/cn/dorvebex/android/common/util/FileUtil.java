/*
 * Static file helpers: recursive delete and size totals that walk directories depth-first, a
 * byte-count formatter, and extension-based classification. getFileFormat produces the lowercase,
 * dot-free extension that getContentType expects.
 */
package cn.dorvebex.android.common.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {
    /**
     * Lowercase extensions without the dot; getContentType lowercases its input before looking
     * them up.
     */
    private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv");

    /**
     * 删除目录下的所有文件和子目录，目录本身保留
     */
    public static void delAllFile(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a readable directory, so nothing is deleted.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children go first because delete fails on a non-empty directory; delete results
                // are not checked, so an entry that cannot be removed simply stays.
                delAllFile(f);
            }
            f.delete();
        }
    }

    /**
     * 字节数转成可读大小，如 0B、512B、1.50KB、2.00MB
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Example: 1536 gives 1.50KB and 1023 gives 1023B; a negative size also lands here and
        // prints as bytes. DecimalFormat uses the default locale's symbols, so the decimal mark
        // can vary.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 按扩展名分类："photo"（图片）、"video"（视频），其他为 "file"
     */
    public static String getContentType(String format) {
        // Expects an extension without the dot: "JPG" becomes "jpg" and maps to "photo"; a null
        // format throws.
        String ext = format.toLowerCase(Locale.ROOT);
        if (PHOTO.contains(ext)) {
            return "photo";
        }
        return VIDEO.contains(ext) ? "video" : "file";
    }

    /**
     * 文件扩展名（小写，不带点）；路径为空或没有扩展名时返回 ""
     */
    public static String getFileFormat(String path) {
        if (path == null) {
            return "";
        }
        // Only the last path segment is examined, so dots in directory names are ignored: "a.b/c"
        // gives "", "x.tar.gz" gives "gz" and ".nomedia" gives "nomedia".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * 文件大小，目录则为其下所有文件大小之和；不存在时为 0
     */
    public static long getFileOrFilesSize(File file) {
        if (!file.isDirectory()) {
            return file.exists() ? file.length() : 0;
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileOrFilesSize(f);
            }
        }
        return size;
    }
}
