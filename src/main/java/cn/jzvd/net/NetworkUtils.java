/*
 * Reads the active network from ConnectivityManager; every connected type other than Wi-Fi,
 * Ethernet included, counts as 0.
 */
package cn.jzvd.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /** -1 no network, 0 mobile, 1 Wi-Fi. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that exists but is not connected yet also gives -1.
        if (info == null || !info.isConnected()) return -1;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
