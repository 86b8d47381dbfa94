package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells whether the device is online before a request is sent.
 */
public class NetworkToastHelper {

    /**
     * Returns true when the active network is connected. When showToast is true and the device is
     * offline, "No Network Connection" is also shown; callers pass false and handle it themselves.
     */
    public static boolean checkNetworkConnection(Context context, boolean showToast) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if (!connected && showToast) {
            Toast.makeText(context, "No Network Connection", Toast.LENGTH_LONG).show();
        }
        return connected;
    }
}
