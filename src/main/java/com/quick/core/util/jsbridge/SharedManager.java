/*
 * Holds three app-wide SharedPreferences handles in static fields that init fills from a Context,
 * each opened in private mode. They stay null until init runs, so init must be called before any
 * field is read.
 */
package com.quick.core.util.jsbridge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 管理器
 */

public class SharedManager {
    /** SharedPreferences名称 */
    public final static String USER_CONFIG = "user_config";
    public final static String USER_SETTING = "user_setting";
    private final static String USER_THIRD_ACCESS_CONFIG = "user_third_access_config";
    private final static String APP_CONFIG = "app_config";
    /**
     * A private constructor keeps this holder from being instantiated.
     */
    private SharedManager() {
    }
    public static SharedPreferences appConfig;
    public static SharedPreferences userConfig;
    public static SharedPreferences userSetting;

    public static void init(Context context) {
        appConfig = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        userConfig = context.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        userSetting = context.getSharedPreferences(USER_SETTING, Context.MODE_PRIVATE);
    }




}
