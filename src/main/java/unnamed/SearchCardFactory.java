package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.qihoo.globalsearch.card.AbstractCard;
import com.qihoo.globalsearch.card.app.AppCard;
import com.qihoo.globalsearch.card.contact.LatelyContactCard;
import com.qihoo.globalsearch.card.history.HistoryCard;
import com.qihoo.globalsearch.card.news.NewsCard;
import com.qihoo.globalsearch.card.options.SearchOptionsCard;
import com.qihoo.globalsearch.card.preview.WebViewCard;
import com.qihoo.globalsearch.card.recommand.RecommendCard;
import com.qihoo.globalsearch.card.sms.SmsCard;

/**
 * The cards of the search pages. An item's type, set by the page that adds it, is its view type;
 * the recent contacts card and the contacts card share their data class.
 */
public class SearchCardFactory extends CardFactory {
    public static final int TYPE_HISTORY = 1;
    public static final int TYPE_OPTIONS = 2;
    public static final int TYPE_APP = 3;
    public static final int TYPE_CONTACT = 4;
    public static final int TYPE_LATELY_CONTACT = 5;
    public static final int TYPE_SMS = 6;
    public static final int TYPE_NEWS = 7;
    public static final int TYPE_PREVIEW = 8;
    public static final int TYPE_RECOMMEND = 9;

    @Override
    public SearchCardCreator createCreator(final int viewType) {
        return new SearchCardCreator() {
            @Override
            public AbstractCard createCard(ViewGroup parent) {
                Context context = parent.getContext();
                switch (viewType) {
                    case TYPE_HISTORY:
                        return new HistoryCard(context);
                    case TYPE_OPTIONS:
                        return new SearchOptionsCard(context);
                    case TYPE_APP:
                        return new AppCard(context);
                    case TYPE_CONTACT:
                        return new com.qihoo.globalsearch.card.contact.ContactCard(context);
                    case TYPE_LATELY_CONTACT:
                        return new LatelyContactCard(context);
                    case TYPE_SMS:
                        return new SmsCard(context);
                    case TYPE_NEWS:
                        return new NewsCard(context);
                    case TYPE_PREVIEW:
                        return new WebViewCard(context);
                    case TYPE_RECOMMEND:
                        return new RecommendCard(context);
                    default:
                        throw new IllegalArgumentException("no card for view type " + viewType);
                }
            }
        };
    }

    @Override
    public int getViewType(DataItem item) {
        return item.getType();
    }
}
