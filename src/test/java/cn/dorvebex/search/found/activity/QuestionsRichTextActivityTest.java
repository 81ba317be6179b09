/*
 * Drives the rich-text editor used both to ask a question (status 1) and to answer one (status 2,
 * with q_id). It covers titles and labels for questions, picked images and videos uploaded and
 * inserted as tags in the editor's HTML, and publishing with a result of RESULT_OK, as well as the
 * error paths. Media are handed straight to onResult as LocalMedia built over small files in the
 * cache directory. Each test logs in with its own phone number first, and results are checked
 * through DorvebexSearchApi afterwards.
 */
package cn.dorvebex.search.found.activity;

import static cn.dorvebex.search.Screens.*;
import static cn.dorvebex.search.found.activity.ProblemDetailsActivityTest.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.luck.picture.lib.entity.LocalMedia;
import com.yyp.editor.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexSearchApi;

@RunWith(AppTestRunner.class)
public class QuestionsRichTextActivityTest {

    /**
     * Starts the activity with status and q_id extras; in these tests the status decides the
     * header title.
     */
    private QuestionsRichTextActivity open(int status, int qId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionsRichTextActivity.class)
                .putExtra("status", status).putExtra("q_id", qId);
        return Robolectric.buildActivity(QuestionsRichTextActivity.class, intent).setup().get();
    }

    /**
     * Writes four bytes to a cache file and wraps it as picked media of the given mime type, 100
     * by 100.
     */
    private static LocalMedia media(String name, String mime) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4});
        LocalMedia m = new LocalMedia();
        m.setRealPath(f.getAbsolutePath());
        m.setPath(f.getAbsolutePath());
        m.setMimeType(mime);
        m.setWidth(100);
        m.setHeight(100);
        return m;
    }

    /**
     * The editor's current HTML, where inserted media appear as tags.
     */
    private static String html(Activity a) {
        return ((RichEditor) a.findViewById(R.id.editor)).getHtml();
    }

    @Test
    public void asksAQuestionWithLabelsAnImageAndAVideo() throws Exception {
        login("13800000301");
        QuestionsRichTextActivity a = open(1, 0);
        assertEquals("提问题", text(a, R.id.app_header_title));
        type(a, R.id.et_title, "糖尿病人");
        // The shorter title leaves publish disabled; the full question enables it.
        assertFalse(a.findViewById(R.id.app_header_right_text).isEnabled());
        type(a, R.id.et_title, "糖尿病人可以吃水果吗");
        assertTrue(a.findViewById(R.id.app_header_right_text).isEnabled());
        type(a, R.id.editor, "饭后血糖偏高");

        // The label button shows its count out of five.
        find(a.getWindow().getDecorView(), "添加标签(0/5)").performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> find(sheet, "糖尿病") != null);
        find(sheet, "糖尿病").performClick();
        sheet.findViewById(R.id.text_confirm).performClick();
        waitShown(a, "添加标签(1/5)");

        // An image result is uploaded and inserted as an img tag pointing at the server.
        a.onResult(new ArrayList<>(Collections.singletonList(media("x.jpg", "image/jpeg"))));
        waitFor(() -> html(a).contains("<img src=\"https://search.example/"));
        String video = media("v.mp4", "video/mp4").getRealPath();
        // Width, height and bitrate metadata of 1000 let the video be read. Without them, as in
        // the bad.mp4 test, reading fails.
        for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                MediaMetadataRetriever.METADATA_KEY_BITRATE}) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), key, "1000");
        }
        // The file is reused under a new LocalMedia, so the metadata registered for its path
        // applies.
        LocalMedia v = new LocalMedia();
        v.setRealPath(video);
        v.setMimeType("video/mp4");
        v.setWidth(100);
        v.setHeight(100);
        a.onResult(new ArrayList<>(Collections.singletonList(v)));
        waitFor(() -> html(a).contains("<video src=\"https://search.example/"));

        click(a, R.id.app_header_right_text);
        waitShown(a, "发布成功");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // After the success text, the activity finishes.
        waitFor(a::isFinishing);
        // The new question is then found by a search on its title.
        String list = DorvebexSearchApi.getQuestionList("糖尿病人可以吃水果吗", 1, 10, "", "all");
        assertTrue(list, list.contains("糖尿病人可以吃水果吗"));
    }

    @Test
    public void keepsAtMostFiveLabels() throws Exception {
        login("13800000305");
        QuestionsRichTextActivity a = open(1, 0);
        type(a, R.id.et_title, "糖尿病高血压用药检验内科问题");
        find(a.getWindow().getDecorView(), "添加标签(0/5)").performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String[] labels = {"内分泌科", "心内科", "糖尿病", "高血压", "用药", "检验"};
        waitFor(() -> find(sheet, "检验") != null);
        // Six labels are clicked, but only the first five are kept, so the sixth never shows on
        // the form.
        for (String label : labels) find(sheet, label).performClick();
        sheet.findViewById(R.id.text_confirm).performClick();
        waitShown(a, "添加标签(5/5)");
        assertFalse(shows(a, "检验"));
    }

    @Test
    public void aVideoThatCannotBeReadShowsItsError() throws Exception {
        login("13800000302");
        QuestionsRichTextActivity a = open(1, 0);
        a.onResult(new ArrayList<>(Collections.singletonList(media("bad.mp4", "video/mp4"))));
        // A video with no metadata fails to parse, and the shortened exception text is shown as
        // the error.
        waitShown(a, "java.lang.NumberFormatException…");
        // Progress is hidden again after the failure.
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void writesAnAnswerOfAtLeastTenCharacters() throws Exception {
        login("13800000303");
        // question() comes from ProblemDetailsActivityTest; element 0 is the new question's id.
        int q = question("夏季中暑后应该如何处理？", 0)[0];
        QuestionsRichTextActivity a = open(2, q);
        // Answer mode has its own header and no title field.
        assertEquals("回答", text(a, R.id.app_header_title));
        assertEquals(View.GONE, a.findViewById(R.id.et_title).getVisibility());
        // Three characters are rejected with the minimum-length message.
        type(a, R.id.editor, "多喝水");
        click(a, R.id.app_header_right_text);
        waitShown(a, "回答内容不少于10个字");

        type(a, R.id.editor, "转移到阴凉处并补充含盐饮料");
        click(a, R.id.app_header_right_text);
        waitShown(a, "发布成功");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The question detail then counts one answer.
        String detail = DorvebexSearchApi.getQuestionDetail(q, 1, 10, 1, "qa-device");
        assertTrue(detail, detail.contains("\"answer_count\":1"));
    }

    @Test
    public void anAnswerToAMissingQuestionShowsNothingPublished() throws Exception {
        login("13800000304");
        // No question has this id, so publishing must neither report success nor close the screen.
        QuestionsRichTextActivity a = open(2, 999999);
        type(a, R.id.editor, "转移到阴凉处并补充含盐饮料");
        click(a, R.id.app_header_right_text);
        // Waits for the request to end before checking that nothing was published.
        waitFor(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertFalse(shows(a, "发布成功"));
        assertFalse(a.isFinishing());
    }
}
