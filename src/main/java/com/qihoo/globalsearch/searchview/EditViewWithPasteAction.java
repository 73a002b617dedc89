/*
 * A text field that tells an optional listener when the user picks paste from the text context
 * menu, before the paste itself runs.
 */
package com.qihoo.globalsearch.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditViewWithPasteAction extends EditText {
    public EditViewWithPasteAction(Context context) {
        super(context);
    }

    public EditViewWithPasteAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private PasteActionListener pasteAction;

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The paste still goes through super, so the listener is notified but cannot cancel it.
        if (id == android.R.id.paste && pasteAction != null) {
            pasteAction.onPaste();
        }
        return super.onTextContextMenuItem(id);
    }

    public void setPasteAction(PasteActionListener pasteAction) {
        this.pasteAction = pasteAction;
    }

    /**
     * a listener for paste action
     */
    public interface PasteActionListener {
        void onPaste();
    }
}
