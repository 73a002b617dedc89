package unnamed;

import android.content.Context;

/**
 * Begins an update flow that reports through a dialog controller, and can abort it.
 */
public interface UpdateFlowStarter {

    /**
     * 开始走更新流程。
     */
    void start(Context context, UpdateDialogController dialogController);

    /**
     * 取消更新。
     */
    void cancel();
}
