package unnamed;

/**
 * A message result. The address is what a tap opens the conversation with.
 */
public class SmsData extends AppItem {
    public String title;
    public String content;
    public String date;
    public long timestamp;
    public String address;
    public String photoUri;
}
