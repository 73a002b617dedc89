/*
 * An EditText that tells an optional listener whenever the paste item of the text context menu is
 * chosen, and then lets the normal handling do the paste.
 */
package com.qihoo.globalsearch.view.searchbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带有粘贴事件的Edittext
 */
public class EditViewWithPasteAction extends EditText {

    public interface OnPasteListener {
        void onPaste();
    }

    private OnPasteListener pasteAction;

    public EditViewWithPasteAction(Context context) {
        super(context);
    }

    public EditViewWithPasteAction(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditViewWithPasteAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The listener runs before super performs the paste, so the pasted text is not yet in the
        // field when onPaste is called.
        if (id == android.R.id.paste) {
            if (pasteAction != null) {
                pasteAction.onPaste();
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public void setPasteAction(OnPasteListener pasteAction) {
        this.pasteAction = pasteAction;
    }

}
