/*
 * Base activity that turns on hardware acceleration in onCreate and reads the "statistictrack"
 * intent extra into tracks. Its setContentView overrides make each subclass's findView,
 * setListener and initData hooks run, in that order, right after the layout is attached.
 * isInClient is raised in onResume and lowered in onPause. The status bar helpers recolour the bar
 * on API 23 and above, then pick the bar style by trying a reflective route first and the platform
 * flag second. OnNoDoubleClickListener drops repeat clicks that come within one second of the last
 * accepted one.
 */
package com.sohu.newsclientshare.core.inter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

public abstract class BaseActivity extends Activity implements Serializable {

	/**
	 * Set to this in onCreate, so it stays null until onCreate has run.
	 */
	protected Context mContext;
    /**
     * Null when the launching intent carries no "statistictrack" extra.
     */
    public String tracks;

	private String curTheme = "";

	/**
	 * With the usual paired lifecycle calls this is 1 while the activity is resumed and 0 once it
	 * is paused.
	 */
	private int isInClient = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// Called after super.onCreate, so the window flag is already set when a subclass attaches
		// its layout later in its own onCreate.
		hardwareAccelerate();

		tracks = getIntent().getStringExtra("statistictrack");
		
	}


	public void getData() {
	}

	protected abstract void initData();

	protected abstract void findView();

	protected abstract void setListener();

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

		++isInClient;

	}

	@Override
	protected void onPause() {
		super.onPause();

		--isInClient;

	}



	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}



	/**
	 * 开启硬件加速
	 */
	protected void hardwareAccelerate() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	/**
	 * 修改状态栏颜色，仅在API 23以上生效
	 * 
	 * @param colorId
	 * @param statusBarAlpha
	 */
	protected void overrideStatusBarColor(int colorId, int statusBarAlpha) {
		// Below API 23 nothing changes. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
		// setStatusBarColor to take effect. colorId is a color resource, resolved through
		// getResources.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(colorId));
			// The light mode is requested with true whatever colour was passed.
			setStatusBarLightMode(window, true);
		}
	}

	/**
	 * 设置状态栏透明
	 */
	protected void overrideStatusBarTranslucent() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * 通用实现点击事件，使得同一时间段内多次点击，认为是同一次
	 *
	 */
	public abstract class OnNoDoubleClickListener implements android.view.View.OnClickListener {
		public static final int MIN_CLICK_DELAY_TIME = 1000;
		private long lastClickTime = 0;

		@Override
		public void onClick(View v) {
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// The comparison is strict. With the last accepted click at 5000 ms, a click at 6000
			// is dropped and one at 6001 fires. Only accepted clicks move lastClickTime, so taps
			// every 600 ms fire at 0, 1200, 2400 and so on.
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				onNoDoubleClick(v);
			}
		}

		public abstract void onNoDoubleClick(View v);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The hooks run here and not in onCreate. findView comes first so the views exist before
		// setListener wires them, and initData runs last. Each call to setContentView runs all
		// three again.
		super.setContentView(layoutResID);
		findView();
		setListener();
		initData();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		findView();
		setListener();
		initData();
	}

	/**
	 * 修改状态栏字体颜色，先尝试MIUI方式，失败时使用系统方式，对api23以上有要求
	 * @param window
	 * @param lightText
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void setStatusBarLightMode(Window window, boolean lightText) {
		// When the reflective call returns true, the platform flag is left alone. Otherwise
		// setSystemUiVisibility replaces the decor view's whole set of UI flags with the one
		// chosen flag rather than adding it to them.
		if (!MIUISetStatusBarLightMode(window, lightText)) {
			if (lightText)
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			else
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	private static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
		boolean result = false;
		if (window != null) {
			Class clazz = window.getClass();
			// The class and setExtraFlags are looked up by name. On a device lacking either, the
			// exception is swallowed and false is returned, which sends setStatusBarLightMode to
			// its fallback. In both calls the second argument is the flag itself; only the first
			// argument changes.
			try {
				int darkModeFlag = 0;
				Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				darkModeFlag = field.getInt(layoutParams);
				Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
				if(dark){
					extraFlagField.invoke(window,darkModeFlag,darkModeFlag);//状态栏透明且黑色字体
				}else{
					extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
				}
				result=true;
			}catch (Exception e){
			}
		}
		return result;
	}

	private static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
		boolean result = false;
		if (window != null) {
			try {
				WindowManager.LayoutParams lp = window.getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				if (dark) {
					value |= bit;
				} else {
					value &= ~bit;
				}
				meizuFlags.setInt(lp, value);
				window.setAttributes(lp);
				result = true;
			} catch (Exception e) {

			}
		}
		return result;
	}

}
