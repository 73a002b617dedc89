/*
 * Sets up a borderless, full-screen window with activity transitions for search screens. One
 * second after creation it asks for the phone-state permission. It reports page start and end to
 * ClickTracker on resume and pause. A counter kept in preferences limits how often the permission
 * is requested, and onDestroy cancels the delayed task.
 */
package com.qihoo.globalsearch.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.qihoo.globalsearch.view.searchbox.QuickSearchViewEdit;

import java.util.List;

import unnamed.ClickTracker;
import unnamed.PermissionUtils;
import unnamed.PrefsUtils;
import unnamed.DimenUtils;

public class BaseSearchActivity extends AppCompatActivity {
    /**
     * This is the only permission checked and requested, and the same array goes to both the
     * denial check and the request.
     */
    private String[] permissions = {android.Manifest.permission.READ_PHONE_STATE};
    private final Handler handler = new Handler();

    protected QuickSearchViewEdit searchBox;
    /**
     * Starting values only: onCreate replaces both with 6dp and 8dp converted for the current
     * screen, so subclasses should read them only after super.onCreate.
     */
    protected int paddingSmall = 18;
    protected int paddingMedium = 24;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paddingMedium = DimenUtils.dp2px(this, 8.0F);
        paddingSmall = DimenUtils.dp2px(this, 6.0F);
        // Window features must be requested before any content is set, so this runs here, before
        // subclasses call setContentView after super.onCreate.
        setupWindow();
        // The permission check waits 1000 ms after creation, and onDestroy removes the pending
        // task so it cannot run on a destroyed activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissionsIfNeeded();
            }
        }, 1000);
    }

    protected void setupWindow() {
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementsUseOverlay(true);
        }
        // On API 21 and above the layout is drawn under a transparent status bar, while API 19 and
        // 20 get the translucent status flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void requestPermissionsIfNeeded() {
        List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(this, permissions);
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            int quest = PrefsUtils.getInt("permission_req_times", 0);
            // At most two requests across launches: stored counts 0 and 1 pass and are raised to 1
            // and 2, after which no request is made even while the permission stays denied.
            if (quest < 2) {
                incrementPermissionRequestTimes();
                PermissionUtils.requestPermissions(this, permissions, 0);
            }
        }
    }

    private void incrementPermissionRequestTimes() {
        int requestTime = PrefsUtils.getInt("permission_req_times", 0) + 1;
        PrefsUtils.putInt("permission_req_times", requestTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        ClickTracker.onResume(this);
        // The runtime class name is used, so each subclass is tracked as its own page.
        String name = getClass().getName();
        ClickTracker.onPageStart(this, name);
    }

    @Override
    public void onPause() {
        super.onPause();
        ClickTracker.onPause(this);
        String name = getClass().getName();
        ClickTracker.onPageEnd(this, name);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
