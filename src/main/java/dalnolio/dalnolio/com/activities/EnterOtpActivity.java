/*
 * Runs the code-entry step of a password reset. The launching intent supplies an email, which the
 * screen shows. The user can then either submit a code for verification or ask for a new code.
 * Both actions post through ApiRequests.postJson and show the shared progress dialog until a
 * callback dismisses it. A verified code passes the email and token on to SetNewPassword and
 * closes this screen, while failures appear as toasts. onCreate must run before any click because
 * it creates the dialog and sets otpInput and email, which the handlers read.
 */
package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterOtpActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bound in onCreate. It is cleared on resend, when verification fails with a handled error,
     * and when verification succeeds.
     */
    private EditText otpInput;
    /**
     * Null when the launching intent has no "email" extra. In that case verify only shows "OTP
     * Required" and resend does nothing.
     */
    private String email;
    /**
     * One non-cancelable dialog shared by both requests. Each request shows it before posting, and
     * each handled callback or caught exception dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Asks the server to issue a fresh code for the given email. The outcome is reported only
     * through toasts, and the screen stays open.
     */
    private void requestPasswordReset(String email) {
        try {
            AppHelper.showDialog(progressDialog);
            Map<String, String> params = new HashMap<>();
            params.put("email", email);
            // Only onError and onObjectParsed do anything here. The array and raw-object callbacks
            // are empty, so the dialog is dismissed only from the other two or from the catch
            // below.
            ApiRequests.postJson("https://api.deals-portal.example/passwordReset/", "", "",
                    getApplicationContext(), params, new ApiCallback() {
                        @Override
                        public void onArrayResponse(JSONArray jsonArray) {

                        }

                        @Override
                        public void onObjectResponse(JSONObject jsonObject) {

                        }

                        @Override
                        public void onError(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            // If error.networkResponse or its data is null, a generic toast is shown. Otherwise
                            // the value of statusCode is switched on and only 400 is handled; any other value
                            // produces no toast, though the dialog is still dismissed below.
                            if (response != null && response.data != null) {
                                switch (response.statusCode) {
                                    case 400:
                                        try {
                                            // The bytes are decoded as UTF-8, parsed, and the
                                            // nested "data" object is read. If "data" is absent,
                                            // optJSONObject returns null and the next call throws.
                                            // That exception is caught and printed, so no toast
                                            // appears.
                                            String json = new String(response.data, "utf-8");
                                            JSONObject jsonObject = new JSONObject(json);
                                            jsonObject = jsonObject.optJSONObject("data");
                                            String errorString
                                                    = jsonObject.optString("error_description");
                                            if (errorString != null) {
                                                // The server's error_description is not shown here;
                                                // a fixed message replaces it.
                                                Toast.makeText(getApplicationContext(), "Email is not registered",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "OOPS! Something went wrong",
                                        Toast.LENGTH_SHORT).show();
                            }

                            // Runs after either branch, so every error path closes the dialog.
                            AppHelper.dismissDialog(progressDialog);
                        }

                        @Override
                        public void onObjectParsed(JSONObject parsedJson) {
                            // The server's "message" field is toasted unchanged. The dialog is
                            // dismissed whether or not parsedJson is null.
                            if (parsedJson != null) {
                                String message = parsedJson.optString("message");
                                if (message != null) {
                                    Toast.makeText(getApplicationContext(), message,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            AppHelper.dismissDialog(progressDialog);
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions thrown while the request is being built or posted, so the dialog
            // does not stay open when no callback will arrive.
            e.printStackTrace();
            AppHelper.dismissDialog(progressDialog);
        }
    }

    /**
     * The parameters are final because the callbacks capture them. The token is trimmed only for
     * the request; the intent receives it as typed, so " 1234 " is sent as "1234" but forwarded as
     * " 1234 ".
     */
    private void verifyOtp(final String email, final String token) {
        try {
            AppHelper.showDialog(progressDialog);
            Map<String, String> params = new HashMap<>();
            params.put("email", email);
            params.put("token", token.trim());
            ApiRequests.postJson("https://api.deals-portal.example/verify/", "", "",
                    getApplicationContext(), params, new ApiCallback() {
                        @Override
                        public void onArrayResponse(JSONArray jsonArray) {

                        }

                        @Override
                        public void onObjectResponse(JSONObject jsonObject) {

                        }

                        @Override
                        public void onError(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {
                                switch (response.statusCode) {
                                    case 400:
                                        try {
                                            // Uses the same parsing as the reset handler, but here
                                            // the server's error_description is shown. The input
                                            // is also cleared so the code can be typed again.
                                            String json = new String(response.data, "utf-8");
                                            JSONObject jsonObject = new JSONObject(json);
                                            jsonObject = jsonObject.optJSONObject("data");
                                            String errorString
                                                    = jsonObject.optString("error_description");
                                            if (errorString != null) {
                                                otpInput.setText("");
                                                Toast.makeText(getApplicationContext(), errorString,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    default:
                                        Toast.makeText(getApplicationContext(),
                                                "OOPS! Something went wrong",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "OOPS! Something went wrong",
                                        Toast.LENGTH_SHORT).show();
                            }

                            AppHelper.dismissDialog(progressDialog);
                        }

                        @Override
                        public void onObjectParsed(JSONObject parsedJson) {
                            // On a parsed success, the input is cleared and unfocused and
                            // SetNewPassword is opened with the token and email. finish removes
                            // this screen, so going back does not return to it. If parsedJson is
                            // null, the user stays here with only the dialog dismissed.
                            if (parsedJson != null) {
                                String message = parsedJson.optString("message");
                                if (message != null) {
                                    otpInput.setText("");
                                    otpInput.clearFocus();
                                    Toast.makeText(getApplicationContext(), "Set a new Password",
                                            Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getApplicationContext(),
                                            SetNewPassword.class);
                                    intent.putExtra("token", token);
                                    intent.putExtra("email", email);
                                    // Uses request code 1; finish is called right after it.
                                    startActivityForResult(intent, 1);
                                    finish();
                                }
                            }
                            AppHelper.dismissDialog(progressDialog);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.dismissDialog(progressDialog);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard for whichever view has focus before closing.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either action, whichever of the two views was clicked.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        switch (v.getId()) {

            case R.id.verifyOtp:
                String otp = otpInput.getText().toString();
                // Both an empty field and a missing email give the same toast. The check uses the
                // untrimmed text, so whitespace-only input passes and is sent as an empty trimmed
                // token.
                if (otp.equalsIgnoreCase("") || email == null) {
                    Toast.makeText(getApplicationContext(),
                            "OTP Required",
                            Toast.LENGTH_SHORT).show();
                } else {
                    verifyOtp(email, otp);
                }
                break;
            case R.id.resendCode:
                // Clears any typed code before requesting a new one. Without an email, nothing is
                // requested and no message appears.
                otpInput.setText("");
                if (email != null) {
                    requestPasswordReset(email);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_otp_layout);

        // Created before the listeners are attached, because both request methods show and dismiss
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is built as a span so that OpenSansSpan can apply the named font file across
        // its whole length.
        SpannableString spanTitle = new SpannableString("Forgot Password");
        spanTitle.setSpan(new OpenSansSpan(EnterOtpActivity.this,
                        "OpenSans-Regular_0.ttf"), 0, spanTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(spanTitle);

        TextView emailId = (TextView) findViewById(R.id.emailid);
        TextView resendCode = (TextView) findViewById(R.id.resendCode);
        Button verifyOtp = (Button) findViewById(R.id.verifyOtp);
        otpInput = (EditText) findViewById(R.id.inputOtp);

        Intent intent = getIntent();
        if (intent != null) {
            // Read from the "email" extra and shown in the emailid view when that view exists.
            email = intent.getStringExtra("email");
            if (emailId != null) {
                emailId.setText(email);
            }
        }

        // Listeners are attached only to views found in the layout; a view that is missing just
        // gets no handler.
        if (verifyOtp != null) {
            verifyOtp.setOnClickListener(this);
        }

        if (resendCode != null) {
            resendCode.setOnClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_main; returning true makes the menu appear.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only close_icon_setting acts, and it goes through onBackPressed so the keyboard is
        // hidden first. true is returned for every item, so all selections are treated as
        // consumed.
        switch (item.getItemId()) {

            case R.id.close_icon_setting:
                onBackPressed();
                break;
        }
        return true;
    }
}
