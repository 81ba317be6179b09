/*
 * Sends the app's user-account requests: login, registration, password and contact changes,
 * profile edits, lookup lists, certification, messages and gold-coin tasks, each returning the
 * server's raw response string. Each method builds a fresh HashMap of form fields, usually adding
 * the shared source or resource and app_name entries, and hands it with getYmtinfoUserid() to a
 * HttpClientUtil GET, POST or multipart upload. Two integrity schemes appear. Password and contact
 * methods send an MD5 "check" built locally from the current second and a fixed salt string.
 * One-click, certification and code-check methods send app_id and timestamp, and pass a
 * getAuth4Api sign as an extra argument. Methods share no mutable state besides the static URL
 * fields.
 */
package cn.dorvebex.search.api;

import android.text.TextUtils;
import android.util.Log;

import cn.dorvebex.android.account.model.DorvebexUser;
import cn.dorvebex.android.common.util.SecurityUtil;
import cn.dorvebex.search.account.model.GoldTask;
import cn.dorvebex.search.common.constant.AppConst;
import cn.dorvebex.search.common.util.HttpClientUtil;
import cn.dorvebex.search.common.util.Md5Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static members. Every request method is independent and builds its own parameter map,
 * so calls need no setup or ordering inside this class, and concurrent calls share no per-call
 * data.
 */
public class DorvebexUserApi extends DorvebexBaseApi {

    /**
     * Log tag, used only when userLoginOrReg logs a failed request before rethrowing it.
     */
    private static final String TAG = DorvebexUserApi.class.getName();

    /**
     * 账号注销协议页面链接
     */
    public static final String cancellationUrl = "https://m.app.example/helpcenter/app/closeaccount/protocol.php?token=";

    /**
     * 认证奖励
     */
    public static String URL_USER_CERTIFY_REWARD = "https://activity.app.example/cert-reward/index?resource=" + app_name;

    /**
     * Base for most endpoint URLs below. The derived fields copy this value when the class
     * initializes, so reassigning it later does not change them.
     */
    private static String URL_DORVEBEX_API_USER = "https://api.app.example/user/";
    /**
     * Absolute v2 paths outside the user base URL; these two one-click endpoints are called with a
     * getAuth4Api sign.
     */
    private static String URL_USER_YE_DUN_ONE_CLICK_LOGIN = "https://api.app.example/v2/user/login/oneclick.php";
    private static String URL_USER_YE_DUN_ONE_CLICK_BIND = "https://api.app.example/v2/user/edit/oneclick_edit_mobile.php";

    /**
     * SMS-code endpoint used by getUserOpenAuthCode; the next one serves the SMS login-or-register
     * call.
     */
    private static final String URL_GET_USER_OPEN_MOBILE_CODE = URL_DORVEBEX_API_USER + "user_open_mobile_code_v3.php";
    private static final String URL_GET_USER_LOGIN_OR_REG = URL_DORVEBEX_API_USER + "user_open_mobile_check.php";
    private static String URL_RESET_PWD_BY_USERPWD = URL_DORVEBEX_API_USER + "reset_pwd_by_userpwd.php";
    private static String URL_PWD_MOBILE_GET_CODE = URL_DORVEBEX_API_USER + "pwd/mobile_get_code.php";
    private static String URL_RESET_PWD_BY_MOBILE = URL_DORVEBEX_API_USER + "pwd/edit_by_mobile.php";
    private static String URL_PWD_EMAIL_GET_CODE = URL_DORVEBEX_API_USER + "pwd/email_get_code.php";
    private static String URL_RESET_PWD_BY_EAMIL = URL_DORVEBEX_API_USER + "pwd/edit_by_email.php";

    private static String URL_USER_INFO = URL_DORVEBEX_API_USER + "get_user_info.php";
    private static String URL_SCHOOL_LIST = URL_DORVEBEX_API_USER + "get_ext_school.php";
    private static String URL_PROFESSION_LIST = URL_DORVEBEX_API_USER + "get_ext_profession.php";
    private static String URL_CARCLASS_LIST = URL_DORVEBEX_API_USER + "get_ext_carclass.php";
    private static String URL_HOSPITAL_LIST_V2 = URL_DORVEBEX_API_USER + "get_ext_hospital_v2.php";
    /**
     * Hospital search lives under the v2 dictionaries path, not under URL_DORVEBEX_API_USER like
     * the hospital list above.
     */
    private static String URL_SEARCH_HOSPITAL = "https://api.app.example/v2/user/dictionaries/get_hospital.php";
    private static String URL_AVATAR_EDIT = URL_DORVEBEX_API_USER + "user_avatar_edit.php";
    private static String URL_USER_INFO_EDIT_V3 = URL_DORVEBEX_API_USER + "user_info_edit_v3.ajax.php";
    private static String URL_USER_MESSAGE_EDIT = URL_DORVEBEX_API_USER + "user_edit.php";
    private static final String URL_USER_NICK_EDIT = URL_DORVEBEX_API_USER + "user_nick_edit.php";

    private static String URL_USER_GET_CODE_EMAIL_UPD = URL_DORVEBEX_API_USER + "edit/email_get_code.php";
    private static String URL_USER_EMAIL_UPD = URL_DORVEBEX_API_USER + "edit/email_edit.php";
    private static String URL_USER_GET_CODE_MOBILE_UPD = URL_DORVEBEX_API_USER + "edit/mobile_get_code.php";
    private static String URL_USER_MOBILE_UPD = URL_DORVEBEX_API_USER + "edit/mobile_edit.php";
    /**
     * The code-check and certification endpoints below are all called with app_id, timestamp and a
     * getAuth4Api sign.
     */
    private static String URL_MOBILE_CODE_CHECK = "https://api.app.example/v2/user/check/mobile_code_check.php";

    private static String URL_CHECK_USERINFO = "https://api.app.example/v2/user/certify/check_userinfo.php";
    private static String URL_UPLOAD_CERTIFY = "https://api.app.example/v2/user/certify/check_upload.php";

    private static String URL_MESSAGE_LIST = URL_DORVEBEX_API_USER + "get_medsearch_notice_list.php";
    private static String URL_MSG_COUNT = URL_DORVEBEX_API_USER + "get_user_medsearch_msg_count.php";

    /**
     * Gold-coin task endpoints: two task lists, a click log, and the list fetched by
     * getGoldCoinTaskList.
     */
    private static final String URL_GOLD_COIN_TASK_LIST_V2 = URL_DORVEBEX_API_USER + "task/get_task.php";
    private static final String URL_GOLD_COIN_TASK_LIST_V3 = URL_DORVEBEX_API_USER + "task/get_task_v2.php";
    private static final String URL_GOLD_COIN_TASK_CLICK_STAT = URL_DORVEBEX_API_USER + "task/add_log.php";
    private static final String URL_GOLD_COIN_TASK_LIST = URL_DORVEBEX_API_USER + "task/get_medsearch_task.php";

    /**
     *
     * @param ntesToken 一键登录token
     * @param ntesAccessToken  一键登录token
     * @param vid  注册供应商id
     * @param fromSpread 供应商来源id
     * @return user info json string
     * @throws Exception 抛出异常
     */
    public static String userYeDunOneClickLogin(String ntesToken,String ntesAccessToken,String vid, String fromSpread)
            throws Exception {
        // Both one-click tokens must be non-empty; otherwise an Exception is thrown before any
        // request. vid and fromSpread are not checked and go as given.
        if (TextUtils.isEmpty(ntesToken) || TextUtils.isEmpty(ntesAccessToken)) {
            throw new Exception("参数错误");
        }
        String app_id = "YOUR_APP_ID";
        // Unix time in whole seconds: 1234567 ms gives "1234". It is sent as a String here, while
        // the certification calls send an int.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, Object> params = new HashMap<>();
        params.put("ntesToken", ntesToken);
        params.put("ntesAccessToken",ntesAccessToken);
        params.put("vid",vid);
        params.put("timestamp",timestamp);
        params.put("from_spread", fromSpread);
        params.put("app_id", app_id);
        params.put("source", "app");
        params.put("app_name", app_name);
        // getAuth4Api is called only after every field is in the map; a key added after this line
        // would be sent but the sign would be computed without it.
        String sign = getAuth4Api(params);
        // The sign goes as the extra fourth argument, not as a map entry.
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_YE_DUN_ONE_CLICK_LOGIN, params, getYmtinfoUserid(), sign);
    }

    /**
     *
     * @param ntesToken 一键登录token
     * @param ntesAccessToken  一键登录token
     * @param mToken 手机号密码登陆获取的token
     * @param fromSpread 供应商来源id
     * @return user info json string
     * @throws Exception 抛出异常
     */
    public static String userYeDunOneClickBind(String ntesToken,String ntesAccessToken, String mToken, String fromSpread)
            throws Exception {
        if (TextUtils.isEmpty(ntesToken) || TextUtils.isEmpty(ntesAccessToken)) {
            throw new Exception("参数错误");
        }
        String app_id = "YOUR_APP_ID";
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, Object> params = new HashMap<>();
        // mToken is the token from mobile/password login and is not checked for emptiness, unlike
        // the two one-click tokens.
        params.put("token",mToken);
        params.put("ntesToken",ntesToken);
        params.put("ntesAccessToken",ntesAccessToken);
        params.put("app_id", app_id);
        params.put("timestamp",timestamp);
        params.put("source", "app");
        params.put("app_name", app_name);
        params.put("from_spread", fromSpread);
        String sign = getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_YE_DUN_ONE_CLICK_BIND, params, getYmtinfoUserid(), sign);
    }


    /**
     * 旧密码修改密码。
     * @param userNameOrMobile 用户名
     * @param oldPwd  旧密码
     * @param newPwd  新密码
     * @return  json string
     * @throws Exception All exceptions.
     */
    public static String resetUserPwdByUserPwd(String userNameOrMobile, String oldPwd,
                                               String newPwd ) throws Exception{
        // Sends the username or mobile with the old and new password as given; no check or sign is
        // added, only the source and app_name entries.
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_name", userNameOrMobile);
        params.put("oldpwd", oldPwd);
        params.put("newpwd", newPwd);
        params.put("source", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_RESET_PWD_BY_USERPWD, params, getYmtinfoUserid());
    }


    /**
     * Check value for getUserOpenAuthCode-style requests: MD5 of the reversed mobile, the time,
     * mid and the fixed salt. Example: mobile "13800001111", time 42, mid "m1" hash "11110000831"
     * + "42" + "m1" + salt. A null mobile makes the StringBuffer constructor throw
     * NullPointerException.
     */
    public static String getMobileCodeCheck(String mobile, String mid, long time) {
        String str = "YOUR_CHECK_SALT";
        // The digits are reversed before hashing, so the server must rebuild the string in exactly
        // this order: reversed mobile, time, mid, salt.
        String mobileReverse = new StringBuffer(mobile).reverse().toString();
        String orgStr = mobileReverse + time + mid + str;
        return SecurityUtil.getMD5(orgStr);
    }

    public static String getUserOpenAuthCode(String mobile, String mid, long time, String check) throws Exception {
        // Only mobile is required; mid, time and check are sent as given. The caller must build
        // check with the same time value that is sent here.
        if (TextUtils.isEmpty(mobile)) {
            throw new Exception("参数错误");
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("time", time);
        params.put("mid", mid);
        params.put("check", check);
        // "from" carries AppConst.APP_NAME, while "app_name" carries the inherited app_name field;
        // both are sent.
        params.put("from", AppConst.APP_NAME);

        params.put("resource", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_GET_USER_OPEN_MOBILE_CODE, params, getYmtinfoUserid());
    }

    /**
     * 忘记密码-获取短信验证码
     *
     * @return String
     * @throws Exception All exceptions.
     */
    public static String getSmsCodeBeforePwdUpd(String type, String mobile, long time, String check) throws Exception {
        // Unlike resetUserPwdByMobile, time and check come from the caller here and are not
        // computed, so the caller owns their consistency.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("type", type);
        params.put("time", time);
        params.put("check", check);
        params.put("resource", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_PWD_MOBILE_GET_CODE, params, getYmtinfoUserid());
    }


    /**
     * 忘记密码-获取邮箱验证码
     *
     * @return String
     * @throws Exception All exceptions.
     */
    public static String getEmailCodeBeforePwdUpd(String type, String email, long time, String check) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("type", type);
        params.put("time", time);
        params.put("check", check);
        params.put("resource", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_PWD_EMAIL_GET_CODE, params, getYmtinfoUserid());
    }

    /**
     * 忘记密码-用户通过手机修改密码
     *
     * @return String
     * @throws Exception All exceptions.
     */
    public static String resetUserPwdByMobile(String type, String mobile, String code, String password) throws Exception {
        // Seconds since the epoch; the same value goes into the check and the "time" field, so the
        // server can recompute the hash.
        long time = System.currentTimeMillis()/1000;
        // Check is MD5 of time + salt + "app" + app_name, with no mobile in it: time 42 hashes
        // "42" + salt + "app" + app_name.
        String check = SecurityUtil.getMD5(time + "YOUR_CHECK_SALT" + "app"+app_name);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        params.put("time", time);
        params.put("check", check);
        params.put("resource", "app");
        params.put("app_name", app_name);

        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_RESET_PWD_BY_MOBILE, params, getYmtinfoUserid());
    }

    /**
     * 忘记密码-用户通过邮箱修改密码
     *
     * @return String
     * @throws Exception All exceptions.
     */
    public static String resetUserPwdByEmail(String type, String email, String code, String password) throws Exception {
        long time = System.currentTimeMillis()/1000;
        // Same check scheme as the mobile reset: the time, the fixed salt, "app" and app_name,
        // with nothing from the email.
        String check = SecurityUtil.getMD5(time + "YOUR_CHECK_SALT" + "app"+app_name);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("email", email);
        params.put("code", code);
        params.put("password", password);
        params.put("time", time);
        params.put("check", check);
        params.put("resource", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_RESET_PWD_BY_EAMIL, params, getYmtinfoUserid());
    }

    /**
     * 短信登录+自动注册
     *
     * @param mobile     手机号
     * @param authcode   短信验证码
     * @param type       类型
     * @param app_type   app类型，为空时使用 app
     * @return json string
     * @throws Exception All exceptions.
     */
    public static String userLoginOrReg(String mobile, String authcode, String type, String registId, String app_type) throws Exception {
        // mobile is the only required field; authcode, type and registId are sent even when empty
        // or null.
        if (TextUtils.isEmpty(mobile)) {
            throw new Exception("参数错误");
        }
        // An empty or null app_type falls back to "app", so the server always receives a value.
        if (TextUtils.isEmpty(app_type)) {
            app_type = "app";
        }
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("mobile", mobile);
            params.put("passcode", authcode);
            params.put("type", type);
            params.put("vid", registId);
            params.put("app_type", app_type);
            params.put("resource", "app");
            params.put("app_name", app_name);
            return HttpClientUtil.sendHttpPostParamsWithCookie(URL_GET_USER_LOGIN_OR_REG, params, getYmtinfoUserid());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw e;
        }
    }


    /**
     * 登录后获取个人信息
     *
     * @param token 用户token
     * @param userid  userid，不为空时优先使用
     * @return user info json string
     * @throws Exception All exceptions.
     */
    public static String getUserInfo(String token, String userid) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Exactly one identity key is sent: user_id when userid is non-empty, otherwise token,
        // even if token is empty too.
        if (!TextUtils.isEmpty(userid)) {
            params.put("user_id", userid);
        } else {
            params.put("token", token);
        }
        // 是否返回高级认证参数
        params.put("advanced_certify", "Y");
        params.put("resource", "app");
        params.put("app_name", app_name);
        // Uses GET, so these fields travel in the query rather than the body.
        return HttpClientUtil.sendHttpGetWithCookie(URL_USER_INFO, params, getYmtinfoUserid());
    }

    /**
     * 修改用户头像
     *
     * @param token    用户token
     * @param fullPath 头像路径
     * @return 新头像路径的json string
     * @throws Exception All exceptions.
     */
    public static String userAvatarEdit(String token, String fullPath) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // The "file_name" value matches the field name given to sendHttpPostUpload, which pairs
        // the entry with the uploaded file at fullPath. No source or app_name entry is added.
        params.put("size", "big");
        params.put("file_name", "file_name");
        return HttpClientUtil.sendHttpPostUpload(URL_AVATAR_EDIT, params, fullPath, null, null, "file_name", null,
                getYmtinfoUserid(), null);
    }



    /**
     * 用户修改昵称
     *
     * @return json string
     * @throws Exception All exceptions.
     */
    public static String userNickUpd(HashMap<String, Object> params) throws Exception {
        // The caller's map is sent as is; nothing is added, not even source or app_name, so the
        // caller must supply every field.
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_NICK_EDIT, params, getYmtinfoUserid());
    }

    /**
     * 修改用户性别、工作单位、所属科室、职称
     *
     * @return 编辑后的json string
     * @throws Exception All exceptions.
     */
    public static String saveUserInfoDetail(HashMap<String, Object> params, String fullPath) throws Exception {
        // With a file path the caller's map is changed in place by adding "file" = "file", then
        // sent as a multipart upload. Without one, the same map is posted as plain fields.
        if(!TextUtils.isEmpty(fullPath)){
            params.put("file", "file");
            return HttpClientUtil.sendHttpPostUpload(URL_USER_MESSAGE_EDIT, params, fullPath, null, null, "file", null,
                    getYmtinfoUserid(), null);
        }else{
            return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_MESSAGE_EDIT, params, getYmtinfoUserid());

        }

    }



    /**
     * 修改用户性别、工作单位、所属科室、职称
     *
     * @return 编辑后的json string
     * @throws Exception All exceptions.
     */
    public static String saveUserInfoV3(String token, DorvebexUser user, String fullPath) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // app_name here is AppConst.APP_NAME, not the inherited app_name most other methods use.
        params.put("app_name", AppConst.APP_NAME);
        params.put("token", token);

        // Mobile is sent only while it is not bound (ismobilebind == 0), and email only while
        // isbind == 0, so a bound contact is never overwritten from here.
        if (!TextUtils.isEmpty(user.mobile) && user.ismobilebind == 0) {
            params.put("mobile", user.mobile);
        }

        if (!TextUtils.isEmpty(user.email) && user.isbind == 0) {
            params.put("email", user.email);
        }

        params.put("name", user.name);
        // Display gender becomes a code: "男" gives "0", "女" gives "1". Any other value, null
        // included, is passed through unchanged.
        if ("男".equals(user.gender))
            params.put("gender", "0");
        else if ("女".equals(user.gender))
            params.put("gender", "1");
        else
            params.put("gender", user.gender);

        if (user.school != null) {
            // With no school_other, school1 and school2 are sent. When school_other is set it
            // replaces school2, which is then left out.
            if (TextUtils.isEmpty(user.school.school_other)) {
                params.put("school", user.school.school1);
                params.put("school2", user.school.school2);
            } else {
                params.put("school", user.school.school1);
                params.put("school_other", user.school.school_other);
            }
        }

        if (user.company != null) {
            // company_other replaces company4: with it set, company1–3 plus company_other are
            // sent; without it, company1–4.
            if (TextUtils.isEmpty(user.company.company_other)) {
                params.put("company1", user.company.company1);
                params.put("company2", user.company.company2);
                params.put("company3", user.company.company3);
                params.put("company4", user.company.company4);
            } else {
                params.put("company1", user.company.company1);
                params.put("company2", user.company.company2);
                params.put("company3", user.company.company3);
                params.put("company_other", user.company.company_other);
            }
        }
        // user.profession and user.car_class are used without null checks, unlike school and
        // company, so both must be non-null or a NullPointerException ends the call before
        // sending. profession3 is optional.
        params.put("profession", user.profession.profession1);
        params.put("profession2", user.profession.profession2);
        if (user.profession.profession3 != null)
            params.put("profession3", user.profession.profession3);
        params.put("title", user.car_class.title1);
        params.put("title2", user.car_class.title2);
        params.put("job_type", user.job_type);
        params.put("research",user.mAreasData);
        // A non-empty fullPath switches to a multipart upload and adds the "file" entry matching
        // the field name passed to sendHttpPostUpload.
        if(!TextUtils.isEmpty(fullPath)){
            params.put("file", "file");
            return HttpClientUtil.sendHttpPostUpload(URL_USER_INFO_EDIT_V3, params, fullPath, null, null, "file", null,
                    getYmtinfoUserid(), null);
        }else{
            return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_INFO_EDIT_V3, params, getYmtinfoUserid());

        }
    }


    /**
     * 获取院校列表
     *
     * @param school1 父院校
     * @return school2 json data
     * @throws Exception All exceptions.
     */
    public static String getSchoolList(String school1) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Parent school id goes as "id"; both "source" and "resource" are set to "app".
        params.put("id", school1);
        params.put("source", "app");

        params.put("resource", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpGetWithCookie(URL_SCHOOL_LIST, params, getYmtinfoUserid());
    }

    /**
     * 获取科室列表
     *
     * @param profession1 父科室
     * @return profession2 json data
     * @throws Exception All exceptions.
     */
    public static String getProfessionList(String profession1) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", profession1);
        params.put("source", "app");

        params.put("resource", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpGetWithCookie(URL_PROFESSION_LIST, params, getYmtinfoUserid());
    }

    /**
     * 获取附加职称列表
     *
     * @param title1 父职称
     * @return title2 json data
     * @throws Exception All exceptions.
     */
    public static String getCarclassList(String title1) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only "id" is sent here; this is the sole lookup without source, resource or app_name
        // entries.
        params.put("id", title1);
        return HttpClientUtil.sendHttpGetWithCookie(URL_CARCLASS_LIST, params, getYmtinfoUserid());
    }

    /**
     * 获取医院信息
     *
     * @return hospital json data，请求失败时为 null
     */
    public static String getHospitalList(String id, String level) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // An empty or null id becomes "0", so a top-level query is made; level is sent only when
        // non-empty.
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        } else {
            params.put("id", "0");
        }
        if (!TextUtils.isEmpty(level)) {
            params.put("level", level);
        }

        params.put("resource", "app");
        params.put("app_name", app_name);
        String result = null;
        // Failures are printed and swallowed, so the method returns null instead of throwing.
        // Callers must null-check the result.
        try {
            result = HttpClientUtil.sendHttpGetWithCookie(URL_HOSPITAL_LIST_V2, params, getYmtinfoUserid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 搜索医院
     *
     * @param token token DATA
     * @param q 搜索关键字
     * @param start 开始位置
     * @param limit 条数
     */
    public static String searchHospital(String token, String q, int start, int limit) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // The keyword is percent-encoded before it goes into the map; a null q makes
        // URLEncoder.encode throw NullPointerException.
        q = URLEncoder.encode(q, "utf-8");
        params.put("q", q);
        // Zero or negative start and limit are left out, so start 0 with limit 20 sends only
        // limit=20.
        if (start > 0)
            params.put("start", start);
        if (limit > 0)
            params.put("limit", limit);

        params.put("resource", "app");
        params.put("app_name", app_name);

        return HttpClientUtil.sendHttpGetWithCookie(URL_SEARCH_HOSPITAL, params, getYmtinfoUserid());
    }

    /**
     * 提交用户认证信息
     *
     * @param token 用户token
     *
     * @return json data
     */
    public static String checkUserInfoCertifyV2(String token, DorvebexUser user, int submit_times, String from_spread) throws Exception {
        // Seconds since the epoch cast to int, sent as an Integer together with app_id for the
        // sign.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // token wins; user_id from the user object is sent only when token is empty, so user must
        // be non-null either way.
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        } else {
            params.put("user_id", user.userid);
        }

        params.put("app_id", "YOUR_APP_ID");
        params.put("timestamp", timestamp);

        // name, profession, profession2, title and title2 are always present, falling back to an
        // empty string, so the sign always covers these keys.
        if (!TextUtils.isEmpty(user.name)) {
            params.put("name", user.name);
        } else {
            params.put("name", "");
        }
        // Gender is sent as Integer 0 or 1 only for "男" or "女"; any other value leaves the key
        // out.
        if ("男".equals(user.gender)) {
            params.put("gender", 0);
        } else if ("女".equals(user.gender)) {
            params.put("gender", 1);
        }
        if (!TextUtils.isEmpty(user.mobile) && user.ismobilebind == 0) {
            // A non-numeric mobile makes Long.parseLong throw NumberFormatException, and the
            // request is not sent. It is sent only while ismobilebind is 0.
            params.put("mobile", Long.parseLong(user.mobile));
        }
        // user.company, user.profession, user.car_class and user.school are dereferenced without
        // null checks here, so all four must be non-null.
        if (user.company.company1 != null) {
            params.put("company1", user.company.company1);
        }
        if (user.company.company2 != null) {
            params.put("company2", user.company.company2);
        }
        if (user.company.company3 != null) {
            params.put("company3", user.company.company3);
        }
        // A non-empty company_other is sent instead of company4; company4 goes only when
        // company_other is empty and company4 is not null.
        if (!TextUtils.isEmpty(user.company.company_other)) {
            params.put("company_other", user.company.company_other);
        } else if (user.company.company4 != null) {
            params.put("company4", user.company.company4);
        }
        if (user.profession.profession1 != null) {
            params.put("profession", user.profession.profession1);
        } else {
            params.put("profession", "");
        }
        if (user.profession.profession2 != null) {
            params.put("profession2", user.profession.profession2);
        } else {
            params.put("profession2", "");
        }
        if (user.profession.profession3 != null) {
            params.put("profession3", user.profession.profession3);
        }
        if (!TextUtils.isEmpty(user.car_class.title1)) {
            params.put("title", user.car_class.title1);
        } else {
            params.put("title", "");
        }
        if (!TextUtils.isEmpty(user.car_class.title2)) {
            params.put("title2", user.car_class.title2);
        } else {
            params.put("title2", "");
        }

        if (user.school.school1 != null) {
            params.put("school", user.school.school1);
        }
        // As with company, school_other takes precedence over school2, and only one of them is
        // sent.
        if (!TextUtils.isEmpty(user.school.school_other)) {
            params.put("school_other", user.school.school_other);
        } else if (user.school.school2 != null) {
            params.put("school2", user.school.school2);
        }
        // job_type is copied into certify_flg; when empty, both become "other".
        if (!TextUtils.isEmpty(user.job_type)) {
            params.put("job_type", user.job_type);
            params.put("certify_flg", user.job_type);
        } else {
            params.put("job_type", "other");
            params.put("certify_flg", "other");
        }
        params.put("submit_times", submit_times);
        params.put("source", "app");
        params.put("app_name", app_name);
        // An empty from_spread is sent as "other" so the key is always present for the sign.
        if (!TextUtils.isEmpty(from_spread)) {
            params.put("from_spread", from_spread);
        } else {
            params.put("from_spread", "other");
        }
        params.put("research", user.mAreasData);
        // Every field is in the map before the sign is computed; the sign is passed as the extra
        // argument.
        String sign = getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_CHECK_USERINFO, params, getYmtinfoUserid(), sign);
    }

    public static String getCode4UpdMobile(long userid, String mobile, String type) throws Exception {
        long time = System.currentTimeMillis()/1000;
        // Check string is the reversed user id, time, salt, "app" and app_name, hashed with
        // Md5Util. Example: userid 12345, time 42 gives "54321" + "42" + salt + "app" + app_name.
        // Userid 100 reverses to "001".
        String check_org = new StringBuffer(String.valueOf(userid)).reverse().toString()+time+ "YOUR_CHECK_SALT" + "app" + app_name;
        String check = Md5Util.getMD5Value(check_org);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userid);
        params.put("mobile", mobile);
        params.put("time", time);
        params.put("check", check);
        // type is optional and sent only when non-empty, in this method and in the other mobile
        // and email change calls.
        if(!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        params.put("resource", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_GET_CODE_MOBILE_UPD, params, getYmtinfoUserid());
    }

    /**
     * 用户更换手机号验证旧手机号
     */
    public static String userMobileCodeCheck(String token, long userId, String type, String mobile, String code ) throws Exception {
        // Uses the signed scheme (app_id, timestamp, getAuth4Api) instead of the MD5 check the
        // neighbouring change-mobile calls use.
        String app_id = "YOUR_APP_ID";
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userid", userId);
        params.put("mobile", mobile);
        params.put("type", type);
        params.put("code",code);
        params.put("app_id", app_id);
        params.put("timestamp", timestamp);
        params.put("source", "app");
        params.put("app_name", app_name);
        String sign = getAuth4Api(params);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_MOBILE_CODE_CHECK, params, getYmtinfoUserid(), sign);
    }
    /**
     * 用户更换手机号
     */
    public static String updMobile(long userid, String mobile, String code, String type) throws Exception {
        long time = System.currentTimeMillis()/1000;
        // Same check as getCode4UpdMobile; time is taken fresh here, so it differs from the one
        // used when the code was requested.
        String check_org = new StringBuffer(String.valueOf(userid)).reverse().toString()+time+ "YOUR_CHECK_SALT" + "app" + app_name;
        String check = Md5Util.getMD5Value(check_org);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userid);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("time", time);
        params.put("check", check);
        if(!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        params.put("resource", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_MOBILE_UPD, params, getYmtinfoUserid());
    }


    public static String getCode4UpdEmail(long userid, String email, String type) throws Exception {
        long time = System.currentTimeMillis()/1000;
        // The email flow builds its check exactly like the mobile flow, from the reversed user id
        // and not from the email.
        String check_org = new StringBuffer(String.valueOf(userid)).reverse().toString()+time+ "YOUR_CHECK_SALT" + "app" + app_name;
        String check = Md5Util.getMD5Value(check_org);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userid);
        params.put("email", email);
        params.put("time", time);
        params.put("check", check);
        if(!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        params.put("resource", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_GET_CODE_EMAIL_UPD, params, getYmtinfoUserid());
    }

    /**
     * Submits the emailed code with a freshly computed check, mirroring updMobile.
     */
    public static String updEmail(long userid, String email, String code, String type) throws Exception {
        long time = System.currentTimeMillis()/1000;
        String check_org = new StringBuffer(String.valueOf(userid)).reverse().toString()+time+ "YOUR_CHECK_SALT" + "app" + app_name;
        String check = Md5Util.getMD5Value(check_org);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userid);
        params.put("email", email);
        params.put("code", code);
        params.put("time", time);
        params.put("check", check);
        if(!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        params.put("resource", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_USER_EMAIL_UPD, params, getYmtinfoUserid());
    }



    /**
     * 提交认证图片
     *
     * @param token 用户token
     * @param certify_img1 认证图片地址img1
     * @return json data
     */
    public static String uploadCertifyV3(String token, DorvebexUser user, String certify_img1, String certify_img2, String certify_img3, String from_spread) throws Exception {
        // The int timestamp, app_id, card_type, source, app_name and from_spread are the only
        // fields the sign is computed over.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        } else {
            params.put("user_id", user.userid);
        }

        params.put("timestamp", timestamp);
        params.put("app_id", "YOUR_APP_ID");
        if (!TextUtils.isEmpty(certify_img1)) {
            // card_type is sent only when the first image path is non-empty.
            params.put("card_type", user.card_type);
        }
        params.put("source", "app");
        params.put("app_name", app_name);
        if (!TextUtils.isEmpty(from_spread)) {
            params.put("from_spread", from_spread);
        } else {
            params.put("from_spread", "other");
        }
        // The sign is computed before the file list is built, so the image files are not part of
        // the signed fields.
        String sign = getAuth4Api(params);

        // The upload path is taken when image 1 or image 3 is non-empty; image 2 alone does not
        // trigger it and falls to the plain signed POST.
        if ((!TextUtils.isEmpty(certify_img1)) || (!TextUtils.isEmpty(certify_img3))) {
            //需要上传文件
            List<String> fullPathList = new ArrayList<String>();
            // Paths are added in fixed order 1, 2, 3, including empty or null entries, so their
            // position in the list marks which image each is.
            fullPathList.add(certify_img1);
            fullPathList.add(certify_img2);
            fullPathList.add(certify_img3);
            return HttpClientUtil.uploadLogFiles(URL_UPLOAD_CERTIFY, params, fullPathList,getYmtinfoUserid(),sign);
        } else {
            return HttpClientUtil.sendHttpPostParamsWithCookie(URL_UPLOAD_CERTIFY, params,getYmtinfoUserid(),sign);

        }
    }

    public static String getMsgCount(String token) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Unread-count query by token; no user_id fallback as in getUserInfo.
        params.put("token", token);
        params.put("source", "app");
        params.put("app_name", app_name);
        String result = HttpClientUtil.sendHttpGetWithCookie(URL_MSG_COUNT, params, getYmtinfoUserid());
        return result;
    }


    public static String getMessageList(String token, String main_type,
                                        String sub_type, int start, int limit, Integer noticeType) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token",token);
        // main_type and sub_type are sent only when non-empty; start and limit are always sent,
        // even when zero.
        if (!TextUtils.isEmpty(main_type)) {
            params.put("main_type",main_type);
        }
        if (!TextUtils.isEmpty(sub_type)) {
            params.put("sub_type",sub_type);
        }
        // notice_type is sent only when non-null and positive, so null, 0 or -1 leaves it out.
        if (noticeType != null && noticeType > 0) {
            params.put("notice_type", noticeType);
        }
        params.put("start",start);
        params.put("limit",limit);
        params.put("source", "app");
        params.put("app_name", app_name);
        // Passes an empty string where other calls pass getYmtinfoUserid().
        String result = HttpClientUtil.sendHttpGetWithCookie(URL_MESSAGE_LIST, params,"");
        return result;
    }


    /**
     * 获取金币任务列表
     *
     * @return json string
     */
    public static String getGoldCoinTaskListV2(String token) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // Fixed flags: emr, survey and taskadm are 1 and banner is 0 on every call; only the token
        // varies.
        params.put("emr", 1);
        params.put("survey", 1);
        params.put("taskadm", 1);
        params.put("banner", 0);
        params.put("source", "app");
        params.put("app_name", app_name);
        String result = HttpClientUtil.sendHttpGetWithCookie(URL_GOLD_COIN_TASK_LIST_V2, params, getYmtinfoUserid());
        return result;
    }


    public static String getGoldCoinTaskList(String token) throws Exception {
        // Fetches the task list by token alone, without the fixed flags of the V2 call.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("source", "app");
        params.put("app_name", app_name);
        String result = HttpClientUtil.sendHttpGetWithCookie(URL_GOLD_COIN_TASK_LIST, params, getYmtinfoUserid());
        return result;
    }

    /**
     * 统计金币任务中心点击
     */
    public static String statGoldCoinTaskClick(String token, GoldTask task) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        // task must be non-null; its fields are copied as they are, nulls included.
        params.put("task_id", task.task_id);
        params.put("title", task.title);
        params.put("bizid", task.bizid);
        params.put("url", task.url);
        // task_type is always 2 here, whatever task.type holds; task.type goes separately as
        // "type".
        params.put("task_type", 2);
        params.put("type", task.type);
        // The "maili" key carries task.goinCoin.
        params.put("maili", task.goinCoin);
        params.put("source", "app");
        params.put("app_name", app_name);
        return HttpClientUtil.sendHttpPostParamsWithCookie(URL_GOLD_COIN_TASK_CLICK_STAT, params, getYmtinfoUserid());
    }

}
