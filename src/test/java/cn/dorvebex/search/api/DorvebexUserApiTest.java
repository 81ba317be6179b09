package cn.dorvebex.search.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.dorvebex.search.AppTestRunner;
import stubserver.StubServer;

/** The user centre as the app calls it, against the stand-in server (codes are read off its log). */
@RunWith(AppTestRunner.class)
public class DorvebexUserApiTest {

    private static String sendCode(String mobile) throws Exception {
        long time = System.currentTimeMillis() / 1000;
        String check = DorvebexUserApi.getMobileCodeCheck(mobile, "mid", time);
        assertEquals("", new JSONObject(DorvebexUserApi.getUserOpenAuthCode(mobile, "mid", time, check)).getString("err_msg"));
        return StubServer.codeFor(mobile);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        String code = sendCode("13900000001");
        String wrong = code.equals("000000") ? "111111" : "000000";
        JSONObject reply = new JSONObject(DorvebexUserApi.userLoginOrReg("13900000001", wrong, "code", "vid", null));
        assertEquals("验证码错误或已过期", reply.getString("err_msg"));
    }

    @Test
    public void smsLoginMakesAnAccountWhoseProfileAndAvatarAreKept() throws Exception {
        JSONObject login = new JSONObject(DorvebexUserApi.userLoginOrReg("13900000002", sendCode("13900000002"), "code", "vid", null));
        assertEquals("", login.getString("err_msg"));
        assertEquals("reg", login.getJSONObject("data").getString("open_type"));
        String token = login.getJSONObject("data").getString("token");

        File photo = File.createTempFile("avatar", ".jpg");
        byte[] bytes = {1, 2, 3, (byte) 0xff};
        Files.write(photo.toPath(), bytes);
        String url = new JSONObject(DorvebexUserApi.userAvatarEdit(token, photo.getPath())).getJSONObject("data").getString("avatar_url");
        assertArrayEquals(bytes, EntityUtils.toByteArray(new DefaultHttpClient().execute(new HttpGet(url)).getEntity()));

        JSONObject user = new JSONObject(DorvebexUserApi.getUserInfo(token, null)).getJSONObject("data");
        assertEquals("13900000002", user.getString("mobile"));
        assertEquals(url, user.getString("thumb"));
        assertEquals("20002", new JSONObject(DorvebexUserApi.getUserInfo("stale-token", null)).getString("result_code"));
    }
}
