/*
 * Exposes the update check through a manager that can only be obtained from its Builder. The
 * Builder creates a DefaultUpdateController at once, forwards each setting to it and hands that
 * same controller to the manager in build. The manager then relays checkUpdate and the lifecycle
 * and activity-result calls to it, so callers build first, then check, then forward those
 * callbacks.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class UpdateManager2 {

    private UpdateController controller;

    /**
     * Private, so Builder.build is the only way to get an instance.
     */
    private UpdateManager2(UpdateController updateController) {
        this.controller = updateController;
    }

    /**
     * 执行更新检查
     */
    public void checkUpdate() {
        // Only checkUpdate checks for a missing controller; the other forwarding methods call it
        // directly.
        if (controller == null) {
            throw new IllegalArgumentException("updateController is empty, please create UpdateManager instance by Builder.create()");
        }
        controller.startCheck();
    }

    public void destroy() {
        controller.onDestroy();
    }

    public void resume() {
        controller.onResume();
    }

    public void pause() {
        controller.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        controller.onActivityResult(requestCode, resultCode, data);
    }


    public static class Builder {
        private UpdateController controller = null;

        /**
         * The controller exists from construction, so each setter below changes it right away, not
         * at build time.
         */
        public Builder(Context context) {
            controller = new DefaultUpdateController(context);
        }

        /**
         * 设置静默更新
         *
         */
        public Builder setSilent(boolean isSilent) {
            controller.setSilent(isSilent);
            return this;
        }

        /**
         * 是否强制更新（无法忽略）
         *
         */
        public Builder setForce(boolean isForce) {
            controller.setForce(isForce);
            return this;
        }

        /**
         * 是否自动安装
         *
         */
        public Builder setAutoInstall(boolean isAutoInstall) {
            controller.setAutoInstall(isAutoInstall);
            return this;
        }

        /**
         * 设置弹框样式
         */
        public Builder setDialogStyle(int style) {
            controller.setDialogStyle(style);
            return this;
        }

        /**
         * 自定义标签
         *
         */
        public Builder setCustomTag(String tag) {
            controller.setCustomTag(tag);
            return this;
        }

        /**
         * 创建 UpdateManager2 实例
         */
        public UpdateManager2 build() {
            // Each call wraps the Builder's single controller, so several managers from one
            // Builder share it, and setters called after build still reach it.
            return new UpdateManager2(controller);
        }
    }
}
