package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The phone's text messages (Telephony.Sms), newest first: those whose text or address holds the
 * word, or whose sender is a contact whose name matches it. Without the read permission it gives
 * nothing.
 */
public class SmsSource {
    private final PinyinMatcher matcher = new PinyinMatcher();
    private final ContactSource contactSource = new ContactSource();

    public List<SmsData> search(Context context, String keyword) {
        List<SmsData> result = new ArrayList<>();
        String[] projection = {Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE};
        String word = keyword.toLowerCase();
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, projection,
                null, null, Telephony.Sms.DATE + " DESC")) {
            List<ContactData> contacts = null;
            while (cursor != null && cursor.moveToNext()) {
                String address = cursor.getString(0);
                String body = cursor.getString(1);
                if (contacts == null) {
                    contacts = contactSource.loadAll(context);
                }
                ContactData sender = address == null ? null : ContactSource.find(contacts, address);
                boolean matches = (body != null && body.toLowerCase().contains(word))
                        || (address != null && address.contains(keyword))
                        || (sender != null && matcher.match(sender.displayName, keyword) != null);
                if (!matches) {
                    continue;
                }
                SmsData sms = new SmsData();
                sms.address = address;
                sms.content = body;
                sms.timestamp = cursor.getLong(2);
                sms.date = DateFormat.getDateFormat(context).format(new Date(sms.timestamp));
                if (sender != null) {
                    sms.title = sender.displayName;
                    sms.photoUri = sender.photoUri;
                }
                result.add(sms);
            }
        } catch (SecurityException e) {
            LogUtil.w("SmsSource", "messages not readable: " + e);
        }
        return result;
    }
}
