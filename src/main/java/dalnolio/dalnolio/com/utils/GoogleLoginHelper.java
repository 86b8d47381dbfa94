package dalnolio.dalnolio.com.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.activities.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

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
        try {
            AppHelper.showDialog(progressDialog);
            Map<String, String> baseParams = new HashMap<>();
            baseParams.put("code", authCode);

            String url = "https://api.shop.example/googleLogin/";

            ApiRequests.postJson(
                    url,
                    "",
                    "",
                    activity.getApplicationContext(),
                    baseParams,
                    new ApiCallback() {
                        @Override
                        public void onArrayResponse(final JSONArray responseArray) {
                        }

                        @Override
                        public void onObjectResponse(final JSONObject response) {
                        }

                        @Override
                        public void onObjectParsed(final JSONObject responseObject) {
                            AppHelper.dismissDialog(progressDialog);
                            if (responseObject != null && !responseObject.optString("token").equals("")) {
                                AppHelper.saveUserData(responseObject.optString("token"), responseObject.optString("refreshToken"),
                                        responseObject.optString("id"), responseObject.toString(), activity);
                                Intent i = new Intent(activity.getApplicationContext(), MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(i);
                                activity.finish();
                            } else {
                                Toast.makeText(activity.getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(final VolleyError volleyError) {
                            AppHelper.dismissDialog(progressDialog);
                            Toast.makeText(activity.getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.dismissDialog(progressDialog);
        }
    }
}
