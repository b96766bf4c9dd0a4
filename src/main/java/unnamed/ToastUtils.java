/*
 * Keeps one static Toast and reuses it, so a quick run of calls swaps the shown text and duration
 * instead of queuing several toasts.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
*@描述 Toast
*/
public class ToastUtils {
    private static Toast toast;

    public static void showToast(Context context,String text,int duration){
        if(toast == null){
            // The first caller's context stays held by this Toast for every later call.
            toast = Toast.makeText(context, text, duration);
        }else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }
    public static void showToastResource(Context context,int resId,int duration){
        showToast(context, context.getResources().getString(resId), duration);
    }
}
