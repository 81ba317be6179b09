/*
 * Shows the privacy consent screen and reports the user's choice back to the caller. The
 * user-agreement and privacy-policy titles inside the prompt text become tappable links. The
 * privacy URL, version and update text come from intent extras, and resource strings are used when
 * the URL or the text is missing. Agreeing writes the consent flags, version, URL and device id to
 * SharedManager.appConfig and finishes with RESULT_OK. Refusing opens a confirm dialog, and the
 * back key finishes with RESULT_CANCELED.
 */
package cn.dorvebex.search.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;
import cn.dorvebex.search.common.util.DialogUtil;
import cn.dorvebex.search.common.util.SharedManager;

public class PolicyDialogActivity extends AppCompatActivity {

    /**
     * Created on the first refusal and reused for later taps, so its two listeners are bound only
     * once.
     */
    private Dialog mDisagreeDialog = null;

    private Context mContext;
    private String privacy_url;
    private String privacy_version;
    private String privacy_upd_desc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            privacy_url = bundle.getString("privacy_url");
            privacy_version = bundle.getString("privacy_version");
            privacy_upd_desc = bundle.getString("privacy_upd_desc");
        }
        // Covers both a missing bundle and a missing or empty extra. The privacy link span reads
        // this field when tapped, so it must hold a value before the text is shown.
        if (TextUtils.isEmpty(privacy_url)) {
            privacy_url = getString(R.string.url_privacy_policy);
        }
        mContext = PolicyDialogActivity.this;

        String content = getString(R.string.policy);
        // Update text from the intent replaces the default prompt completely, so the titles are
        // linked only if that text also contains them.
        if (!TextUtils.isEmpty(privacy_upd_desc)) {
            content = privacy_upd_desc;
        }
        // indexOf gives -1 when a title is absent, and the >= 0 checks below then skip that span.
        // For example, a title found at 10 with length 8 is linked over [10, 18).
        int protocolSpan = content.indexOf("《医搜用户协议》");
        int serviceSpan = protocolSpan + "《医搜用户协议》".length();
        int privacySpan = content.indexOf("《医搜隐私政策》");
        int privacySpanEnd = privacySpan + "《医搜隐私政策》".length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        if (protocolSpan >= 0)
            ssb.setSpan(new Clickable(0), protocolSpan, serviceSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (privacySpan >= 0)
            ssb.setSpan(new Clickable(1), privacySpan, privacySpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(ssb);
        // Without LinkMovementMethod the spans are drawn but do not respond to taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        Button agree = (Button) findViewById(R.id.agree);
        Button disagree = (Button) findViewById(R.id.disagree);

        agree.setOnClickListener(v -> {
            SharedPreferences.Editor editor = SharedManager.appConfig.edit();
            editor.putBoolean("is_agreed_privacy", true);
            editor.putBoolean("is_agreed_privacy_new", true);
            // 记录隐私协议版本号
            editor.putString("privacy_version", privacy_version != null ? privacy_version
                    : SharedManager.appConfig.getString("privacy_version", ""));
            // 记录隐私协议链接地址
            editor.putString("privacy_url", privacy_url);
            editor.putString("deviceId", DeviceUtil.getAndroidID(mContext));
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background, so code reading after finish already sees consent.
            editor.apply();
            // RESULT_OK alone signals consent; no data intent is returned.
            setResult(RESULT_OK, null);
            finish();
        });
        // The left button only closes the dialog and leaves the consent screen open. The right
        // button also finishes the activity without setting a result, so the caller receives
        // RESULT_CANCELED.
        View.OnClickListener leftListener = v -> mDisagreeDialog.cancel();
        View.OnClickListener rightListener = v -> {
            mDisagreeDialog.dismiss();
            finish();
        };
        disagree.setOnClickListener(view -> {
            if (mDisagreeDialog == null) {
                String msg = "您需要同意医搜网络服务协议和隐私政策，才能继续使用我们的服务";
                mDisagreeDialog = DialogUtil.createConfirmDialog(mContext, null, msg, null, "去同意", "退出应用", leftListener, rightListener);
            }
            mDisagreeDialog.show();
        });

    }

    @Override
    public void onBackPressed() {
        // Back counts as a refusal: no preferences are written and the caller gets
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * 协议隐私政策点击事件
     */
    class Clickable extends ClickableSpan {

        /**
         * 0 opens the user agreement from a fixed string resource. Any other value opens the
         * privacy policy at privacy_url, which may have come from the intent.
         */
        int mType;

        Clickable(int type) {
            mType = type;
        }

        @Override
        public void onClick(View v) {
            Intent i;
            Bundle b = new Bundle();
            if (mType == 0) {
                i = new Intent(mContext, ViewWebActivity.class);
                b.putString("title", "用户协议");
                b.putString("url", getString(R.string.url_user_protocol));
            } else {
                i = new Intent(mContext, ViewWebActivity.class);
                b.putString("title", "用户隐私政策");
                b.putString("url", privacy_url);
            }
            i.putExtras(b);
            startActivity(i);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link colour and underline first; the two lines after it
            // replace both.
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去除下划线
            ds.setColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
    }
}
