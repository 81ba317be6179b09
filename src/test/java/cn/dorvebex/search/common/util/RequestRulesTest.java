/*
 * Pins down two request helpers: the Bearer signature from SignUtil, which DorvebexBaseApi also
 * exposes, and the GET query string built by HttpClientUtil.
 */
package cn.dorvebex.search.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dorvebex.search.api.DorvebexBaseApi;

/** The request rules every api call rests on: the signature and the GET query. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    /**
     * MD5 as 32 lowercase hex digits; %032x on a positive BigInteger keeps leading zeros.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signsSortedKeysAndValuesWithTheSecret() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("timestamp", 1700000000L);
        params.put("app_name", "medsearch_android");
        params.put("q", "感冒");
        // The keys are sorted as app_name, q, timestamp, and each key is followed by its value.
        // That string is hashed, the secret is appended, and the result is hashed again,
        // upper-cased and prefixed with Bearer.
        String expected = "Bearer " + md5(md5("app_namemedsearch_androidq感冒timestamp1700000000")
                + SignUtil.SECRET).toUpperCase();
        assertEquals(expected, SignUtil.getAuth4Api(params));
        // Both entry points must give the same value.
        assertEquals(expected, DorvebexBaseApi.getAuth4Api(params));
    }

    @Test
    public void buildsQueryWithRepeatedListKeysAndWithoutNulls() {
        // A LinkedHashMap fixes the key order that the expected string relies on.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("page", 2);
        params.put("id", Arrays.asList("a", null, "b"));
        params.put("uuid", null);
        // Already-encoded values pass through unchanged, not encoded twice.
        params.put("search", "%E6%84%9F");
        assertEquals("page=2&id=a&id=b&search=%E6%84%9F", HttpClientUtil.getQueryStr(params));
        // No parameters give null, not an empty string.
        assertNull(HttpClientUtil.getQueryStr(new HashMap<>()));
    }
}
