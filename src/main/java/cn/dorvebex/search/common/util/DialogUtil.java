/*
 * Builds the app's dialogs from one base: createDialog makes a centred, untitled dialog in the
 * translucent style that closes on an outside touch. The alert, confirm and progress builders each
 * start from that dialog and inflate their own layout. They fill its text views, hide a view whose
 * text is empty, attach button listeners, and set the inflated view as content last.
 */
package cn.dorvebex.search.common.util;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.dorvebex.search.R;

/**
 * 提示工具对话框
 */
public class DialogUtil {
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.dialog_translucent);
        Window window = dialog.getWindow();
        // Android only accepts requestFeature before content is added, so the builders call
        // setContentView after this step.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Builders may override this, as createProgressDialog does.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static Dialog createAlertDialog(Context context, String message) {
        // Single-message alert with no small text, the message centred, the confirm string as the
        // label, and a button that only dismisses.
        return createAlertDialog(
                context, message, null,
                false,
                context.getString(R.string.confirm),
                null);
    }
    
    public static Dialog createAlertDialog(Context context, String message, String smallMessage, boolean actionLeft, String actionMessage, View.OnClickListener action) {
        final Dialog dialog = createDialog(context);
        // With the window background transparent, only the drawing of the inflated layout shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogContent = inflater.inflate(R.layout.dialog_alert, null);
        Button btnAction = (Button)dialogContent.findViewById(R.id.btn_ok);
        //修改确认按钮文本
        if (!android.text.TextUtils.isEmpty(actionMessage)) {
            btnAction.setText(actionMessage);
        }
        TextView tvMessage = (TextView) dialogContent.findViewById(R.id.tv_message);
        // actionLeft only left-aligns the message text. It does not move the button.
        if (actionLeft) tvMessage.setGravity(Gravity.LEFT);
        if (!android.text.TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
            tvMessage.setMovementMethod(new ScrollingMovementMethod()); //使得TextView内容可滚动
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        // The small message view is made visible only when it has text. Otherwise it keeps the
        // visibility set in the layout.
        if (!android.text.TextUtils.isEmpty(smallMessage)) {
            TextView tvSmallMessage = (TextView) dialogContent.findViewById(R.id.tv_small_message);
            tvSmallMessage.setVisibility(View.VISIBLE);
            tvSmallMessage.setText(smallMessage);
        }

        //自定义确定按钮行为
        if (action == null) {
            btnAction.setOnClickListener(v -> dialog.dismiss());
        } else {
            btnAction.setOnClickListener(action);
        }
        dialog.setContentView(dialogContent);
        return dialog;
    }

    public static Dialog createConfirmDialog(Context context, String title, String message, String smallMessage, String actionMessage, String cancelMessage, View.OnClickListener action, View.OnClickListener cancel) {
        final Dialog dialog = createDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogContent = inflater.inflate(R.layout.dialog_confirm, null);

        Button btnAction = (Button) dialogContent.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) dialogContent.findViewById(R.id.btn_cancel);
        TextView tvTitle = (TextView) dialogContent.findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) dialogContent.findViewById(R.id.tv_message);
        TextView tvSmallMesage = (TextView) dialogContent.findViewById(R.id.tv_small_message);

        if (!android.text.TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (!android.text.TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
            tvMessage.setMovementMethod(new ScrollingMovementMethod()); //使得TextView内容可滚动
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        if (!android.text.TextUtils.isEmpty(smallMessage)) {
            tvSmallMesage.setVisibility(View.VISIBLE);
            tvSmallMesage.setText(smallMessage);
        }

        // Unlike the alert, both labels are set without an empty check, so callers must pass the
        // text they want shown.
        btnAction.setText(actionMessage);
        btnCancel.setText(cancelMessage);

        // Only the cancel button falls back to dismissing on null. The confirm button gets the
        // action listener exactly as given.
        if (cancel == null) {
            btnCancel.setOnClickListener(v -> dialog.dismiss());
        } else {
            btnCancel.setOnClickListener(cancel);
        }

        //自定义确认按钮
        btnAction.setOnClickListener(action);

        dialog.setContentView(dialogContent);
        return dialog;
    }

    public static Dialog createProgressDialog(Context context, String message) {
        Dialog dialog = createDialog(context);
        // A progress dialog must not close when the user taps outside it, so this undoes the
        // setting from createDialog.
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogContent = inflater.inflate(R.layout.dialog_progress, null);

        TextView tvProgress = (TextView) dialogContent.findViewById(R.id.tv_progress);
        if (!android.text.TextUtils.isEmpty(message)) {
            tvProgress.setText(message);
        } else {
            // With no message, only the rest of the progress layout is shown.
            tvProgress.setVisibility(View.GONE);
        }

        // The empty listener makes the content clickable, so taps on it are consumed and do
        // nothing.
        dialogContent.setOnClickListener(v -> {});

        dialog.setContentView(dialogContent);
        return dialog;
    }
}
