/*
 * Shows one tappable row that offers to open a local settings page for a query. On tap it matches
 * keywords in that query to pick a settings or mode screen, which it opens through
 * SettingsLauncher or ModeSettingsLauncher. Both constructors inflate the layout before setData
 * can be used, because setData writes to the text view. Each setData call installs a new listener
 * that closes over the text passed in, replacing the previous one. When no keyword matches, or the
 * chosen launcher reports failure, a short toast says there is no matching page.
 */
package com.qihoo.globalsearch.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.j.ModeSettingsLauncher;
import com.qihoo.globalsearch.j.SettingsLauncher;

public class GotoView extends LinearLayout {
	private TextView textView;
	/**
	 * Kept from the constructor and passed to the launchers and toasts.
	 */
	private Context context;

	public GotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public GotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		// Inflates the row layout into this view so the text view below can be found.
		inflate(getContext(), R.layout.goto_view, this);
		textView = (TextView) findViewById(R.id.textview);
	}

	public void setData(final String text) {

		// The label wraps the query in fixed prefix and suffix words; the click handler matches
		// the raw text, not this label.
		textView.setText("打开" + text + "本地页面");
		this.setOnClickListener(new OnClickListener() {

			// Picks the settings page by keywords contained in the text
			@Override
			public void onClick(View v) {
				// Stays true unless the chosen launcher returns false. The two fallback branches
				// below set it true themselves because they already show the toast, so the final
				// check does not show it a second time.
				boolean result = true;
				// Keywords are tested in this order and the first match wins, so text holding both
				// a specific page's keyword and the general settings keyword opens the specific page.
				// The "wifi" match is case-sensitive.
				if (!TextUtils.isEmpty(text)) {
					if (text.contains("蓝牙")) {
						result = SettingsLauncher.openBluetoothSettings(context);

					} else if (text.contains("移动网络")) {
						result = SettingsLauncher.openMobileNetworkSettings(context);
					} else if (text.contains("飞行")) {
						result = SettingsLauncher.openAirplaneModeSettings(context);
					} else if (text.contains("位置")) {
						result = SettingsLauncher.openLocationSettings(context);
					} else if (text.contains("wifi") || text.contains("本地网络")) {
						result = SettingsLauncher.openWifiSettings(context);
					} else if (text.contains("应用")) {
						result = SettingsLauncher.openApplicationSettings(context);
					}else if (text.contains("我的手机")|| text.contains("关于手机")) {
						result = SettingsLauncher.openAboutPhoneSettings(context);
					}else if (text.contains("勿扰")) {
						result = ModeSettingsLauncher.openDoNotDisturb(context);
					}else if (text.contains("护眼")) {
						result = ModeSettingsLauncher.openEyeProtection(context);
					}else if (text.contains("驾驶")) {
						result = ModeSettingsLauncher.openDrivingMode(context);
					} else if (text.contains("设置")) {
						result = SettingsLauncher.openSettings(context);
					}
					else {
						result = true;
						Toast.makeText(context, "抱歉，没有相关的设置页面", Toast.LENGTH_SHORT).show();
					}
				}else {
					result = true;
					Toast.makeText(context, "抱歉，没有相关的设置页面", Toast.LENGTH_SHORT).show();
				}
				// A launcher returning false means its page could not be opened, and this is the
				// only place that case shows a toast.
				if(result==false)
				{
					Toast.makeText(context, "抱歉，没有相关的设置页面", Toast.LENGTH_SHORT).show();

				}

			}
		});

	}

}
