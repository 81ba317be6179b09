/*
 * Shows the certification-submitted page with all three step images in their _n form, each of
 * which reopens an earlier screen and closes this one. The "type" extra decides whether steps two
 * and three lead to the student or the doctor screens. A banner offering notification settings is
 * shown only while notifications are disabled, and this is checked again on every resume.
 */
package cn.dorvebex.android.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import cn.dorvebex.search.R;
import cn.dorvebex.search.account.util.SettingsUtil;
import cn.dorvebex.search.base.BaseActivity;

import com.chenenyu.router.Router;

/**
 * 认证提交成功
 */

public class UserCertifySuccessActivity extends BaseActivity {

    /**
     * Certification type from the "type" extra; only "student" selects the student screens, and
     * any other value or null selects the doctor ones.
     */
    private String type;
    private Context mContext;
    private ImageView user_info_certify_1;
    private ImageView user_info_certify_2;
    private ImageView user_info_certify_3;

    private LinearLayout layout_push;
    private TextView tv_push;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_certify_success);
        mContext = this;

        Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getExtras();
            type = bundle.getString("type");
        }
        initViews();
        initListener();
    }

    private void initViews(){
        setWin4TransparentStatusBar();
        setHeaderTitle("认证");
        setHeaderBack();

        user_info_certify_1 = findViewById(R.id.user_info_certify_1);
        user_info_certify_1.setImageResource(R.drawable.account_user_certify_step_1_n);
        user_info_certify_2 = findViewById(R.id.user_info_certify_2);
        user_info_certify_2.setImageResource(R.drawable.account_user_certify_step_2_n);
        user_info_certify_3 = findViewById(R.id.user_info_certify_3);
        user_info_certify_3.setImageResource(R.drawable.account_user_certify_step_3_n);

        TextView tv_success_info=findViewById(R.id.tv_success_info);
        // The success text resource is rendered as HTML, so its markup shows as formatting.
        tv_success_info.setText(Html.fromHtml(getString(R.string.account_user_certify_final_success_info)));

        layout_push = findViewById(R.id.layout_push);
        tv_push = findViewById(R.id.tv_push);

    }

    private void initListener(){
        user_info_certify_1.setOnClickListener(view -> {
            // Opens the routed "user_certify" page with no extras, so that page fetches user info
            // itself.
            startActivity(Router.build("user_certify").getIntent(mContext));
            finish();
        });

        user_info_certify_2.setOnClickListener(view -> {
            if (TextUtils.equals(type, "student")) {
                // Launched with no extras, unlike the entry page's launches, which pass the user
                // and source tag.
                startActivity(new Intent(mContext, StudentCertifyUserInfoEditActivity.class));
                finish();
            } else {
                startActivity(new Intent(mContext, DoctorCertifyUserInfoEditActivity.class));
                finish();
            }
        });

        user_info_certify_3.setOnClickListener(view -> {
            if (TextUtils.equals(type, "student")) {
                startActivity(new Intent(mContext, StudentLicenceEditActivity.class));
                finish();
            } else {
                startActivity(new Intent(mContext, DoctorOccupationLicenceEditActivity.class));
                finish();
            }
        });

        // Opens notification settings only if notifications are still off; with them on, the tap
        // does nothing.
        tv_push.setOnClickListener(view -> {
            boolean isOpened = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
            if (!isOpened) {
                SettingsUtil.openSettingsNotice(mContext);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checked on each resume so the banner hides once the user enables notifications in
        // settings and comes back.
        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!isOpened) {
            layout_push.setVisibility(View.VISIBLE);
        } else {
            layout_push.setVisibility(View.GONE);
        }
    }
}
