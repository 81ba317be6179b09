// Replacement for yyp RichEditor's focus listener: told when the editor gains or loses focus.
package com.yyp.editor.interfaces;

public interface OnEditorFocusListener {
    void onEditorFocus(boolean hasFocus);
}
