/*
 * Shows a verification web page in a dialog and reports the outcome to the hosting activity.
 * Either factory stores its values in the argument Bundle, and onCreateDialog reads them back and
 * appends them to the check URL as query parameters. It then loads that URL in a WebView with
 * JavaScript on and a "jsbridge" object exposed. The page's script calls the bridge to dismiss the
 * dialog and, for the three known activity types, to call afterActionCheck with true on success or
 * false on close. Page alerts are shown as native dialogs that the user must acknowledge.
 */
package cn.dorvebex.search.account.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.dorvebex.android.account.activity.AccountLoginActivity;
import cn.dorvebex.android.account.activity.UserMobileEditActivity;
import cn.dorvebex.android.account.activity.UserPwdForgetActivity;
import cn.dorvebex.search.R;
import cn.dorvebex.search.api.DorvebexBaseApi;

public class UserActionCheckDialogFragment extends DialogFragment {
    private Activity mActivity;
    /**
     * Starts as the base URL from the arguments and becomes the full request URL inside
     * onCreateDialog.
     */
    private String mUrlCheck;
    private String mobile;
    private String mid;
    private String mType;
    private long time;
    private String check;
    /**
     * Stays 0 when the caller gave no userid, which keeps the parameter out of the URL.
     */
    private long userid;

    /**
     * Variant for callers that have a mid but no type or userid, so neither of those is added to
     * the URL.
     */
    public static UserActionCheckDialogFragment newInstance(String url_check, String mobile, String mid, long time, String check){
        UserActionCheckDialogFragment fragment = new UserActionCheckDialogFragment();
        Bundle args = new Bundle();
        args.putString("url_check", url_check);
        args.putString("mobile", mobile);
        args.putString("mid", mid);
        args.putString("check", check);
        args.putLong("time", time);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * userid is boxed so that null can mean absent. A null value is never put into the Bundle.
     */
    public static UserActionCheckDialogFragment newInstance(String url_check, String type, String mobile, Long userid, long time, String check){
        UserActionCheckDialogFragment fragment = new UserActionCheckDialogFragment();
        Bundle args = new Bundle();
        args.putString("url_check", url_check);
        args.putString("type", type);
        args.putString("mobile", mobile);
        if(userid != null){
            args.putLong("userid", userid);
        }
        args.putString("check", check);
        args.putLong("time", time);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        // Requires the fragment to come from one of the newInstance factories with a non-null
        // url_check, because getArguments() and mUrlCheck are used without null checks.
        mUrlCheck = getArguments().getString("url_check");
        mobile = getArguments().getString("mobile");
        mid = getArguments().getString("mid");
        time = getArguments().getLong("time");
        check = getArguments().getString("check");
        // Bundle.getLong returns 0 for a missing key, so the first factory always yields userid 0
        // here.
        userid = getArguments().getLong("userid");
        mType = getArguments().getString("type");
        if(mUrlCheck.contains("?")){
            mUrlCheck += "&";
        }else{
            mUrlCheck += "?";
        }
        mUrlCheck += "mobile=" + mobile;
        if(!TextUtils.isEmpty(mid)){
            mUrlCheck += "&mid=" + mid;
        }
        mUrlCheck += "&time=" + time;
        mUrlCheck += "&check=" + check;
        if(!TextUtils.isEmpty(mType)){
            mUrlCheck += "&type=" + mType;
        }
        // A userid of 0 or less is treated as absent. A userid of 42 adds "&userid=42".
        if(userid > 0){
            mUrlCheck += "&userid=" + userid;
        }
        mUrlCheck += "&resource=app";
        mUrlCheck += "&app_name=" + DorvebexBaseApi.app_name;
        Dialog dialog = new Dialog(mActivity, R.style.dialog_translucent);
        dialog.setCanceledOnTouchOutside(false); // 禁止点击外部区域可以关闭dialog
        View view = mActivity.getLayoutInflater().inflate(R.layout.account_action_check_dialog, null);
        dialog.setContentView(view);
        WebView mWvContent = view.findViewById(R.id.wv_content);
        //noinspection deprecation
        mWvContent.getSettings().setSavePassword(false);
        //noinspection deprecation
        mWvContent.getSettings().setAllowFileAccessFromFileURLs(false);
        mWvContent.getSettings().setAllowFileAccess(false);
        mWvContent.getSettings().setJavaScriptEnabled(true);
        // The page reaches the inner class under this name, e.g.
        // window.jsbridge.onVerifySuccess().
        mWvContent.addJavascriptInterface(new MyJavascriptInterface(), "jsbridge");
        // Remote WebView debugging is switched on only when the app is built debuggable.
        if ((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWvContent, true);
        mWvContent.loadUrl(mUrlCheck);
        // Returning true from onJsAlert tells the WebView that the app shows the alert itself.
        // result.confirm() releases the page script waiting on it. The builder is not cancelable,
        // so the only way out is OK, and confirm() always runs.
        mWvContent.setWebChromeClient(new WebChromeClient() {
            //处理javascript中的alert
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                //构建一个Builder来显示网页中的对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("提示：");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The WebView calls these methods from page JavaScript, on its own thread rather than the main
     * thread.
     */
    class MyJavascriptInterface{
        /**
         * Called when the page reports a passed check. It closes the dialog and passes true to the
         * host's afterActionCheck. Hosts of any other activity type get no callback.
         */
        @JavascriptInterface
        public void onVerifySuccess(){
            getDialog().dismiss();
            if(mActivity instanceof AccountLoginActivity){
                ((AccountLoginActivity) mActivity).afterActionCheck(true);
            }else if(mActivity instanceof UserMobileEditActivity){
                ((UserMobileEditActivity) mActivity).afterActionCheck(true);
            }else if(mActivity instanceof UserPwdForgetActivity){
                ((UserPwdForgetActivity) mActivity).afterActionCheck(true);
            }
        }

        /**
         * Same path as onVerifySuccess, but it reports false, for when the user leaves the check
         * without passing.
         */
        @JavascriptInterface
        public void closeDialog(){
            getDialog().dismiss();
            if(mActivity instanceof AccountLoginActivity){
                ((AccountLoginActivity) mActivity).afterActionCheck(false);
            }else if(mActivity instanceof UserMobileEditActivity){
                ((UserMobileEditActivity) mActivity).afterActionCheck(false);
            }else if(mActivity instanceof UserPwdForgetActivity){
                ((UserPwdForgetActivity) mActivity).afterActionCheck(false);
            }
        }

        /**
         * Only closes the dialog. The message is ignored and the host is not notified.
         */
        @JavascriptInterface
        public void onPostMessage(String message){
            getDialog().dismiss();
        }

    }

}
