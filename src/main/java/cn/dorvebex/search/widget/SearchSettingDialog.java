/*
 * Shows the results page's "more" menu as a bottom sheet and forwards each item's tap to the
 * DialogCallback set by the host. Every item goes through the single onClick: all of them except
 * report dismiss the menu before calling back, while report leaves it open for the callback to
 * close. setBookmarkId switches the bookmark item between its add and remove states. The callback
 * must be set before any item other than cancel is tapped, since onClick calls it directly.
 */
package cn.dorvebex.search.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.dorvebex.search.R;

/**
 * 搜索结果页“更多”菜单：刷新、分享、书签、书签历史、页内查找、意见反馈、举报
 */
public class SearchSettingDialog extends Dialog implements View.OnClickListener {

    /**
     * Host actions, one per menu item; cancel has no entry because it only closes the menu.
     */
    public interface DialogCallback {
        void refreshClick();

        void shareClick();

        void feedbackClick();

        void BookmarksHistoryClick();

        void bookmarkClick();

        void reportClick();

        void pageFindClick();
    }

    private DialogCallback mDialogCallback;
    private TextView mTextBookmark;

    /**
     * @param detailFrom 打开来源；各菜单项的统计由回调方记录
     */
    public SearchSettingDialog(Context context, String detailFrom) {
        super(context, R.style.dialog_translucent);
        setContentView(R.layout.dialog_search_setting);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_animation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextBookmark = findViewById(R.id.text_bookmark);
        // Cancel is registered too; it matches no branch in onClick, so tapping it only dismisses
        // the menu.
        int[] ids = {R.id.text_refresh, R.id.text_share, R.id.text_bookmark, R.id.text_bookmarks_history,
                R.id.text_page_find, R.id.text_feedback, R.id.text_report, R.id.text_cancel};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setDialogCallback(DialogCallback callback) {
        mDialogCallback = callback;
    }

    /**
     * 书签id不为0表示当前搜索已加入书签
     */
    public void setBookmarkId(int id) {
        // The label offers the opposite action, "remove" when bookmarked and "add" otherwise, and
        // the view is marked selected in the bookmarked case.
        mTextBookmark.setText(id != 0 ? "移除书签" : "加入书签");
        mTextBookmark.setSelected(id != 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_report) {
            // 举报需确认，确认后由回调关闭本菜单
            mDialogCallback.reportClick();
            return;
        }
        // For every item but report the menu is dismissed before the callback runs.
        dismiss();
        if (id == R.id.text_refresh) {
            mDialogCallback.refreshClick();
        } else if (id == R.id.text_share) {
            mDialogCallback.shareClick();
        } else if (id == R.id.text_bookmark) {
            mDialogCallback.bookmarkClick();
        } else if (id == R.id.text_bookmarks_history) {
            mDialogCallback.BookmarksHistoryClick();
        } else if (id == R.id.text_page_find) {
            mDialogCallback.pageFindClick();
        } else if (id == R.id.text_feedback) {
            mDialogCallback.feedbackClick();
        }
    }
}
