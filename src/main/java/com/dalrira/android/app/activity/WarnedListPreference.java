/*
 * Implements a single-choice list preference that is shown in the app's own dialog builder instead
 * of the platform list dialog. A static initializer uses reflection to fetch the platform's hidden
 * ListPreference and DialogPreference attribute arrays and PreferenceManager's activity-destroy
 * listener hooks. The constructor reads entries, entry values and the dialog title through those
 * arrays. A click runs showDialog, then prepareDialogBuilder, then setupListView, and registers a
 * destroy-listener proxy so the dialog closes with its activity. On dismissal, onDialogClosed
 * stores the chosen entry value through setValue, and SavedState carries an open dialog across a
 * state save and restore.
 */
package com.dalrira.android.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.android.common.R;
import com.dalrira.android.widget.QkRadioButton;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WarnedListPreference extends Preference implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener{
    /**
     * Resolved once at class load; if the lookup fails they stay null, and the register and
     * unregister calls end in their own catch blocks, which log a trace.
     */
    private static Class destroyListenerClass;
    public static Method registerDestroyListenerMethod;
    private static Method unregisterDestroyListenerMethod;
    /**
     * Index 0 and 1 of the list array are read as entries and entry values, and index 0 of the
     * dialog array as the title.
     */
    private static int[] listPreferenceStyleable;
    private static int[] dialogPreferenceStyleable;

    private CharSequence charSequence;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;
    /**
     * Format string kept by setSummary; getSummary substitutes the current entry label into it.
     */
    private String summary;
    /**
     * Lets the first setValue persist even when the new value equals the initial null.
     */
    private boolean valueSet;
    private ListView listView;
    private EntryAdapter adapter;
    private Drawable icon;
    private CharSequence positiveButtonText;
    private CharSequence negativeButtonText;
    private com.dalrira.android.app.dialog.DialogBuilder builder;
    /**
     * Row drawn as checked: set from the current value when the list is built, updated on each
     * tap, and turned into a value in onDialogClosed.
     */
    private int selectedPosition;
    private Dialog dialog;
    private boolean savingState;
    /**
     * Last dialog button, DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2). It is
     * reset to negative whenever the dialog opens, so closing by back or an outside touch saves
     * nothing.
     */
    private int clickedButton;

    // Looks up the hidden styleable arrays and the activity-destroy listener hooks via reflection.
    static {
        try {
            int found = 0;
            for (Field field : Class.forName("com.android.internal.R$styleable").getFields()) {
                // Stops scanning once both named arrays have been found.
                if (found >= 2) {
                    break;
                } else if (field.getName().equals("ListPreference")) {
                    listPreferenceStyleable = (int[]) field.get(null);
                    found++;
                } else if (field.getName().equals("DialogPreference")) {
                    dialogPreferenceStyleable = (int[]) field.get(null);
                    found++;
                }
            }
        } catch (Throwable th) {
        }
        try {
            // Matches the nested listener interface by simple name, then fetches the hidden
            // register and unregister methods that take it and makes them callable.
            for (Class cls : PreferenceManager.class.getDeclaredClasses()) {
                if (cls.getSimpleName().contains("OnActivityDestroyListener")) {
                    destroyListenerClass = cls;
                    break;
                }
            }
            registerDestroyListenerMethod = PreferenceManager.class.getDeclaredMethod("registerOnActivityDestroyListener", destroyListenerClass);
            registerDestroyListenerMethod.setAccessible(true);
            unregisterDestroyListenerMethod = PreferenceManager.class.getDeclaredMethod("unregisterOnActivityDestroyListener", destroyListenerClass);
            unregisterDestroyListenerMethod.setAccessible(true);
        } catch (Throwable th2) {
        }
    }

    private int getValueIndex() {
        return valueIndex(this.getValue());
    }

    private class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads through getEntries on every call, so the adapter always reflects the current
            // array.
            return getEntries().length;
        }

        @Override
        public Object getItem(int index) {
            return getEntries()[index];
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // Reuses a recycled row's holder instead of looking up its views again.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.single_choice_list_item, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.radioButton = (QkRadioButton) convertView.findViewById(R.id.list_switches_rb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The radio button is neither clickable nor focusable, so taps reach the list's item
            // click listener.
            viewHolder.radioButton.setClickable(false);
            viewHolder.radioButton.setFocusable(false);

            // Recycled rows are explicitly unchecked so that only the row at selectedPosition
            // shows as checked.
            if (selectedPosition == index) {
                viewHolder.radioButton.setCheckedImmediately(true);
            } else {
                viewHolder.radioButton.setCheckedImmediately(false);
            }

            viewHolder.textView.setText(getEntries()[index]);
            return convertView;
        }

        private class ViewHolder {
            TextView textView;
            QkRadioButton radioButton;
        }

    }

    public WarnedListPreference(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, listPreferenceStyleable, i, i2);
        this.entries = obtainStyledAttributes.getTextArray(0);
        this.entryValues = obtainStyledAttributes.getTextArray(1);
        obtainStyledAttributes.recycle();
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(attributeSet, dialogPreferenceStyleable, i, i2);
        this.charSequence = obtainStyledAttributes2.getText(0);
        obtainStyledAttributes2.recycle();
        this.setNegativeButtonText(android.R.string.cancel);
    }

    public WarnedListPreference(Context context, AttributeSet attributeSet, int i) {
        this(context, attributeSet, i, 0);
    }

    public WarnedListPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public void setNegativeButtonTextValue(final CharSequence charSequence) {
        this.negativeButtonText = charSequence;
    }

    public void setNegativeButtonText(final int i) {
        this.setNegativeButtonTextValue(this.getContext().getString(i));
    }

    /**
     * Throws IllegalStateException before building anything if either array is missing. The
     * positive button is then replaced with null, so tapping a row is the only way to confirm.
     */
    protected void prepareDialogBuilder(com.dalrira.android.app.dialog.DialogBuilder builder) {
        if (this.getEntries() == null || this.getEntryValues() == null) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        }
        final View inflate = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_singlechoicelistview,null);
        this.listView = (ListView) inflate.findViewById(R.id.SigleChoiceListview);
        this.setupListView();
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int selectedPosition, final long n) {
                WarnedListPreference.this.selectedPosition = selectedPosition;
                WarnedListPreference.this.adapter.notifyDataSetChanged();
                // Waits 10 ms so the new check can render, then records a positive click (-1) and
                // dismisses; dismissing triggers onDismiss, which saves the choice. The showing
                // check skips all this if the dialog has already closed.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getDialog() != null && getDialog().isShowing()) {
                            onClick(getDialog(), -1);
                            getDialog().dismiss();
                        }
                    }
                }, 10);
            }
        });
        builder.setView(inflate);
        builder.setPositiveButton(null, null);
    }

    /**
     * Ignores clicks while a dialog is open, so two dialogs never stack.
     */
    protected void onClick() {
        if (this.dialog == null || !this.dialog.isShowing()) {
            this.showDialog(null);
        }
    }

    /**
     * Order matters here. clickedButton is reset before building, the list is prepared before
     * create, the destroy hook is registered before show, and a restored bundle is applied after
     * create but before show.
     */
    protected void showDialog(final Bundle bundle) {
        final Context context = this.getContext();
        this.clickedButton = -2;
        this.builder = new com.dalrira.android.app.dialog.DialogBuilder(context).setTitle(this.charSequence).setIcon(this.icon).setPositiveButton(this.positiveButtonText, this).setNegativeButton(this.negativeButtonText,this);
        this.prepareDialogBuilder(this.builder);
        this.registerDestroyListener();
        this.dialog = this.builder.create();
        final Dialog dialog = this.dialog;
        if (bundle != null) {
            dialog.onRestoreInstanceState(bundle);
        }
        if (this.shouldAdjustSoftInput()) {
            this.adjustSoftInputMode(dialog);
        }
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    /**
     * Subclasses return true to have the soft-input mode applied to the dialog window.
     */
    protected boolean shouldAdjustSoftInput(){
            return false;
    }

    private void adjustSoftInputMode(final Dialog dialog) {
        dialog.getWindow().setSoftInputMode(5);
    }

    @Override
    public void onClick(DialogInterface arg0, int clickedButton) {
        this.clickedButton = clickedButton;
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        this.unregisterDestroyListener();
        this.dialog = null;
        this.onDialogClosed(this.clickedButton == -1);
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    /**
     * Also called by the destroy-listener proxy when the hosting activity is destroyed.
     */
    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * Wraps the superclass state only while a dialog is showing, storing its window state so
     * onRestoreInstanceState can reopen it.
     */
    protected Parcelable onSaveInstanceState() {
        this.savingState = true;
        final Parcelable onSaveInstanceState = super.onSaveInstanceState();
        if (this.dialog != null && this.dialog.isShowing()) {
            final SavedState savedState = new SavedState(onSaveInstanceState);
            savedState.dialogShowing = true;
            savedState.dialogState = this.dialog.onSaveInstanceState();
            return savedState;
        }
        return onSaveInstanceState;
    }

    protected void onRestoreInstanceState(final Parcelable parcelable) {
        // States this class did not write go straight to the superclass.
        if (parcelable == null || !parcelable.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(parcelable);
            return;
        }
        final SavedState savedState = (SavedState)parcelable;
        super.onRestoreInstanceState(savedState.getSuperState());
        if (savedState.dialogShowing) {
            this.showDialog(savedState.dialogState);
        }
    }

    public CharSequence[] getEntries() {
        return this.entries;
    }

    public CharSequence[] getEntryValues() {
        return this.entryValues;
    }

    public void setValue(final String value) {
        // Persists when the value changes or on the first call, but notifies only on a real
        // change. For example, calling setValue("a") twice from an unset state persists once and
        // notifies once.
        final boolean changed = !TextUtils.equals(this.value, value);
        if (changed || !this.valueSet) {
            this.value = value;
            this.valueSet = true;
            this.persistString(value);
            if(changed) {
                this.notifyChanged();
            }
        }
    }

    public CharSequence getSummary() {
        final CharSequence entry = this.getEntry();
        // With a stored format, the entry label fills it, or an empty string if the value matches
        // no entry; for example, "Mode: %s" with entry "Fast" gives "Mode: Fast".
        return (this.summary == null) ? super.getSummary() : String.format(this.summary, entry == null ? "" : entry);
    }

    public void setSummary(final CharSequence s) {
        super.setSummary(s);
        // Stores the text as the format only when it differs; null clears it, so getSummary falls
        // back to the plain superclass summary.
        if (s == null && this.summary != null) {
            this.summary = null;
        }
        else if (s != null && !s.equals(this.summary)) {
            this.summary = s.toString();
        }
    }

    public String getValue() {
        return this.value;
    }

    protected Object onGetDefaultValue(final TypedArray typedArray, final int index) {
        return typedArray.getString(index);
    }

    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        // When restoring, the persisted string wins and the in-memory value is only the fallback;
        // otherwise the XML default from onGetDefaultValue is applied.
        this.setValue(restoreValue ? this.getPersistedString(this.value) : (String)defaultValue);
    }

    public CharSequence getEntry() {
        final int currentValueIndex = this.getCurrentValueIndex();
        CharSequence charSequence;
        if (currentValueIndex >= 0 && this.entries != null) {
            charSequence = this.entries[currentValueIndex];
        }
        else {
            charSequence = null;
        }
        return charSequence;
    }

    /**
     * Scans entryValues from last to first and returns the index of the first match. It returns -1
     * for a null value, a null array or no match; with duplicate values the later index wins.
     */
    public int valueIndex(final String s) {
        int n;
        if (s != null && this.entryValues != null) {
            n = this.entryValues.length - 1;
            while (true) {
                while (n >= 0) {
                    if (this.entryValues[n].equals(s)) {
                        return n;
                    }
                    --n;
                }
                int n2 = -1;
                n = n2;
                return n;
            }
        }
        int n2 = -1;
        n = n2;
        return n;
    }

    private int getCurrentValueIndex() {
        return this.valueIndex(this.value);
    }

    /**
     * Saves only after a positive close with a non-negative selection, and the change listener can
     * veto it. The adapter is dropped so the next open builds a fresh one for its new list view.
     */
    protected void onDialogClosed(final boolean b) {
        this.adapter = null;
        this.savingState = false;
        final CharSequence[] entryValues = this.getEntryValues();
        if (b && this.selectedPosition >= 0 && entryValues != null) {
            final String s = entryValues[this.selectedPosition].toString();
            if (this.callChangeListener(s)) {
                this.setValue(s);
            }
        }
    }

    private void setupListView()
    {
        final int orientation = this.getContext().getResources().getConfiguration().orientation;
        if (orientation == 1) {
            // In portrait (orientation 1) a row's height is the item height plus the divider
            // dimension plus the list's own divider. For example, 48+1+1 = 50 px rows under a 300
            // px cap fit 6 rows, so 8 entries get a scrolling 300 px list and 4 entries get 200
            // px. Other orientations wrap their content, and the width always matches the parent
            // (-1).
            final int n = this.getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_listview_item_height) + this.getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_listview_driver_height) + this.listView.getDividerHeight();
            final int dimensionPixelOffset = this.getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_listview_maxheight);
            if (this.getEntries().length > dimensionPixelOffset / n) {
                this.listView.setLayoutParams(new LinearLayout.LayoutParams(-1, dimensionPixelOffset));
            }
            else {
                this.listView.setLayoutParams(new LinearLayout.LayoutParams(-1, this.getEntries().length * n));
            }
        }
        else {
            this.listView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        }
        // A value with no matching entry gives -1, so no row shows as checked.
        this.selectedPosition = this.getValueIndex();
        if (this.adapter == null) {
            this.adapter = new EntryAdapter();
            this.listView.setAdapter(this.adapter);
        }
        else {
            this.adapter.notifyDataSetChanged();
        }
        this.listView.setSelection(this.selectedPosition);
    }

    /**
     * Parcels the flag and the dialog bundle after the superclass state, in the same order the
     * parcel constructor reads them back.
     */
    private static class SavedState extends Preference.BaseSavedState
    {
        public static final Creator<SavedState> CREATOR;
        boolean dialogShowing;
        Bundle dialogState;

        public SavedState(final Parcel parcel) {
            super(parcel);
            this.dialogShowing = (parcel.readInt() == 1);
            this.dialogState = parcel.readBundle();
        }

        public void writeToParcel(final Parcel parcel, final int n) {
            super.writeToParcel(parcel, n);
            parcel.writeInt(this.dialogShowing ? 1 : 0);
            parcel.writeBundle(this.dialogState);
        }

        public SavedState(final Parcelable parcelable) {
            super(parcelable);
        }

        static {
            CREATOR = (Creator)new Creator() {
                @Override
                public Object createFromParcel(final Parcel parcel) {
                    return readSavedState(parcel);
                }

                @Override
                public Object[] newArray(final int n) {
                    return createSavedStateArray(n);
                }

                public SavedState readSavedState(final Parcel parcel) {
                    return new SavedState(parcel);
                }

                public SavedState[] createSavedStateArray(final int n) {
                    return new SavedState[n];
                }
            };
        }
    }

    private class DestroyListenerHandler implements InvocationHandler {
        @Override
        public Object invoke(final Object o, final Method method, final Object[] array) throws Throwable {
            try {
                // Dismisses the dialog only for onActivityDestroy calls that carry arguments;
                // every other call is ignored and returns null.
                if (array != null && method.getName().equals("onActivityDestroy")) {
                    WarnedListPreference.this.dismissDialog();
                }
            }
            catch (Exception ex) {
                Log.e("QkDialogPreference", "ProxyTranslucentHandler invoke:" + ex);
            }
            return null;
        }
    }

    /**
     * Builds a dynamic proxy that implements the hidden listener interface and routes its calls to
     * DestroyListenerHandler.
     */
    private Object createDestroyListenerProxy(final Class clazz) {
        return Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz }, new DestroyListenerHandler());
    }

    private void registerDestroyListener() {
        try {
            // Any failure here, including a method that was never found, is only logged, and the
            // dialog still opens.
            registerDestroyListenerMethod.invoke(this.getPreferenceManager(), this.createDestroyListenerProxy(destroyListenerClass));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterDestroyListener() {
        try {
            unregisterDestroyListenerMethod.invoke(this.getPreferenceManager(), this.createDestroyListenerProxy(destroyListenerClass));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
