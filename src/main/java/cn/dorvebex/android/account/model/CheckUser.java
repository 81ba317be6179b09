/*
 * Holds the result of a certification check query: which card kinds apply, the card type and two
 * upload flags, all read from one JSON object. A null object leaves every field at its Java
 * default.
 */
package cn.dorvebex.android.account.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 认证查询返回时候用到
 *
 */
public class CheckUser implements Serializable {

    public boolean certificate_card;
    public boolean practice_card;
    public boolean student_card;
    public boolean employee_card;
    public boolean identity_card;
    public int card_type;
    public int show_upload_idcard;
    public int show_upload_certify;

    public CheckUser(JSONObject obj) {
        if (obj != null) {
            // The two show_upload flags fall back to 1 when their key is missing, while card_type
            // falls back to 0 and the card booleans to false.
            this.show_upload_certify = obj.optInt("show_upload_certify", 1);
            this.show_upload_idcard = obj.optInt("show_upload_idcard", 1);
            this.card_type = obj.optInt("card_type");
            this.certificate_card = obj.optBoolean("certificate_card");
            this.practice_card = obj.optBoolean("practice_card");
            this.employee_card = obj.optBoolean("employee_card");
            this.student_card = obj.optBoolean("student_card");
            this.identity_card = obj.optBoolean("identity_card");
        }
    }
}
