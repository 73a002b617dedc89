/*
 * Maps a card id to a Card2 built around the factory or data set for that id, and hands every
 * other id to CardCreator. Some cases also pass a default icon from CardType, a trailing flag or
 * extra numbers, whose meaning is set by those constructors.
 */
package unnamed;

/**
 * 数据模块（卡片）工厂
 *
 */
public class CardFactory2 {

    public static CardContract createCard(int cardId) {
        CardContract card;
        switch (cardId) {
            case 1: {
                // Ids 1 and 998 are built the same way, around a SearchFactory.
                SearchFactory searchFactory = new SearchFactory(cardId);
                card = new Card2(cardId, CardType.getDefIconResId(cardId), searchFactory);
            }
                break;
            case 2: {
                HotWordFactory hotWordFactory = new HotWordFactory(cardId, 6, 6);
                card = new Card2(cardId, CardType.getDefIconResId(cardId), hotWordFactory, true);
                break;
            }
            case 3: {
                // Ids 3 and 999 both use SuggestDataSet with different arguments, and for 999 the
                // set is created with 4 rather than the card's own id.
                SuggestDataSet suggestDataSet = new SuggestDataSet(3, 5, 5);
                card = new Card2(cardId, suggestDataSet);
            }
            break;
            case 5: {
                NewsFactory newsFactory = new NewsFactory(5, 1, 4);
                card = new Card2(cardId, newsFactory, 2, false, false, CardType.getDefIconResId(cardId));
            }
                break;
            case 7: // 健康
                // This case has no braces, so its local variable shares the switch scope with the
                // other cases.
                HealthyDataSet healthyDataSet = new HealthyDataSet(7);
                card = new Card2(7, healthyDataSet);
                break;
            case 8: {
                OperateDataFactory card8DataSet = new OperateDataFactory(cardId);
                card = new Card2(cardId, CardType.getDefIconResId(cardId), card8DataSet, true);
                break;
            }
            case 9: {
                OperateAdvFactory card9DataSet = new OperateAdvFactory(cardId);
                card = new Card2(cardId, CardType.getDefIconResId(cardId), card9DataSet, true);
                break;
            }
            case 10: {
                // Ids 10 and 11 differ in the data set class, which sets display mode 0 or 1, and
                // in that 11 also passes an icon and a flag.
                AppsShowDataSetPure appsShowDataSetPure = new AppsShowDataSetPure(cardId);
                card = new Card2(cardId, appsShowDataSetPure);
                break;
            }
            case 11: {
                AppsShowDataSet appsShowDataSet = new AppsShowDataSet(cardId);
                card = new Card2(cardId, CardType.getDefIconResId(cardId), appsShowDataSet, true);
                break;
            }
            case 23: {
                ToolkitInfoDataSet card23DataSet = new ToolkitInfoDataSet(cardId);
                card = new Card2(cardId, CardType.getDefIconResId(cardId), card23DataSet);
                break;
            }
            case 999: {
                SuggestDataSet suggestDataSet = new SuggestDataSet(4, 4, 3);
                card = new Card2(cardId, suggestDataSet);
            }
                break;
            case 998: {
                SearchFactory searchFactory = new SearchFactory(cardId);
                card = new Card2(cardId, CardType.getDefIconResId(cardId), searchFactory);
                break;
            }
            default:
                // CardCreator.create returns null, so any unlisted id yields a null card.
                card = CardCreator.create(cardId);
                break;
        }

        return card;
    }

}
