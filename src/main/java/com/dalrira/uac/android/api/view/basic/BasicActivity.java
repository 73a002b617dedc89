package com.dalrira.uac.android.api.view.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.BundleIntentUtils;
import unnamed.ContextUtils2;
import unnamed.ErrorMessages;
import unnamed.LocalBasicWsApi;
import unnamed.StringResources;
import unnamed.UacLog;

/**
 * The base of the account screens. A screen's layout is found by name and holds a header (found
 * by its tag) with a back view (tag "uac_back"), a title (tag "uac_title") and a loading sign (tag
 * "uac_loading"). The screens name the same helpers in several ways; each name is kept. Helpers
 * that change views may be called from a request's thread: they run on the UI thread.
 *
 * Results: RESULT_OK with the screen's bundle, or RESULT_CANCELED with the extras "error" (code)
 * and "message".
 */
public class BasicActivity extends Activity {
	protected View rootView = null;
	protected View backView = null;
	protected TextView titleView = null;
	protected String appId = null;
	protected ResourceLoader resourceLoader = null;
	private View loadingView = null;
	private LocalBasicWsApi api = null;

	/** Looks the app's drawables up by name. */
	public static class ResourceLoader {
		private final Context context;

		public ResourceLoader(Context context) {
			this.context = context;
		}

		public int getId(String name, String type) {
			return context.getResources().getIdentifier(name, type, context.getPackageName());
		}

		/** mutate gives the caller its own copy, so a change of state stays in one view. */
		public Drawable getDrawable(String name, boolean mutate) {
			int id = getId(name, "drawable");
			if (id == 0) {
				return null;
			}
			Drawable drawable = context.getDrawable(id);
			return mutate ? drawable.mutate() : drawable;
		}
	}

	protected void initLayout(Bundle savedInstanceState, String layoutName, String headerTag, String titleName) {
		super.onCreate(savedInstanceState);
		ContextUtils2.setContext(this);
		appId = BundleIntentUtils.getIntentString(getIntent(), "appId");
		resourceLoader = new ResourceLoader(this);
		rootView = getLayoutInflater().inflate(resourceLoader.getId(layoutName, "layout"), null);
		setContentView(rootView);
		View header = rootView.findViewWithTag(headerTag);
		backView = header.findViewWithTag("uac_back");
		titleView = (TextView) header.findViewWithTag("uac_title");
		loadingView = header.findViewWithTag("uac_loading");
		titleView.setText(StringResources.getString(titleName));
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
	}

	protected void initContentView(Bundle savedInstanceState, String layoutName, String headerTag, String titleName) {
		initLayout(savedInstanceState, layoutName, headerTag, titleName);
	}

	protected void setupPage(Bundle savedInstanceState, String layoutName, String headerTag, String titleName) {
		initLayout(savedInstanceState, layoutName, headerTag, titleName);
	}

	protected LocalBasicWsApi getApi() {
		if (api == null) {
			api = new LocalBasicWsApi(getApplicationContext(), new Handler(getMainLooper()));
		}
		return api;
	}

	protected LocalBasicWsApi getWsApi() {
		return getApi();
	}

	protected LocalBasicWsApi getBasicWsApi() {
		return getApi();
	}

	protected void showLoading(final boolean loading) {
		runOnUiThread(new Runnable() {
			public void run() {
				loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
			}
		});
	}

	protected void setLoading(boolean loading) {
		showLoading(loading);
	}

	protected void showError(final TextView view, final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				view.setText(text);
			}
		});
	}

	protected void setErrorText(TextView view, String text) {
		showError(view, text);
	}

	protected void setPromptText(TextView view, String text) {
		showError(view, text);
	}

	protected void showError(TextView view, int code) {
		showError(view, ErrorMessages.getMessage(code));
	}

	protected void showErrorCode(TextView view, int code) {
		showError(view, code);
	}

	protected void setErrorCode(TextView view, int code) {
		showError(view, code);
	}

	/** The text of the code; the server's answer (detail) goes to the log. */
	protected void showError(TextView view, String detail, int code) {
		UacLog.info("BasicActivity", "[code:" + code + "][detail:" + detail + "] show error");
		showError(view, code);
	}

	protected void showErrorCode(TextView view, String detail, int code) {
		showError(view, detail, code);
	}

	protected void setupInput(EditText input, String hint, TextWatcher watcher) {
		input.setHint(hint);
		if (watcher != null) {
			input.addTextChangedListener(watcher);
		}
	}

	protected void setupView(EditText input, String hint, TextWatcher watcher) {
		setupInput(input, hint, watcher);
	}

	protected void setupButton(Button button, View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	protected void setupClickable(View view, View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	protected void setupButton(Button button, String text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
	}

	protected void setupView(Button button, String text, View.OnClickListener listener) {
		setupButton(button, text, listener);
	}

	protected void setupSubmitButton(Button button, String text, View.OnClickListener listener) {
		setupButton(button, text, listener);
	}

	protected void setupPrimaryButton(Button button, String text, View.OnClickListener listener) {
		setupButton(button, text, listener);
	}

	protected void setupLink(TextView link, String color, boolean underline, String text, View.OnClickListener listener) {
		link.setText(text);
		link.setTextColor(Color.parseColor(color));
		if (underline) {
			link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		link.setOnClickListener(listener);
	}

	protected void setupCheckBox(CheckBox checkBox, CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}

	/** Called by a screen once its views are set up; nothing is left to do here. */
	protected void onViewsReady() {
	}

	protected void finishViewSetup() {
		onViewsReady();
	}

	/** A click hides the keyboard. */
	protected void onViewClicked(View view) {
		hideSoftInput(view);
	}

	protected void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void hideInput(EditText input) {
		hideSoftInput(input);
	}

	protected int dipToPx(float dip) {
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}

	protected void setImageByName(final ImageView view, final String name) {
		runOnUiThread(new Runnable() {
			public void run() {
				view.setImageDrawable(resourceLoader.getDrawable(name, false));
			}
		});
	}

	protected void finishWithResult(Bundle bundle) {
		Intent data = new Intent();
		if (bundle != null) {
			data.putExtras(bundle);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	protected void finishWithBundle(Bundle bundle) {
		finishWithResult(bundle);
	}

	protected void finishWithError(int code, String message) {
		Intent data = new Intent();
		data.putExtra("error", code);
		data.putExtra("message", message == null || message.isEmpty() ? ErrorMessages.getMessage(code) : message);
		setResult(RESULT_CANCELED, data);
		finish();
	}

	/** Back leaves the screen as cancelled (10001). */
	protected void handleBack() {
		finishWithError(10001, "");
	}
}
