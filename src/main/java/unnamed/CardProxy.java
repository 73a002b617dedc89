package unnamed;

import com.dalrira.cardhostsdk.exception.CardFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public class CardProxy {
    public CardContract card;
    public int id;
    private int layoutType;

    public void setExpanded(boolean expanded) {
        CardContract current = this.card;
        if (current instanceof Card2) {
            ((Card2) current).setDividerVisible(expanded);
        }
    }

    private CardProxy(int id) {
        this.id = id;
        this.layoutType = CardViewHolderFactory.normalizeViewType(id);
    }

    public void updateData(JSONObject json) {
        try {
            this.card.updateFromJson(json);
        } catch (CardFormatException | JSONException e) {
            if (Logger3.isWarnEnabled()) {
                Logger3.warn("CardProxy", "update card failed!");
            }
        }
    }

    public boolean isReady() {
        try {
            if (this.card instanceof Card2) {
                return ((Card2) this.card).isEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void bindView(BaseHolder baseHolder) {
        if (HostUtils.isOnMainThread()) {
            if (baseHolder == null) {
                if (Logger3.isWarnEnabled()) {
                    Logger3.warn("CardProxy", "unknown view holder.");
                }
            } else {
                CardContract current = this.card;
                if (current != null) {
                    try {
                        current.bindView(baseHolder);
                    } catch (CardFormatException e) {
                        if (Logger3.isErrorEnabled()) {
                            Logger3.error("Ui", "exception: " + e.toString() + ",id: " + this.id);
                        }
                    }
                }
            }
        }
    }

    public int getViewType() {
        return this.layoutType;
    }

    public static CardProxy create(int id, JSONObject json) {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("CardProxy", "try to create card. id: " + id + ", data: " + json);
        }
        CardContract card = CardFactory2.createCard(id);
        if (card != null) {
            try {
                card.updateFromJson(json);
            } catch (CardFormatException | JSONException e) {
                Logger3.warn("CardProxy", "create card failed! " + e.toString());
                card = null;
            }
        }
        if (card != null) {
            CardProxy cardProxy = new CardProxy(id);
            cardProxy.card = card;
            return cardProxy;
        }
        return null;
    }

    public int getItemCount() {
        CardContract current = this.card;
        if (current instanceof Card2) {
            return ((Card2) current).getCount();
        }
        return 0;
    }
}
