// Replacement for yyp RichEditor's text listener: told the editor's HTML after each change.
package com.yyp.editor.interfaces;

public interface OnTextChangeListener {
    void onTextChange(String text);
}
