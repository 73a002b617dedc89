/*
 * Per-card text lookup by card id for title, subtitle and description.
 */
package unnamed;

public interface StringProvider {
    String getTitle(int cardId);
    String getSubtitle(int cardId);
    String getDescription(int cardId);
}
