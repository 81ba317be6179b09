/*
 * Holds one notification parsed from JSON, with an optional nested "arg" object copied into an
 * Arg. A null object leaves every field null.
 */
package cn.dorvebex.search.account.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Message implements Serializable {
    public String notice_type; //消息类型
    public String main_type;
    public String sub_type;
    public String content;
    public String date_send;
    public String out_url; //外跳链接
    public Arg arg;

    public Message() {

    }

    /**
     * A non-static inner class, so each Arg keeps a reference to the Message that built it. It is
     * only created in the JSON constructor below.
     */
    public class Arg implements Serializable {
        public long topic_id;
        public int topic_level;
        public long user_id;
        public String content_type;
        public long content_id;
    }


    public Message(JSONObject msgJson) {
        if (msgJson != null) {
            notice_type = msgJson.optString("notice_type");
            main_type = msgJson.optString("main_type");
            sub_type = msgJson.optString("sub_type");
            content = msgJson.optString("content");
            date_send = msgJson.optString("date_send");
            out_url = msgJson.optString("out_url");
            JSONObject detailJson = msgJson.optJSONObject("arg");
            // arg stays null when the response has no "arg" object, so callers must check it
            // before reading topic or content ids.
            if (detailJson != null) {
                arg = new Arg();
                // The explicit 0 defaults match what optLong and optInt return anyway for a
                // missing or unparsable key.
                arg.topic_id = detailJson.optLong("topic_id", 0);
                arg.topic_level = detailJson.optInt("topic_level", 0);
                arg.user_id = detailJson.optLong("user_id", 0);
                arg.content_type = detailJson.optString("content_type");
                arg.content_id = detailJson.optLong("content_id", 0);
            }
        }

    }
}
