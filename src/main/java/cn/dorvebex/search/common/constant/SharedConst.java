/*
 * String key names grouped by topic: first-time permission prompts for camera, sound recording and
 * saving at top level, user profile fields in User, push settings and discovery data, app-wide
 * flags and push registration ids in App, and the home search history.
 */
package cn.dorvebex.search.common.constant;

public class SharedConst {
    /**
     * These three are not final, so their values can be reassigned at run time.
     */
    public static String IS_FRIST_CAMERA_PERMISSION = "is_first_camera_permission";
    public static String IS_FIRST_SOUND_RECORD_PERMISSION = "is_first_sound_record_permission";
    public static String IS_FRIST_SAVE_PERMISSION = "is_first_save_permission";

    /**
     * 用户信息
     */
    public static class User {
        public static final String USER_ID = "user_id";
        public static final String USER_NICK = "user_nick";
        public static final String USER_AVATAR = "user_avatar";
        public static final String USER_TOKEN = "user_token";
        public static final String USER_MOBILE = "user_mobile";
        public static final String USER_EMAIL = "user_email";
        /**
         * Unlike its neighbours this value has no user_ prefix, so code must use the exact text
         * "mobile_bind".
         */
        public static final String USER_MOBILE_BIND = "mobile_bind";
        //用户设置-内容-黑暗模式
        public static final String USER_SETTING_CONTENT_NIGHT = "user_content_night";
        //用户设置-非wifi下载提示
        public static final String USER_SETTING_DOWNLOAD_TIP = "user_download_tip";
        // 是否展示认证弹窗，1表示否
        public static final String IS_USER_PROFILE_COMPLETE="is_user_profile_complete";
        // 用户认证弹窗，若提示请显示弹窗1表示提示
        public static final String IS_USER_CERTIFY="is_user_certify";
    }

    /**
     * PUSH消息
     */
    public static final String USER_SETTING_RECEIVE_PUSH = "user_setting_receive_push";
    /**
     * The push-off dialog timing and count are separate keys from the receive-push switch above,
     * so each can be read or cleared on its own.
     */
    public static final String USER_SETTING_NOT_RECEIVE_PUSH_TIME_DIALOG = "user_setting_not_receive_push_time_dialog";
    public static final String USER_SETTING_NOT_RECEIVE_PUSH_COUNT = "user_setting_not_receive_push_count";
    public static final String USER_SETTING_USER_PERFECT = "user_setting_user_perfect";

    public static final String FOUND_DATA_PLANET = "found_data_planet";
    /**
     * Keys are case-sensitive and this value keeps a capital F, "found_data_Featured".
     */
    public static final String FOUND_DATA_FEATURED = "found_data_Featured";

    /**
     * APP配置
     */
    public static class App {
        //第一次打开APP提示
        public static final String IS_FIRST_OPEN_APP = "is_first_open_app";
        //第一次打开APP-搜索页提示
        public static final String IS_FIRST_OPEN_APP_SEARCH = "is_first_open_app_search";
        //隐私协议
        public static final String PRIVACY_VERSION = "privacy_version";
        public static final String IS_AGREED_PRIVACY = "is_agreed_privacy";
        public static final String IS_AGREED_PRIVACY_NEW = "is_agreed_privacy_new";
        public static final String PRIVACY_URL = "privacy_url";
        /**
         * Five values in App end in an underscore (these two, the start count and both index popup
         * counts); as the ad id note on the request-count key shows, they are stems completed by a
         * suffix, so reads and writes must append the same suffix to meet.
         */
        public static final String IS_SHOWED_HOME_GUIDE_PAGE = "is_showed_home_guide_page_";
        public static final String IS_SHOWED_GUIDE_PREFIX = "is_showed_guide_";
        // app启动次数
        public static final String USER_APP_START_NUM = "user_app_start_";
        // 用于未登录用户记录首页弹窗展示次数
        public static final String USER_AD_SHOW_COUNT_INDEX_POPUP="user_ad_show_count_index_popup_";
        // 三个平台的deviceId,用于统计广告使用
        public static final String DEVICE_ID = "deviceId";
        // promotion 广告app调用时使用的userid ,用于广告记录
        public static final String PROMOTION_AD_USERID = "promotion_ad_userid";
        // 上次请求首页位置的弹窗数据数With广告id
        public static final String USER_AD_REQUEST_COUNT_INDEX_POPUP = "user_ad_request_count_index_popup_";

        // 用于判断是否设置过login之前的deviceId
        public static final String UNION_LOGIN_DEVICEID = "union_login_deviceId";
        /**
         * These keys differ from USER_ID, USER_NICK and USER_AVATAR in User, so union-login
         * identity can hold values apart from the logged-in user's.
         */
        public static final String UNION_LOGIN_USER_USERID = "union_login_user_userid";
        public static final String UNION_LOGIN_USER_NICK = "union_login_user_nick";
        public static final String UNION_LOGIN_USER_AVATAR = "union_login_user_avatar";

        //quick_login_has_prefetch 是否预取号成功
        public static final String QUICK_LOGIN_HAS_PREFETCH = "quick_login_has_prefetch";

        //UserCenterSkipFlag
        public static final String USER_SKIP_COMPLETE_FLG = "user_skip_complete_flg";
        public static final String USER_COMPLETE_POPUPS_FLG = "user_complete_popups_flg";
        public static final String USER_SKIP_LOGIN_FLG = "user_skip_login_flg";
        public static final String USER_COMPLETE_FLG = "user_complete_flg";

        // 是否应该弹出实名认证通知对话框
        public static final String USER_SHOW_CERTIFY_NO = "user_show_certify_no";
        // push token
        public static final String HW_TOKEN = "hw_token";

        // for oppo push
        public static final String OPPO_REG_ID = "oppo_regid";

        // for vivo push
        public static final String VIVO_REG_ID = "vivo_regid";

        // for mi push
        public static final String MI_REG_ID = "mi_regid";
    }

    /**
     * 搜索 - 历史搜索
     */
    public static final String HOME_SEARCH_HISTORY = "home_search_history";
}
