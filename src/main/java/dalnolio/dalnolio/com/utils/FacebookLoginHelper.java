package dalnolio.dalnolio.com.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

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
    public static void loginWithFacebook(CallbackManager callbackManager, final Activity activity, final ProgressDialog progressDialog) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Map<String, String> baseParams = new HashMap<>();
                baseParams.put("accessToken", loginResult.getAccessToken().getToken());
                AppHelper.exchangeForSession("https://api.shop.example/facebookLogin/", baseParams, activity, progressDialog);
            }

            @Override
            public void onCancel() {
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(activity.getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(activity.getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
