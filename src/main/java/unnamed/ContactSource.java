package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts (ContactsContract phone numbers) and its recent contacts (the call log,
 * newest first, one entry a number). Without the read permission a source gives nothing.
 */
public class ContactSource {
    private static final String TAG = "ContactSource";
    private static final int RECENT_LIMIT = 8;

    private final PinyinMatcher matcher = new PinyinMatcher();

    /** Every contact number, with its contact's id, name and photo. */
    public List<ContactData> loadAll(Context context) {
        List<ContactData> contacts = new ArrayList<>();
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ContactData contact = new ContactData();
                contact.contactId = cursor.getString(0);
                contact.displayName = cursor.getString(1);
                contact.number = cursor.getString(2);
                contact.photoUri = cursor.getString(3);
                contacts.add(contact);
            }
        } catch (SecurityException e) {
            LogUtil.w(TAG, "contacts not readable: " + e);
        }
        return contacts;
    }

    /**
     * The contacts whose name matches the word (highlighted), or whose number holds it.
     */
    public List<ContactData> search(Context context, String keyword) {
        List<ContactData> result = new ArrayList<>();
        for (ContactData contact : loadAll(context)) {
            int[] range = matcher.match(contact.displayName, keyword);
            if (range != null) {
                contact.highlightStart = range[0];
                contact.highlightEnd = range[1];
                result.add(contact);
            } else if (contact.number != null && contact.number.contains(keyword)) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * The numbers last called or calling, newest first, each with the id of the contact that has
     * it, when one does.
     */
    public List<ContactData> recent(Context context) {
        List<ContactData> recent = new ArrayList<>();
        String[] projection = {CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_PHOTO_URI};
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection,
                null, null, CallLog.Calls.DATE + " DESC")) {
            List<ContactData> contacts = null;
            while (cursor != null && cursor.moveToNext() && recent.size() < RECENT_LIMIT) {
                String number = cursor.getString(0);
                if (TextUtils.isEmpty(number) || find(recent, number) != null) {
                    continue;
                }
                if (contacts == null) {
                    contacts = loadAll(context);
                }
                ContactData entry = new ContactData();
                entry.number = number;
                entry.displayName = cursor.getString(1);
                entry.photoUri = cursor.getString(2);
                ContactData contact = find(contacts, number);
                if (contact != null) {
                    entry.contactId = contact.contactId;
                    if (TextUtils.isEmpty(entry.displayName)) {
                        entry.displayName = contact.displayName;
                    }
                }
                recent.add(entry);
            }
        } catch (SecurityException e) {
            LogUtil.w(TAG, "call log not readable: " + e);
        }
        return recent;
    }

    /** The contact with the number, or null. */
    static ContactData find(List<ContactData> contacts, String number) {
        for (ContactData contact : contacts) {
            if (contact.number != null && PhoneNumberUtils.compare(contact.number, number)) {
                return contact;
            }
        }
        return null;
    }
}
