/*
 * Settings screen with two switches kept in default SharedPreferences, plus links that open
 * privacy and agreement pages picked by IconHelper.isSimplifiedChinese. onCreate reads both flags
 * into fields as a baseline and writes them back when binding each switch. Each toggle writes its
 * preference at once and may report it through SwitchReporter. onStop compares the stored flags
 * against that baseline and, only when one changed, broadcasts the new values to the app's own
 * package on a pool thread. The static preference helpers are public and default both flags to
 * true, so other code can read them without opening this screen.
 */
package com.dalrira.cardhostsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import unnamed.CardThreadPool;
import unnamed.IconHelper;
import unnamed.SwitchReporter;
import unnamed.SystemUtils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Values seen when the screen opened, or at the last broadcast; onStop compares against them
     * to decide whether to broadcast.
     */
    private boolean individuationEnabled;
    private boolean userExperienceEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(this, true);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.qk_news_sdk_bitmap_ic_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(getTitle());

        // Read before the switches are bound, because binding writes the values back and the
        // fields must hold the starting state.
        individuationEnabled = isIndividuationEnabled(this);
        userExperienceEnabled = isUserExperienceEnabled(this);

        // This item has a plain title and the clickable agreement text as its summary.
        bindSwitchItem("individuation", R.id.individuation,
                getString(R.string.individuation_title),
                buildAgreementText(this, R.string.individuation_summary, R.string.advert_and_privacy, IconHelper.isSimplifiedChinese(this)?
                        "http://help.example/cn/ad.html":"http://help.example/en/ad.html"), individuationEnabled);
        // Here the clickable text is the title and the summary is empty, so initItemView hides the
        // summary view.
        bindSwitchItem("user_experience", R.id.user_experience,
                buildAgreementText(this, R.string.join, R.string.user_experience, IconHelper.isSimplifiedChinese(this)?
                        "http://help.example/cn/userexperience.html" : "http://help.example/en/userexperience.html"),
                "", userExperienceEnabled);

        initItemView(R.id.privacy_policy, getString(R.string.privacy_policy), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IconHelper.openUrl(v.getContext(), IconHelper.isSimplifiedChinese(v.getContext())
                        ? "http://help.example/cn/privacypolicy.html" : "http://help.example/en/privacypolicy.html");
            }
        });
        initItemView(R.id.user_agreement, getString(R.string.user_agreement), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IconHelper.openUrl(v.getContext(), IconHelper.isSimplifiedChinese(v.getContext())
                        ? "http://help.example/cn/license.html" : "http://help.example/en/license.html");
            }
        });

        // Only hides the row; its switch is still bound above and its preference still written.
        if (SystemUtils.isHemModel()) {
            findViewById(R.id.individuation).setVisibility(View.GONE);
        }
    }

    private void bindSwitchItem(final String key, int id, CharSequence title, CharSequence summary, boolean checked) {
        View view = initItemView(id, title, summary, null);
        CompoundButton switchView = view.findViewById(android.R.id.checkbox);
        switchView.setChecked(checked);
        // Persists the shown value at once, so a flag that was only a default of true is stored
        // explicitly from the first visit.
        putBooleanPref(this, key, checked);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                putBooleanPref(SettingsActivity.this, key, isChecked);
                if ("user_experience".equals(key)) {
                    SwitchReporter.reportUserExperience(SettingsActivity.this, isChecked ? 1 : 0);
                } else if ("individuation".equals(key) && isUserExperienceEnabled(SettingsActivity.this)) {
                    SwitchReporter.reportIndividuation(SettingsActivity.this, isChecked ? 1 : 0);
                }
            }
        });
    }

    private View initItemView(int viewId, CharSequence title, CharSequence summary, View.OnClickListener listener) {
        View view = findViewById(viewId);
        TextView textView = view.findViewById(android.R.id.title);
        textView.setText(title);
        // Empty text hides the line instead of leaving a blank gap; switches pass a null listener
        // so the row itself is not clickable.
        textView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        textView = view.findViewById(android.R.id.summary);
        textView.setText(summary);
        textView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        view.setOnClickListener(listener);
        return view;
    }

    // 6.0以上的系统设置statusbar的黑色图标支持
    private static boolean setLightStatusBar(Activity activity, boolean lightStatusBar) {
        // The light status bar flag exists from Android M; earlier versions keep their icons and
        // the method returns false, a result onCreate ignores.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int vis = activity.getWindow().getDecorView().getSystemUiVisibility();
            if (lightStatusBar) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(vis);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu item reaches the default handling; only home
        // closes the screen.
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        final boolean individuation = isIndividuationEnabled(this);
        final boolean userExperience = isUserExperienceEnabled(this);
        // Example: opened with both true, individuation turned off, then stopped: one broadcast
        // carries individuation=false and user_experience=true; stopping again without changes
        // sends nothing because the baseline was just updated.
        if (individuationEnabled != individuation || userExperienceEnabled != userExperience) {
            individuationEnabled = individuation;
            userExperienceEnabled = userExperience;
            CardThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context context = SystemUtils.getAppContext();
                        Intent intent = new Intent("com.dalrira.cardmanager2.intent.action.SETTINGS_CHANGE");
                        // Restricting the broadcast to the app's own package keeps it from
                        // reaching receivers in other apps.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("individuation", individuation);
                        intent.putExtra("user_experience", userExperience);
                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private static SpannableString buildAgreementText(final Context context, int textId, int linkId, final String url) {
        String link = context.getString(linkId);
        // The link text is formatted into the summary string, so the format must end with that
        // text for the span below to fall on it.
        String summary = context.getString(textId, link);
        SpannableString text = new SpannableString(summary);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IconHelper.openUrl(context, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, summary.length() - link.length(), summary.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public static boolean isIndividuationEnabled(Context context) {
        return getBooleanPref(context, "individuation", true);
    }

    public static boolean isUserExperienceEnabled(Context context) {
        return getBooleanPref(context, "user_experience", true);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        // A null context falls back to the application context, so the static helpers can be
        // called without an Activity.
        return PreferenceManager.getDefaultSharedPreferences(context == null ? SystemUtils.getAppContext() : context);
    }
}
