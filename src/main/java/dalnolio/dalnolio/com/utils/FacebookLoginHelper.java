package dalnolio.dalnolio.com.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Facebook sign-in: the Facebook access token is exchanged with the backend for the app's own
 * session.
 */
public class FacebookLoginHelper {

    /**
     * Registers the login callback on the Facebook LoginManager for the given callbackManager; the
     * Facebook button then only starts the login. On success the access token is posted while the
     * dialog shows, and a reply with a token is stored like an email login (token, refresh token,
     * id and the whole reply), then MainActivity opens and the activity finishes. A cancelled or
     * failed login, or a failed exchange, closes the dialog and shows the error toast.
     */
    public static void loginWithFacebook(com.facebook.d callbackManager, final Activity activity, final ProgressDialog progressDialog) {
        com.facebook.login.f.a().a(callbackManager, new com.facebook.f<com.facebook.login.g>() {
            @Override
            public void a(com.facebook.login.g loginResult) {
                Map<String, String> baseParams = new HashMap<>();
                baseParams.put("accessToken", loginResult.a().b());
                AppHelper.exchangeForSession("https://api.shop.example/facebookLogin/", baseParams, activity, progressDialog);
            }

            @Override
            public void a() {
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(activity.getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void a(com.facebook.h error) {
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(activity.getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
