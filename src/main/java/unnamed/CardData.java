/*
 * Base for a card's data object, tied to the CardDataSet that created it; the card id is read from
 * that set, and the list position is added to click reports.
 */
package unnamed;

import java.util.HashMap;

public abstract class CardData implements CardContract {

    public CardDataSet dataSet;

    private int position = 0;

    protected CardData(CardDataSet dataSet) {
        this.dataSet = dataSet;
    }

    protected abstract void clearData();

    /**
     * 卡片是否持有有效数据
     */
    public abstract boolean hasData();

    /**
     * 判断目标数据与卡片所持有的数据是否相同
     */
    public abstract boolean matchesData(Object target);

    /**
     * 获取卡片id
     *
     * @return 卡片id
     */
    public int getCardId() {
        // Returns the set's columns value; CardFactory2 passes the card id as that constructor
        // argument.
        return dataSet.getColumns();
    }

    /**
     * 设置卡片在列表里面的位置
     *
     * @param pos 位置
     */
    protected void setPosition(int pos) {
        position = pos;
    }

    protected void reportClick(HashMap<String, Object> param) {
        // Adds pos and card to the caller's own map before sending it, so param must not be null.
        param.put("pos", position);
        param.put("card", getCardId());
        Analytics.report(HostUtils.getAppContext(), "click", param);
    }
}
