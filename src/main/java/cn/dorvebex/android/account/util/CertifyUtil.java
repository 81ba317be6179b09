/*
 * Turns a server JSON reply into a list of model objects, with one static method per model type
 * and every method following the same steps. Each method returns null for a null or empty input
 * string. It throws an Exception carrying the text of a non-empty "err_msg" field. It returns null
 * again when "data_list" is missing, not an array, or empty. Otherwise it builds one model per
 * array element through that model's JSONObject constructor, keeping array order. Callers must
 * therefore handle both null and a thrown Exception; no method returns an empty list.
 */
package cn.dorvebex.android.account.util;

import android.text.TextUtils;

import cn.dorvebex.android.account.model.Carclass;
import cn.dorvebex.android.account.model.Company;
import cn.dorvebex.android.account.model.Profession;
import cn.dorvebex.android.account.model.School;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资质认证相关的JSON解析
 *
 */
public class CertifyUtil {

    /**
     * 获取工作单位的列表
     *
     * @throws Exception 返回结果中带有错误信息时
     */
    public static ArrayList<Company> getCompanyListFromJson(String json) throws Exception {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            // Malformed text fails here with the org.json JSONException, which the throws
            // Exception clause passes straight to the caller.
            JSONObject jsonObject = new JSONObject(json);
            // optString yields an empty string when the key is absent, so a reply without
            // "err_msg" passes the check below; {"err_msg":"x"} throws with message "x" even when
            // data_list is also present.
            String errMsg = jsonObject.optString("err_msg");
            if (!TextUtils.isEmpty(errMsg)) {
                throw new Exception(errMsg);
            }
            // optJSONArray gives null both when the key is missing and when it holds a non-array
            // value, so both cases reach the null return below.
            JSONArray arrayList = jsonObject.optJSONArray("data_list");
            if (arrayList == null || arrayList.length() == 0) {
                return null;
            }
            ArrayList<Company> exampleList = new ArrayList<>();
            for (int i = 0; i < arrayList.length(); i++) {
                // getJSONObject throws if an element is not an object, which aborts the whole
                // parse instead of skipping that one element.
                JSONObject object = arrayList.getJSONObject(i);
                // Reading the individual fields is left entirely to the model's JSONObject
                // constructor.
                Company company = new Company(object);
                exampleList.add(company);
            }
            return exampleList;
        }
    }


    /**
     * 获取大学的列表
     *
     * @throws Exception 返回结果中带有错误信息时
     */
    public static ArrayList<School> getSchoolListFromJson(String json) throws Exception {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            // Same steps and same null/exception rules as the company parser; only the model built
            // per element differs.
            JSONObject jsonObject = new JSONObject(json);
            String errMsg = jsonObject.optString("err_msg");
            if (!TextUtils.isEmpty(errMsg)) {
                throw new Exception(errMsg);
            }
            JSONArray arrayList = jsonObject.optJSONArray("data_list");
            if (arrayList == null || arrayList.length() == 0) {
                return null;
            }
            ArrayList<School> exampleList = new ArrayList<>();
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject object = arrayList.getJSONObject(i);
                School school = new School(object);
                exampleList.add(school);
            }
            return exampleList;
        }
    }

    /**
     * 获取职称列表
     *
     * @throws Exception 返回结果中带有错误信息时
     */
    public static ArrayList<Profession> getProfessionListFromJson(String json) throws Exception {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            // Same steps as the company parser, producing Profession models.
            JSONObject jsonObject = new JSONObject(json);
            String errMsg = jsonObject.optString("err_msg");
            if (!TextUtils.isEmpty(errMsg)) {
                throw new Exception(errMsg);
            }
            JSONArray arrayList = jsonObject.optJSONArray("data_list");
            if (arrayList == null || arrayList.length() == 0) {
                return null;
            }
            ArrayList<Profession> exampleList = new ArrayList<>();
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject object = arrayList.getJSONObject(i);
                Profession profession = new Profession(object);
                exampleList.add(profession);
            }
            return exampleList;
        }
    }


    /**
     * 获取职务列表
     *
     * @throws Exception 返回结果中带有错误信息时
     */
    public static ArrayList<Carclass> getCarclassListFromJson(String json) throws Exception {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            // Same steps as the company parser, producing Carclass models.
            JSONObject jsonObject = new JSONObject(json);
            String errMsg = jsonObject.optString("err_msg");
            if (!TextUtils.isEmpty(errMsg)) {
                throw new Exception(errMsg);
            }
            JSONArray arrayList = jsonObject.optJSONArray("data_list");
            if (arrayList == null || arrayList.length() == 0) {
                return null;
            }
            ArrayList<Carclass> exampleList = new ArrayList<>();
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject object = arrayList.getJSONObject(i);
                Carclass carclass = new Carclass(object);
                exampleList.add(carclass);
            }
            return exampleList;
        }
    }

}
