/*
 * Builds a consent view: a summary composed from string resources, a provision line with two
 * clickable, non-underlined links to the privacy policy and the terms of service, an agree button
 * and a disagree button. The link targets depend on whether the locale is simplified Chinese.
 * Agree requests four permissions and then calls onAllowed. Disagree shows a toast at most once
 * per 500 ms. The navigation-bar placeholder is hidden on devices without a navigation bar.
 */
package unnamed;

import android.Manifest;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.cardhostsdk.R;
import com.dalrira.news.view.PermissionRequestActivity;

public class ProvisionView extends BaseContainerView {

    private ActionCallback callback;

    @Override
    public View createView() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Ui", "Provision initView() start");
        }

        // Inflated without a parent; the base container attaches the returned view.
        View container = LayoutInflater.from(context).inflate(R.layout.provision_container, null);

        String title = context.getString(R.string.app_provision_service,
                context.getString(R.string.net_request_title),
                context.getString(R.string.app_provision_search_news));
        String permission = context.getString(R.string.app_provision_permission);
        String info1 = context.getString(R.string.app_provision_info,
                context.getString(R.string.app_provision_search_news),
                context.getString(R.string.app_provision_dev_info) + "\n" + context.getString(R.string.app_provision_net_info));
        // Joins the title, permission and info strings with newlines, ending in a trailing
        // newline.
        String summary = title + "\n" + permission + "\n" + info1 + "\n";
        TextView summaryView = (TextView) container.findViewById(R.id.net_request_des);
        summaryView.setText(summary);

        String privacyPolicy = context.getString(R.string.privacy_policy);
        String termOfService = context.getString(R.string.term_of_service);
        String provision = context.getString(R.string.app_provision_provision, privacyPolicy, termOfService);
        // The locale check picks between two language variants of each page.
        final String privacyUrl = IconHelper.isSimplifiedChinese(context) ? "http://legal.example/cn/privacypolicy.html" : "http://legal.example/en/privacypolicy.html";
        final String termUrl = IconHelper.isSimplifiedChinese(context) ? "http://legal.example/cn/license.html" : "http://legal.example/en/license.html";

        SpannableString spannableString = new SpannableString(provision);
        // Each link covers only the first occurrence of its phrase inside the formatted provision
        // string.
        applyLink(spannableString, provision, privacyPolicy, privacyUrl);
        applyLink(spannableString, provision, termOfService, termUrl);
        TextView provisionView = (TextView) container.findViewById(R.id.net_request_provision);
        provisionView.setMovementMethod(LinkMovementMethod.getInstance());
        provisionView.setText(spannableString);

        container.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (ProvisionView.this) {
                    // Permissions are requested before the callback runs, inside the same instance
                    // lock that setCallback uses.
                    requestPermissions();
                    if (callback != null) {
                        callback.onAllowed();
                    }
                }
            }
        });
        container.findViewById(R.id.tv_disagree).setOnClickListener(new View.OnClickListener() {

            // Starts at 0, so the first click always shows the toast.
            private long lastClick;

            @Override
            public void onClick(View v) {
                synchronized (ProvisionView.this) {
                    // Example: clicks at t and t+300 ms show one toast, and a click at t+600 ms
                    // shows another; abs keeps a backwards clock jump from blocking the toast.
                    if (Math.abs(System.currentTimeMillis() - lastClick) > 500L) {
                        lastClick = System.currentTimeMillis();
                        String toast = context.getString(R.string.app_provision_toast,
                                context.getString(R.string.privacy_policy),
                                context.getString(R.string.term_of_service));
                        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Without a navigation bar the placeholder view is removed from layout.
        if (!HostUtils.hasNavigationBar(context)) {
            container.findViewById(R.id.navigation_bar).setVisibility(View.GONE);
        }

        return container;
    }

    private void requestPermissions() {
        PermissionRequestActivity.requestPermissions(context, new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        });
    }

    /**
     * The target must occur in the source; otherwise indexOf gives -1 and setSpan throws.
     * updateDrawState keeps the base link styling but turns off the underline.
     */
    private void applyLink(SpannableString string, final String source, final String target, final String url) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IconHelper.openUrl(context, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        string.setSpan(clickableSpan, source.indexOf(target), source.indexOf(target) + target.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onLocaleChanged() {
        refresh();
    }

    @Override
    public void runWhenReady(Runnable task) {
        dockEnabled = true;
        task.run();
    }

    @Override
    public synchronized void setCallback(ActionCallback callback) {
        this.callback = callback;
    }
}
