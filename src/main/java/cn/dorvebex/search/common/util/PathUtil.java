/*
 * Resolves the app-specific folders for images, cache, database and downloads. Each method prefers
 * external app storage when it is mounted or built in, and otherwise falls back to a folder under
 * internal storage. AppApplication.app must be set before any call. None of the methods need
 * WRITE_EXTERNAL_STORAGE, because the directories belong to the app.
 */
package cn.dorvebex.search.common.util;

import android.os.Environment;

import cn.dorvebex.search.AppApplication;

import java.io.File;

/**
 * 手机存储路径
 */
public class PathUtil {

    public static File getImagePath() {
        File appDir = null;
        try {
            // Non-removable external storage is treated as always usable. Any exception, or a null
            // from getExternalFilesDir, leaves appDir null so that the internal fallback runs.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                appDir = AppApplication.app.getExternalFilesDir("image");
            }
        } catch (Exception e) {

        }
        if (appDir == null) {
            String appDirPath =
                    AppApplication.app.getFilesDir().getPath() + File.separator + "image";
            appDir = new File(appDirPath);
            // mkdir creates only the last level, which is enough because getFilesDir already
            // exists. A failed mkdir is not checked, so the returned File may not exist.
            if (!appDir.exists()) appDir.mkdir();
        }
        return appDir;
    }

    public static File getCachePath() {
        File appDir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                appDir = AppApplication.app.getExternalCacheDir();
            }
        } catch (Exception e) {

        }
        // No mkdir is needed here, because the system provides getCacheDir.
        if (appDir == null) appDir = AppApplication.app.getCacheDir();
        return appDir;
    }

    public static File getDatabasePath() {
        File appDir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                // This follows the same pattern as getImagePath, with the "database" subfolder on
                // external or internal storage.
                appDir = AppApplication.app.getExternalFilesDir("database");
            }
        } catch (Exception e) {

        }
        if (appDir == null) {
            String appDirPath =
                    AppApplication.app.getFilesDir().getPath() + File.separator + "database";
            appDir = new File(appDirPath);
            if (!appDir.exists()) appDir.mkdir();
        }
        return appDir;
    }

    public static File getDownloadPath() {
        File appDir = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                // This follows the same pattern as getImagePath, with the "download" subfolder.
                appDir = AppApplication.app.getExternalFilesDir("download");
            }
        } catch (Exception e) {

        }
        if (appDir == null) {
            String appDirPath =
                    AppApplication.app.getFilesDir().getPath() + File.separator + "download";
            appDir = new File(appDirPath);
            if (!appDir.exists()) appDir.mkdir();
        }
        return appDir;
    }
}
