/*
 * Declares reset plus updateCard, which pushes content for one card id.
 */
package unnamed;

import android.content.Context;

import com.dalrira.cardprovidersdk.CardManager;

public interface CardUpdater {
    void reset();

    void updateCard(Context context, CardManager cardManager, final int cardId);
}
