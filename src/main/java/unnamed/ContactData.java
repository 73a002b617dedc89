package unnamed;

/**
 * A contact result. resolvedContactId caches the contact id that a recent-contact tap found by
 * phone number.
 */
public class ContactData extends AppItem {
    public String contactId;
    public String displayName;
    public String number;
    public String photoUri;
    public String resolvedContactId;
}
