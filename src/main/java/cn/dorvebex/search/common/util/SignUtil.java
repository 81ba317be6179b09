/*
 * Builds the Authorization header value for API calls. It concatenates the sorted parameters,
 * hashes them with MD5, hashes again with SECRET appended, uppercases the result and prefixes it
 * with "Bearer ".
 */
package cn.dorvebex.search.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口认证工具类
 */
public class SignUtil {

    /**
     * SECRET is public and mutable, and it feeds every signature, so changing it changes every
     * header produced.
     */
    public static String SECRET = "YOUR_API_SECRET";

    /***
     * 获取接口认证需要的数据
     */
    public static String getAuth4Api(HashMap<String, Object> params) {
        int size = params.size();
        String[] keys = new String[size];
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            list.add(entry.getKey());
        }
        list.toArray(keys);
        // Sorting makes the signature independent of HashMap order. {b=2, a=1} becomes "a1b2". A
        // null value appears as "null".
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(keys[i] + params.get(keys[i]));
        }

        String str = Md5Util.getMD5Value(sb.toString());
        sb = new StringBuilder();
        sb.append("Bearer ").append(Md5Util.getMD5Value(str + SECRET).toUpperCase());

        return sb.toString();
    }
}
