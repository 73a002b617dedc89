package unnamed;

import android.util.Log;

import com.dalrira.cardhostsdk.model.CardModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardContentHolder {
    private ArrayList<CardProxy> cards = new ArrayList<>();
    private CardQueue listener;

    public void setListener(CardQueue cardQueue) {
        this.listener = cardQueue;
    }

    public synchronized CardModel.CardUpdateResult updateCard(int id, JSONObject json) {
        boolean found;
        CardModel.CardUpdateResult cardUpdateResult;
        if (id == 5) {
            if (PullDownGuard.shouldHide()) {
                return CardModel.CardUpdateResult.REMOVE;
            }
        } else if (id == 23 && CardGuard.shouldHide()) {
            return CardModel.CardUpdateResult.REMOVE;
        }
        found = false;
        cardUpdateResult = CardModel.CardUpdateResult.NONE;
        Iterator it = this.cards.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            CardProxy cardProxy = (CardProxy) it.next();
            if (cardProxy.id == id) {
                found = true;
                cardProxy.updateData(json);
                if (cardProxy.id == 5 || cardProxy.getItemCount() != 0) {
                    cardUpdateResult = CardModel.CardUpdateResult.UPDATE;
                } else {
                    cardUpdateResult = CardModel.CardUpdateResult.REMOVE;
                }
            }
        }
        Log.e("CardContentHolder", "createCard: " + id + ", " + json);
        if (!found && createCard(id, json)) {
            cardUpdateResult = CardModel.CardUpdateResult.CREATE;
        }
        return cardUpdateResult;
    }

    private synchronized boolean createCard(int id, JSONObject json) {
        boolean hasData;
        try {
            JSONArray jsonArray = json.getJSONArray("data");
            hasData = jsonArray != null && jsonArray.length() != 0;
        } catch (JSONException e) {
            Logger3.warn("CardContentHolder", "createCard: " + e.toString());
            hasData = false;
        }
        // card 5 is created even without data
        if (id != 5 && !hasData) {
            return false;
        }
        CardProxy create = CardProxy.create(id, json);
        if (create != null) {
            this.cards.add(create);
            this.listener.requestSort();
            return true;
        }
        return false;
    }

    public void removeCard(int id) {
        synchronized (this) {
            int index = 0;
            while (true) {
                if (index >= this.cards.size()) {
                    break;
                }
                CardProxy cardProxy = this.cards.get(index);
                if (cardProxy.id == id) {
                    this.cards.remove(cardProxy);
                    this.listener.requestSort();
                    break;
                }
                index++;
            }
        }
    }

    public CardProxy findCard(int id) {
        synchronized (this) {
            Iterator it = this.cards.iterator();
            while (true) {
                if (it.hasNext()) {
                    CardProxy cardProxy = (CardProxy) it.next();
                    if (cardProxy.id == id) {
                        return cardProxy;
                    }
                } else {
                    return null;
                }
            }
        }
    }

    public ArrayList<CardProxy> getCards() {
        ArrayList<CardProxy> result;
        synchronized (this) {
            result = new ArrayList<>();
            Iterator it = this.cards.iterator();
            while (it.hasNext()) {
                result.add((CardProxy) it.next());
            }
        }
        return result;
    }

    public void hideCard(int id) {
        CardProxy findCard = findCard(id);
        if (findCard != null) {
            findCard.setExpanded(false);
        }
    }

    public void showCard(int id) {
        CardProxy findCard = findCard(id);
        if (findCard != null) {
            findCard.setExpanded(true);
        }
    }
}
