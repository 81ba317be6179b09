/*
 * Holds a practice category read from JSON. The JSON constructor fills only code and name, while
 * DorvebexUser fills title1 and title2 through the empty constructor.
 */
package cn.dorvebex.android.account.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 从业类别实体类
 */
public class Carclass implements Serializable {

    public Long id;
    public Long code;
    public String name;
    public String title1;
    public String title2;

    public Carclass(JSONObject obj) {
        if (obj != null) {

            code = obj.optLong("code");
            name = obj.optString("name");
        }
    }

    public Carclass() {

    }
}
