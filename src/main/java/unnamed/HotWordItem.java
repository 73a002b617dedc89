/*
 * One hot-word entry on a card, which is either a plain word with a link or a commercial entry
 * held as a raw JSON string. updateFromJson fills the fields, and bindView draws the entry; for a
 * commercial entry it also reports a show event on the card thread pool. handleClick opens a deep
 * link when one resolves and otherwise a web page, then reports the click. A non-empty commercial
 * string takes precedence over title and uri in binding, clicking and hasData.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalrira.cardhostsdk.exception.CardFormatException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotWordItem extends CardData {
    protected String title;
    private String uri;
    private String source;
    /**
     * Raw JSON text of a commercial entry; any non-empty value makes the item commercial.
     */
    private String commercialData;

    public HotWordItem(CardDataSet manager) {
        super(manager);
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        // Reset first so that a key missing from this update leaves its field null instead of
        // keeping the previous value.
        clearData();

        final Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Unknown keys are ignored, and since each key is taken from the object's own key set,
            // none of these lookups asks for an absent key.
            switch (key) {
                case "title":
                    this.title = json.getString("title");
                    break;
                case "uri":
                    this.uri = json.getString("uri");
                    break;
                case "source":
                    this.source = json.getString("source");
                    break;
                case "commercial_link_item_data":
                    this.commercialData = json.optString("commercial_link_item_data");
                    break;
            }
        }
    }

    @Override
    public void bindView(BaseHolder viewHolder) throws CardFormatException {
        if (viewHolder instanceof HotTextHolder) {
            HotTextHolder hotHolder = (HotTextHolder) viewHolder;
            if (!TextUtils.isEmpty(this.commercialData)) {
                Logger3.debug("Card", "show this commercial item");
                reportCommercialShow(hotHolder);
            } else {
                Logger3.debug("Card", "show this hotword item");
                hotHolder.bindHot(this, this.title);
            }
        }
    }

    /**
     * Parses the commercial JSON, binds its title, tab text and tab colour, and posts a TextShow
     * event with position, id and provider to the card thread pool so reporting stays off the
     * binding thread. If the string is not valid JSON it falls back to binding the plain title;
     * other exceptions are only printed.
     */
    private void reportCommercialShow(final HotTextHolder hotHolder) {
        try {
            final JSONObject commercial = new JSONObject(this.commercialData);
            hotHolder.bindWithIcon(this, commercial.optString("title"), commercial.optString("tab"),
                                   commercial.optString("tab_color"));
            CardThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> attr = new HashMap<>();
                    attr.put("Position", commercial.optString("position"));
                    attr.put("ID", commercial.optString("id"));
                    attr.put("Provider", commercial.optString("provider"));
                    Analytics.reportEvent(HostUtils.getAppContext(), "TextShow", attr);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hotHolder.bindHot(this, this.title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean matchesData(Object data) {
        // Items are matched by title, and a null title never matches, not even null.
        return this.title != null && this.title.equals(data);
    }

    @Override
    public boolean hasData() {
        // A plain entry needs both title and uri, while a commercial string alone is enough; e.g.
        // title "x" with an empty uri and no commercial data counts as no data.
        return (!TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.uri))
                || !TextUtils.isEmpty(this.commercialData);
    }

    @Override
    protected void clearData() {
        this.title = null;
        this.uri = null;
        this.source = null;
        this.commercialData = null;
    }

    /**
     * Commercial path: reads the links and report fields from the JSON, tries the deep link, falls
     * back to the web link in the web view, then reports TextClick with those fields plus a
     * generic click whose title and source are both "commercial". Plain path: opens uri in the web
     * view and reports the stored title and source.
     */
    public void handleClick(View view) {
        HashMap<String, Object> attr = new HashMap<>();
        if (!TextUtils.isEmpty(this.commercialData)) {
            String deepLink = null, webLink = null, title = null;
            HashMap<String, Object> deeplinkAttr = new HashMap<>();
            try {
                JSONObject commercial = new JSONObject(this.commercialData);
                webLink = commercial.optString("web_link");
                deepLink = commercial.optString("deep_link");
                title = commercial.optString("title");
                deeplinkAttr.put("Position", commercial.optString("position"));
                deeplinkAttr.put("ID", commercial.optString("id"));
                deeplinkAttr.put("Provider", commercial.optString("provider"));
            } catch (JSONException je) {
                Logger3.error("Card", "", je);
            }
            attr.put("title", "commercial");
            attr.put("source", "commercial");
            if (!openDeeplink(deepLink, deeplinkAttr)) {
                Logger3.debug("Card", "open deeplink failed, try h5");
                openWebView(view, webLink, title);
                // openDeeplink records Deeplink on success and this line records WebView on
                // failure, so the TextClick event carries the route actually taken.
                deeplinkAttr.put("OpenWay", "WebView");
            }
            Analytics.reportEvent(HostUtils.getAppContext(), "TextClick", deeplinkAttr);
            reportClick(attr);
            Logger3.debug("Card", "click this commercial item");
        } else {
            openWebView(view, uri, title);
            attr.put("title", title);
            attr.put("source", source);
            reportClick(attr);
            Logger3.debug("Card", "click this hotWord item");
        }
    }

    /**
     * Returns true only when the link is non-empty, some activity resolves the VIEW intent and
     * starting it throws nothing; only then is OpenWay written into attr.
     */
    private boolean openDeeplink(String deeplink, HashMap<String, Object> attr) {
        if (TextUtils.isEmpty(deeplink)) {
            return false;
        }
        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
        deepLinkIntent.addCategory(Intent.CATEGORY_DEFAULT);
        deepLinkIntent.setData(Uri.parse(deeplink));

        if (isActivityValid(HostUtils.getCurrentActivity(), deepLinkIntent)) {
            Logger3.debug("Card", "open by deeplink");
            try {
                HostUtils.getCurrentActivity().startActivity(deepLinkIntent);
            } catch (Exception e) {
                Logger3.error("Card", "launch activity error", e);
                return false;
            }
            attr.put("OpenWay", "Deeplink");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the package manager for activities able to handle the intent; a null or empty list
     * means no handler.
     */
    private boolean isActivityValid(Context context, Intent intent) {
        List<ResolveInfo> resolveInfoList = context.getPackageManager()
                                                   .queryIntentActivities(intent, 0);
        boolean result = resolveInfoList != null && resolveInfoList.size() > 0;
        Logger3.debug("Card", "isActivityValid: " + result);
        return result;
    }

    /**
     * Starts the web view activity by action name, restricted to the view's own package, with url
     * and title as extras.
     */
    private void openWebView(View view, String url, String title) {
        Context context = view.getContext();
        Intent action = new Intent("com.dalrira.cardmanager2.WebViewActivity");
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", title);
        action.putExtras(b);
        action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        action.setPackage(view.getContext().getPackageName());
        HostUtils.startIntentSafely(context, action);
    }
}
