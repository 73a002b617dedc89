/*
 * Abstract container view that forwards its view and context setup to the ContainerProxy base;
 * subclasses supply the action callback.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.dalrira.cardhostsdk.ui.ContainerProxy;

public abstract class BaseContainerView extends ContainerProxy {

    public abstract void setCallback(ActionCallback callback);

    public void bindView(ViewGroup container) {
        setContainerView(container);
    }

    public void initContainer(Context context) {
        initWithContext(context);
    }

}
