/*
 * Groups the callback a view implements to hide or show its error view.
 */
package unnamed;

public interface ErrorViewContract {

    interface ErrorViewCallback {
        // 隐藏错误视图
        void hideErrorView();

        // 显示错误视图
        void showErrorView();
    }
}
