/*
 * Screen whose settings row opens the system app-details page for this package, where the user
 * changes permissions.
 */
package cn.dorvebex.search.account.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import cn.dorvebex.search.R;
import cn.dorvebex.search.base.BaseActivity;

/**
 * 权限管理：打开系统设置中本应用的详情页，在那里开关各项权限
 */
public class SettingPermissionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setting_permissions);
        setWin4TransparentStatusBar();
        setHeaderBack();
        setHeaderTitle("权限管理");

        // The "package:" URI built from getPackageName selects this app's details page; it starts
        // from an Activity, so no new-task flag is needed.
        findViewById(R.id.layout_app_settings).setOnClickListener(v -> startActivity(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null))));
    }
}
