package unnamed;

import java.util.List;

/**
 * The messages card's data.
 */
public class SmsData2 extends TitledDataItem<SmsData> {
    public List<SmsData> getMessages() {
        return getItems();
    }
}
