/*
 * Shared constants: the app identifier, login type codes, the server's invalid-token message and
 * code, list load modes, login message ids, thumbnail size names, broadcast action strings, push
 * type codes and, in Base, the local database and directory names.
 */
package cn.dorvebex.search.common.constant;

public class AppConst {

    /**
     * APP_NAME and CODE_TIME_LIMIT_DEFAULT are not final, so any code can reassign them and every
     * reader then sees the new value.
     */
    public static String APP_NAME = "medsearch_android";

    public static int CODE_TIME_LIMIT_DEFAULT = 60;

    public static final String LOGIN_TYPE_CODE = "code";
    public static final String LOGIN_TYPE_PASSWD = "passwd";
    public static final String LOGIN_TYPE_UNION = "union";
    public static final String LOGIN_TYPE_QUICK = "quick";

    public static final String ERR_MSG_INVALID_TOKEN = "无效用户";
    /**
     * The error code is held as text, so matching it needs equals on the string "20002", not
     * integer comparison.
     */
    public static final String ERR_RESULT_CODE_INVALID_TOKEN = "20002";

    //ListView加载方式
    public static final String LISTVIEW_DATA_LOAD_FIRST = "load_first";
    public static final String LISTVIEW_DATA_LOAD_MORE = "load_more";
    public static final String LISTVIEW_DATA_PULL_REFRESH = "load_pull_refresh";

    //授权登录消息标识
    public static final int MSG_USERID_FOUND = 1;
    public static final int MSG_LOGIN = 2;
    public static final int MSG_AUTH_CANCEL = 3;
    public static final int MSG_AUTH_ERROR = 4;
    public static final int MSG_AUTH_COMPLETE = 5;

    //支持的缩略图尺寸
    public static final String THUMB_SIZE_SMALL = "small";
    public static final String THUMB_SIZE_MIDDLE = "middle";
    public static final String THUMB_SIZE_LARGE = "large";
    public static final String THUMB_SIZE_BIG = "big";

    //全局广播定义
    public static final String BROADCAST_LOGIN_REFRESH = "cn.dorvebex.android.broadcase.LOGIN_REFRESH_BROADCAST";
    public static final String BROADCAST_DOWNLOAD_ADAPTER_TO_DETTAIL = "cn.dorvebex.download.adapter.to.detail.BROADCAST";
    public static final String BROADCAST_DRUGS_CAT_LEVEL_SELECT = "cn.dorvebex.android.broadcase.DRUGS_CAT_LEEEVEL_SELECT_BROADCAST";
    public static final String BROADCAST_COMMENT_CNANGED = "cn.dorvebex.android.broadcast.COMMENT_CHANGED";
    public static final String BROADCAST_USER_CERTIFY_COMMIT = "cn.dorvebex.android.broadcast.USER_CERTIFY_COMMIT";
    public static final String BROADCAST_USER_BLACK_CHANGE = "cn.dorvebex.android.broadcase.USER_BLACK_CHANGE_BROADCAST";

    //PUSH消息
    public static final String PUSH_TYPE_ACTIVITY_NORMAL = "activity_normal";
    public static final String PUSH_TYPE_NEWS_INFO = "info";
    public static final String PUSH_TYPE_NEWS_RESEARCH = "news_research";
    public static final String PUSH_TYPE_EMR_MSG = "emr_msg";
    public static final String PUSH_TYPE_CLASS_CLASS = "class";
    public static final String PUSH_TYPE_MEDHOS = "medhos";
    public static final String PUSH_TYPE_CASE_CLASSICAL = "case_classical";
    public static final String PUSH_TYPE_CASE_COM = "case_com";
    public static final String PUSH_TYPE_CASE_COM_DETAIL = "case_com_detail";
    public static final String PUSH_TYPE_GROUP_TOPIC = "group_topic";
    public static final String PUSH_TYPE_GIFT = "gift";
    public static final String PUSH_TYPE_GIFT_GIFT = "maili_gift";
    public static final String PUSH_TYPE_MAILI_BILLL = "maili_bill";
    public static final String PUSH_TYPE_TASK_CENTER = "task_center";
    public static final String PUSH_TYPE_USER_SIGN = "user_sign";
    public static final String PUSH_TYPE_USER_MESSAGE = "notice";
    public static final String PUSH_TYPE_OTHER = "other";
    public static final String PUSH_TYPE_EQA = "eqa"; //互动问答
    public static final String PUSH_TYPE_GUIDE_GUIDE = "guide_guide"; //临床指南-指南详情
    public static final String PUSH_TYPE_GUIDE_SUBGUIDE = "guide_subguide"; //临床指南-子指南详情
    public static final String PUSH_TYPE_GUIDE_SUBGUIDE_TRAN = "guide_subguide_trans"; //临床指南-子指南推荐意见描述
    public static final String PUSH_TYPE_SURVEY_INDEX = "survey_index"; //调研

    /**
     * Names for local storage: the user database file and its version, plus subdirectory names for
     * logs, the database, downloads and images.
     */
    public static class Base {
        public static final int USER_DB_VERSION = 1;
        public static final String USER_DB_NAME = "app_user.db";
        public static final String DIR_NAME_LOG = "log";
        public static final String DIR_NAME_DATABASE = "database";
        public static final String DIR_NAME_DOWNLOAD = "download";
        public static final String DIR_NAME_IMAGE = "image";
    }
}
