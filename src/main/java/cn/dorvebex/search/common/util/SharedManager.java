/*
 * Holds the app's SharedPreferences stores as static fields, so any class can read them without a
 * Context. init must run once, with a Context, before any field is used, otherwise the fields are
 * null. Every store is private to the app.
 */
package cn.dorvebex.search.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharedPreferences操作管理
 */

public class SharedManager {
    /**
     * These strings are the preference file names on disk. Renaming one makes previously saved
     * values unreachable.
     */
    private static final String APP_CONFIG = "app_config";
    private static final String USER_CONFIG = "user_config";
    private static final String USER_SETTING = "user_setting";
    private static final String FIRST_OPEN = "first_open";
    private static final String HOME_SEARCH_HISTORY = "home_search_history";
    private static final String FOUND_DATA = "found_data";

    private static final String USER_THIRD_ACCESS_CONFIG = "user_third_access_config";

    /**
     * 保存app配置
     */
    public static SharedPreferences appConfig;

    /**
     * 用户登录信息
     */
    public static SharedPreferences userConfig;

    public static SharedPreferences userSetting;

    public static SharedPreferences firstOpenApp;

    public static SharedPreferences homeSearchHistory;

    public static SharedPreferences foundData;


    /**
     * The private constructor allows static access only.
     */
    private SharedManager() {
    }

    public static void init(Context context) {
        // Calling init again simply reassigns each field to the same named store.
        appConfig = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        userConfig = context.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        userSetting = context.getSharedPreferences(USER_SETTING, Context.MODE_PRIVATE);
        firstOpenApp = context.getSharedPreferences(FIRST_OPEN, Context.MODE_PRIVATE);
        homeSearchHistory = context.getSharedPreferences(HOME_SEARCH_HISTORY, Context.MODE_PRIVATE);
        foundData = context.getSharedPreferences(FOUND_DATA, Context.MODE_PRIVATE);
    }
}
