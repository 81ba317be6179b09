package cn.dorvebex.search.api;

import static org.junit.Assert.assertTrue;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.dorvebex.search.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ScratchTest {
    @Test
    public void reaches() throws Exception {
        String s = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet("https://search.example/api/labels?app_name=x")).getEntity());
        System.out.println("GOT " + s);
        assertTrue(s.contains("药品"));
    }
}
