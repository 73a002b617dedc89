package unnamed;

import java.util.List;

/**
 * The history card's data: the words, newest first.
 */
public class HistoryCard2 extends DataItem {
    private final List<String> words;

    public HistoryCard2(List<String> words) {
        this.words = words;
    }

    /**
     * The card keeps this as its own id, so it must equal the data id that CardFlowAdapter
     * compares when the card asks to be removed.
     */
    public long getCardId() {
        return getDataId();
    }

    public List<String> getWords() {
        return words;
    }
}
