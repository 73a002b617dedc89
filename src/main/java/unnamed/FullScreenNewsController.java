package unnamed;

/**
 * Host callbacks the news adapter uses to switch the card screen.
 */
public interface FullScreenNewsController {
   public void update(boolean immediately, int... flags);

   public void dismissHost();

   public void showHost();

   public void backToDawn();

   public void fillUpWithNews(boolean full);

   public void cancelPrompt();

   public void initNews(CardNewsManager cardNewsManager);

   public void setCardsSorter(CardQueue cardQueue);
}
