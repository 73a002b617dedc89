/*
 * Shows short toasts through one shared Toast, so each new message replaces the previous text
 * instead of stacking.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static Toast toast ;

    public static void show(Context context , int resId){
        String tip = context.getResources().getString(resId);
        if (toast == null ){
            toast = Toast.makeText(context, tip , Toast.LENGTH_SHORT);
        }else {
            toast.setText(tip);
        }
        toast.show();
    }
}
