/*
 * Builds the prompt that asks for network access. The agree button calls onAllowed on the
 * callback. The disagree button, which gets an enlarged touch area, asks the overlay controller to
 * handle a back press when it has a decor view. The description text gets two coloured clickable
 * ranges, the user licence (type 0) and the privacy policy (type 1), and a click opens them
 * through LicensePolicyViewer. The click handlers and setCallback share this instance's lock.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;

/**
 * Description : 联网请求弹框展示视图
 */
public class NetRequestView extends BaseContainerView {

    private ActionCallback callback;

    @Override
    public View createView() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Ui", "NetRequest initView() start");
        }

        // Inflated without a parent; the base container attaches the returned view.
        View container = LayoutInflater.from(context).inflate(R.layout.net_request_container, null);
        container.findViewById(R.id.net_request_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (NetRequestView.this) {
                    // 允许联网请求
                    if (NetRequestView.this.callback != null) {
                        NetRequestView.this.callback.onAllowed();
                    }
                }
            }
        });
        // 扩大不同意按钮点击区域
        container.post(new TouchAreaExpander(container));
        container.findViewById(R.id.net_request_disagree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (NetRequestView.this) {
                    if (OverlayScrollController.getInstance().getDecorView() != null) {
                        OverlayScrollController.getInstance().onBackPressed(1);
                    }
                }
            }
        });
        TextView descView = (TextView) container.findViewById(R.id.net_request_des);
        // The description view is optional in the layout, so its text is set only when it is
        // present.
        if (descView != null) {
            initTextContent(descView);
        }
        return container;
    }

    private void initTextContent(TextView descView) {
        Context context = this.context;
        if (context == null) {
            return;
        }

        String textTip = context.getString(R.string.net_request_tips);
        String textUserLicense = context.getString(R.string.net_request_user_license);
        String textPrivacy = context.getString(R.string.net_request_privacy_policy);
        try {
            SpannableStringBuilder spannableStringBuilder = buildSpannableText(textTip, textUserLicense, textPrivacy);
            // 点击文字控制条件
            descView.setMovementMethod(LinkMovementMethod.getInstance());
            descView.setText(spannableStringBuilder);
        } catch (Exception e) {
            // If building the spans throws, the plain tip is shown instead, without links.
            Logger3.warn("Ui", "NetRequest initTextViewContent failed. Exception: " + e.toString());
            descView.setText(textTip);
        }
    }

    /**
     * Returns the start and end of the first occurrence. Example: tip "Read A and B" with "A"
     * gives [5, 6]. When the phrase is absent the start is -1, which makes setSpan throw;
     * initTextContent catches that.
     */
    private int[] indexRangeOf(String tip, String userText) {
        int indexOf = tip.indexOf(userText);
        return new int[]{indexOf, userText.length() + indexOf};
    }

    // 为协议文字设置点击事件和颜色
    private SpannableStringBuilder buildSpannableText(String textTip, String textUserLicense, String textPrivacy) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(textTip);

        // Two span objects are needed because setting the same span again only moves it to the new
        // range.
        ForegroundColorSpan spanLicense = new ForegroundColorSpan(Color.parseColor("#4599F7"));
        ForegroundColorSpan spanPrivacy = new ForegroundColorSpan(Color.parseColor("#4599F7"));

        int[] licenseIndex = indexRangeOf(textTip, textUserLicense);
        int[] privacyIndex = indexRangeOf(textTip, textPrivacy);
        // EXCLUSIVE_INCLUSIVE makes text inserted right at the end of a range join it.
        ssb.setSpan(new AgreementSpan(0),
                licenseIndex[0], licenseIndex[1],
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(spanLicense, licenseIndex[0], licenseIndex[1], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AgreementSpan(1),
                privacyIndex[0], privacyIndex[1],
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(spanPrivacy, privacyIndex[0], privacyIndex[1], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return ssb;
    }

    /**
     * The type is passed unchanged to LicensePolicyViewer; buildSpannableText uses 0 for the
     * licence and 1 for the privacy policy.
     */
    class AgreementSpan extends ClickableSpan {

        int type;

        AgreementSpan(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            LicensePolicyViewer.openLicenseOrPolicy(widget.getContext(), type);
        }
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

    /**
     * Each step reads the size after the previous change. Example: a hit rectangle (10, 10, 110,
     * 50) gets top -10 (height now 60), then bottom 80, then left -15 (width now 125), then right
     * 141. The host keeps only this one touch delegate.
     */
    static class TouchAreaExpander implements Runnable {

        private View host;

        private TouchAreaExpander(View host) {
            this.host = host;
        }

        @Override
        public void run() {
            // 扩大联网授权弹框，不同意按钮点击区域
            View target = host.findViewById(R.id.net_request_disagree_btn);
            Rect bounds = new Rect();
            target.getHitRect(bounds);
            bounds.top -= bounds.height() / 2;
            bounds.bottom += bounds.height() / 2;
            bounds.left -= bounds.width() / 4;
            bounds.right += bounds.width() / 4;
            if (Logger3.isDebugEnabled()) {
                Logger3.debug("Ui", "NetRequest touchDelegate: " + bounds);
            }
            host.setTouchDelegate(new TouchDelegate(bounds, target));
        }
    }

}
