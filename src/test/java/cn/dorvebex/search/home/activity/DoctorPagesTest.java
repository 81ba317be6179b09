package cn.dorvebex.search.home.activity;

import static cn.dorvebex.search.home.activity.DetailPagesTest.await;
import static cn.dorvebex.search.home.activity.DetailPagesTest.html;
import static cn.dorvebex.search.home.activity.DetailPagesTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.widget.DetailsIntent;

/** A doctor's page opened from a search result, and its lists of papers and news with paging. */
@RunWith(AppTestRunner.class)
public class DoctorPagesTest {

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The page's JS interface method, called as the template's onclick does. */
    private static void js(SearchBaseActivity page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(page.mWebView).getJavascriptInterface("drugListener");
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) m.invoke(bridge, args);
        }
    }

    private static RecyclerView laidOut(DoctorWorksActivity works) {
        RecyclerView list = works.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 50000);
        return list;
    }

    private static String footer(RecyclerView list) {
        View footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        return ((TextView) footer.findViewById(R.id.text_next)).getText().toString();
    }

    @Test
    public void doctorPageListsPapersWithPaging() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailsIntent.startDetails(host, "张明", "1801", "糖尿病", "18", "", "search_list_detail_click");
        DoctorDetailsActivity doctor = show(DoctorDetailsActivity.class, next(host));
        String html = html(doctor);
        assertTrue(html.contains("张明<span>主任医师</span>") && html.contains("ic_vip.png"));
        assertTrue(html.contains("论文著作") && html.contains("新闻报道") && html.contains("学术视频"));
        assertTrue(html.contains("被引量: 36，</span><span wx:if='{{articleItem.year}}'>发表: 2024<"));

        js(doctor, "paperWorkMoreClick");
        DoctorWorksActivity works = show(DoctorWorksActivity.class, next(doctor));
        RecyclerView list = laidOut(works);
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("下一页", footer(list));

        list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.ll_next).performClick();
        await(() -> list.getAdapter().getItemCount() > 11 && works.mProgress.getVisibility() == View.GONE);
        laidOut(works);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("没有更多了", footer(list));
        View paper = list.findViewHolderForAdapterPosition(10).itemView;
        assertEquals("社区糖尿病健康教育效果评价", ((TextView) paper.findViewById(R.id.text_title_name)).getText().toString());
    }

    @Test
    public void newsOfADoctorOpenTheArticle() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailsIntent.startDetails(host, "张明", "1801", "糖尿病", "18", "", "search_list_detail_click");
        DoctorDetailsActivity doctor = show(DoctorDetailsActivity.class, next(host));
        js(doctor, "newsReportsMoreClick");
        DoctorWorksActivity works = show(DoctorWorksActivity.class, next(doctor));
        RecyclerView list = laidOut(works);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        InformationDetailsActivity news = show(InformationDetailsActivity.class, next(works));
        assertTrue(html(news).contains("研究显示：规律运动可改善2型糖尿病患者血糖控制"));
    }

    @Test
    public void videoRowsShowTitleAndAuthor() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailsIntent.startDetails(host, "张明", "1801", "糖尿病", "18", "", "search_list_detail_click");
        DoctorDetailsActivity doctor = show(DoctorDetailsActivity.class, next(host));
        js(doctor, "videosMoreClick");
        DoctorWorksActivity works = show(DoctorWorksActivity.class, next(doctor));
        View row = laidOut(works).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("胰岛素注射规范操作", ((TextView) row.findViewById(R.id.text_video_content)).getText().toString());
        assertEquals("张明", ((TextView) row.findViewById(R.id.text_video_author)).getText().toString());
    }
}
