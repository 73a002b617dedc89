/*
 * A compound search box built from an inflated layout with an edit field, a clear button, a cancel
 * button and a left search button. The left button reports the current text and a fixed source tag
 * to the SearchListener, and a pre-IME back key press reports onBack. An internal TextWatcher
 * shows or hides the clear button and forwards before/on-change events to an optional delegate
 * watcher. The clear button calls the close listener if one is set, or else empties and focuses
 * the field. Most setters forward straight to the child views found in initViews.
 */
package com.qihoo.globalsearch.searchview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.listener.SearchListener;

/**
 * 搜索控件
 * <p>
 * 支持删除按钮
 */
public class QuickSearchViewEdit extends RelativeLayout {
    private EditViewWithPasteAction editView;
    private TextView cancelButton;
    private ImageView cleanButton;
    private ImageView leftButton;
    private TextWatcher delegateWatcher = null;

    private SearchListener searchListener;
    private OnClickListener closeClickListener;

    /**
     * Fixed tag sent with every onSearch call from the left button.
     */
    private String source = "msearch_app_window_input";

    public QuickSearchViewEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public QuickSearchViewEdit(Context context) {
        super(context);

        initViews(context);
    }


    public QuickSearchViewEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.quick_search_view_edit, this);
        setBackgroundResource(R.drawable.quick_msearch_corner);
        // In a layout preview only inflation and the background are applied; the child view fields
        // stay null.
        if (isInEditMode()) {
            return;
        }

        editView = (EditViewWithPasteAction) this.findViewById(R.id.quick_search_view_edit);
        cleanButton = (ImageView) this.findViewById(R.id.quick_search_view_clean);
        cancelButton = (TextView) this.findViewById(R.id.quick_search_cancel_btn);
        // The cancel button starts visible, and the text watcher shows it again whenever the text
        // becomes empty.
        setCancelButtonVisibility(VISIBLE);
        leftButton = (ImageView) this.findViewById(R.id.quick_search_left_btn);

        editView.setFocusable(true);
        editView.setFocusableInTouchMode(true);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (null != searchListener) {
                    searchListener.onSearch(QuickSearchViewEdit.this.getText(), source);
                }
            }
        });

        editView.addTextChangedListener(new SearchTextWatcher());

        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeClickListener != null) {
                    closeClickListener.onClick(view);
                } else {
                    editView.setText("");
                    editView.requestFocus();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent e) {
        // Fires on ACTION_DOWN of back before the keyboard handles it; the event still goes to
        // super, so normal back handling proceeds.
        if (e != null && e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN && null != searchListener) {
            searchListener.onBack();
        }

        return super.dispatchKeyEventPreIme(e);
    }

    public EditText getEditText() {
        return editView;
    }

    public Editable getEditable() {
        return editView.getText();
    }

    /**
     * Never returns null: a null or empty editable gives "".
     */
    public String getText() {
        String content = "";
        Editable editable = editView.getText();
        if (editable != null && editable.length() > 0) {
            content = editable.toString();
        }

        return content;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setCancelButtonClickListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setCancelButtonVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    public void setDelegateTextWatcher(TextWatcher watcher) {
        delegateWatcher = watcher;
    }

    /**
     * TYPE_NULL turns off soft-keyboard text entry; TYPE_CLASS_TEXT restores plain text input.
     */
    public void setEditable(boolean editable) {
        editView.setInputType(editable ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
    }

    /**
     * super is not called, so only the edit field changes; this layout's own enabled state stays
     * as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        editView.setEnabled(enabled);
    }

    public void setHint(int resid) {
        editView.setHint(resid);
    }

    public void setHint(String hint) {
        editView.setHint(hint);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        closeClickListener = listener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editView.setOnEditorActionListener(l);
    }

    public void setOnEdittextClickListener(OnClickListener l) {
        editView.setOnClickListener(l);
    }

    public void setOnSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setPasteAction(EditViewWithPasteAction.PasteActionListener listener) {
        editView.setPasteAction(listener);
    }

    /**
     * Moves the cursor to the end of the new text.
     */
    public void setText(String text) {
        editView.setText(text);
        Editable editable = editView.getText();
        editView.setSelection(editable.length());
    }

    public class SearchTextWatcher implements TextWatcher {

        /**
         * This event is not passed to the delegate watcher.
         */
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (null != delegateWatcher) {
                delegateWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text shows the clear button; empty text hides it and shows the cancel
            // button. The cancel button is never hidden here.
            if (s.toString().length() != 0) {
                cleanButton.setVisibility(View.VISIBLE);
            } else {
                cleanButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            }

            if (null != delegateWatcher) {
                delegateWatcher.onTextChanged(s, start, before, count);
            }
        }
    }
}
