/*
 * Holds the string event ids that the app's analytics calls report, grouped by screen prefix
 * (home, msdQA, login, search, medsearch, menu, account). It also has four lookup methods that
 * turn a runtime key into an event id or a display name. getClickCode and getClickName accept the
 * same three section keys, and getMiniClickCode and getMiniClickName accept the same eight titles,
 * so each pair must be edited together to keep ids and names aligned. Every lookup returns the
 * empty string for an unknown key and throws NullPointerException for a null key, because it calls
 * equals on the argument. The class keeps no state.
 */
package cn.dorvebex.baidu;

/**
 * Every member is static, so callers read ids as StatConst.NAME without creating an instance.
 */
public class StatConst {



    /**
     * The string value, not the constant name, is the id that gets reported, so a constant can be
     * renamed freely but changing its value changes the recorded event. Most values follow
     * prefix_target_click or prefix_target_view in lower case joined by underscores.
     */
    public static final String HOME_VIEW = "home_view";
    public static final String HOME_GUIDE_CLICK = "home_guide_click";
    public static final String HOME_DRUGS_CLICK = "home_drugs_click";
    public static final String HOME_HOMEBUTTON_CLICK = "home_homebutton_click";
    public static final String HOME_DISEASE_CLICK = "home_disease_click";
    public static final String HOME_FOUND_CLICK = "home_found_click";
    public static final String HOME_CUSTOM_CLICK = "home_custom_click";
    public static final String HOME_SPEECH_CLICK = "home_speech_click";
    public static final String HOME_SYSTEMMSG_CLICK = "home_systemmsg_click";
    public static final String HOME_ACCOUNT_CLICK = "home_account_click";
    public static final String HOME_TOOL_ADD_CLICK = "home_tool_add_click";
    public static final String HOME_TOOL_DELETE_CLICK = "home_tool_delete_click";
    /**
     * The value keeps the mixed-case segment madQA exactly as written. Java string comparison is
     * case-sensitive, so a lower-cased copy such as home_madqa_click would be a different id.
     */
    public static final String HOME_MADQA_CLICK = "home_madQA_click";


    /**
     * These four ids are plain constants with no lookup method here, so callers pass them
     * directly.
     */
    public static final String HOME_BOOKMARK_CLICK = "home_bookmark_click";
    public static final String HOME_RANK_CLICK = "home_rank_click";
    public static final String HOME_HISTORY_CLICK = "home_history_click";
    public static final String HOME_SEARCHHISTORY_CLICK = "home_searchhistory_click";

    /**
     * Each of these eight applet ids is returned by getMiniClickCode for exactly one title. A new
     * applet needs a constant here plus a branch in both getMiniClickCode and getMiniClickName.
     */
    public static final String HOME_APPLET_MEDREF_CLICK = "home_applet_medref_click";
    public static final String HOME_APPLET_GUIDE_CLICK = "home_applet_guide_click";
    public static final String HOME_APPLET_BLJL_CLICK = "home_applet_bljl_click";
    public static final String HOME_APPLET_BRAIN_CLICK = "home_applet_brain_click";
    public static final String HOME_APPLET_TRAN_CLICK = "home_applet_tran_click";
    public static final String HOME_APPLET_TRANMEDDIC_CLICK = "home_applet_tranmeddic_click";
    public static final String HOME_APPLET_CALS_CLICK = "home_applet_cals_click";
    public static final String HOME_APPLET_LABSCIENCE_CLICK = "home_applet_labscience_click";

    /**
     * This group's values begin with msdQA, while the home and account groups use madQA. The two
     * prefixes are distinct strings and must be matched character for character. Segments such as
     * writeA, allA, nextA and Q also keep their capitals.
     */
    public static final String MSDQA_HOME_BALL_CLICK = "msdQA_home_ball_click";
    public static final String MSDQA_HOME_BALL_DETAIL_CLICK = "msdQA_home_ball_detail_click";
    public static final String MSDQA_HOME_QUESTION_CLICK = "msdQA_home_question_click";
    public static final String MSDQA_HOME_SEARCH_CLICK = "msdQA_home_search_click";
    public static final String MSDQA_HOME_TOPIC_DETAIL_CLICK = "msdQA_home_topic_detail_click";
    public static final String MSDQA_HOME_TOPIC_SELECT_CLICK = "msdQA_home_topic_select_click";
    public static final String MSDQA_HOME_TOPIC_SELECT_YES_CLICK = "msdQA_home_topic_select_yes_click";
    public static final String MSDQA_LIST_DETAIL_CLICK = "msdQA_list_detail_click";
    public static final String MSDQA_LIST_FEEDBACK_CLICK = "msdQA_list_feedback_click";
    public static final String MSDQA_LIST_FOLLOW_TOPIC_CLICK = "msdQA_list_follow_topic_click";
    public static final String MSDQA_LIST_SHARE_CLICK = "msdQA_list_share_click";
    public static final String MSDQA_LIST_WRITEA_CLICK = "msdQA_list_writeA_click";
    public static final String MSDQA_DETAIL_ALLA_CLICK = "msdQA_detail_allA_click";
    public static final String MSDQA_DETAIL_APPROVAL_CLICK = "msdQA_detail_approval_click";
    public static final String MSDQA_DETAIL_BACK_CLICK = "msdQA_detail_back_click";
    public static final String MSDQA_DETAIL_COLLECT_CLICK = "msdQA_detail_collect_click";
    public static final String MSDQA_DETAIL_FOLLOW_TOPIC_CLICK = "msdQA_detail_follow_topic_click";
    public static final String MSDQA_DETAIL_FOLLOW_USER_CLICK = "msdQA_detail_follow_user_click";
    public static final String MSDQA_DETAIL_MENU_CLICK = "msdQA_detail_menu_click";
    public static final String MSDQA_DETAIL_NEXTA_CLICK = "msdQA_detail_nextA_click";
    public static final String MSDQA_DETAIL_UNFOLLOW_USER_YES_CLICK = "msdQA_detail_unfollow_user_yes_click";
    public static final String MSDQA_DETAIL_WRITEA_CLICK = "msdQA_detail_writeA_click";
    public static final String MSDQA_Q_DELETE_CLICK = "msdQA_Q_delete_click";
    public static final String MSDQA_Q_RELEASE_CLICK = "msdQA_Q_release_click";


    /**
     * The login ids split by method: passwd, sms and oauth each have login, back and agreement
     * variants, plus a separate third-party id and a general login id.
     */
    public static final String LOGIN_VIEW = "login_view";
    public static final String LOGIN_PASSWD_CLICK = "login_passwd_click";
    public static final String LOGIN_PASSWD_LOGIN_CLICK = "login_passwd_login_click";
    public static final String LOGIN_PASSWD_BACK_CLICK = "login_passwd_back_click";
    public static final String LOGIN_PASSWD_AGREEMENT_CLICK = "login_passwd_agreement_click";
    public static final String LOGIN_SMS_CLICK = "login_sms_click";
    public static final String LOGIN_SMS_LOGIN_CLICK = "login_sms_login_click";
    public static final String LOGIN_SMS_BACK_CLICK = "login_sms_back_click";
    public static final String LOGIN_SMS_CODE_CLICK = "login_sms_code_click";
    public static final String LOGIN_SMS_AGREEMENT_CLICK = "login_sms_agreement_click";
    public static final String LOGIN_OAUTH_CLICK = "login_oauth_click";
    public static final String LOGIN_OAUTH_LOGIN_CLICK = "login_oauth_login_click";
    public static final String LOGIN_OAUTH_BACK_CLICK = "login_passwd_back_click";
    public static final String LOGIN_OAUTH_AGREEMENT_CLICK = "login_passwd_agreement_click";
    public static final String LOGIN_THIRD_WECHAT_CLICK = "login_third_wechat_click";
    public static final String LOGIN_LOGIN_CLICK = "login_login_click";

    /**
     * The search ids cover channel choice, speech, hint words, history, result list, detail
     * actions, typed input and the search button. SEARCH_INPUT has no _click or _view suffix.
     */
    public static final String SEARCH_CHANNEL_CLICK = "search_channel_click";
    public static final String SEARCH_SPEECH_VIEW = "search_speech_view";

    public static final String SEARCH_SPEECH_AGAIN_VIEW = "search_speech_again_view";

    /**
     * The value keeps the capitals in HintWord, unlike the lower-case pattern of its neighbours.
     */
    public static final String SEARCH_HINTWORD_CLICK = "search_HintWord_click";
    public static final String SEARCH_HISTROY_CLICK = "search_histroy_click";
    public static final String SEARCH_LIST_DETAIL_CLICK = "search_list_detail_click";
    public static final String SEARCH_LIST_MADQA_CLICK = "search_list_madQA_click";
    public static final String SEARCH_LIST_RELATEDSEARCH_CLICK = "search_list_relatedsearch_click";
    public static final String SEARCH_DETAIL_SHARE_CLICK = "search_detail_share_click";
    public static final String SEARCH_DETAIL_THOUGHT_CLICK = "search_detail_thought_click";
    public static final String SEARCH_DETAIL_COPY_CLICK = "search_detail_copy_click";
    public static final String SEARCH_DETAIL_SEARCH_CLICK = "search_detail_search_click";
    public static final String SEARCH_DETAIL_TRANSLATE_CLICK = "search_detail_translate_click";
    public static final String SEARCH_INPUT = "search_input";
    public static final String SEARCH_BUTTON_CLICK = "search_button_click";
    public static final String SEARCHTAB_CLICK = "searchtab_click";

    /**
     * Every medsearch id ends in _view rather than _click, one for each result category.
     */
    public static final String MEDSEARCH_ASSISTANT_VIEW = "medsearch_assistant_view";
    public static final String MEDSEARCH_DRUG_VIEW = "medsearch_drug_view";
    public static final String MEDSEARCH_FORMULA_VIEW = "medsearch_formula_view";
    public static final String MEDSEARCH_GUIDE_VIEW = "medsearch_guide_view";
    public static final String MEDSEARCH_MEDDIC_VIEW = "medsearch_meddic_view";
    public static final String MEDSEARCH_MEETING_VIEW = "medsearch_meeting_view";
    public static final String MEDSEARCH_NEWS_VIEW = "medsearch_news_view";
    public static final String MEDSEARCH_YZY_VIEW = "medsearch_yzy_view";

    /**
     * These menu ids are separate from the page-specific ids above. The same tap in the menu is
     * reported under menu_ rather than a screen prefix.
     */
    public static final String MENU_REPORT_CLICK = "menu_report_click";
    public static final String MENU_COLLECTION_CLICK = "menu_collection_click";
    public static final String MENU_SHARE_CLICK = "menu_share_click";
    public static final String MENU_REFRESH_CLICK = "menu_refresh_click";
    public static final String MENU_FEEDBACK_CLICK = "menu_feedback_click";
    public static final String MENU_SEARCHINPAGE_CLICK = "menu_searchinpage_click";
    public static final String MENU_SPEECH_CLICK = "menu_speech_click";


    /**
     * MENU_COLLECT_CLICK and MENU_COLLECTION_CLICK have different values, so they are counted as
     * separate events.
     */
    public static final String MENU_COLLECT_CLICK = "menu_collect_click";
    public static final String MENU_COLLECT_DELETE_CLICK = "menu_collect_delete_click";

    public static final String MENU_LOGIN_CLICK = "menu_login_click";









    /**
     * The account ids are grouped by sub-page: home entries, follow lists, madQA question and
     * answer details, topic details, then the settings and system message ids below.
     */
    public static final String ACCOUNT_HOME_LOGIN_CLICK = "account_home_login_click";
    public static final String ACCOUNT_HOME_AVATAR_CLICK = "account_home_avatar_click";
    public static final String ACCOUNT_HOME_CERTIFY_CLICK = "account_home_certify_click";
    public static final String ACCOUNT_HOME_FOLLOW_CLICK = "account_home_follow_click";
    public static final String ACCOUNT_HOME_COLLECTION_CLICK = "account_home_collection_click";
    public static final String ACCOUNT_HOME_HISTORY_CLICK = "account_home_history_click";
    public static final String ACCOUNT_HOME_MADQA_CLICK = "account_home_madQA_click";
    public static final String ACCOUNT_HOME_GIFT_CLICK = "account_home_gift_click";
    public static final String ACCOUNT_HOME_TASK_CLICK = "account_home_task_click";
    public static final String ACCOUNT_HOME_THOUGHT_CLICK = "account_home_thought_click";
    public static final String ACCOUNT_HOME_TOPIC_CLICK = "account_home_topic_click";
    public static final String ACCOUNT_HOME_SHARE_CLICK = "account_home_share_click";
    public static final String ACCOUNT_HOME_INVITE_CLICK = "account_home_invite_click";
    public static final String ACCOUNT_FOLLOW_MYFOCUS_CLICK = "account_follow_myfocus_click";
    public static final String ACCOUNT_FOLLOW_MYFOCUS_UNFOLLOW_CLICK = "account_follow_myfocus_unfollow_click";
    public static final String ACCOUNT_FOLLOW_MYFAN_CLICK = "account_follow_myfan_click";
    public static final String ACCOUNT_FOLLOW_MYFAN_UNFOLLOW_CLICK = "account_follow_myfan_unfollow_click";
    public static final String ACCOUNT_MADQA_Q_DETAIL_CLICK = "account_madQA_Q_detail_click";
    public static final String ACCOUNT_MADQA_A_DETAIL_CLICK = "account_madQA_A_detail_click";
    public static final String ACCOUNT_TOPIC_DETAIL_CLICK = "account_topic_detail_click";

    /**
     * ACCOUNT_SET_CLICK is the entry into settings. The ACCOUNT_SET_ ids that follow cover
     * individual rows inside it.
     */
    public static final String ACCOUNT_SET_CLICK = "account_set_click";
    public static final String ACCOUNT_SET_ACCOUNT_CLICK = "account_set_account_click";
    public static final String ACCOUNT_SET_PUSH_CLICK = "account_set_push_click";
    public static final String ACCOUNT_SET_PERSUNAL_CLICK = "account_set_persunal_click";
    public static final String ACCOUNT_SET_CLEARCACHE_CLICK = "account_set_clearcache_click";
    public static final String ACCOUNT_SET_ABOUTUS_CLICK = "account_set_aboutus_click";
    public static final String ACCOUNT_SYSTEMMSG_CLICK = "account_systemmsg_click";

    // Maps a home page section key to its click event code
    public static String getClickCode(String type) {
        // Each branch calls equals on type, so a null type throws NullPointerException at the
        // first comparison. For example, "drug_info" fails the first two tests and returns
        // HOME_DRUGS_CLICK, the value "home_drugs_click".
        if (type.equals("guide_recommend")) {
            return HOME_GUIDE_CLICK;
        } else if (type.equals("disease_entry")) {
            return HOME_DISEASE_CLICK;
        } else if (type.equals("drug_info")) {
            return HOME_DRUGS_CLICK;
        }
        // An unrecognised key, such as "disease" without the _entry suffix, falls through to here
        // without any exception. The empty string is the only sign of a miss.
        return "";
    }

    // Maps a home page section key to its click event display name
    public static String getClickName(String type) {
        // Tests the same three keys in the same order as getClickCode, so any key that yields an
        // id there yields its matching display name here. The names are returned as the escaped
        // literals stand.
        if (type.equals("guide_recommend")) {
            return "\u9996\u9875-\u6307\u5357\u63a8\u8350\u70b9\u51fb";
        } else if (type.equals("disease_entry")) {
            return "\u9996\u9875-\u75be\u75c5\u8bcd\u6761\u70b9\u51fb";
        } else if (type.equals("drug_info")) {
            return "\u9996\u9875-\u836f\u54c1\u4fe1\u606f\u70b9\u51fb";
        }
        // A miss here coincides with a miss in getClickCode, so both results are empty together.
        return "";
    }

    // Maps a mini program title to its click event code
    public static String getMiniClickCode(String title) {
        // Titles must equal the escaped literals exactly. A title with extra spaces or different
        // characters matches no branch. Branch order has no effect because equals compares whole
        // strings: the fifth title maps to HOME_APPLET_TRANMEDDIC_CLICK and the sixth to
        // HOME_APPLET_TRAN_CLICK, regardless of which is tested first.
        if (title.equals("\u6587\u732e\u738b")) {
            return HOME_APPLET_MEDREF_CLICK;
        } else if (title.equals("\u4e34\u5e8a\u6307\u5357")) {
            return HOME_APPLET_GUIDE_CLICK;
        } else if (title.equals("\u75c5\u4f8b\u4ea4\u6d41")) {
            return HOME_APPLET_BLJL_CLICK;
        } else if (title.equals("\u6700\u5f3a\u533b\u8111")) {
            return HOME_APPLET_BRAIN_CLICK;
        } else if (title.equals("\u7ffb\u8bd1\u8bcd\u5178")) {
            return HOME_APPLET_TRANMEDDIC_CLICK;
        } else if (title.equals("\u540c\u58f0\u7ffb\u8bd1")) {
            return HOME_APPLET_TRAN_CLICK;
        } else if (title.equals("\u8ba1\u7b97\u516c\u5f0f")) {
            return HOME_APPLET_CALS_CLICK;
        } else if (title.equals("\u68c0\u9a8c\u52a9\u624b")) {
            return HOME_APPLET_LABSCIENCE_CLICK;
        }
        // Any title outside the eight listed returns the empty string, including an empty title.
        return "";
    }

    // Maps a mini program title to its click event display name
    public static String getMiniClickName(String title) {
        // Uses the same eight titles in the same order as getMiniClickCode. Each returned name is
        // built from the same fixed prefix, then the matched title's characters, then the same
        // fixed suffix. Keeping that shape lets the names line up with the ids.
        if (title.equals("\u6587\u732e\u738b")) {
            return "\u9996\u9875-\u5c0f\u7a0b\u5e8f-\u6587\u732e\u738b\u70b9\u51fb";
        } else if (title.equals("\u4e34\u5e8a\u6307\u5357")) {
            return "\u9996\u9875-\u5c0f\u7a0b\u5e8f-\u4e34\u5e8a\u6307\u5357\u70b9\u51fb";
        } else if (title.equals("\u75c5\u4f8b\u4ea4\u6d41")) {
            return "\u9996\u9875-\u5c0f\u7a0b\u5e8f-\u75c5\u4f8b\u4ea4\u6d41\u70b9\u51fb";
        } else if (title.equals("\u6700\u5f3a\u533b\u8111")) {
            return "\u9996\u9875-\u5c0f\u7a0b\u5e8f-\u6700\u5f3a\u533b\u8111\u70b9\u51fb";
        } else if (title.equals("\u7ffb\u8bd1\u8bcd\u5178")) {
            return "\u9996\u9875-\u5c0f\u7a0b\u5e8f-\u7ffb\u8bd1\u8bcd\u5178\u70b9\u51fb";
        } else if (title.equals("\u540c\u58f0\u7ffb\u8bd1")) {
            return "\u9996\u9875-\u5c0f\u7a0b\u5e8f-\u540c\u58f0\u7ffb\u8bd1\u70b9\u51fb";
        } else if (title.equals("\u8ba1\u7b97\u516c\u5f0f")) {
            return "\u9996\u9875-\u5c0f\u7a0b\u5e8f-\u8ba1\u7b97\u516c\u5f0f\u70b9\u51fb";
        } else if (title.equals("\u68c0\u9a8c\u52a9\u624b")) {
            return "\u9996\u9875-\u5c0f\u7a0b\u5e8f-\u68c0\u9a8c\u52a9\u624b\u70b9\u51fb";
        }
        // A miss here coincides with a miss in getMiniClickCode.
        return "";
    }
}
