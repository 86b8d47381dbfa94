package dalnolio.dalnolio.com.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Checks the connection when a screen opens, and tells the user when there is none.
 */
public class ConnectivityChecker {

    /**
     * Returns true when online. Otherwise a dialog says there is no connection and closing it
     * finishes the screen, which the callers leave without content.
     */
    public static boolean checkNetworkOrShowDialog(final Activity activity) {
        if (NetworkToastHelper.checkNetworkConnection(activity, false)) {
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("No Network Connection");
        builder.setMessage("Please check your internet connection and try again.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.create().show();
        return false;
    }
}
