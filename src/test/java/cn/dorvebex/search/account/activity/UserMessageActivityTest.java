/*
 * Checks the user message list. A logged-in user's messages come ten to a page, and more load on
 * pull-up. Showing the list marks them read. A token the server rejects shows the server's own
 * error text. The list test creates its messages through the account api first, then reads the
 * count back through the same api.
 */
package cn.dorvebex.search.account.activity;

import static cn.dorvebex.search.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexUserApi;
import cn.dorvebex.search.common.util.SharedManager;

@RunWith(AppTestRunner.class)
public class UserMessageActivityTest {

    @Test
    public void listsMyMessagesTenAPageAndReadsThem() throws Exception {
        JSONObject me = login("13900000901");
        File photo = File.createTempFile("card", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Each certification upload is expected to leave one message. With the greeting checked
        // below, the account then holds eleven: ten fill the first page and one arrives on
        // load-more.
        for (int i = 0; i < 10; i++)
            DorvebexUserApi.uploadCertifyV3(me.getString("token"), new DorvebexUser(new JSONObject()), photo.getPath(), photo.getPath(), photo.getPath(), null);

        UserMessageActivity a = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertNotNull(find(list, "用户消息"));
        ((SmartRefreshLayout) a.findViewById(R.id.layout_refresh)).autoLoadMore();
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Scrolling binds the eleventh row so that find can see its text.
        list.scrollToPosition(10);
        waitFor(() -> find(list, "欢迎加入，完善资料可获得更多服务") != null);
        // Once the list has been shown, no message is left counted as new.
        assertEquals(0, new JSONObject(DorvebexUserApi.getMsgCount(me.getString("token"))).getJSONObject("data").getInt("new_notice_cnt"));
    }

    @Test
    public void aStaleTokenShowsTheServersMessage() throws Exception {
        // These stored credentials hold a token the server does not accept, so the activity shows
        // the error text returned instead of a list.
        SharedManager.userConfig.edit().putString("user_id", "10999").putString("user_token", "stale-token").commit();
        UserMessageActivity a = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        waitShown(a, "登录已失效，请重新登录");
    }
}
