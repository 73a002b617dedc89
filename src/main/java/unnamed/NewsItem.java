/*
 * One news entry on a card, which either shows a title, intro and icon linking to a page or, when
 * it carries an ad id that the base reports valid, shows an ad instead. updateFromJson fills the
 * fields and reads this host's ad id from the mids object. bindView, handleClick and hasData all
 * choose between ad and plain entry with the same isAdv and isAdvValid test.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalrira.cardhostsdk.CardHost;
import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.exception.CardFormatException;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem extends NewsItemBase {
    private String id;
    private String title;
    private String iconUri;  // icon
    private String intro;     // description
    private String uri;     // link


    public NewsItem(CardDataSet manager) {
        super(manager);
    }

    /**
     * @note 可以控件作为入口，实现开启广告的功能
     */
    private void tryOpenAdv(View view) {
        // Any exception from open is caught and only logged at warn level, so a failed ad open has
        // no visible effect.
        Context context = view.getContext();
        try {
            open(context, view);
        } catch (Exception e) {
            if (Logger3.isWarnEnabled()) {
                Logger3.warn("Card", "onAdvClick() failed. e: " + e.toString());
            }
        }
    }

    public void handleClick(View anchorView) {
        Context context = anchorView.getContext();

        HashMap<String, Object> attr = new HashMap<>();
        attr.put("title", title);
        // The click is reported before either route is taken, and it carries the title even for an
        // ad entry.
        reportClick(attr);
        if (isAdv() && isAdvValid()) {
            tryOpenAdv(anchorView);
        } else {
            Intent intent = new Intent("com.dalrira.cardmanager2.WebViewActivity");
            Bundle b = new Bundle();
            b.putString("url", uri);
            b.putString("title", title);
            // backAct passes the news list activity name to the web view as an extra.
            b.putString("backAct", "com.dalrira.cardmanager2.NewsListActivity");
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            HostUtils.startIntentSafely(context, intent);
        }
    }

    @Override
    public boolean matchesData(Object id) {
        // Items are matched by id; a null id never matches.
        return this.id != null && this.id.equals(id);
    }

    @Override
    public boolean hasData() {
        // A valid ad alone counts as data; otherwise all four text fields must be non-empty, so a
        // missing icon hides a plain entry.
        if (isAdv() && isAdvValid()) {
            return true;
        }
        return (!TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.iconUri)
                && !TextUtils.isEmpty(this.intro) && !TextUtils.isEmpty(this.uri));
    }

    @Override
    protected void clearData() {
        super.clearData();
        this.id = null;
        this.title = null;
        this.iconUri = null;
        this.intro = null;
        this.uri = null;
    }

    /**
     * @param json
     * @throws CardFormatException
     * @throws JSONException
     * @note json format string, you can use pattern parsingItem below. <br>
     * &nbsp;{<br>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     * "title":string (description), <br>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     * "iconUri" : string (network address), <br>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     * "intro" : string (description), <br>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
     * "uri" : string (html link) <br>
     * &nbsp;}
     */
    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        // Clearing first makes each update replace the item entirely; keys absent from the JSON
        // end up null.
        clearData();
        final Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            switch (iterator.next()) {
                case "title":
                    this.title = json.getString("title");
                    break;
                case "iconUri":
                    this.iconUri = json.getString("iconUri");
                    break;
                case "intro":
                    this.intro = json.getString("intro");
                    break;
                case "uri":
                    this.uri = json.getString("uri");
                    break;
                case "mids":
                    // mids is a string holding a JSON object keyed by host id, and the ad id is
                    // the int stored under the current host's id. If this host has no entry,
                    // getInt throws JSONException, which leaves the loop, so later keys are not
                    // read.
                    final JSONObject mids = new JSONObject(json.getString("mids"));
                    setAdvId(mids.getInt(String.valueOf(CardHost.getHostId())));
                    break;
                case "id":
                    this.id = json.getString("id");
                    break;
            }
        }
    }

    @Override
    public void bindView(BaseHolder viewHolder) throws CardFormatException {
        if (viewHolder instanceof IconDescHolder) {
            IconDescHolder iconDescHolder = (IconDescHolder) viewHolder;
            // The holder gets this item as its listener in both the ad and the plain branch.
            iconDescHolder.setListener(this);
            if (isAdv() && isAdvValid()) {
                fillAdv(iconDescHolder);
            } else {
                iconDescHolder.setDescription(this.title);
                iconDescHolder.setIntro(this.intro);
                iconDescHolder.setIcon(this.iconUri, R.mipmap.news_icon);
            }
        }
    }
}
