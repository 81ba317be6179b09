/*
 * Header and status-bar helpers for FragmentActivity screens, using the same view ids and padding
 * logic as the AppCompat base, but without stats reporting, a stored context or a loading dialog,
 * and with a back button that finishes without setting a result.
 */
package cn.dorvebex.search.base;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;

public abstract class BaseFragmentActivity extends FragmentActivity{
    /**
     * 设置标题
     *
     * @param title 标题
     */
    protected void setHeaderTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.app_header_title);
        if (tvTitle != null) tvTitle.setText(title);
    }

    /**
     * 设置标题
     *
     */
    protected void setHeaderTitle(int stringId) {
        TextView tvTitle = (TextView) findViewById(R.id.app_header_title);
        if (tvTitle != null) tvTitle.setText(stringId);
    }

    /**
     * 设置返回按钮
     */
    protected void setHeaderBack() {
        View viewBack = findViewById(R.id.app_header_left);
        if (viewBack != null) {
            viewBack.setVisibility(View.VISIBLE);
            // No result code is set, so a caller waiting for a result receives RESULT_CANCELED.
            viewBack.setOnClickListener(view -> this.finish());
        }
    }

    /**
     * 设置透明状态栏
     */
    protected void setWin4TransparentStatusBar() {
        View headerView = findViewById(R.id.header);
        this.setWin4TransparentStatusBar(headerView, true);
    }

    /**
     * 设置透明状态栏
     *
     * @param headerView 标题View
     * @param darkMode   是否使用深色状态栏文字
     */
    protected void setWin4TransparentStatusBar(final View headerView, final boolean darkMode) {
        Window window = getWindow();
        if (headerView != null) {
            //单独设置header的margin或padding
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //窗口设置为透明全屏显式
            int statusHeight = DeviceUtil.getStatusBarHeight(this);
            //动态设置padding的方式
            headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop() + statusHeight, headerView.getPaddingRight(), headerView.getPaddingBottom());
        }
        if (darkMode) {
            // This replaces the flags set above rather than adding to them, leaving only
            // fullscreen layout and dark status bar icons.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

}
