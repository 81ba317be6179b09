/*
 * Routes a content item to its detail screen by type string and starts it with a fixed set of
 * Intent extras. The three shorter overloads fill in subType 0 and detailFrom null and then call
 * the full method. Every screen receives title, id, keyword, type and sub_type, plus the last
 * string argument under either filter_date or url. When detailFrom is non-empty, a stat event is
 * recorded before the screen starts.
 */
package cn.dorvebex.search.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.dorvebex.baidu.StatServiceUtil;
import cn.dorvebex.search.home.activity.DictionaryDetailActivity;
import cn.dorvebex.search.home.activity.DoctorDetailsActivity;
import cn.dorvebex.search.home.activity.DrugDetailsActivity;
import cn.dorvebex.search.home.activity.GuideDetailActivity;
import cn.dorvebex.search.home.activity.InformationDetailsActivity;
import cn.dorvebex.search.home.activity.InspectDetailActivity;
import cn.dorvebex.search.home.activity.SearchResultsActivity;
import cn.dorvebex.search.home.activity.UrlDetailsWebActivity;
import cn.dorvebex.search.home.activity.YzyTreatActivity;

/**
 * 按内容类型打开详情页：
 * "0" 搜索结果（第 6 个参数为筛选时间），2 药品，3 指南，6 临床路径，4/7 资讯，9 检查检验，11 词典（标题即词条），17 中医百科，18 专家，
 * 其余类型有地址时打开网页（第 6 个参数为地址），没有地址时不打开。
 */
public class DetailsIntent {

    public static void startDetails(Context context, String title, String id, String keyword, String type, String url) {
        startDetails(context, title, id, keyword, type, url, 0, null);
    }

    /**
     * A literal null as the seventh argument selects this String overload, because null cannot
     * bind to the int subType.
     */
    public static void startDetails(Context context, String title, String id, String keyword, String type, String url, String detailFrom) {
        startDetails(context, title, id, keyword, type, url, 0, detailFrom);
    }

    public static void startDetails(Context context, String title, String id, String keyword, String type, String url, int subType) {
        startDetails(context, title, id, keyword, type, url, subType, null);
    }

    public static void startDetails(Context context, String title, String id, String keyword, String type, String url, int subType, String detailFrom) {
        Class<?> screen;
        // A null type is switched on as "" and so goes to the default branch.
        switch (type == null ? "" : type) {
            case "0":
                screen = SearchResultsActivity.class;
                break;
            case "2":
                screen = DrugDetailsActivity.class;
                break;
            case "3":
            case "6":
                screen = GuideDetailActivity.class;
                break;
            case "4":
            case "7":
                screen = InformationDetailsActivity.class;
                break;
            case "9":
                screen = InspectDetailActivity.class;
                break;
            case "11":
                screen = DictionaryDetailActivity.class;
                break;
            case "17":
                screen = YzyTreatActivity.class;
                break;
            case "18":
                screen = DoctorDetailsActivity.class;
                break;
            default:
                screen = TextUtils.isEmpty(url) ? null : UrlDetailsWebActivity.class;
                break;
        }
        if (screen == null) {
            // Leaves silently, with no stat event and no screen.
            return;
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("keyword", keyword);
        intent.putExtra("type", type);
        intent.putExtra("sub_type", subType);
        // The url argument is shared: for type "0" it is stored as filter_date, and for every
        // other type as url, so the receiving screen must read the matching key.
        intent.putExtra("0".equals(type) ? "filter_date" : "url", url);
        if (!TextUtils.isEmpty(detailFrom)) {
            // Logged with detailFrom as the event and title as the label, before the screen
            // starts.
            StatServiceUtil.statService(context, detailFrom, title);
        }
        // context.startActivity with a non-Activity context and no FLAG_ACTIVITY_NEW_TASK throws
        // on many Android versions, so callers pass an Activity.
        context.startActivity(intent);
    }
}
