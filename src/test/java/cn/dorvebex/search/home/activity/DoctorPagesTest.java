/*
 * Checks a doctor's page opened from a search result and the list screens reached from it.
 * doctor() starts the page through DetailsIntent.startDetails from a bare host activity and waits
 * for it to load. js() then calls methods of the page's drugListener JavaScript bridge, as the
 * template's click handlers would. Each such call opens DoctorWorksActivity, whose list ends in a
 * footer row with a next-page control and a status text.
 */
package cn.dorvebex.search.home.activity;

import static cn.dorvebex.search.Screens.*;
import static cn.dorvebex.search.home.activity.DetailPagesTest.html;
import static cn.dorvebex.search.home.activity.DetailPagesTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    /** The page's JS interface method, called as the template's onclick does. */
    private static void js(SearchBaseActivity page, String method, Object... args) throws Exception {
        // Each public method of the bridge with this name is invoked, so args must fit every
        // overload of that name, or invoke throws.
        Object bridge = shadowOf(page.mWebView).getJavascriptInterface("drugListener");
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) m.invoke(bridge, args);
        }
    }

    /** The doctor's page, opened from a search result. */
    private static DoctorDetailsActivity doctor() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The doctor name 张明 passed here is what the page's header is later expected to show.
        DetailsIntent.startDetails(host, "张明", "1801", "糖尿病", "18", "", "search_list_detail_click");
        return loaded(next(host, DoctorDetailsActivity.class));
    }

    private static String footer(RecyclerView list) {
        // The last row is the footer, and its text_next label reads 下一页 or 没有更多了.
        return ((TextView) row(list, rows(list) - 1).findViewById(R.id.text_next)).getText().toString();
    }

    @Test
    public void doctorPageListsPapersWithPaging() throws Exception {
        DoctorDetailsActivity doctor = doctor();
        String html = html(doctor);
        assertTrue(html.contains("张明<span>主任医师</span>") && html.contains("ic_vip.png"));
        assertTrue(html.contains("论文著作") && html.contains("新闻报道") && html.contains("学术视频"));
        assertTrue(html.contains("被引量: 36，</span><span wx:if='{{articleItem.year}}'>发表: 2024<"));
        // The less-than sign in the title is expected HTML-escaped as &lt;.
        assertTrue(html.contains("甲状腺疾病（HbA1c&lt;7%达标管理）"));

        js(doctor, "paperWorkMoreClick");
        DoctorWorksActivity works = loaded(next(doctor, DoctorWorksActivity.class));
        RecyclerView list = works.findViewById(R.id.recycler);
        // 10 papers plus the footer row make 11 rows.
        assertEquals(11, rows(list));
        assertEquals("下一页", footer(list));
        // a next page that failed is asked for again
        System.setProperty("stub.fail/api/detail/doctor/more-articles", "true");
        try {
            // With the more-articles endpoint failing, the next-page click ends with the progress
            // hidden. The property is cleared so the retry below succeeds.
            row(list, 10).findViewById(R.id.ll_next).performClick();
            waitFor(() -> works.mProgress.getVisibility() == View.GONE);
        } finally {
            System.clearProperty("stub.fail/api/detail/doctor/more-articles");
        }

        // A second click on the same footer must ask again. It adds one paper, giving 11 papers
        // plus the footer, 12 rows. Row 10 is now the new paper and the footer reads 没有更多了.
        row(list, 10).findViewById(R.id.ll_next).performClick();
        waitFor(() -> rows(list) > 11 && works.mProgress.getVisibility() == View.GONE);
        assertEquals(12, rows(list));
        assertEquals("没有更多了", footer(list));
        assertEquals("社区糖尿病健康教育效果评价", ((TextView) row(list, 10).findViewById(R.id.text_title_name)).getText().toString());
    }

    @Test
    public void newsOfADoctorOpenTheArticle() throws Exception {
        DoctorDetailsActivity doctor = doctor();
        js(doctor, "newsReportsMoreClick");
        DoctorWorksActivity works = loaded(next(doctor, DoctorWorksActivity.class));
        // A news row opens InformationDetailsActivity, whose HTML carries the article's title.
        row(works.findViewById(R.id.recycler), 0).performClick();

        InformationDetailsActivity news = loaded(next(works, InformationDetailsActivity.class));
        assertTrue(html(news).contains("研究显示：规律运动可改善2型糖尿病患者血糖控制"));
    }

    @Test
    public void videoRowsShowTitleAndAuthor() throws Exception {
        DoctorDetailsActivity doctor = doctor();
        js(doctor, "videosMoreClick");
        DoctorWorksActivity works = loaded(next(doctor, DoctorWorksActivity.class));
        View row = row(works.findViewById(R.id.recycler), 0);
        // Video rows show the title in text_video_content and the author in text_video_author.
        assertEquals("胰岛素注射规范操作", ((TextView) row.findViewById(R.id.text_video_content)).getText().toString());
        assertEquals("张明", ((TextView) row.findViewById(R.id.text_video_author)).getText().toString());
    }
}
