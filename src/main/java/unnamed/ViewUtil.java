package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtil {
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
