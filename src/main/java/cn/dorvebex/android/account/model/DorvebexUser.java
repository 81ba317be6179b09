/*
 * Builds the account user from a server JSON object, spreading nested "company", "profession" and
 * "school_info" objects and many flat keys over this object and its Company, Profession, School
 * and Carclass members. The JSON constructor creates those four members first, fills them, then
 * reads the flat user fields; the empty constructor leaves them null. The certification state is
 * derived once by getCertifyEnum right after certify_flg and is_certifing are read, so it does not
 * follow later changes to those fields. clone makes a shallow copy that shares the nested members
 * with the original.
 */
package cn.dorvebex.android.account.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Dorvebex User model
 */
public class DorvebexUser implements Serializable, Cloneable {

    public static final String EMAIL_UPD_TYPE_BIND = "bind"; // 邮箱绑定操作
    public static final String EMAIL_UPD_TYPE_GIFT_BIND = "gift_bind"; // 礼品兑换操作绑定
    public static final String EMAIL_UPD_TYPE_EDIT = "edit";    // 个人资料邮箱修改操作

    public static final String JOB_TYPE_DOCTOR = "doctor";
    public static final String JOB_TYPE_EXPERT = "expert";
    public static final String JOB_TYPE_NURSE = "nurse";
    public static final String JOB_TYPE_APOTHECARY = "apothecary";
    public static final String JOB_TYPE_TECHNICIAN = "technician";
    public static final String JOB_TYPE_STUDENT = "student";
    public static final String JOB_TYPE_OTHER = "other";


    //默认身份证
    public static final int CARD_TYPE_1 = 1;
    //执业证
    public static final int CARD_TYPE_2 = 2;
    //学生证
    public static final int CARD_TYPE_3 = 3;
    //工作证
    public static final int CARD_TYPE_4 = 4;

    /**
     * Starts at the ID card type, but the JSON constructor overwrites it with optInt, which gives
     * 0 when "card_type" is missing.
     */
    public int card_type = CARD_TYPE_1;

    public long userid;
    public String email;
    public String mobile;
    public int ismobilebind;
    public String score;// 积分
    public String scorelocked;//已锁定分数
    public String experience;//经验值
    public int maili;//脉力值
    public int maili_lastyear;//过去一年脉力值，与level经验值对应
    public String level;
    public String nick;
    public int isNickUpdate;//昵称是否允许修改，默认为0(允许修改)，1不允许修改
    public String name;//姓名
    public String company_address;//单位地址 E起用药时候的地址
    public String officetel;//单位电话 E起用药的时候需要
    public String zipcode;//医院邮政编码 E起用药的时候需要
    public String branch_name;//科室 E起用药的时候需要
    public String gender;//gender:性别; M:男; F:女
    public String headship;//医院职务 E起用药的时候需要
    public int branch_id;//用于工作中向 E 药提交的科室代码
    public String thumb;
    public String carclass;
    public String practice_number;
    public String certify;    //实名认证状态 0，未认证，1，手机认证
    public String certify_flg;  //证件认证状态，Y，认证，N，非认证
    public String is_certifing;  //是否正在认证中，Y，是，N，否
    public CertifyEnum certifyEnum; //脉信认证状态(不需要加密判断的 去这个字段获取)
    public int isbind;    //是否绑定邮箱，1：绑定邮箱
    public String is_edit;    //Y 或 N，是否可以修改姓名
    public String certified;    //是否有认证任务待领取状态，Y：可领取，N：不可领取
    public String certify_type;//认证类型
    public String province;    // 省
    public String city;        // 城市
    public String intro;    //个人简介

    public int fans_count;//粉丝数
    public int topic_upd_count;//发帖数
    public boolean is_black;    //检查自己是否被拉黑

    public String job_type;
    public Profession profession;
    public Company company;
    public School school;
    public String profession_name;//[患者]原从业信息名称
    public String mAreasData;//关注空间

    // user 已关注
    public boolean is_followed;//是否关注被看对方此字段没用

    //脉信认证截图url(供app调用)
    public String certify_url;

    public Carclass car_class;

    /**
     * A null object leaves every field at its default, with all four nested members null.
     */
    public DorvebexUser(JSONObject obj) {
        if (obj != null) {
            // The nested members are created up front so the parsing below can assign into them
            // even when their keys are absent from the JSON.
            profession = new Profession();
            company = new Company();
            school = new School();
            car_class = new Carclass();
            // 新增从业信息
            carclass = obj.optString("carclass");
            // The same "carclass" value goes both to the flat carclass string and to
            // car_class.title1.
            car_class.title1 = obj.optString("carclass");
            car_class.title2 = obj.optString("carclass2");
            // 二级属性可能会传来null，customSelector.SelectCode code={"code":"null","name":""}
            if ("null".equals(car_class.title2)) {
                car_class.title2 = null;
            }
            // 二级属性可能会传来null，同上
            if ("null".equals(car_class.title1)) {
                car_class.title1 = null;
            }
            JSONObject company_obj = obj.optJSONObject("company");
            Iterator<String> keys;
            // Each key of "company" is taken as a level code in the order keys() returns them. The
            // first non-empty key goes to company1, the second to company2, up to company4, and
            // further keys are counted but stored nowhere. For {"110":"A","110101":"B"} this gives
            // company1=110, company2=110101 and name "B", because company.name ends as the value
            // of the last key seen. A non-numeric key makes Long.parseLong throw
            // NumberFormatException out of the constructor.
            if (company_obj != null && company_obj.length() > 0) {
                int j = 0;
                keys = company_obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    company.name = company_obj.optString(key);
                    if (!TextUtils.isEmpty(key)) {
                        j++;
                        Long value = Long.parseLong(key);
                        switch (j) {
                            case 1:
                                company.company1 = value;
                                break;
                            case 2:
                                company.company2 = value;
                                break;
                            case 3:
                                company.company3 = value;
                                break;
                            case 4:
                                company.company4 = value;
                                break;
                        }
                    }
                }
            }
            //E起用药返回的字段
            String company_frist = obj.optString("company_name");
            // A non-empty "company_name" replaces the name taken from the company object.
            if (!TextUtils.isEmpty(company_frist)) {
                company.name = company_frist;
            }
            JSONObject object = obj.optJSONObject("profession");
            // The keys of "profession" are parsed as numbers and sorted ascending, so the smallest
            // code becomes profession1 whatever the key order, and at most three codes are kept.
            // The name is the value under the largest code. For {"2010":"B","20":"A"} this gives
            // profession1=20, profession2=2010 and name "B". A non-numeric key makes Long.valueOf
            // throw out of the constructor.
            if (object != null && object.length() > 0) {
                Iterator<String> iterator = object.keys();
                List<Long> list = new ArrayList<>();
                while (iterator.hasNext()) {
                    String s = iterator.next();
                    if (!TextUtils.isEmpty(s)) {
                        list.add(Long.valueOf(s));
                    }
                }
                Collections.sort(list);
                // The list is empty when every key was empty; profession then keeps its null codes
                // and name.
                if (list.size() > 0) {
                    profession.profession1 = list.get(0);
                    if (list.size() > 1) {
                        profession.profession2 = list.get(1);
                    }
                    if (list.size() > 2) {
                        profession.profession3 = list.get(2);
                    }
                    profession.name = object.optString(String.valueOf(list.get(list.size() - 1)));
                }
            }

            this.mAreasData = obj.optString("research");
            this.userid = obj.optLong("user_id");
            this.nick = obj.optString("nick");
            this.isNickUpdate = obj.optInt("is_nick_upd");
            this.thumb = obj.optString("thumb");
            this.province = obj.optString("province");
            this.city = obj.optString("city");
            this.level = obj.optString("level");
            this.score = obj.optString("score");
            this.scorelocked = obj.optString("scorelocked");
            this.experience = obj.optString("experience");
            this.maili = obj.optInt("maili", 0);
            this.maili_lastyear = obj.optInt("maili_lastyear", 0);
            this.certify_flg = obj.optString("certify_flg");
            this.is_certifing = obj.optString("is_certifing");
            // Must come after the reads of certify_flg and is_certifing above, since
            // getCertifyEnum reads those fields.
            this.certifyEnum = getCertifyEnum();
            this.certified = obj.optString("certified");
            this.name = obj.optString("name");
            this.email = obj.optString("email");
            this.isbind = obj.optInt("isbind");
            this.mobile = obj.optString("mobile");
            this.ismobilebind = obj.optInt("ismobilebind");
            this.practice_number = obj.optString("practice_number");
            // 当practice_number为null时替换成""
            if ("null".equals(practice_number)) {
                practice_number = "";
            }
            this.card_type = obj.optInt("card_type");
            this.gender = obj.optString("gender");
            // is_edit falls back to "N" when the key is missing.
            this.is_edit = obj.optString("is_edit", "N");
            this.job_type = obj.optString("job_type");
            this.branch_id = obj.optInt("branch_id");
            this.certify_url = obj.optString("certify_url");

            String school_name = obj.optString("school_name");
            // school.name is set only for a non-empty value other than the text "null"; otherwise
            // it stays null.
            if (!TextUtils.isEmpty(school_name) && !"null".equals(school_name)) {
                school.name = school_name;
            }
            JSONObject object2 = obj.optJSONObject("school_info");
            // The school codes become 0 when their keys are missing. A "null" school_other becomes
            // an empty string rather than Java null, unlike the car class titles.
            if (object2 != null) {
                school.school1 = object2.optLong("school");
                school.school2 = object2.optLong("school2");
                school.school_other = object2.optString("school_other");
                // 若学校传来值为null需要再次赋值为""
                if ("null".equals(school.school_other)) {
                    school.school_other = "";
                }
            }
        }
    }

    @Override
    public DorvebexUser clone() {
        // Object.clone copies fields one by one, so profession, company, school and car_class are
        // shared with the copy. Because the class implements Cloneable, the catch branch is not
        // reached in practice.
        try {
            return (DorvebexUser) super.clone();

        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * An empty certify_flg or "N" is not certified: then is_certifing "Y" gives CERTIFYING, else
     * UN_CERTIFY. Any other certify_flg, the certified job type, counts as CERTIFIED.
     */
    public CertifyEnum getCertifyEnum() {
        if (TextUtils.isEmpty(certify_flg) || "N".equals(certify_flg)) {
            if ("Y".equals(is_certifing)) {
                return CertifyEnum.CERTIFYING;
            }
            return CertifyEnum.UN_CERTIFY;
        }
        return CertifyEnum.CERTIFIED;
    }

    /**
     * Leaves every object field null, including the nested members, unlike the JSON constructor
     * given a non-null object.
     */
    public DorvebexUser() {

    }
}
