package cn.dorvebex.android.account.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 毕业学校实体类
 */
public class School implements Serializable {

    public Long id;
    public Long parent_id;
    public Long code;
    public String name;
    //各级学校代码
    public Long school1;
    public Long school2;
    public String school_other;

    /**
     * Only the basic fields are read; school1, school2 and school_other are filled by DorvebexUser.
     */
    public School(JSONObject obj) {
        if (obj != null) {
            code = obj.optLong("code");
            id = obj.optLong("id");
            name = obj.optString("name");
            parent_id = obj.optLong("parent_id");
        }
    }

    public School() {

    }
}
