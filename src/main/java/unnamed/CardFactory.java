package unnamed;

/**
 * 卡片工厂，注册卡片类型
 */
public abstract class CardFactory {

    /**
     * 利用viewType，创建viewCreator
     */
    public abstract SearchCardCreator createCreator(int viewType);

    /**
     * 获取每个view的代号类型
     */
    public abstract int getViewType(DataItem item);

}
