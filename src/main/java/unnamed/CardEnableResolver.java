package unnamed;

/**
 * A card's enable state: the user's choice, else the cloud's, else the default. -1 means unset, in
 * each store and in the result.
 */
class CardEnableResolver {
    int resolve(ConfigStore defaultStore, ConfigStore remoteStore, ConfigStore userStore, int cardId) {
        int enable = userStore.getEnable(cardId);
        if (enable == -1) {
            enable = remoteStore.getEnable(cardId);
        }
        if (enable == -1) {
            enable = defaultStore.getEnable(cardId);
        }
        return enable;
    }
}
