/*
 * Asks ConnectivityManager for the default active network. No active network gives null and so
 * false, and so does a network that exists but is still connecting.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @描述 网络状态
 */

public class NetworkUtil {
    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
