package cn.dorvebex.search.found.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.dorvebex.search.R;
import cn.dorvebex.search.found.model.QuestionAnswerBean;

/**
 * Every page binds the same QuestionAnswerBean; the position picks which answer the holder shows.
 * The scroll checks and the bottom flag go to the page the pager shows.
 */
public class ViewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ViewPagerAdapter.class.getSimpleName();
    private ItemOnClickInterface itemOnClickInterface;
    private Context context;
    private AnswerItemHolder answerItemHolder;

    private QuestionAnswerBean questionAnswerBean=null;
    private RecyclerView recyclerView;


    public ViewPagerAdapter(Context context, ItemOnClickInterface itemOnClickInterface) {
        this.itemOnClickInterface = itemOnClickInterface;
        this.context =context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.activity_answer_detail, parent, false);
        return new AnswerItemHolder(context, itemView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /** The holder of the page the pager shows, or the one bound last while that is not laid out. */
    private AnswerItemHolder shownHolder() {
        RecyclerView.ViewHolder holder = recyclerView == null ? null
                : recyclerView.findViewHolderForAdapterPosition(((ViewPager2) recyclerView.getParent()).getCurrentItem());
        return holder != null ? (AnswerItemHolder) holder : answerItemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The page bound last is kept for before the shown page is laid out; notifyBottomData
        // holds for its next bind only.
        answerItemHolder = (AnswerItemHolder)holder;
        answerItemHolder.setRecyclerBaseAdapter(this);
        answerItemHolder.onBind(position, questionAnswerBean, itemOnClickInterface);
    }

    @Override
    public int getItemCount() {
          // setData must run before the list is laid out, since questionAnswerBean starts null and
          // this dereferences it.
          return questionAnswerBean.getData().getQuestion_answer().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    public interface ItemOnClickInterface {
        void onPraiseORStepClick(String status, String answerIndex,int cancelStatus);

        void onWriteAnswerClick();
        void onShowAllAnswersClick();
        void onAnswerCollectionClick(String answerIndex);
        void onFocusQuestionClick();

        void onFocusUserClick(String userId, String answerIndex);

        void nextViewClick(String direction);

        void userDataClick(String answerIndex);
    }

    /**设置数据并刷新列表*/
    public void setData(QuestionAnswerBean questionAnswerBean,boolean bottom){
        this.questionAnswerBean = questionAnswerBean;
        // Before the first bind no holder exists, so the bottom flag is dropped and only the
        // refresh runs.
        if (shownHolder()!=null){
            shownHolder().notifyBottomData(bottom);
        }
        notifyDataSetChanged();
    }

    /**
     * Throws if called before any page has been bound.
     */
    public boolean webViewScrollToBottom(){
      return   shownHolder().webViewScrollToBottom();
    }

    public boolean  webViewScrollToTop(){
      return   shownHolder().webViewScrollToTop();
    }

}
