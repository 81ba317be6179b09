/*
 * Turns a JSON array of mixed search hits into RecyclerView rows, with one extra footer row after
 * the last hit. Each element's integer "typeid" picks the view type. getItemViewType also parses
 * the element into shared fields: a Gson bean, or raw content, name and id strings.
 * onBindViewHolder then passes those fields to the holder created for that type. Drug and entry
 * hits whose payload is a plain string rather than an array get a separate content holder.
 * filterFindKeyword walks the same array and reports, through the callback interface, the indexes
 * whose name or title contains a keyword.
 */
package cn.dorvebex.search.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.home.model.SearchResultsBean;
import cn.dorvebex.search.home.model.SearchResultsYzyBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //数据类型
    public static final int SEARCH_TYPE_QUESTION_ANSWER = -1;
    public static final int SEARCH_TYPE_ARTICLES = 13;  //文献
    public static final int SEARCH_TYPE_DRUG = 2;   //药品
    public static final int SEARCH_TYPE_GUIDE = 3;  //指南
    public static final int SEARCH_TYPE_CLINICAL_PATHWAY = 6;   //诊疗路径
    public static final int SEARCH_TYPE_NEWS = 7;   //最新讯息
    public static final int SEARCH_TYPE_NEWS_CASES = 4; //病例检索
    public static final int SEARCH_TYPE_FORMULA = 10;   //医学计算器
    public static final int SEARCH_TYPE_INSPECT = 9;    //检验检查
    public static final int SEARCH_TYPE_MEETING = 16;   //会议-原册
    public static final int SEARCH_TYPE_YZY_TREAT = 17;   //词条-原册
    /**
     * 171 is only a view type and is never read from the data. getItemViewType returns it for a
     * drug hit (2) whose "menus_content" is not an array, and for an entry hit (17) whose "data"
     * is not an array.
     */
    public static final int SEARCH_TYPE_YZY_TREAT_CONTENT = 171;   //词条-原册
    public static final int SEARCH_TYPE_EMB_VIDEO = 20; //暨美-影像
    public static final int SEARCH_TYPE_DOCTORS = 18; //暨美-医生
    public static final int SEARCH_TYPE_EMB_YG = 19; //暨美-妍格课程
    public static final int SEARCH_TYPE_MEDDIC = 11;   //医典
    //view类型
    private static final int FOOT_COUNT = 1;
    /**
     * 99 differs from every typeid constant above, so the footer view type never matches a hit
     * type.
     */
    private static final int TYPE_FOOTER = 99;

    private Context context;
    /**
     * Each element is read by position as a JSON object with an integer "typeid". This happens
     * again on every getItemViewType call, so replacing the array changes every row.
     */
    private JSONArray data;
    /**
     * Recommendation strings, handed only to the footer row; null until setRecommendData is
     * called.
     */
    private List<String> dataList;
    /**
     * Set only in the constructor and given to each holder when it is created.
     */
    private String mKeywords = "";
    /**
     * Given to holders at bind time; empty until setFindKeyword replaces it.
     */
    private String findKeyword = "";
    /**
     * Records whether the last entry hit parsed had a string "data" (true) or an array "data"
     * (false).
     */
    private boolean isYzyString = false;
    /**
     * Records whether the last drug hit parsed had a string "menus_content" (true) or an array
     * (false).
     */
    private boolean isDrugString = false;
    /**
     * Scratch beans overwritten by each getItemViewType call. They hold the parsed element only
     * for the position most recently asked for.
     */
    private SearchResultsYzyBean.DataListBean yzyDataListBean = null;
    private SearchResultsBean.DataListBean dataListBean = null;

    /**
     * String payload for view type 171 rows: entry "data" or drug "menus_content". For a drug,
     * wiki_name holds "genericName".
     */
    private String content = "";
    private String wiki_name = "";

    /**
     * Taken from "wiki_id" for a string entry hit and from "detailId" for any drug hit.
     */
    private String detailId;
    /**
     * Passed to the footer holder; replaced by setData.
     */
    private boolean hasMore;

    /**
     * Fallback view type when no typeid matches and the position is not the footer;
     * onCreateViewHolder shows it with the news layout.
     */
    private final int SEARCH_TYPE_ALL = 0;

    /**
     * The typeid of the position last parsed. It is passed to the content holder so that holder
     * can tell a drug string (2) from an entry string (17).
     */
    private int typeid;

    /**
     * Used by the footer holder and by filterFindKeyword, which calls it on every run.
     */
    private ItemOnClickInterface itemOnClickInterface;

    public SearchResultsAdapter(Context context, JSONArray data, String keywords, ItemOnClickInterface itemOnClickInterface, boolean hasMore) {
        this.context = context;
        this.data = data;
        this.mKeywords = keywords;
        this.itemOnClickInterface = itemOnClickInterface;
        this.hasMore = hasMore;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;

        // Cases that only break (articles, cases, news, meeting, 0) reach the end of the method
        // with view still null. Those rows, and any unknown view type, get the news layout and
        // NewsViewHolder.
        switch (viewType) {
            case SEARCH_TYPE_QUESTION_ANSWER: {
                view = LayoutInflater.from(context).inflate(R.layout.item_search_question_answer, parent, false);
                return new SearchResultsHolder.QuestionAnswerViewHolder(view, context, mKeywords);
            }
            case SEARCH_TYPE_ARTICLES:  //文献
            case SEARCH_TYPE_NEWS_CASES: {  //病例检索

                break;
            }
            case SEARCH_TYPE_NEWS: {     //最新讯息（会议）
                break;
            }
            case SEARCH_TYPE_EMB_YG:
            case SEARCH_TYPE_EMB_VIDEO: {     //暨美-影像
                view = LayoutInflater.from(context).inflate(R.layout.item_search_results_video, parent, false);
                return new SearchResultsHolder.VideoViewHolder(view, context, mKeywords);
            }
            case SEARCH_TYPE_MEETING: {     //会议
                break;
            }
            case SEARCH_TYPE_GUIDE:     //指南
            case SEARCH_TYPE_CLINICAL_PATHWAY: {    //诊疗路径
                view = LayoutInflater.from(context).inflate(R.layout.item_search_results_guide, parent, false);
                return new SearchResultsHolder.GuideViewHolder(view, context, mKeywords);
            }
            case SEARCH_TYPE_YZY_TREAT: {     //词条
                view = LayoutInflater.from(context).inflate(R.layout.item_search_results_yzy_treat, parent, false);
                return new SearchResultsHolder.YzyTreatViewHolder(view, context, mKeywords);
            }
            // Both string forms share the guide layout but use the content holder, which binds raw
            // strings instead of a bean.
            case SEARCH_TYPE_YZY_TREAT_CONTENT: {     //词条
                view = LayoutInflater.from(context).inflate(R.layout.item_search_results_guide, parent, false);
                return new SearchResultsHolder.YzyCotentViewHolder(view, context, mKeywords);
            }
            case SEARCH_TYPE_DRUG: {     //药品
                view = LayoutInflater.from(context).inflate(R.layout.item_search_results_drug, parent, false);
                return new SearchResultsHolder.DrugViewHolder(view, context, mKeywords);
            }
            case SEARCH_TYPE_DOCTORS: {     //暨美-医生
                view = LayoutInflater.from(context).inflate(R.layout.item_search_results_doctors, parent, false);
                return new SearchResultsHolder.DoctorsViewHolder(view, context, mKeywords);
            }
            case SEARCH_TYPE_MEDDIC: {     //医典
                view = LayoutInflater.from(context).inflate(R.layout.item_search_results_meddic, parent, false);
                return new SearchResultsHolder.MeddicViewHolder(view, context, mKeywords);
            }
            case SEARCH_TYPE_FORMULA: {     //医学计算器
                view = LayoutInflater.from(context).inflate(R.layout.item_search_results_formula, parent, false);
                return new SearchResultsHolder.FormulaViewHolder(view, context, mKeywords);
            }
            case SEARCH_TYPE_INSPECT: {     //检验检查
                view = LayoutInflater.from(context).inflate(R.layout.item_search_results_inspect, parent, false);
                return new SearchResultsHolder.InspectViewHolder(view, context, mKeywords);
            }
            case TYPE_FOOTER: {
                view = LayoutInflater.from(context).inflate(R.layout.activity_search_results_footer, parent, false);
                return new SearchResultsHolder.FooterViewHolder(view, context, mKeywords);
            }
            case SEARCH_TYPE_ALL: {
                break;
            }
        }
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_search_results_news, parent, false);
        return new SearchResultsHolder.NewsViewHolder(view, context, mKeywords);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding uses the fields set by getItemViewType, called here for this position, and
        // the drug and entry holders take element 0 of their lists, which must not be empty.
        getItemViewType(position);
        // The null check covers only the menus_content call. setData still receives dataListBean
        // as parsed.
        if (holder instanceof SearchResultsHolder.DrugViewHolder) {
            ((SearchResultsHolder.DrugViewHolder) holder).setData(dataListBean, findKeyword);
            if (dataListBean.getData() != null)
                ((SearchResultsHolder.DrugViewHolder) holder).setDrugContentData(dataListBean.getData().getMenus_content().get(0));
        } else if (holder instanceof SearchResultsHolder.GuideViewHolder) {
            ((SearchResultsHolder.GuideViewHolder) holder).setData(dataListBean, findKeyword);
        } else if (holder instanceof SearchResultsHolder.NewsViewHolder) {
            ((SearchResultsHolder.NewsViewHolder) holder).setData(dataListBean, findKeyword);
        } else if (holder instanceof SearchResultsHolder.FormulaViewHolder) {
            ((SearchResultsHolder.FormulaViewHolder) holder).setData(dataListBean, findKeyword);
        } else if (holder instanceof SearchResultsHolder.InspectViewHolder) {
            ((SearchResultsHolder.InspectViewHolder) holder).setData(dataListBean, findKeyword);
        } else if (holder instanceof SearchResultsHolder.YzyTreatViewHolder) {
            ((SearchResultsHolder.YzyTreatViewHolder) holder).setData(yzyDataListBean, findKeyword);
            ((SearchResultsHolder.YzyTreatViewHolder) holder).setDrugContentData(yzyDataListBean.getData().get(0).getTitle_list().get(0));
        } else if (holder instanceof SearchResultsHolder.DoctorsViewHolder) {
            ((SearchResultsHolder.DoctorsViewHolder) holder).setData(dataListBean, findKeyword);
        } else if (holder instanceof SearchResultsHolder.VideoViewHolder) {
            ((SearchResultsHolder.VideoViewHolder) holder).setData(dataListBean, findKeyword);
        } else if (holder instanceof SearchResultsHolder.MeddicViewHolder) {
            ((SearchResultsHolder.MeddicViewHolder) holder).setData(dataListBean, findKeyword);
        } else if (holder instanceof SearchResultsHolder.YzyCotentViewHolder) {
            ((SearchResultsHolder.YzyCotentViewHolder) holder).setData(content, wiki_name, typeid, detailId, findKeyword);
        } else if (holder instanceof SearchResultsHolder.FooterViewHolder) {
            ((SearchResultsHolder.FooterViewHolder) holder).setData(dataList, itemOnClickInterface, hasMore);
        } else if (holder instanceof SearchResultsHolder.QuestionAnswerViewHolder) {
            ((SearchResultsHolder.QuestionAnswerViewHolder) holder).setData(dataListBean);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // onBindViewHolder calls getItemViewType for its own position and reads the bean, content
        // and id fields it leaves behind; moving this parsing elsewhere would show another row's
        // data.
        typeid = 0;
        // typeid is reset above so an unreadable position falls through every check. At the footer
        // position getJSONObject throws for an index equal to data.length(), so with 3 hits
        // position 3 keeps typeid 0 and reaches the TYPE_FOOTER return.
        JSONObject item = null;
        // A new Gson is built on every call, and getItemViewType runs for each bind.
        Gson gson = new Gson();

        try {
            item = data.getJSONObject(position);
            typeid = item.getInt("typeid");
            if (typeid == SEARCH_TYPE_YZY_TREAT) {
                // Entry hits come in two shapes. An array "data" is parsed into yzyDataListBean;
                // anything else is read as plain strings for the content holder.
                if (item.get("data") instanceof JSONArray) {
                    isYzyString = false;
                    yzyDataListBean = gson.fromJson(item.toString(), SearchResultsYzyBean.DataListBean.class);
                } else {
                    isYzyString = true;
                    detailId = item.getString("wiki_id");
                    content = item.getString("data");
                    wiki_name = item.getString("wiki_name");
                }
            } else if (typeid == SEARCH_TYPE_DRUG) {

                detailId = item.getString("detailId");
                JSONObject dataObject = item.getJSONObject("data");
                // Drug hits also come in two shapes. An array "menus_content" means a full bean; a
                // string means name plus text, shown by the content holder.
                if (dataObject.get("menus_content") instanceof JSONArray) {
                    isDrugString = false;
                    dataListBean = gson.fromJson(item.toString(), SearchResultsBean.DataListBean.class);
                } else {
                    isDrugString = true;
                    content = dataObject.getString("menus_content");
                    wiki_name = dataObject.getString("genericName");
                }

            } else {
                dataListBean = gson.fromJson(item.toString(), SearchResultsBean.DataListBean.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If the element was read but a later key was missing, the whole element is parsed
            // into dataListBean anyway. typeid keeps whatever was read before the failure, and
            // item stays null only when getJSONObject itself threw.
            if (item != null) dataListBean = gson.fromJson(item.toString(), SearchResultsBean.DataListBean.class);
        }

        // The string flags split drug and entry hits into two view types each. For example, typeid
        // 2 with a string "menus_content" returns 171, not 2.
        if (typeid == SEARCH_TYPE_DRUG && !isDrugString) return SEARCH_TYPE_DRUG;

        if (typeid == SEARCH_TYPE_DRUG && isDrugString) return SEARCH_TYPE_YZY_TREAT_CONTENT;

        if (typeid == SEARCH_TYPE_GUIDE) return SEARCH_TYPE_GUIDE;

        if (typeid == SEARCH_TYPE_CLINICAL_PATHWAY) return SEARCH_TYPE_CLINICAL_PATHWAY;

        if (typeid == SEARCH_TYPE_NEWS) return SEARCH_TYPE_NEWS;

        if (typeid == SEARCH_TYPE_NEWS_CASES) return SEARCH_TYPE_NEWS_CASES;

        if (typeid == SEARCH_TYPE_FORMULA) return SEARCH_TYPE_FORMULA;

        if (typeid == SEARCH_TYPE_INSPECT) return SEARCH_TYPE_INSPECT;

        if (typeid == SEARCH_TYPE_ARTICLES) return SEARCH_TYPE_ARTICLES;

        if (typeid == SEARCH_TYPE_MEETING) return SEARCH_TYPE_MEETING;

        if (typeid == SEARCH_TYPE_YZY_TREAT && !isYzyString) return SEARCH_TYPE_YZY_TREAT;

        if (typeid == SEARCH_TYPE_YZY_TREAT && isYzyString) return SEARCH_TYPE_YZY_TREAT_CONTENT;

        if (typeid == SEARCH_TYPE_DOCTORS) return SEARCH_TYPE_DOCTORS;

        if (typeid == SEARCH_TYPE_MEDDIC) return SEARCH_TYPE_MEDDIC;

        if (typeid == SEARCH_TYPE_EMB_VIDEO) return SEARCH_TYPE_EMB_VIDEO;

        if (typeid == SEARCH_TYPE_QUESTION_ANSWER) return SEARCH_TYPE_QUESTION_ANSWER;

        if (typeid == SEARCH_TYPE_EMB_YG) return SEARCH_TYPE_EMB_YG;

        // Reached only when typeid is 0 or unknown. For an unknown typeid the position is a real
        // hit, so this comparison fails and the row falls back to SEARCH_TYPE_ALL.
        if (position == data.length()) return TYPE_FOOTER;

        return SEARCH_TYPE_ALL;
    }

    @Override
    public int getItemCount() {
        // The footer counts even when data is empty, so an empty result still shows one footer
        // row.
        return data.length() + FOOT_COUNT;//底部多一个footer
    }

    /**
     * 设置推荐搜索的数据
     */
    public void setRecommendData(List<String> list) {
        this.dataList = list;
        // Rebinds every row so the footer picks up the new list.
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     */
    public void setData(JSONArray array, boolean hasMore) {
        this.data = array;
        this.hasMore = hasMore;
        // Replaces the array outright rather than appending to it. Every row is re-parsed on the
        // next bind, and hasMore reaches the footer.
        notifyDataSetChanged();
    }

    /**
     * 设置查询关键词
     */
    public void setFindKeyword(String keyword) {
        this.findKeyword = keyword;
        // Every row is rebound so holders receive the new keyword.
        notifyDataSetChanged();
    }

    /**
     * Implemented by the screen that owns this adapter. The footer holder reports load-more and
     * recommendation clicks through it, and filterFindKeyword reports its result.
     */
    public interface ItemOnClickInterface {
        /**
         * 最后一条item被点击
         */
        void onLoadingMoreItemClick();

        /**
         * 推荐item被点击
         *
         * @param data
         */
        void onRecommendItemClick(String data);

        /**
         * 通过文字过滤数据
         */
        void onRefreshFindData(List<Integer> list);
    }


    /**
     * Collects the indexes of hits whose displayed name contains keywords as a case-sensitive
     * substring. Indexes are positions in data; the footer is never included. For example,
     * keywords "asp" against a guide titled "aspirin guide" at index 2 adds 2.
     */
    public void filterFindKeyword(String keywords) {
        List<Integer> list = new ArrayList<>();
        // An empty keyword reports an empty list at once, without scanning the array.
        if (keywords.length() <= 0) {
            itemOnClickInterface.onRefreshFindData(list);
            return;
        }

        Gson gson = new Gson();
        for (int i = 0; i < data.length(); i++) {
            // 获取当前的typeid
            int typeid = 0;
            // This local typeid shadows the field, so filtering leaves the state read by
            // onBindViewHolder untouched.
            SearchResultsBean.DataListBean bean = null;
            JSONObject item = null;
            try {
                item = data.getJSONObject(i);
                typeid = item.getInt("typeid");

                if (typeid == SEARCH_TYPE_YZY_TREAT) {
                    if (item.get("data") instanceof JSONArray) {
                        SearchResultsYzyBean.DataListBean yzyBean = gson.fromJson(item.toString(), SearchResultsYzyBean.DataListBean.class);
                        // Entry hits match on "wiki_name" in both shapes. Drug hits below match on
                        // "genericName".
                        if (yzyBean != null && yzyBean.getWiki_name().contains(keywords)) {
                            list.add(i);
                        }
                    } else {
                        String name = item.getString("wiki_name");
                        if (name.contains(keywords)) {
                            list.add(i);
                        }
                    }
                } else if (typeid == SEARCH_TYPE_DRUG) {
                    JSONObject dataObject = item.getJSONObject("data");
                    if (dataObject.get("menus_content") instanceof JSONArray) {
                        bean = gson.fromJson(item.toString(), SearchResultsBean.DataListBean.class);
                        if (bean.getData().getGenericName().contains(keywords)) {
                            list.add(i);
                        }
                    } else {
                        String name = dataObject.getString("genericName");
                        if (name.contains(keywords)) {
                            list.add(i);
                        }
                    }

                } else {
                    bean = gson.fromJson(item.toString(), SearchResultsBean.DataListBean.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                bean = gson.fromJson(item.toString(), SearchResultsBean.DataListBean.class);
            }

            // These types match on the bean's title.
            if (typeid == SEARCH_TYPE_GUIDE || typeid == SEARCH_TYPE_CLINICAL_PATHWAY || typeid == SEARCH_TYPE_NEWS || typeid == SEARCH_TYPE_NEWS_CASES || typeid == SEARCH_TYPE_FORMULA
                    || typeid == SEARCH_TYPE_MEETING
                    || typeid == SEARCH_TYPE_DOCTORS
                    || typeid == SEARCH_TYPE_EMB_YG
                    || typeid == SEARCH_TYPE_EMB_VIDEO
                    || typeid == SEARCH_TYPE_ARTICLES) {

                if (bean != null && bean.getTitle().contains(keywords)) {
                    list.add(i);
                }
            } else if (typeid == SEARCH_TYPE_INSPECT || typeid == SEARCH_TYPE_MEDDIC) {
                // Inspection and dictionary hits match on the bean's name instead. Question-answer
                // hits and unknown types are never added.
                if (bean != null && bean.getName().contains(keywords)) {
                    list.add(i);
                }
            }
        }

        // Indexes are added as the loop advances, so the list arrives in ascending order.
        itemOnClickInterface.onRefreshFindData(list);
    }
}
