/*
 * Holds a work unit, either read from a JSON object or filled field by field by DorvebexUser,
 * which stores up to four level codes in company1 to company4.
 */
package cn.dorvebex.android.account.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 工作单位实体类
 */
public class Company implements Serializable {

    public Long id;
    public Long parent_id;
    public Long code;
    public String name;
    public String level;
    public String company_other;
    //各级单位代码
    public Long company1;
    public Long company2;
    public Long company3;
    public Long company4;

    public Company() {

    }

    public Company(JSONObject obj) {
        if (obj != null) {
            // id is read from the "code" key, not "id", so id and code always hold the same value
            // after this constructor; missing keys give 0.
            id = obj.optLong("code");
            code = obj.optLong("code");
            name = obj.optString("name");
            parent_id = obj.optLong("parent_id");
        }
    }
}
