/*
 * Parameter names and source values for statistics: the detail-page origin key, the list-position
 * key, and four page-origin values.
 */
package cn.dorvebex.search.common.constant;

/**
 * 统计用参数
 */
public class StatConst {
    public final static String STAT_PARAM_DETAIL_FROM = "from";
    public final static String STAT_PARAM_FROM_LIST_POSITION = "from_list_pos";
    public static final String PAGE_FROM_PUSH = "push";
    public static final String PAGE_FROM_AD_LOADING = "ad_loading";
    public static final String PAGE_FROM_QUICK = "quick";
    public static final String PAGE_FROM_LINK = "link";
}
