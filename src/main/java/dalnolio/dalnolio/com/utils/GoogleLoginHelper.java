package dalnolio.dalnolio.com.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Finishes a Google sign-in: the server auth code from the Google account is exchanged with the
 * backend for the app's own session.
 */
public class GoogleLoginHelper {

    /**
     * Posts the auth code; a reply with a token is stored like an email login (token, refresh
     * token, id and the whole reply), then MainActivity opens and the sign-in screen finishes. A
     * failure shows the error toast and leaves the screen open. A dialog shows while the request
     * runs.
     */
    public void exchangeAuthCode(String authCode, final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        Map<String, String> baseParams = new HashMap<>();
        baseParams.put("code", authCode);
        AppHelper.exchangeForSession("https://api.shop.example/googleLogin/", baseParams, activity, progressDialog);
    }
}
