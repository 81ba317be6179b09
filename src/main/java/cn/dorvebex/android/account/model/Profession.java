/*
 * Holds a profession entry. The JSON constructor reads code, id, name and parent_id, while
 * DorvebexUser fills profession1 to profession3 with sorted codes and sets name through the empty
 * constructor.
 */
package cn.dorvebex.android.account.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 从业信息实体类
 */
public class Profession implements Serializable {

    public Long id;
    public Long parent_id;
    public Long code;
    public String name;
    public Long profession1;
    public Long profession2;
    public Long profession3;

    public Profession() {

    }

    public Profession(JSONObject obj) {
        if (obj != null) {

            code = obj.optLong("code");
            id = obj.optLong("id");
            name = obj.optString("name");
            parent_id = obj.optLong("parent_id");
        }
    }
}
