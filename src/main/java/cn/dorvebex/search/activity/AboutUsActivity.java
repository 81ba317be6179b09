/*
 * Shows the about screen with the app version and an update-time label, and opens the user
 * agreement or the privacy policy in ViewWebActivity when their text is tapped. Both links pass
 * the page title and the address as the extras "title" and "url".
 */
package cn.dorvebex.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseActivity;
import cn.dorvebex.search.common.util.AppUtil;
import cn.dorvebex.search.common.util.SharedManager;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        initViews();
        initListeners();
    }

    private void initViews() {
        // 沉浸式状态栏
        setWin4TransparentStatusBar();
        setHeaderTitle("关于我们");
        setHeaderBack();

        TextView tv_version = findViewById(R.id.tv_version);
        // The version line is a formatted string resource whose argument is the version name
        // returned by AppUtil.getVerName.
        tv_version.setText(getResources().getString(R.string.about_app_version, AppUtil.getVerName(AboutUsActivity.this)));
        // 版本更新时间
        TextView tv_update_time = findViewById(R.id.tv_update_time);
        // The update time is fixed text; it is not read from the installed package.
        tv_update_time.setText("2026-08-07");
    }

    private void initListeners() {
        // 用户协议
        findViewById(R.id.text_agreement).setOnClickListener(view -> {
            Intent intent = new Intent(mContext, ViewWebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "用户协议");
            bundle.putString("url", getString(R.string.url_user_protocol));
            intent.putExtras(bundle);
            startActivity(intent);
        });
        // 隐私政策
        findViewById(R.id.text_policy).setOnClickListener(view -> {
            // A privacy address stored under "privacy_url" in the shared app config wins, and the
            // bundled resource address is used only when that key is absent.
            String policyUrl =
                    SharedManager.appConfig.getString("privacy_url", getString(R.string.url_privacy_policy));
            Intent intent = new Intent(mContext, ViewWebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "用户隐私政策");
            bundle.putString("url", policyUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }
}
