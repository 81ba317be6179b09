/*
 * Base for the app's AppCompat screens: it keeps a context reference and a log tag, reports each
 * resume and pause to StatService, and gives subclasses helpers to fill a shared header and to
 * style the status bar. The header helpers look views up by fixed ids and do nothing when the
 * layout lacks them. A loading dialog is built lazily, kept in one field and reused between show
 * and dismiss.
 */
package cn.dorvebex.search.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.dorvebex.android.common.util.DeviceUtil;
import cn.dorvebex.search.R;

import com.baidu.mobstat.StatService;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    /**
     * Resolved per instance from the runtime class, so each subclass gets its own fully qualified
     * name without overriding this field.
     */
    protected String TAG = getClass().getName();
    private AlertDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned here rather than at construction, so mContext is null until onCreate has run.
        this.mContext = this;
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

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
            viewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A caller that used startActivityForResult receives result code 99 in
                    // onActivityResult before this screen closes.
                    setResult(99);
                    finish();
                }
            });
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
            int statusHeight = DeviceUtil.getStatusBarHeight(BaseActivity.this);
            //动态设置padding的方式
            headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop() + statusHeight, headerView.getPaddingRight(), headerView.getPaddingBottom());
        }
        if (darkMode) {
            // setSystemUiVisibility replaces the whole flag word, so with darkMode the flags
            // become exactly fullscreen layout plus light status bar, which draws the bar's icons
            // dark.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 设置状态栏的，控制FitsSystemWindows
     *
     * @param darkMode 是否使用深色状态栏文字
     */
    protected void setStatusBar4FitsSystemWindows(final boolean darkMode) {
        Window window = getWindow();
        // The light-status-bar flag only takes effect when the window draws the system bar
        // backgrounds itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Starts from the current flags and toggles only the light-status-bar bit, so other flags
        // such as fullscreen layout are kept.
        int visibility = window.getDecorView().getSystemUiVisibility();
        if (darkMode) {
            //设置状态栏为黑色字符串
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            //设置状态栏为白色字符串
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * 隐藏软键盘（InputMethodManager）
     */
    protected void hideKeyboard(InputMethodManager inputMethodManager) {
        // Skips the call when the soft input mode is exactly state-hidden; otherwise the focused
        // view supplies the window token, and with no focused view nothing is hidden.
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown forced on screen.
        if (getWindow().getAttributes().softInputMode
                != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示加载进度框
     */
    private synchronized void showProgressDialog(Context context) {
        // The dialog is built once with the first context passed in and reused afterwards;
        // synchronized keeps two callers from building two dialogs, and show is only called when
        // it is not already visible.
        if (mProgressDialog == null) {
            mProgressDialog = new AlertDialog.Builder(context)
                    .setMessage("加载中...")
                    .create();
        }
        if (!mProgressDialog.isShowing()) mProgressDialog.show();
    }

    /**
     * 关闭加载进度框
     */
    private void dismissProgressDialog() {
        // Does nothing when no dialog was built yet or it is already hidden.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
