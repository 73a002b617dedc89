/*
 * A search box that inflates its layout and wires an editable field to a search button, a clear
 * button and a cancel button. Tapping the left button reports the current text and inputTag to the
 * SearchListener. The clear button either calls the close listener or empties the field. An
 * internal TextWatcher shows or hides the clear button as text appears or vanishes, and forwards
 * the change to an optional delegate watcher. A back key press is reported through onBack before
 * the input method handles it.
 */
package com.qihoo.globalsearch.view.searchbox;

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

public class QuickSearchViewEdit extends RelativeLayout {

    public interface SearchListener {
        /**
         * 点击左侧按钮时调用
         * 
         * @param text
         *            当前的搜索文字
         */
        void onSearch(String text, String from);

        void onBack();
    }

    private ImageView leftButton;
    private ImageView cleanButton;
    private TextView cancelButton;
    private EditViewWithPasteAction editView;
    private View.OnClickListener closeClickListener;
    private SearchListener searchListener;

    /**
     * Receives beforeTextChanged and onTextChanged from SearchTextWatcher, but never
     * afterTextChanged.
     */
    private TextWatcher delegateWatcher = null;
    /**
     * Sent as the "from" argument of onSearch for every left-button search.
     */
    private String inputTag = "msearch_app_window_input";
    /**
     * Input type saved while editing is disabled, so that it can be restored when editing is
     * enabled again.
     */
    private int editableInputType = InputType.TYPE_CLASS_TEXT;

    public QuickSearchViewEdit(Context context) {
        super(context);
        initViews(context);
    }

    public QuickSearchViewEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public QuickSearchViewEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.g_view_search_edit, this);
        setBackgroundResource(R.drawable.quick_msearch_corner);

        // In the layout editor preview, the child lookups and listeners are skipped, so every
        // child field stays null there.
        if (isInEditMode()) {
            return;
        }

        editView = (EditViewWithPasteAction) findViewById(R.id.quick_search_view_edit);
        cleanButton = (ImageView) findViewById(R.id.quick_search_view_clean);
        cancelButton = (TextView) findViewById(R.id.quick_search_cancel_btn);
        setCancelButtonVisibility(View.VISIBLE);
        leftButton = (ImageView) findViewById(R.id.quick_search_left_btn);

        editView.setFocusable(true);
        editView.setFocusableInTouchMode(true);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onSearch(getText(), inputTag);
                }
            }
        });

        editView.addTextChangedListener(new SearchTextWatcher());
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A close listener replaces the default behavior completely; without one, the
                // field is emptied and takes focus again.
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                } else {
                    editView.setText("");
                    editView.requestFocus();
                }
            }
        });
    }

    public void addTextWatcherListener(TextWatcher watcher) {
        editView.addTextChangedListener(watcher);
    }

    public void setPasteAction(EditViewWithPasteAction.OnPasteListener pasteAction) {
        editView.setPasteAction(pasteAction);
    }

    public void setDelegateTextWatcher(TextWatcher watcher) {
        delegateWatcher = watcher;
    }

    public void requestEditorFocus() {
        editView.requestFocus();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editView.setOnEditorActionListener(l);
    }

    public void setCancelButtonClickListener(OnClickListener l) {
        cancelButton.setOnClickListener(l);
    }

    public void setCancelButtonVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    /**
     * After replacing the text, the cursor is moved to the end; for "abc" the selection becomes 3.
     */
    public void setText(String text) {
        editView.setText(text);
        Editable editable = editView.getText();
        int position = editable.length();
        editView.setSelection(position);
    }

    public String getText() {
        Editable e = editView.getText();
        // A null or empty Editable both give "", so callers never get null.
        if (e != null && e.length() > 0) {
            return e.toString();
        }
        return "";
    }

    public EditText getEditText() {
        return editView;
    }

    public Editable getEditable() {
        return editView.getText();
    }

    public void setOnSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public void setOnEdittextClickListener(OnClickListener listener) {
        editView.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        this.closeClickListener = listener;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        editView.setEnabled(isEnabled);
    }

    /**
     * When disabling, the current input type is saved only if it is not already TYPE_NULL, so
     * disabling twice cannot overwrite the saved type. Enabling restores the saved type only if
     * the field is currently TYPE_NULL.
     */
    public void setEditable(boolean isEnabled) {
        if (!isEnabled) {
            if (editView.getInputType() != InputType.TYPE_NULL) {
                editableInputType = editView.getInputType();
            }
            editView.setInputType(InputType.TYPE_NULL);
        } else if (editView.getInputType() == InputType.TYPE_NULL) {
            editView.setInputType(editableInputType);
        }
    }

    public void setHint(int resid) {
        editView.setHint(resid);
    }

    public void setHint(String hint) {
        editView.setHint(hint);
    }

    public class SearchTextWatcher implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (delegateWatcher != null)
                delegateWatcher.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text shows the clear button. Empty text hides it and makes sure the
            // cancel button is visible.
            if (s.toString().length() != 0) {
                cleanButton.setVisibility(View.VISIBLE);
            } else {
                cleanButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            }
            if (delegateWatcher != null) {
                delegateWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event != null) {
            // onBack fires on the key-down of Back only. The event is still passed to super, so
            // the normal back handling, such as closing the keyboard, continues.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    if (searchListener != null) {
                        searchListener.onBack();
                    }
                }

            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
