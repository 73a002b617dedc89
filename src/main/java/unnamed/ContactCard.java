package unnamed;

import java.util.List;

/**
 * The data of the contacts card and of the recent contacts card.
 */
public class ContactCard extends TitledDataItem<ContactData> {
    public List<ContactData> getContacts() {
        return getItems();
    }
}
