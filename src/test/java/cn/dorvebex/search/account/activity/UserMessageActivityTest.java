package cn.dorvebex.search.account.activity;

import static cn.dorvebex.search.home.activity.HomeTestHelp.await;
import static cn.dorvebex.search.home.activity.HomeTestHelp.text;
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
import cn.dorvebex.search.home.activity.HomeTestHelp;

@RunWith(AppTestRunner.class)
public class UserMessageActivityTest {

    @Test
    public void listsMyMessagesTenAPageAndReadsThem() throws Exception {
        JSONObject me = HomeTestHelp.register("13900000901");
        File photo = File.createTempFile("card", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        for (int i = 0; i < 10; i++)
            DorvebexUserApi.uploadCertifyV3(me.getString("token"), new DorvebexUser(new JSONObject()), photo.getPath(), photo.getPath(), photo.getPath(), null);
        HomeTestHelp.signIn(me.getString("user_id"), me.getString("token"));

        UserMessageActivity a = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 10);
        assertNotNull(text(list, "用户消息"));
        ((SmartRefreshLayout) a.findViewById(R.id.layout_refresh)).autoLoadMore();
        await(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        await(() -> text(list, "欢迎加入，完善资料可获得更多服务") != null);
        assertEquals(0, new JSONObject(DorvebexUserApi.getMsgCount(me.getString("token"))).getJSONObject("data").getInt("new_notice_cnt"));
    }

    @Test
    public void aStaleTokenShowsTheServersMessage() throws Exception {
        HomeTestHelp.signIn("10999", "stale-token");
        UserMessageActivity a = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        await(() -> text(a.getWindow().getDecorView(), "登录已失效，请重新登录") != null);
    }
}
