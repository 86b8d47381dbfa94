/*
 * Sends a new password, together with the email and token read from the intent, to the reset
 * endpoint. The button handler hides the keyboard, rejects a blank password and checks
 * connectivity. Only then does setNewPassword show a non-cancelable progress dialog and post the
 * three values. Success arrives in onObjectParsed, which toasts the server's message and finishes.
 * Errors toast the server's reason for a 400 or a generic message when there is no response body.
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
import android.widget.TextView;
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
 * Sets a new password after a verified code; started with the "token" and "email" extras. The new
 * password is sent with them, and on success the screen returns to sign-in.
 */
public class SetNewPassword extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built in onCreate; each path in setNewPassword that shows it also dismisses it.
     */
    private ProgressDialog progressDialog;
    private EditText passwordField;
    /**
     * Read once from the intent in onCreate and sent unchanged with the password.
     */
    private String token, email;

    /**
     * Called only from onClick, after the password passed the blank check.
     */
    private void setNewPassword(String password) {
        try {
            AppHelper.showDialog(progressDialog);
            Map<String, String> params = new HashMap<>();
            params.put("email", email);
            params.put("token", token);
            params.put("password", password);
            // Only onObjectParsed and onError act; the raw object and array callbacks are empty.
            ApiRequests.postJson("https://api.shop.example/setNewPassword/", "", "",
                    getApplicationContext(), params, new ApiCallback() {
                        @Override
                        public void onArrayResponse(JSONArray jsonArray) {
                        }

                        @Override
                        public void onObjectResponse(JSONObject jsonObject) {
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // With no network response or no body, the generic toast shows. A body
                            // with a status other than 400 shows no toast.
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {
                                if (response.statusCode == 400) {
                                    try {
                                        // The body is decoded as UTF-8 and
                                        // "data.error_description" is shown. If "data" is missing,
                                        // the exception is caught and printed, and no toast
                                        // appears.
                                        JSONObject jsonObject = new JSONObject(new String(response.data, "utf-8")).optJSONObject("data");
                                        Toast.makeText(getApplicationContext(), jsonObject.optString("error_description"),
                                                Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong",
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Runs on every error path, after any toast.
                            AppHelper.dismissDialog(progressDialog);
                        }

                        @Override
                        public void onObjectParsed(JSONObject parsedJson) {
                            AppHelper.dismissDialog(progressDialog);
                            Toast.makeText(getApplicationContext(), parsedJson.optString("message"),
                                    Toast.LENGTH_SHORT).show();
                            // The sign-in screen that started the reset is below this one; alone in
                            // its task, this screen opens it.
                            if (isTaskRoot()) {
                                Intent intent = new Intent(SetNewPassword.this, LoginActivity.class);
                                // CLEAR_TOP removes any screens above an existing sign-in
                                // instance.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            // Finishes whether or not sign-in was opened.
                            finish();
                        }
                    });
        } catch (Exception e) {
            // An exception while building the request is printed and the dialog closed, with no
            // message.
            e.printStackTrace();
            AppHelper.dismissDialog(progressDialog);
        }
    }

    @Override
    public void onClick(View v) {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The input is trimmed, so an all-space entry such as "   " becomes "" and gets the field
        // error.
        String password = passwordField.getText().toString().trim();
        if (password.equals("")) {
            passwordField.requestFocus();
            passwordField.setError("Field Required");
        } else if (NetworkToastHelper.checkNetworkConnection(SetNewPassword.this, false)) {
            setNewPassword(password);
        } else {
            MunafaApplication.showCenteredToast(getApplicationContext(), "No Network Connection");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SpannableString s = new SpannableString("Set New Password");
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        // Both values are kept in fields for setNewPassword; the email is also shown on screen.
        token = getIntent().getStringExtra("token");
        email = getIntent().getStringExtra("email");
        TextView emailId = (TextView) findViewById(R.id.emailid);
        emailId.setText(email);
        passwordField = (EditText) findViewById(R.id.et_password);
        Button setPassword = (Button) findViewById(R.id.btn_setPassword);
        setPassword.setOnClickListener(this);
    }
}
