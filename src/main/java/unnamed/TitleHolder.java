/*
 * Keeps the root view and its title TextView; no behavior is attached to them here.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;

import java.util.ArrayList;

public class TitleHolder extends BaseHolder {
    private View view;
    private TextView titleText;
    private ArrayList<TextView> titleViews = new ArrayList<>();

    public TitleHolder(View root) {
        view = root;
        titleText = root.findViewById(R.id.title);
    }

}
