/*
 * Turns one task object from a JSON response into public fields. A null object leaves every field
 * at its Java default, and a missing key gives "" for strings and 0 for numbers, since optString,
 * optInt and optLong fall back to those. GoldTaskType builds its three task lists from these
 * objects.
 */
package cn.dorvebex.search.account.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 金币任务对象
 */

public class GoldTask implements Serializable {

    public static final String TASK_TYPE_USERINFO = "userinfo";//完善个人信息
    public static final String TASK_TYPE_CERTIFY = "certify";//医生认证
    public static final String TASK_TYPE_EMR= "emr";//加入电子病历
    public static final String TASK_TYPE_EDP = "edp";
    public static final String TASK_TYPE_DOWNLOAD_APP= "download_app";
    public static final String TASK_TYPE_WEEKLY = "weekly";
    public static final String TASK_TYPE_MINIPROGRAM = "miniprogram";
    public static final String TASK_TYPE_SURVEY = "survey";//参与问卷调查

    public long task_id;
    public String type;
    public String type_name;
    public int maili;
    public String name;//英文标识
    public long bizid;//业务id，如完成任务id，奖励记录id等
    public String title;//标题
    public String describe;//描述
    public int goinCoin;//麦粒奖励
    public String url;//点击任务描述调用接口url
    public String thumb;//图标
    public String headtitle;//标题
    public int show_flg;//是否显示
    public int top_flg;//是否显示在顶部
    public int is_finish;//是否完成
    public String open_type;
    public String miniprogram;
    public String user_name;

    public GoldTask(JSONObject goldTaskJson) {
        if(goldTaskJson != null){
            task_id = goldTaskJson.optLong("id");
            type = goldTaskJson.optString("type");
            // Reads the same "type" key as the line above, so type and type_name always hold equal
            // values.
            type_name = goldTaskJson.optString("type");
            maili = goldTaskJson.optInt("maili");
            name = goldTaskJson.optString("name");
            bizid = goldTaskJson.optLong("bizid");
            title = goldTaskJson.optString("title");
            describe = goldTaskJson.optString("describe");
            // Reads "maili" again, so goinCoin and maili always match.
            goinCoin = goldTaskJson.optInt("maili");
            // Prefers "jump_url" and falls back to "url". With {"jump_url":"","url":"a"} the empty
            // jump_url fails this check, so url becomes "a".
            if (!TextUtils.isEmpty(goldTaskJson.optString("jump_url"))) {
                url = goldTaskJson.optString("jump_url");
            } else {
                url = goldTaskJson.optString("url");
            }
            thumb = goldTaskJson.optString("thumb");
            headtitle = goldTaskJson.optString("headtitle");
            show_flg = goldTaskJson.optInt("show_flg");
            top_flg = goldTaskJson.optInt("top_flg");
            is_finish = goldTaskJson.optInt("is_finish");
            open_type = goldTaskJson.optString("open_type");
            miniprogram = goldTaskJson.optString("miniprogram");
            user_name = goldTaskJson.optString("user_name");
        }
    }
}
