package cn.dorvebex.search.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.Gson;

import cn.dorvebex.search.AppTestRunner;
import cn.dorvebex.search.common.util.HttpClientUtil;
import cn.dorvebex.search.home.model.BookmarkBean;

/** The search API as the app calls it, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class DorvebexSearchApiTest {

    private static JSONObject data(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        assertEquals(o.optString("info"), "200", o.optString("code"));
        return o.optJSONObject("data");
    }

    @Test
    public void bookmarkOfASearchComesBackInTheListUntilRemoved() throws Exception {
        String device = "bookmark-device";
        int id = data(DorvebexSearchApi.addBookmarks("糖尿病", "", 0, "糖尿病", 1, 0, "2", device)).getInt("id");
        assertEquals(id, data(DorvebexSearchApi.getBookmarkStatus("糖尿病", "", 0, "糖尿病", 1, 0, "2", device)).getInt("id"));
        // read as BookmarkListActivity reads it
        List<BookmarkBean.ItemsBean> items = new Gson().fromJson(data(DorvebexSearchApi.getBookmarkList("糖", 1, 10, device)).toString(),
                BookmarkBean.class).getItems();
        assertEquals(1, items.size());
        assertEquals("糖尿病", items.get(0).getTitle());
        assertEquals(String.valueOf(id), items.get(0).getId());
        assertEquals(0, data(DorvebexSearchApi.getBookmarkList("", 1, 10, "other-device")).getJSONArray("items").length());

        data(DorvebexSearchApi.removeBookmark(String.valueOf(id), device));
        assertEquals(0, data(DorvebexSearchApi.getBookmarkStatus("糖尿病", "", 0, "糖尿病", 1, 0, "2", device)).getInt("id"));
    }

    @Test
    public void searchIsFilteredByKeywordAndTypeAndKeptInHistory() throws Exception {
        String device = "search-device";
        JSONArray list = data(DorvebexSearchApi.getSearchResults(" 高血压 ", "2", 1, 10, "all", device)).getJSONArray("data_list");
        assertEquals(1, list.length());
        assertEquals("苯磺酸氨氯地平片", list.getJSONObject(0).getJSONObject("data").getString("genericName"));
        assertTrue(data(DorvebexSearchApi.getSearchResults("高血压", "", 1, 10, "all", device)).getJSONArray("data_list").length() > 1);

        JSONArray history = data(DorvebexSearchApi.getSearchHistoryList(device, 1)).getJSONArray("history");
        assertEquals("高血压", history.getString(history.length() - 1));
        data(DorvebexSearchApi.clearItemSearchHistoryList("高血压", device));
        assertEquals(0, data(DorvebexSearchApi.getSearchHistoryList(device, 1)).getJSONArray("history").length());
    }

    @Test
    public void forgedSignatureIsRefusedWhileAMissingDeviceIdStillPasses() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", "forged");
        params.put("timestamp", System.currentTimeMillis() / 1000);
        JSONObject refused = new JSONObject(HttpClientUtil.sendHttpPostParamsWithCookie("https://search.example/api/bookmark/remove-all",
                params, "0", "Bearer 0123456789ABCDEF0123456789ABCDEF"));
        assertEquals("401", refused.getString("code"));
        assertEquals("签名验证失败", refused.getString("info"));
        // A null device id is signed as "uuidnull" but not sent (the app's own rule): still accepted.
        data(DorvebexSearchApi.getBookmarkList("", 1, 10, null));
    }
}
