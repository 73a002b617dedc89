package unnamed;

public abstract class NewsItemBase extends BaseCard {

    public NewsItemBase(CardGroup manager) {
        super(manager);
    }

    /**
     * Delegates to BaseCard.showAdv; the holder argument is not read here.
     */
    protected void fillAdv(IconDescHolder holder) {
        super.showAdv();

        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Card", "fillAdv: " + getAdvInfo());
        }
    }

}
