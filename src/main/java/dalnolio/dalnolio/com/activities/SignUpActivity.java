/*
 * Creates an account from four text fields. onClick checks connectivity and hides the keyboard.
 * performSignUp then trims and validates the input and posts it with the stored referral code.
 * onObjectParsed records the install, stores the returned tokens and user JSON, and opens the home
 * screen with CLEAR_TOP. Back hides the keyboard and, when this screen is alone in its task, opens
 * the login entry screen before finishing.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registration screen, opened from the login screens (which finish as they open it). The account
 * is created with the referral code saved by the onboarding dialog or the install referrer; a
 * created account is signed in as an email login is, and the saved code is cleared.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private EditText nameField, emailField, passwordField, phoneField;
    /**
     * Set in onCreate before the click listener is attached, so every click sees it.
     */
    protected Context appContext;

    /**
     * Checks the fields in order, as the login form does, and flags only the first failure.
     */
    private boolean validateFields(String name, String email, String pwd, String phone) {
        // The order is name, email, email format, password, phone. With name "A", email "abc" and
        // an empty password, only the email format error shows.
        boolean valid = true;
        if (name.equals("")) {
            nameField.requestFocus();
            nameField.setError("Field Required");
            valid = false;
        } else if (email.equals("")) {
            emailField.requestFocus();
            emailField.setError("Field Required");
            valid = false;
        } else if (!AppHelper.isValidEmail(email)) {
            emailField.requestFocus();
            emailField.setError("Please enter correct email address ");
            valid = false;
        } else if (pwd.equals("")) {
            passwordField.requestFocus();
            passwordField.setError("Field Required");
            valid = false;
        } else if (phone.equals("")) {
            phoneField.requestFocus();
            phoneField.setError("Field Required");
            valid = false;
        }
        return valid;
    }

    /**
     * Password is trimmed as well, so " pass " is sent as "pass". Nothing is sent unless
     * validateFields passes.
     */
    public void performSignUp() {
        try {
            final String name = nameField.getText().toString().trim();
            final String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            final String phone = phoneField.getText().toString().trim();

            if (validateFields(name, email, password, phone)) {
                AppHelper.showDialog(progressDialog);
                // Read once and used both in the request and in registerAppInstall. Both therefore
                // get the same code even though the success path clears the stored one.
                final String referCode = AppHelper.getReferCode(appContext);

                Map<String, String> baseParams = new HashMap<>();
                baseParams.put("firstName", name);
                baseParams.put("email", email);
                baseParams.put("password", password);
                baseParams.put("phoneNo", phone);
                baseParams.put("referralCode", referCode);

                // Only onObjectParsed and onError act; the raw object and array callbacks are
                // empty.
                ApiRequests.postJson("https://api.shop.example/signup/", "", "", appContext, baseParams,
                        new ApiCallback() {
                            @Override
                            public void onArrayResponse(final JSONArray responseArray) {
                            }

                            @Override
                            public void onObjectResponse(final JSONObject response) {
                            }

                            @Override
                            public void onObjectParsed(final JSONObject responseObject) {
                                // The install is registered with the code captured before the
                                // request, then the stored referral data is cleared.
                                AppHelper.registerAppInstall(email, appContext, phone, referCode);
                                AppHelper.clearReferData(appContext);
                                // Stores the token, refresh token, id and the whole response as a
                                // JSON string, before the home screen opens.
                                AppHelper.saveUserData(responseObject.optString("token"), responseObject.optString("refreshToken"),
                                        responseObject.optString("id"), responseObject.toString(), SignUpActivity.this);
                                AppHelper.dismissDialog(progressDialog);
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                // CLEAR_TOP removes any screens above an existing home screen
                                // instance.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }

                            @Override
                            public void onError(final VolleyError volleyError) {
                                // A 400 shows the server's reason, such as an email already taken.
                                NetworkResponse response = volleyError.networkResponse;
                                // With no network response or no body, the generic toast shows. A
                                // body with a status other than 400 shows no toast.
                                if (response != null && response.data != null) {
                                    if (response.statusCode == 400) {
                                        try {
                                            // Reads "data.error_description" from the UTF-8 body;
                                            // if "data" is missing, the exception is caught and no
                                            // toast appears.
                                            JSONObject dataObject = new JSONObject(new String(response.data, "utf-8")).optJSONObject("data");
                                            Toast.makeText(getApplicationContext(), dataObject.optString("error_description"), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                                // Runs on every error path, after any toast.
                                AppHelper.dismissDialog(progressDialog);
                            }
                        });
            }
        } catch (Exception e) {
            // An exception while reading fields or building the request is printed and the dialog
            // closed, with no message.
            e.printStackTrace();
            AppHelper.dismissDialog(progressDialog);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the sign-up button is handled; other views reaching this listener do nothing.
        if (view.getId() == R.id.btn_signup) {
            // When the check fails, a centered toast shows and the fields are not validated.
            if (NetworkToastHelper.checkNetworkConnection(SignUpActivity.this, false)) {
                View focused = this.getCurrentFocus();
                if (focused != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                performSignUp();
            } else {
                MunafaApplication.showCenteredToast(appContext, "No Network Connection");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the screen changes, as on submit.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The screens that open this one finish, so the entry screen takes its place.
        if (isTaskRoot()) {
            Intent i = new Intent(SignUpActivity.this, LoginMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SpannableString s = new SpannableString("Sign Up");
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        // Assigned before the listener is set below, so onClick and performSignUp always see it.
        appContext = getApplicationContext();
        nameField = (EditText) findViewById(R.id.et_name);
        emailField = (EditText) findViewById(R.id.et_email);
        passwordField = (EditText) findViewById(R.id.et_password);
        phoneField = (EditText) findViewById(R.id.et_phone);
        Button btnSignUp = (Button) findViewById(R.id.btn_signup);
        btnSignUp.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        // The dialog is shown and dismissed only around the sign-up request.
        progressDialog.setMessage("Loading...");
    }
}
