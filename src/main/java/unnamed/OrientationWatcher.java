/*
 * Wraps OrientationEventListener so a callback learns of each sensor update and then reads the
 * angle from getOrientation. Events only arrive after enable() is called on the listener.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationWatcher extends OrientationEventListener {

    /**
     * Holds 0 until the first event, then the latest degrees (0-359) or ORIENTATION_UNKNOWN.
     */
    int orientation;

    private OrientationCallback callback;

    public OrientationWatcher(Context context) {
        super(context);
    }

    public void setCallback(OrientationCallback callback){
        this.callback = callback;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        this.orientation = orientation;
        if(callback!=null) callback.onChanged();
    }

    public int getOrientation(){
        return orientation;
    }

    public interface OrientationCallback{
        void onChanged();
    }


}
