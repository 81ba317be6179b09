/*
 * Static wrappers for the search service's HTTP endpoints. Each method fills a fresh HashMap with
 * request fields, adds the app name and a timestamp in seconds, signs the map with
 * SignUtil.getAuth4Api, and passes the map, the signature and getYmtinfoUserid() to
 * HttpClientUtil, returning the string that call gives back. Most calls identify the caller
 * through UserUtil: they send user_id when it is positive and the caller's uuid otherwise. Methods
 * that take free-text search input keep two maps, sending a URL-encoded copy while signing the raw
 * trimmed text. The class keeps no per-call state; its only fields are the static endpoint
 * strings, and no method depends on another having run first.
 */
package cn.dorvebex.search.api;

import android.net.Uri;
import android.text.TextUtils;

import cn.dorvebex.android.account.util.UserUtil;
import cn.dorvebex.search.account.util.DateUtil;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.HttpClientUtil;
import cn.dorvebex.search.common.util.SignUtil;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 搜索 API 接口封装
 */
public class DorvebexSearchApi extends DorvebexBaseApi {

    private static final String TAG = NetApi.class.getName();

    /**
     * Every endpoint below is built from this prefix. The derived URLs are concatenated once, in
     * declaration order, when the class is initialised. Assigning a new value to this public field
     * later therefore changes none of them; only code that reads this field directly would see the
     * new value.
     */
    public static String URL_DEBUG_API_AUTH = "https://search.example";

    // 获取首页数据
    private static String URL_HOME_INDEX = URL_DEBUG_API_AUTH + "/api/index";
    // 获取全部工具
    private static String URL_HOME_INDEX_ALL_TOOLS = URL_DEBUG_API_AUTH + "/api/index/tools-all";
    // 获取首页工具
    private static String URL_HOME_INDEX_TOOLS = URL_DEBUG_API_AUTH + "/api/preferences/app-mini/app-recommend/my";
    // 获取参考资料设置 - 全部可选菜单栏
    private static String URL_HOME_ALL_PREFERENCES_MENU_LIST = URL_DEBUG_API_AUTH + "/api/preferences/setting/menu-all";
    // 获取参考资料设置 - 当前菜单栏
    private static String URL_HOME_PREFERENCES_MENU_LIST = URL_DEBUG_API_AUTH + "/api/preferences/setting/menu-list";
    // 编辑、添加菜单
    private static String URL_HOME_PREFERENCES_EDITOR = URL_DEBUG_API_AUTH + "/api/preferences/setting/set-menu";
    // 删除菜单
    private static String URL_HOME_PREFERENCES_DELETE = URL_DEBUG_API_AUTH + "/api/preferences/setting/delete-menu";
    // 获取所有小程序
    private static String URL_HOME_PREFERENCES_MINI_APP = URL_DEBUG_API_AUTH + "/api/preferences/app-mini/app-recommend/all";
    // 小程序加入或移除收藏夹
    private static String URL_HOME_UPDATE_PREFERENCES_MINI_APP = URL_DEBUG_API_AUTH + "/api/preferences/app-mini/app-recommend/collect";

    // 搜索联想
    private static String URL_SEARCH_TIPS = URL_DEBUG_API_AUTH + "/api/tips";
    // 搜索分类标签
    private static String URL_SEARCH_LABEL = URL_DEBUG_API_AUTH + "/api/labels";
    // 获取搜索历史
    private static String URL_SEARCH_HISTORY = URL_DEBUG_API_AUTH + "/api/history/list";
    // 获取全部搜索历史
    private static String URL_SEARCH_HISTORY_MORE = URL_DEBUG_API_AUTH + "/api/preferences/searchtool/list/search-historys";
    // 清除所有搜索历史
    private static String URL_CLEAR_ALL_SEARCH_HISTORY = URL_DEBUG_API_AUTH + "/api/history/clear-all";
    // 清除单个搜索历史
    private static String URL_CLEAR_ITEM_SEARCH_HISTORY = URL_DEBUG_API_AUTH + "/api/history/clear-one";
    // 拼写纠错
    private static String URL_SEARCH_RECOMMEND = URL_DEBUG_API_AUTH + "/api/tips-recommend";
    // 聚合搜索 - 搜索筛选条件
    private static String URL_SEARCH_OPTIONS = URL_DEBUG_API_AUTH + "/api/options";
    // 聚合搜索 - 搜索结果
    private static String URL_SEARCH_RESULTS = URL_DEBUG_API_AUTH + "/api/searchV2";
    // 收藏书签 - 添加书签
    private static String URL_ADD_BOOKMARK = URL_DEBUG_API_AUTH + "/api/bookmark/add";
    // 收藏书签 - 收藏状态
    private static String URL_BOOKMARK_STATUS = URL_DEBUG_API_AUTH + "/api/bookmark/status";
    // 收藏书签 - 移除单个收藏
    private static String URL_REMOVE_BOOKMARK = URL_DEBUG_API_AUTH + "/api/bookmark/remove";
    // 收藏书签 - 移除全部收藏
    private static String URL_REMOVE_ALL_BOOKMARK = URL_DEBUG_API_AUTH + "/api/bookmark/remove-all";
    // 获取收藏书签列表
    private static String URL_BOOKMARK_LIST = URL_DEBUG_API_AUTH + "/api/bookmark/list";
    // 获取热门搜索
    private static String URL_HOT_SEARCH_LIST = URL_DEBUG_API_AUTH + "/api/preferences/searchtool/list/hot-searchs";

    // 浏览历史列表
    private static String URL_BROWSE_HISTORY_LIST = URL_DEBUG_API_AUTH + "/api/view-history/list";
    // 删除浏览历史记录
    private static String URL_CLEAR_BROWSE_HISTORY_LIST = URL_DEBUG_API_AUTH + "/api/view-history/clear";
    // 清除全部浏览历史
    private static String URL_CLEAR_ALL_BROWSE_HISTORY_LIST = URL_DEBUG_API_AUTH + "/api/view-history/clear-all";
    // 获取医生详情
    private static String URL_DOCTOR_DETAIL = URL_DEBUG_API_AUTH + "/api/detail/doctor";
    // 获取医生详情 - 列表新闻
    private static String URL_DOCTOR_NEWS = URL_DEBUG_API_AUTH + "/api/detail/doctor/more-news";
    // 获取医生详情 - 列表文章
    private static String URL_DOCTOR_ARTICLES = URL_DEBUG_API_AUTH + "/api/detail/doctor/more-articles";
    // 获取医生详情 - 列表视频
    private static String URL_DOCTOR_VIDEOS = URL_DEBUG_API_AUTH + "/api/detail/doctor/more-videos";
    // 获取医学资讯详情
    private static String URL_DETAIL_NEWS = URL_DEBUG_API_AUTH + "/api/detail/news";
    // 获取指南共识
    private static String URL_DETAIL_GUIDE = URL_DEBUG_API_AUTH + "/api/detail/guide";
    // 获取临床路径详情
    private static String URL_DETAIL_CLINICALWAY = URL_DEBUG_API_AUTH + "/api/detail/clinicalway";
    // 获取药品说明书详情
    private static String URL_DETAIL_DRUG = URL_DEBUG_API_AUTH + "/api/detail/drug";
    // 获取文章详情
    private static String URL_DETAIL_ARTICLES = URL_DEBUG_API_AUTH + "/api/detail/wechat";
    // 获取会议详情
    private static String URL_DETAIL_MEETING = URL_DEBUG_API_AUTH + "/api/detail/meeting";
    // 获取词典详情
    private static String URL_DETAIL_DICTIONARY = URL_DEBUG_API_AUTH + "/api/detail/dictionary";
    // 指南共识 - 获取中医辨证论治详情、百科详情
    private static String URL_DETAIL_WIKI = URL_DEBUG_API_AUTH + "/api/detail/wiki";
    // 获取检验项详情
    private static String URL_DETAIL_INSPECT = URL_DEBUG_API_AUTH + "/api/detail/inspect";
    // 举报
    private static String URL_DETAIL_ACCUSATION = URL_DEBUG_API_AUTH + "/api/accusation";
    // 意见反馈 - 图片
    private static String URL_DETAIL_FEEDBACK_PICTURE = URL_DEBUG_API_AUTH + "/api/feedback/upload";
    // 意见反馈 - 提交
    private static String URL_DETAIL_FEEDBACK = URL_DEBUG_API_AUTH + "/api/feedback";
    // 写想法
    private static String URL_DETAIL_WRITE_IDEA = URL_DEBUG_API_AUTH + "/api/idea/write";
    // 帮助关注我们
    private static String URL_DETAIL_SHARE_BOARD = URL_DEBUG_API_AUTH + "/api/mini/share-board";
    // 复制链接
    private static String URL_DETAIL_SHARE_LINK = URL_DEBUG_API_AUTH + "/api/mini/share-link";
    // 获取我的想法列表
    private static String URL_DETAIL_IDEA_LIST = URL_DEBUG_API_AUTH + "/api/idea/list";
    // 删除我的想法
    private static String URL_DETAIL_DELETE_IDEA = URL_DEBUG_API_AUTH + "/api/idea/delete";
    // 我的分享列表
    private static String URL_DETAIL_SHARE_LIST = URL_DEBUG_API_AUTH + "/api/hook/share-list";
    // 删除我的分享
    private static String URL_DETAIL_DELETE_SHARE = URL_DEBUG_API_AUTH + "/api/hook/share-delete";
    // 分享
    private static String URL_DETAIL_SHARE_HOKE = URL_DEBUG_API_AUTH + "/api/hook/share";
    // 中译英
    private static String URL_DETAIL_CH_TRANSLATION_EN = URL_DEBUG_API_AUTH + "/api/translate/ch2en";
    // 英译中
    private static String URL_DETAIL_EN_TRANSLATION_CH = URL_DEBUG_API_AUTH + "/api/translate/en2ch";


    // 答疑 - 问答列表
    private static String URL_QUESTION_LIST = URL_DEBUG_API_AUTH + "/api/question/list";
    // 答疑 - 球面答疑问题列表
    private static String URL_SPHERICAL_QUESTION_LIST = URL_DEBUG_API_AUTH + "/api/question/spherical";
    // 答疑 - 问答问题分类列表
    private static String URL_QUESTION_LIST_MENUS = URL_DEBUG_API_AUTH + "/api/question/list-menus";
    // 获取我关注的列表
    private static String URL_USER_FOLLOW_LIST = URL_DEBUG_API_AUTH + "/api/user/follow-list";
    // 我要提问 - 上传图片
    private static String URL_QUESTION_UPLOAD_IMGS = URL_DEBUG_API_AUTH + "/api/question/upload/imgs";
    // 我要提问 - 上传视频
    private static String URL_QUESTION_UPLOAD_VIDEOS = URL_DEBUG_API_AUTH + "/api/question/upload/videos";
    // 我要提问 - 提问分类标签
    private static String URL_QUESTION_LABELS = URL_DEBUG_API_AUTH + "/api/question/labels";
    // 我要提问 - 提交提问
    private static String URL_QUESTION_STORE = URL_DEBUG_API_AUTH + "/api/question/store";
    // 我来回答 - 提交
    private static String URL_QUESTION_ANSWER = URL_DEBUG_API_AUTH + "/api/question/answer";
    // 我的提问
    private static String URL_MY_QUESTION = URL_DEBUG_API_AUTH + "/api/question/my-question";
    // 我的关注
    private static String URL_MY_QUESTION_ATTENTION = URL_DEBUG_API_AUTH + "/api/question/attention-list";
    // 收藏的问题&回答
    private static String URL_MY_QUESTION_COLLECT = URL_DEBUG_API_AUTH + "/api/question/collect-list";
    // 答疑详情-问题详情
    private static String URL_QUESTION_DETAIL = URL_DEBUG_API_AUTH + "/api/question/detail-question";
    // 答疑详情-回答详情
    private static String URL_ANSWER_DETAIL = URL_DEBUG_API_AUTH + "/api/question/detail-answer";
    // 关注问题
    private static String URL_QUESTION_ATTENTION = URL_DEBUG_API_AUTH + "/api/question/attention";
    // 关注用户
    private static String URL_FOCUS_USER = URL_DEBUG_API_AUTH + "/api/user/follow";
    // 回答赞和踩
    private static String URL_QUESTION_ZAN = URL_DEBUG_API_AUTH + "/api/question/zan";
    // 回答收藏
    private static String URL_QUESTION_COLLECT = URL_DEBUG_API_AUTH + "/api/question/collect";
    // 获取用户数据信息
    private static String URL_USER_METAS = URL_DEBUG_API_AUTH + "/api/app/user-detail/index-statistic";
    // 删除我的提问和回答
    private static String URL_DELETE_QUESTION = URL_DEBUG_API_AUTH + "/api/question/my-question-delete";
    // 用户数据统计
    private static String URL_DATA_STATISTIC = URL_DEBUG_API_AUTH + "/api/user/qa/data-statistic";


    /**
     * 搜索联想
     */
    public static String getSearchTips(String search) throws Exception {
        // trim() throws NullPointerException when search is null, so callers must pass at least an
        // empty string. Trimming once, before either map is filled, means the sent value and the
        // signed value are built from the same text.
        String trimSearch = search.trim();
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramsAuth = new HashMap<>();
        // The request map carries the URL-encoded form while paramsAuth keeps the raw trimmed
        // text, so the signature is computed over the unencoded value. For input "  cold flu " the
        // request gets "cold+flu", because URLEncoder turns spaces into plus signs, while the
        // signer sees "cold flu".
        params.put("search", URLEncoder.encode(trimSearch, "UTF-8"));
        paramsAuth.put("search", trimSearch);
        // Tips identify only signed-in users. There is no uuid parameter here, so a guest request
        // carries neither user_id nor uuid, only the search text, app_name and timestamp.
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
            paramsAuth.put("user_id", UserUtil.getUserid());
        }
        params.put("app_name", AppConst.APP_NAME);
        paramsAuth.put("app_name", AppConst.APP_NAME);
        // Both maps get a timestamp in whole seconds, and integer division drops the milliseconds:
        // 1700000000999 ms becomes 1700000000. The clock is read separately for each map.
        params.put("timestamp", System.currentTimeMillis() / 1000);
        paramsAuth.put("timestamp", System.currentTimeMillis() / 1000);
        // The signature is taken only after every key is in paramsAuth, so any key added to either
        // map after this line would not be covered. paramsAuth mirrors params key for key and
        // differs only in how the search value is encoded.
        String auth = SignUtil.getAuth4Api(paramsAuth);

        return HttpClientUtil.sendHttpGetWithCookie(URL_SEARCH_TIPS, params, getYmtinfoUserid(), auth);
    }

    /**
     * 搜索分类标签
     */
    public static String getSearchLabel() throws Exception {
        // Label lookup has no free text to encode, so a single map is both signed and sent. It
        // holds an optional user_id plus app_name and timestamp, and carries no uuid for guests.
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpGetWithCookie(URL_SEARCH_LABEL, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取搜索历史
     */
    public static String getSearchHistoryList(String uuid, int page) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // user_id and uuid are mutually exclusive. A positive user id wins, and otherwise the
        // caller-supplied uuid is sent. This pattern repeats throughout the class.
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        // Guests are identified only by uuid. A null uuid still places the "uuid" key in the
        // map.
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        // page is sent as given, with no bounds check, so zero or negative values reach the server
        // unchanged.
        params.put("page", page);
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        // Signing happens after page, app_name and timestamp are in the map, so all of them, along
        // with whichever identity key was chosen above, are covered by the signature.
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpGetWithCookie(URL_SEARCH_HISTORY, params, getYmtinfoUserid(), auth);
    }

    /**
     * 全部搜索历史
     */
    public static String getMoreSearchHistoryList(String uuid, int page, int pagesize, String search) throws Exception {
        // This uses the same two-map scheme as getSearchTips, extended with the guest uuid and
        // with paging. Every key put into params is also put into paramsAuth, so the signed set
        // matches the sent set apart from the encoding of search.
        String trimSearch = search.trim();
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramsAuth = new HashMap<>();
        params.put("search", URLEncoder.encode(trimSearch, "UTF-8"));
        paramsAuth.put("search", trimSearch);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
            paramsAuth.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            // For a guest the uuid goes into both maps, so a null uuid is signed as well as sent.
            // Keeping the two branches complementary (greater than 0, less than or equal to 0)
            // guarantees exactly one identity key per request.
            params.put("uuid", uuid);
            paramsAuth.put("uuid", uuid);
        }
        params.put("page", page);
        paramsAuth.put("page", page);
        // pagesize is mirrored like page. Neither is range-checked, so a pagesize of 0 is sent as
        // 0.
        params.put("pagesize", pagesize);
        paramsAuth.put("pagesize", pagesize);
        params.put("app_name", AppConst.APP_NAME);
        paramsAuth.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        paramsAuth.put("timestamp", System.currentTimeMillis() / 1000);
        // The signature comes from paramsAuth, which holds the unencoded search text, while the
        // GET is built from params. Swapping the two maps here would sign the encoded text
        // instead.
        String auth = SignUtil.getAuth4Api(paramsAuth);

        return HttpClientUtil.sendHttpGetWithCookie(URL_SEARCH_HISTORY_MORE, params, getYmtinfoUserid(), auth);
    }

    /**
     * 清除所有搜索历史
     */
    public static String clearAllSearchHistoryList(String uuid) throws Exception {
        // Clearing all history is a POST whose only selector is the identity key. The request
        // therefore targets whichever user_id or uuid ends up in the map, and a guest with a null
        // uuid still posts the key.
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        // The same map that was signed is posted as form parameters through
        // sendHttpPostParamsWithCookie, so no separate signing copy is needed.
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_CLEAR_ALL_SEARCH_HISTORY, params, getYmtinfoUserid(), auth);
    }

    /**
     * 清除单个搜索历史
     */
    public static String clearItemSearchHistoryList(String word, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // The word is put in as given, neither trimmed nor URL-encoded, unlike the GET search
        // methods. The same map is signed and posted, and a null word still creates the key.
        params.put("word", word);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_CLEAR_ITEM_SEARCH_HISTORY, params, getYmtinfoUserid(), auth);
    }


    /**
     * 搜索结果列表
     */
    public static String getSearchResults(String q, String type, int page, int pageSize,
                                          String searchTime, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // q is trimmed, so a null q throws NullPointerException, but it is not encoded. Because it
        // is posted rather than placed in a query string, one map serves for both signing and
        // sending.
        params.put("q", q.trim());
        params.put("page", page);
        params.put("pagesize", pageSize);
        // search_time is always added, even when null or empty. type, by contrast, is dropped when
        // TextUtils.isEmpty reports null or zero length, so type "" sends no type key and type
        // "news" sends it.
        params.put("search_time", searchTime);
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        // The signature covers q, page, pagesize, search_time, the optional type, one identity
        // key, app_name and timestamp, in whatever combination the branches above produced.
        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_SEARCH_RESULTS, params, getYmtinfoUserid(), auth);
    }

    /**
     * 拼写纠错
     */
    public static String getSearchRecommend(String search) throws Exception {
        // Spelling correction follows the getSearchTips pattern exactly. The raw trimmed text is
        // signed, the encoded text is sent, and only a signed-in user id is attached; guests send
        // no uuid.
        String trimSearch = search.trim();
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramsAuth = new HashMap<>();
        params.put("search", URLEncoder.encode(trimSearch, "UTF-8"));
        paramsAuth.put("search", trimSearch);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
            paramsAuth.put("user_id", UserUtil.getUserid());
        }
        params.put("app_name", AppConst.APP_NAME);
        paramsAuth.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        paramsAuth.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(paramsAuth);

        return HttpClientUtil.sendHttpGetWithCookie(URL_SEARCH_RECOMMEND, params, getYmtinfoUserid(), auth);
    }

    /**
     * 搜索筛选条件
     */
    public static String getSearchOptions() throws Exception {
        // Filter options take no arguments. The request holds only the optional user_id, app_name
        // and timestamp, and the single map is signed and sent by GET.
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpGetWithCookie(URL_SEARCH_OPTIONS, params, getYmtinfoUserid(), auth);
    }


    /**
     * 添加书签
     */
    public static String addBookmarks(String res_id, String res_url, int type, String title, int is_search, int sub_type, String filter_date, String uuid) throws Exception {
        // Bookmark adding builds its fields conditionally, so the set of keys depends on the
        // arguments. The signature is still taken over exactly the keys that end up in the map.
        HashMap<String, Object> params = new HashMap<>();
        // A type of 0 means no type, so the key is left out instead of sending 0.
        if (type != 0) {
            params.put("type", type);
        }
        // An empty or null res_id is replaced by the title, so a call with res_id "" and title
        // "abc" sends res_id "abc"; title itself is also always sent. If both are null, res_id is
        // put with a null value.
        params.put("res_id", TextUtils.isEmpty(res_id) ? title : res_id);
        // As with type, a sub_type of 0 is treated as absent. Negative values are still sent,
        // because only inequality with 0 is tested.
        if (sub_type != 0) {
            params.put("sub_type", sub_type);
        }
        // The optional string fields filter_date and res_url are left out when null or empty, so
        // the server never receives empty strings for them.
        if (!TextUtils.isEmpty(filter_date)) {
            params.put("filter_date", filter_date);
        }
        if (!TextUtils.isEmpty(res_url)) {
            params.put("res_url", res_url);
        }
        // is_search is sent unconditionally, including 0, unlike type and sub_type, where 0 means
        // the key is left out.
        params.put("is_search", is_search);
        params.put("title", title);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_ADD_BOOKMARK, params, getYmtinfoUserid(), auth);
    }


    /**
     * 书签收藏状态
     */
    public static String getBookmarkStatus(String res_id, String res_url, int type, String title, int is_search, int sub_type, String filter_date, String uuid) throws Exception {
        // This builds exactly the same field set as addBookmarks from the same arguments and
        // differs only in the endpoint. A status query made with the arguments of an earlier add
        // therefore carries the same res_id, type, sub_type, filter_date and res_url values.
        HashMap<String, Object> params = new HashMap<>();
        if (type != 0) {
            params.put("type", type);
        }
        // The same fallback applies here: an empty res_id is replaced by the title, so both
        // methods must keep the same fallback rule for their requests to line up.
        params.put("res_id", TextUtils.isEmpty(res_id) ? title : res_id);
        if (sub_type != 0) {
            params.put("sub_type", sub_type);
        }
        if (!TextUtils.isEmpty(filter_date)) {
            params.put("filter_date", filter_date);
        }
        if (!TextUtils.isEmpty(res_url)) {
            params.put("res_url", res_url);
        }
        params.put("is_search", is_search);
        params.put("title", title);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_BOOKMARK_STATUS, params, getYmtinfoUserid(), auth);
    }


    /**
     * 移除单个收藏
     */
    public static String removeBookmark(String id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // id is the only content selector and is sent as given, with no empty or null check.
        params.put("id", id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_REMOVE_BOOKMARK, params, getYmtinfoUserid(), auth);
    }


    /**
     * 移除全部收藏
     */
    public static String removeAllBookmark(String uuid) throws Exception {
        // Identity alone selects the bookmarks. A guest call therefore posts only uuid, app_name
        // and timestamp, and a null uuid still puts the uuid key in the map.
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_REMOVE_ALL_BOOKMARK, params, getYmtinfoUserid(), auth);
    }


    /**
     * 获取书签列表
     */
    public static String getBookmarkList(String search, int page, int pagesize, String uuid) throws Exception {
        // search must be non-null for trim(). An empty string survives trimming and URLEncoder
        // turns it into an empty value, so the search key is always present in both maps.
        String trimSearch = search.trim();
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramsAuth = new HashMap<>();
        params.put("search", URLEncoder.encode(trimSearch, "UTF-8"));
        paramsAuth.put("search", trimSearch);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
            paramsAuth.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
            paramsAuth.put("uuid", uuid);
        }
        params.put("page", page);
        paramsAuth.put("page", page);
        params.put("pagesize", pagesize);
        paramsAuth.put("pagesize", pagesize);
        params.put("app_name", AppConst.APP_NAME);
        paramsAuth.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        paramsAuth.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(paramsAuth);
        // The list is fetched by GET with the encoded params and the signature taken from
        // paramsAuth, the same pairing used by the other two-map methods.
        return HttpClientUtil.sendHttpGetWithCookie(URL_BOOKMARK_LIST, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取热门搜索
     */
    public static String getHotSearchList(int page, int pageSize) throws Exception {
        // Hot searches are paged but carry no uuid, so guests send only page, pagesize, app_name
        // and timestamp.
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpGetWithCookie(URL_HOT_SEARCH_LIST, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取医生详情
     */
    public static String getDoctorDetail(String id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // id passes through unvalidated, so a null id still creates an "id" key in the signed map.
        params.put("id", id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DOCTOR_DETAIL, params, getYmtinfoUserid(), auth);
    }


    /**
     * 获取医生详情 - 获取医生列表资讯
     */
    public static String getDoctorNews(String id, int page, int pagesize, String uuid) throws Exception {
        // The three doctor list methods share one shape: id plus page and pagesize, the identity
        // key, then signing. Only the endpoint differs, so keeping them in step means editing all
        // three.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("page", page);
        params.put("pagesize", pagesize);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DOCTOR_NEWS, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取医生详情 - 获取医生列表文章
     */
    public static String getDoctorArticles(String id, int page, int pagesize, String uuid) throws Exception {
        // Same parameters as getDoctorNews and getDoctorVideos; the response content is chosen by
        // the endpoint alone.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("page", page);
        params.put("pagesize", pagesize);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DOCTOR_ARTICLES, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取医生详情 - 获取医生列表视频
     */
    public static String getDoctorVideos(String id, int page, int pagesize, String uuid) throws Exception {
        // Same parameters as the other doctor list calls, sent by GET to the video endpoint.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("page", page);
        params.put("pagesize", pagesize);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DOCTOR_VIDEOS, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取医学资讯详情
     */
    public static String getInformation(String id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // Most detail lookups here send the record under the key id. getArticlesDetail and
        // getYzyTreatDetail use a_id and wiki_id instead, and getDictionaryDetail uses word.
        params.put("id", id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DETAIL_NEWS, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取指南详情
     */
    public static String getGuide(String id, int sub_type, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        // sub_type is always sent here, including 0. addBookmarks leaves it out when it is 0, and
        // writeIdea and shareHook leave it out unless it is positive.
        params.put("sub_type", sub_type);
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DETAIL_GUIDE, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取临床路径详情
     */
    public static String getClinicalPathway(String id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // A clinical pathway is fetched with just id and identity. Its parameters match
        // getInformation, getDrugDetail, getMeetingDetail and getInspectDetail.
        params.put("id", id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DETAIL_CLINICALWAY, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取药品说明书详情
     */
    public static String getDrugDetail(String id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // Same id-plus-identity request as the other plain detail calls, sent to the drug
        // endpoint.
        params.put("id", id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DETAIL_DRUG, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取文章详情
     */
    public static String getArticlesDetail(String id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // The parameter named id is sent under the key a_id. Renaming that key would change what
        // the endpoint receives, while the method signature would stay the same.
        params.put("a_id", id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DETAIL_ARTICLES, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取会议详情
     */
    public static String getMeetingDetail(String id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // Same id-plus-identity request as the other plain detail calls, sent to the meeting
        // endpoint.
        params.put("id", id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DETAIL_MEETING, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取词典详情
     */
    public static String getDictionaryDetail(String word, String uuid) throws Exception {
        // The word goes through the search-style two-map scheme: it is trimmed, URL-encoded in the
        // sent map and left raw in the signed one. For example, " fever  " becomes "fever" in both
        // maps, since it has no characters that need encoding. A null word throws
        // NullPointerException here.
        String trimSearch = word.trim();
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramsAuth = new HashMap<>();
        params.put("word", URLEncoder.encode(trimSearch, "UTF-8"));
        paramsAuth.put("word", trimSearch);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
            paramsAuth.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
            paramsAuth.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        paramsAuth.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        paramsAuth.put("timestamp", System.currentTimeMillis() / 1000);

        // The signature covers the raw word and the mirrored identity, app_name and timestamp
        // keys, while the GET carries the encoded word.
        String auth = SignUtil.getAuth4Api(paramsAuth);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DETAIL_DICTIONARY, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取中医辨证论治详情
     */
    public static String getYzyTreatDetail(String wiki_id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // The identifier is sent under wiki_id rather than id, as the wiki detail endpoint
        // expects.
        params.put("wiki_id", wiki_id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DETAIL_WIKI, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取检验项详情
     */
    public static String getInspectDetail(String id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // Same id-plus-identity request as the other plain detail calls, sent to the inspection
        // endpoint.
        params.put("id", id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DETAIL_INSPECT, params, getYmtinfoUserid(), auth);
    }

    /**
     * 首页数据
     */
    public static String getHome() throws Exception {
        // Home data carries no identity fields at all, only app_name and timestamp. Any per-user
        // context can come only through the getYmtinfoUserid() value passed to HttpClientUtil.
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpGetWithCookie(URL_HOME_INDEX, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取全部工具
     */
    public static String getAllTools() throws Exception {
        // Same minimal map as getHome, sent by GET to the tool list endpoint.
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpGetWithCookie(URL_HOME_INDEX_ALL_TOOLS, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取参考资料设置 - 当前菜单栏
     */
    public static String getReferencesSetting(String uuid) throws Exception {
        // The current menu and the full selectable menu use identical parameters and differ only
        // in endpoint.
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpGetWithCookie(URL_HOME_PREFERENCES_MENU_LIST, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取参考资料设置 - 全部可选菜单栏
     */
    public static String getAllReferencesSetting(String uuid) throws Exception {
        // Same identity-only request as getReferencesSetting, sent to the endpoint listing every
        // selectable menu.
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpGetWithCookie(URL_HOME_ALL_PREFERENCES_MENU_LIST, params, getYmtinfoUserid(), auth);
    }

    /**
     * 编辑、添加菜单
     */
    public static String editorReferencesSetting(String first_menu, String operation, JSONArray second_menu, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        // first_menu is sent only when operation is "create"; for any other value it is dropped
        // even when given. operation must be non-null because equals is called on it, and the
        // comparison is case-sensitive, so "Create" does not match.
        if (operation.equals("create")) {
            params.put("first_menu", first_menu);
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        // operation itself is always sent, whatever its value, and is signed together with the
        // other fields.
        params.put("operation", operation);
        // second_menu is put in as the JSONArray object itself. How it becomes a form field and
        // part of the signature is decided by HttpClientUtil and SignUtil, and a null array still
        // adds the key.
        params.put("second_menu", second_menu);
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_HOME_PREFERENCES_EDITOR, params, getYmtinfoUserid(), auth);
    }

    /**
     * 删除菜单
     */
    public static String deleteReferencesSetting(String second_menu, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        // Unlike the editor call, second_menu is a plain String here, and it is the only content
        // field posted besides identity, app_name and timestamp.
        params.put("second_menu", second_menu);

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_HOME_PREFERENCES_DELETE, params, getYmtinfoUserid(), auth);
    }


    /**
     * 获取所有小程序
     */
    public static String getAllMiniApp(String uuid) throws Exception {
        // The mini-app list is read by GET with identity only. Adding or removing an entry goes
        // through updateMiniApp, which posts to a separate endpoint.
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_HOME_PREFERENCES_MINI_APP, params, getYmtinfoUserid(), auth);
    }

    /**
     * 小程序加入或移除收藏夹
     */
    public static String updateMiniApp(int tool_id, String operation, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();

        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        // operation is sent verbatim with no check on its value, and tool_id goes in as an int,
        // including 0 or negative values.
        params.put("operation", operation);
        params.put("tool_id", tool_id);
        params.put("app_name", app_name);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        // As in every method here, the signature is computed after timestamp is added, so the
        // timestamp is part of what is signed.
        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_HOME_UPDATE_PREFERENCES_MINI_APP, params, getYmtinfoUserid(), auth);
    }


    /**
     * 浏览历史列表
     */
    public static String getBrowseHistory(String uuid, int page, int pagesize, String search) throws Exception {
        // This uses the same scheme as getMoreSearchHistoryList with a different endpoint. The
        // trimmed search is encoded for sending and kept raw for signing, and identity and paging
        // are mirrored into both maps.
        String trimSearch = search.trim();
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> paramsAuth = new HashMap<>();
        params.put("search", URLEncoder.encode(trimSearch, "UTF-8"));
        paramsAuth.put("search", trimSearch);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
            paramsAuth.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
            paramsAuth.put("uuid", uuid);
        }
        params.put("page", page);
        paramsAuth.put("page", page);
        params.put("pagesize", pagesize);
        paramsAuth.put("pagesize", pagesize);
        params.put("app_name", AppConst.APP_NAME);
        paramsAuth.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        paramsAuth.put("timestamp", System.currentTimeMillis() / 1000);

        // paramsAuth is signed and params is sent. Keeping the two maps' key sets identical is
        // what lets the signature describe the request.
        String auth = SignUtil.getAuth4Api(paramsAuth);
        return HttpClientUtil.sendHttpGetWithCookie(URL_BROWSE_HISTORY_LIST, params, getYmtinfoUserid(), auth);
    }

    /**
     * 删除浏览历史记录
     */
    public static String clearBrowseHistory(String id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        // A single record id is posted alongside the identity key. It is put in as given, with no
        // empty check.
        params.put("id", id);

        params.put("app_name", app_name);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_CLEAR_BROWSE_HISTORY_LIST, params, getYmtinfoUserid(), auth);
    }

    /**
     * 清除全部浏览历史
     */
    public static String clearAllBrowseHistory(String uuid) throws Exception {
        // Identity alone selects what is cleared. A guest call posts only uuid, app_name and
        // timestamp.
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", app_name);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_CLEAR_ALL_BROWSE_HISTORY_LIST, params, getYmtinfoUserid(), auth);
    }

    /**
     * 举报
     */
    public static String accusation(String title, String contentid, int typeid, int sub_type, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        // typeid and sub_type are always sent, including 0, along with contentid and title as
        // given. No field here is optional.
        params.put("typeid", typeid);
        params.put("sub_type", sub_type);
        params.put("contentid", contentid);
        params.put("title", title);

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DETAIL_ACCUSATION, params, getYmtinfoUserid(), auth);
    }

    /**
     * 意见反馈 - 上传图片
     */
    public static String feedbackPicture(String filePath, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();

        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        // Only identity, app_name and timestamp go into the signed map. The file travels
        // separately.
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        // The file at filePath is uploaded under the form field name "img". getAuth4Api sees only
        // params, so the file content is not part of the signature.
        return HttpClientUtil.uploadLogFile(URL_DETAIL_FEEDBACK_PICTURE, params, filePath, "img", getYmtinfoUserid(), auth);
    }

    /**
     * 意见反馈 - 提交
     */
    public static String feedback(String content, JSONArray imgPaths, String uuid) throws Exception {
        // imgPaths must not be null, because length() is called on it below.
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        // content is sent as given, without trimming or encoding. The same map is signed and
        // posted.
        params.put("content", content);
        // 图片列表为空时，不上传字段
        if (imgPaths.length() > 0) {
            params.put("img_path", imgPaths);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DETAIL_FEEDBACK, params, getYmtinfoUserid(), auth);
    }

    /**
     * 写想法
     */
    public static String writeIdea(String quote, String drugTypeid, String drugContentid, String drugTitle, String idea,
                                   String isPublic, String time, int sub_type, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        // The drug-prefixed arguments are sent under the generic keys typeid, contentid and title.
        // All three are put in unconditionally, even when null.
        params.put("quote", quote);
        params.put("typeid", drugTypeid);
        params.put("contentid", drugContentid);
        params.put("title", drugTitle);

        params.put("idea", idea);
        // isPublic and time are strings passed through unchanged, so their format is whatever the
        // caller supplies.
        params.put("is_public", isPublic);
        params.put("time", time);
        // sub_type is sent only when positive, so 0 and negative values are both omitted.
        // addBookmarks, by contrast, omits only 0.
        if (sub_type > 0) {
            params.put("sub_type", sub_type);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DETAIL_WRITE_IDEA, params, getYmtinfoUserid(), auth);
    }

    /**
     * 帮助关注我们
     */
    public static String shareBoard(String scene, String page, String title, String custom_url, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", title);
        // A non-empty custom_url replaces scene and page. With custom_url "" or null the map gets
        // scene and page instead; with any other value neither of those keys is sent. title is
        // sent in both cases.
        if (!TextUtils.isEmpty(custom_url)) {
            params.put("custom_url", custom_url);
        } else {
            params.put("scene", scene);
            params.put("page", page);
        }
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DETAIL_SHARE_BOARD, params, getYmtinfoUserid(), auth);
    }

    /**
     * 复制链接
     */
    public static String copyLink(String query, String url, String title, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("query", query);
        // The url argument is sent under the key path, and query and title are sent as given.
        params.put("path", url);
        params.put("title", title);

        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DETAIL_SHARE_LINK, params, getYmtinfoUserid(), auth);
    }


    /**
     * 获取我的想法列表
     */
    public static String getIdeaList(int page, int pagesize, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        // Page size and page are sent as given, with no bounds check, together with the identity
        // key.
        params.put("pagesize", pagesize);
        params.put("page", page);

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DETAIL_IDEA_LIST, params, getYmtinfoUserid(), auth);
    }


    /**
     * 删除我的想法
     */
    public static String deleteIdea(int idea_id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        // idea_id is an int, so no empty check is needed. It is posted with the identity key so
        // the request names both the record and its owner.
        params.put("idea_id", idea_id);
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DETAIL_DELETE_IDEA, params, getYmtinfoUserid(), auth);
    }

    /**
     * 我的分享列表
     */
    public static String getShareList(int page, int pagesize, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        // Same paging parameters as getIdeaList, sent by GET to the share list endpoint.
        params.put("pagesize", pagesize);
        params.put("page", page);

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_DETAIL_SHARE_LIST, params, getYmtinfoUserid(), auth);
    }

    /**
     * 删除我的分享
     */
    public static String deleteShare(int share_id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        // Mirrors deleteIdea: an int share_id plus identity, posted and signed as one map.
        params.put("share_id", share_id);
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DETAIL_DELETE_SHARE, params, getYmtinfoUserid(), auth);
    }

    /**
     * 分享
     */
    public static String shareHook(int typeid, String contentid, String title, int sub_type, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("typeid", typeid);
        // contentid is left out when null or empty, while typeid and title are always sent.
        if (!TextUtils.isEmpty(contentid)) {
            params.put("contentid", contentid);
        }
        params.put("title", title);
        // time comes from DateUtil.getCurrentTime() at call time, in whatever format that helper
        // returns. It is separate from the seconds timestamp, and both are signed.
        params.put("time", DateUtil.getCurrentTime());
        params.put("app_name", AppConst.APP_NAME);
        // sub_type is sent only when positive, the same rule writeIdea uses.
        if (sub_type > 0) {
            params.put("sub_type", sub_type);
        }
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DETAIL_SHARE_HOKE, params, getYmtinfoUserid(), auth);
    }


    /**
     * 中译英
     */
    public static String cHTranslationEN(String text) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // Translation posts the text as given, with no trimming, encoding or identity fields. The
        // map holds only text, app_name and timestamp.
        params.put("text", text);
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DETAIL_CH_TRANSLATION_EN, params, getYmtinfoUserid(), auth);
    }

    /**
     * 英译中
     */
    public static String eNTranslationCH(String text) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // This mirrors cHTranslationEN exactly except for the endpoint, so the two must change
        // together if the parameter set changes.
        params.put("text", text);
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DETAIL_EN_TRANSLATION_CH, params, getYmtinfoUserid(), auth);
    }


    /**
     * 问答列表
     */
    public static String getQuestionList(String search, int page, int pagesize, String keshi, String is_answer) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // search, keshi and is_answer are sent as given, even when null, and are not trimmed or
        // encoded here, unlike the GET search methods. No user_id or uuid is attached to the
        // question list.
        params.put("search", search);
        params.put("page", page);
        params.put("pagesize", pagesize);
        params.put("keshi", keshi);
        params.put("is_answer", is_answer);

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_QUESTION_LIST, params, getYmtinfoUserid(), auth);
    }

    /**
     * 球面答疑问题列表
     */
    public static String getSphericalQuestionList() throws Exception {
        // Only app_name and timestamp are sent, and this request is a POST.
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_SPHERICAL_QUESTION_LIST, params, getYmtinfoUserid(), auth);
    }

    /**
     * 问答问题分类列表
     */
    public static String getQuestionListMenus() throws Exception {
        // Same minimal map as getSphericalQuestionList, but sent by GET.
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpGetWithCookie(URL_QUESTION_LIST_MENUS, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取我关注的列表
     */
    public static String getUserFollow(int page, int pagesize, int status, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // status, page and pagesize are all sent unconditionally as ints, ahead of the usual
        // identity choice.
        params.put("status", status);
        params.put("page", page);
        params.put("pagesize", pagesize);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_FOLLOW_LIST, params, getYmtinfoUserid(), auth);
    }

    /**
     * 我要提问 - 上传图片
     */
    public static String questionUploadImgs(String filePath) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        // The image is uploaded under the field name "img", and no identity field is added to the
        // signed map.
        return HttpClientUtil.uploadLogFile(URL_QUESTION_UPLOAD_IMGS, params, filePath, "img", getYmtinfoUserid(), auth);
    }

    /**
     * 我要提问 - 上传视频
     */
    public static String questionUploadVideos(String filePath) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        // The same upload path as questionUploadImgs, but the file goes under the field name
        // "video".
        return HttpClientUtil.uploadLogFile(URL_QUESTION_UPLOAD_VIDEOS, params, filePath, "video", getYmtinfoUserid(), auth);
    }

    /**
     * 我要提问 - 提问分类标签
     */
    public static String questionLabels(String title, String description, String search, String isTitle) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // Only title and search become request fields, along with app_name and timestamp; no
        // identity is attached.
        params.put("title", title);
        params.put("search", search);
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_QUESTION_LABELS, params, getYmtinfoUserid(), auth);
    }

    /**
     * 我要提问 - 提交提问
     */
    public static String submitQuestion(String title, String description, String labels, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // description is percent-encoded with Uri.encode before it enters the map, so both the
        // signature and the request carry the encoded form. title and labels go in unencoded.
        String descriptionEncode = Uri.encode(description, "UTF-8");

        params.put("title", title);
        params.put("description", descriptionEncode);
        params.put("labels", labels);

        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_QUESTION_STORE, params, getYmtinfoUserid(), auth);
    }

    /**
     * 我来回答 - 提交
     */
    public static String submitAnswer(int q_id, String answer, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // answer is encoded with Uri.encode in the same way as the question description, so the
        // encoded text is what gets signed and posted. q_id is sent as an int.
        String encodeAnswer = Uri.encode(answer, "UTF-8");

        params.put("q_id", q_id);
        params.put("answer", encodeAnswer);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_QUESTION_ANSWER, params, getYmtinfoUserid(), auth);
    }

    /**
     * 我的提问
     *
     * @param myUserId 大于 0 时查看该用户的列表，否则查看当前用户
     */
    public static String getMyQuestion(int page, int pagesize, String type, int myUserId) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pagesize", pagesize);
        // type is put in as given, even when null.
        params.put("type", type);
        // When myUserId is 0 or negative and nobody is signed in, no user_id is sent and, unlike
        // most calls, no uuid either. For example, myUserId 0 with signed-in id 42 sends 42, while
        // myUserId 7 sends 7 whoever is signed in.
        if (myUserId <= 0) {
            if (UserUtil.getUserid() > 0) {
                params.put("user_id", UserUtil.getUserid());
            }
        } else {
            params.put("user_id", myUserId);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_MY_QUESTION, params, getYmtinfoUserid(), auth);
    }

    /**
     * 我的关注
     *
     * @param userId 大于 0 时查看该用户的关注，否则查看当前用户
     */
    public static String getMyAttention(int page, int pagesize, int userId) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pagesize", pagesize);
        // Same rule as getMyQuestion: a positive userId is sent as is, otherwise the signed-in id
        // if any, and guests send no identity.
        if (userId <= 0) {
            if (UserUtil.getUserid() > 0) {
                params.put("user_id", UserUtil.getUserid());
            }
        } else {
            params.put("user_id", userId);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_MY_QUESTION_ATTENTION, params, getYmtinfoUserid(), auth);
    }

    /**
     * 收藏的问题&回答
     */
    public static String getMyCollect(int page, int pagesize, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // Collected questions and answers are paged and identified the usual way, with user_id
        // when positive and uuid otherwise.
        params.put("page", page);
        params.put("pagesize", pagesize);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_MY_QUESTION_COLLECT, params, getYmtinfoUserid(), auth);
    }

    /**
     * 答疑详情-问题详情
     */
    public static String getQuestionDetail(int q_id, int page, int pagesize, int order, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("q_id", q_id);
        params.put("page", page);
        params.put("pagesize", pagesize);
        // order is passed through as an int with no range check, alongside q_id and paging.
        params.put("order", order);

        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_QUESTION_DETAIL, params, getYmtinfoUserid(), auth);
    }

    /**
     * 答疑详情-回答详情
     */
    public static String getAnswerDetail(int q_id, int answer_id, int page, int pagesize, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // q_id and answer_id are both sent, with paging, so the answer is addressed within its
        // question.
        params.put("q_id", q_id);
        params.put("answer_id", answer_id);
        params.put("page", page);
        params.put("pagesize", pagesize);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_ANSWER_DETAIL, params, getYmtinfoUserid(), auth);
    }

    /**
     * 关注问题
     */
    public static String focusQuestion(int q_id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // q_id is the question to follow. The follower is whichever identity key the branches
        // below add.
        params.put("q_id", q_id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_QUESTION_ATTENTION, params, getYmtinfoUserid(), auth);
    }

    /**
     * 关注用户
     */
    public static String focusUser(int follow_id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // follow_id names the user being followed, while user_id or uuid names the caller, so the
        // two keys never hold the same role.
        params.put("follow_id", follow_id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_FOCUS_USER, params, getYmtinfoUserid(), auth);
    }

    /**
     * 回答赞和踩
     */
    public static String praiseORStep(int q_id, int answer_id, int zan_status, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("q_id", q_id);
        params.put("answer_id", answer_id);
        // zan_status is sent as given, with no range check, together with the question and answer
        // ids.
        params.put("zan_status", zan_status);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_QUESTION_ZAN, params, getYmtinfoUserid(), auth);
    }

    /**
     * 回答收藏
     */
    public static String answerCollection(int q_id, int answer_id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // This has the same addressing as praiseORStep, q_id and answer_id, without a status
        // field.
        params.put("q_id", q_id);
        params.put("answer_id", answer_id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_QUESTION_COLLECT, params, getYmtinfoUserid(), auth);
    }

    /**
     * 获取用户数据信息
     */
    public static String getUserMetas(String uuid) throws Exception {
        // User data is read by GET with identity only.
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpGetWithCookie(URL_USER_METAS, params, getYmtinfoUserid(), auth);
    }

    /**
     * 删除我的提问和回答
     */
    public static String deleteQuestion(String type, int content_id, String uuid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        if (UserUtil.getUserid() <= 0) {
            params.put("uuid", uuid);
        }
        // type and content_id are sent as given. type is a String and is not checked against any
        // set of values.
        params.put("type", type);
        params.put("content_id", content_id);

        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);
        String auth = SignUtil.getAuth4Api(params);

        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DELETE_QUESTION, params, getYmtinfoUserid(), auth);
    }

    /**
     * 用户数据统计
     */
    public static String getStatisticData(int dorvebex_id) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // dorvebex_id is always sent. user_id is added only when someone is signed in, and guests
        // send no uuid.
        params.put("dorvebex_id", dorvebex_id);
        if (UserUtil.getUserid() > 0) {
            params.put("user_id", UserUtil.getUserid());
        }
        params.put("app_name", AppConst.APP_NAME);
        params.put("timestamp", System.currentTimeMillis() / 1000);

        String auth = SignUtil.getAuth4Api(params);
        // The statistics request is posted with dorvebex_id, the optional user_id, app_name and
        // timestamp, all covered by the signature.
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_DATA_STATISTIC, params, getYmtinfoUserid(), auth);
    }


}
