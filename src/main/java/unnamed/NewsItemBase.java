package unnamed;

public abstract class NewsItemBase extends CardBase {

    public NewsItemBase(CardDataSet manager) {
        super(manager);
    }

    /**
     * Delegates to CardBase.showAdv; the holder argument is not read here.
     */
    protected void fillAdv(IconDescHolder holder) {
        super.showAdv();

        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Card", "fillAdv: " + getAdvInfo());
        }
    }

}
