/*
 * A two-button or one-button confirm dialog whose title, HTML message, button mode and listener
 * are set through chained setters. Those fields are only read in onCreate, which Dialog runs the
 * first time it is shown or created, so setters called after that do not reach the views. Neither
 * button dismisses the dialog, so the listener has to call dismiss itself.
 */
package cn.dorvebex.search.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.dorvebex.search.R;

/**
 * 通用对话框：标题、HTML 消息、一个或两个按钮
 */
public class CommonDialog extends Dialog {

    private String title;
    private Spanned message;
    /**
     * false by default, which shows both buttons.
     */
    private boolean isSingle;
    /**
     * When null, both buttons still respond to taps but do nothing.
     */
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context, R.style.dialog_translucent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // Clears the window background so only the layout's own shape is visible around the
        // dialog.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Only touches outside are ignored, because cancelability is left unchanged and the back
        // key can still close the dialog.
        setCanceledOnTouchOutside(false);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvMessage = findViewById(R.id.tv_message);
        tvTitle.setText(title);
        // Only null hides the title, while an empty string leaves an empty but visible view.
        tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        tvMessage.setText(message);
        View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(v -> {
            if (onClickBottomListener != null) onClickBottomListener.onNegtiveClick();
        });
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            if (onClickBottomListener != null) onClickBottomListener.onPositiveClick();
        });
    }

    /**
     * Overloads Dialog.setTitle rather than overriding it, because the parameter is String. A
     * plain CharSequence argument goes to Dialog's own method and does not set this field.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(Spanned message) {
        this.message = message;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener listener) {
        onClickBottomListener = listener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
