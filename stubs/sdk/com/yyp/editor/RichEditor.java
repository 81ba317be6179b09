// Replacement for yyp's RichEditor: an EditText whose content is kept as HTML. Typed text is escaped
// (line breaks become <br>); inserted images and videos show as a bracketed label and are kept as
// their <img>/<video> tags, which getHtml returns in place.
package com.yyp.editor;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import com.yyp.editor.interfaces.OnEditorFocusListener;
import com.yyp.editor.interfaces.OnTextChangeListener;

import java.util.Arrays;

public class RichEditor extends EditText {
    private OnTextChangeListener textChangeListener;
    private OnEditorFocusListener focusListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.TOP | Gravity.START);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) textChangeListener.onTextChange(getHtml());
            }
        });
    }

    /** An HTML tag standing in the text behind its label. */
    private static class Tag {
        final String html;

        Tag(String html) {
            this.html = html;
        }
    }

    public String getHtml() {
        Editable text = getText();
        Tag[] tags = text.getSpans(0, text.length(), Tag.class);
        Arrays.sort(tags, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        StringBuilder html = new StringBuilder();
        int at = 0;
        for (Tag tag : tags) {
            int start = text.getSpanStart(tag);
            if (start < at) continue;
            html.append(escape(text.subSequence(at, start))).append(tag.html);
            at = text.getSpanEnd(tag);
        }
        return html.append(escape(text.subSequence(at, text.length()))).toString();
    }

    private static String escape(CharSequence s) {
        return TextUtils.htmlEncode(s.toString()).replace("\n", "<br>");
    }

    public void insertImage(String url, String alt) {
        insert("<img src=\"" + TextUtils.htmlEncode(url) + "\" alt=\"" + TextUtils.htmlEncode(alt) + "\"/>", alt);
    }

    public void insertVideoFrame(String thumbUrl, String videoUrl, String alt) {
        insert("<video src=\"" + TextUtils.htmlEncode(videoUrl) + "\" poster=\"" + TextUtils.htmlEncode(thumbUrl)
                + "\" controls=\"controls\"></video>", alt);
    }

    /** Puts the tag, shown as "[label]", at the cursor (or at the end). */
    private void insert(String html, String label) {
        SpannableString shown = new SpannableString("[" + label + "]");
        shown.setSpan(new Tag(html), 0, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int at = getSelectionEnd() < 0 ? getText().length() : getSelectionEnd();
        getText().insert(at, shown);
    }

    public void setEditorFontSize(int sizeSp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setPlaceholder(String placeholder) {
        setHint(placeholder);
    }

    public void focusEditor() {
        requestFocus();
        setSelection(getText().length());
    }

    /** Focus passes between this and the given field like between any two EditTexts; nothing more is needed. */
    public void hideWhenViewFocused(EditText view) {
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOnEditorFocusListener(OnEditorFocusListener listener) {
        focusListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focusListener != null) focusListener.onEditorFocus(focused);
    }

    public void destroy() {
        textChangeListener = null;
        focusListener = null;
    }
}
