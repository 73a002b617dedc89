package unnamed;

import com.dalrira.cardhostsdk.ui.ContainerProxy;

public abstract class BaseContainerView extends ContainerProxy {

    /**
     * Each subclass stores the callback that its allow action reports to.
     */
    public abstract void setCallback(ActionCallback callback);

}
