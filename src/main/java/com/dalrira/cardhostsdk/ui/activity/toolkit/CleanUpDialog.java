/*
 * An activity shown as a centred window that is full width and only as tall as its content, with a
 * close button that finishes it. On create it asks the native ad manager for a ready ad. If there
 * is one, it renders the ad into the ad container with the clean-up binder set for slot "1489" and
 * reports a show for that slot. If no ad is returned, the container stays empty and nothing is
 * reported.
 */
package com.dalrira.cardhostsdk.ui.activity.toolkit;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.norrinix.loader.listener.NativeAdCallBack;
import com.dalrira.cardhostsdk.R;

import unnamed.AdStatReporter;
import unnamed.NativeAdBinders;
import unnamed.NativeAdManager2;

public class CleanUpDialog extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        setContentView(R.layout.toolkit_dialog_clean_up);
    
        setupWindow();
    
        findViewById(R.id.clean_up_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    
        ViewGroup viewGroup = findViewById(R.id.clean_up_ad_container);
        // 获取广告
        NativeAdBinders nativeAdBinders = new NativeAdBinders();
        nativeAdBinders.setSlotId("1489");
        NativeAdCallBack nativeAdCallBack = NativeAdManager2.getInstance().getNativeAd();
        if (nativeAdCallBack != null){
            nativeAdCallBack.showNativeAd(viewGroup , nativeAdBinders.getCleanUpNativeAdBinder());
            AdStatReporter.reportAdShow(this, "1489", "5", "");
        }
    }
    
    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Full width with WRAP_CONTENT height, so the window is only as tall as the inflated
        // layout; setAttributes applies the change to the already created window.
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }
    
}
