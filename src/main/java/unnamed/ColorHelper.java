package unnamed;

import android.content.Context;

public class ColorHelper {

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes, context.getTheme());
    }
}
