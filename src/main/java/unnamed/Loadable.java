package unnamed;

/**
 * 加载辅助接口
 */
public interface Loadable {
    /**
     * Loader 加载工具
     *
     * @param <DataType> 它所加载的数据的类型
     */
    interface Loader<DataType> extends Loadable {
        /** 开始加载 */
        void load();

        /**
         * 设置加载所需的数据
         *
         * @param data 加载所需的数据
         */
        void setData(DataType data);

        /**
         * 设置用于加载状态的监听器
         *
         * @param listener 监听器
         */
        void setListener(LoaderListener<DataType> listener);
    }

    /**
     * Loader的监听器
     *
     * @param <DataType> 它所加载的数据的类型
     */
    interface LoaderListener<DataType> extends Loadable {
        /**
         * 标记一个Loader正在被加载
         *
         * @param loader 实际正在被加载的Loader
         */
        void onLoaderAttached(Loader<DataType> loader);

        /**
         * 标记一个Loader完成了加载
         *
         * @param loader 已经完成加载的Loader
         */
        void onLoaderDetached(Loader loader);
    }
}
