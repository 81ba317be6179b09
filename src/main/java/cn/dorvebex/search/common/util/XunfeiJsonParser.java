/*
 * Turns a speech recognizer's JSON result into plain text by joining the first candidate word of
 * each segment. The local variant also throws away any result that contains the no-match marker.
 */
package cn.dorvebex.search.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讯飞语音识别结果（RecognizerResult 的 JSON）解析为文字
 */
public class XunfeiJsonParser {

    /**
     * 云端识别结果：{"ws":[{"cw":[{"w":"…","sc":0}]}, …]}，取每个 ws 的第一个候选词拼接；
     * 解析失败返回 ""
     */
    public static String parseGrammarResult(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // A segment with an empty cw array adds nothing rather than failing.
                if (items.length() > 0) {
                    sb.append(items.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            // Any parse error throws away the words already collected, so a partly malformed
            // result yields "" rather than a fragment.
            return "";
        }
        return sb.toString();
    }

    /**
     * 本地语法识别结果，结构同上；没有匹配时引擎给出 "nomatch…"，视为没有结果
     */
    public static String parseLocalGrammarResult(String json) {
        String text = parseGrammarResult(json);
        return text.contains("nomatch") ? "" : text;
    }
}
