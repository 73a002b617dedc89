package unnamed;

/**
 * A card's position: the user's order, else the cloud's, else the default. -1 means unset, in
 * each store and in the result.
 */
class CardPositionResolver {
    int resolve(ConfigStore defaultStore, ConfigStore remoteStore, ConfigStore userStore, int cardId) {
        int position = userStore.getPosition(cardId);
        if (position == -1) {
            position = remoteStore.getPosition(cardId);
        }
        if (position == -1) {
            position = defaultStore.getPosition(cardId);
        }
        return position;
    }
}
