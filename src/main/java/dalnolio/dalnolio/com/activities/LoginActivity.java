/*
 * Signs a user in by email and password, by Google or by Facebook, and starts a password reset for
 * a typed email. onCreate wires the views, fonts, one shared progress dialog and the Google and
 * Facebook clients, and onClick routes each button to performLogin, startGoogleSignIn,
 * requestPasswordReset or the sign-up screen. Each network path shows progressDialog before
 * posting through ApiRequests.postJson and dismisses it in every callback branch; onStop dismisses
 * it again. Every activity result comes back through onActivityResult, which hands it to
 * callbackManager first. A successful email login stores the returned token, refresh token and id,
 * opens MainActivity and finishes this screen.
 */
package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.FacebookLoginHelper;
import dalnolio.dalnolio.com.utils.GoogleLoginHelper;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements GoogleApiClient.OnConnectionFailedListener so this activity can be passed to the googleApiClient builder in
 * onCreate; its only method from that interface, onConnectionFailed(ConnectionResult), does nothing.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {


    /**
     * One dialog is reused by every request on this screen and is also handed to
     * FacebookLoginHelper. Each path that shows it must dismiss it, and onStop dismisses it as
     * well so it does not remain after the screen stops.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate and given to FacebookLoginHelper.loginWithFacebook. onActivityResult
     * passes every request code, result code and intent to its a method before checking for the
     * Google request.
     */
    private CallbackManager callbackManager;

    private EditText emailField, passwordField;
    private Button showPasswordButton;

    protected Context appContext;
    /**
     * Static, so every LoginActivity instance shares it: fontello.ttf is read from assets only by
     * the first onCreate that finds no FONTELLO entry, and later screens reuse the stored
     * Typeface.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

    /**
     * Built at the end of onCreate from the Google sign-in options; startGoogleSignIn depends on
     * it.
     */
    private GoogleApiClient googleApiClient;

    /**
     * These stay empty until a successful email login fills them from the response's token,
     * refreshToken and id keys. They are then written out through AppHelper.saveUserData and are
     * not read again in this class.
     */
    private String accessToken = "", refreshToken = "", userId = "";

    /**
     * Posts the email for a password reset. When a parsed object comes back, it shows the server's
     * message and opens EnterOtpActivity with the same email as the email extra. It does no
     * validation itself; the forgot-password click runs validateEmail first.
     */
    private void requestPasswordReset(final String email) {
        try {
            // Shown before the request; every callback branch below, and the catch at the end,
            // dismisses it.
            AppHelper.showDialog(progressDialog);
            Map<String, String> baseParams = new HashMap<>();

            baseParams.put("email", email);

            String url = "https://api.shop.example/passwordReset/";

            ApiRequests.postJson(
                    url,
                    "",
                    "",
                    this.getApplicationContext(),
                    baseParams,
                    new ApiCallback() {
                        // Only onObjectParsed and onError act on the result, so the dialog closes
                        // only through those two callbacks.
                        @Override
                        public void onArrayResponse(final JSONArray responseArray) {
                        }

                        @Override
                        public void onObjectResponse(final JSONObject response) {
                        }

                        @Override
                        public void onObjectParsed(final JSONObject responseObject) {
                            if (responseObject != null) {

                                String message = responseObject.optString("message");
                                if (message != null) {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                    // Request code 1 is not matched in onActivityResult, so
                                    // nothing returned by the OTP screen is acted on here.
                                    Intent i = new Intent(getApplicationContext(), EnterOtpActivity.class);
                                    i.putExtra("email", email);
                                    startActivityForResult(i, 1);
                                }
                            }
                            // Runs whether or not the response object was null, so the dialog
                            // always closes on this path.
                            AppHelper.dismissDialog(progressDialog);
                        }

                        @Override
                        public void onError(final VolleyError volleyError) {
                            // If the error carries no response object, or that object's data field is
                            // null, the generic "something went wrong" toast is shown instead.
                            NetworkResponse networkResponse = volleyError.networkResponse;
                            if (networkResponse != null && networkResponse.data != null) {
                                String json;
                                // Only the 400 case is handled. Any other value with a body shows
                                // nothing and just lets the dialog close below.
                                switch (networkResponse.statusCode) {
                                    case 400:
                                        try {
                                            // Decodes the body bytes as UTF-8 and reads
                                            // data.error_description. When that value is present,
                                            // the user sees the fixed "not registered" text, not
                                            // the server's wording. A body without a data object
                                            // ends in the catch, which only logs it.
                                            json = new String(networkResponse.data, "utf-8");
                                            JSONObject errorObject = new JSONObject(json);
                                            JSONObject dataObject = errorObject.optJSONObject("data");
                                            String errorDescription = dataObject.optString("error_description");
                                            if (errorDescription != null) {
                                                Toast.makeText(getApplicationContext(), "Email is not registered", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    default:
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                            AppHelper.dismissDialog(progressDialog);
                        }
                    }
            );

        } catch (Exception e) {
            // Any exception while building or posting the request is logged, and the dialog is
            // closed so the screen is not left blocked.
            e.printStackTrace();
            AppHelper.dismissDialog(progressDialog);
        }
    }

    /**
     * Checks, in this order, that the email is present, that its format is valid, and that the
     * password is present, and flags only the first failure. With both fields empty, only the
     * email field gets focus and "Field Required"; the password error appears on a later attempt
     * once the email passes. Returns true only when all three checks pass.
     */
    private boolean validateCredentials(String uname, String pwd) {
        boolean valid = true;
        if (uname == null || uname.equals("")) {
            emailField.requestFocus();
            emailField.setError("Field Required");
            valid = false;
        } else if (!AppHelper.isValidEmail(uname)) {
            emailField.requestFocus();
            emailField.setError("Please enter correct email address ");
            valid = false;
        } else if (pwd == null || pwd.equals("")) {
            passwordField.requestFocus();
            passwordField.setError("Field Required");
            valid = false;
        }
        return valid;
    }


    /**
     * Shows the dialog and launches the intent built from googleApiClient with request code 9002,
     * the code that onActivityResult matches. On this path, this class closes the dialog only
     * through onStop.
     */
    private void startGoogleSignIn() {
        AppHelper.showDialog(progressDialog);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 9002);
    }

    /**
     * Used by the forgot-password link. Unlike validateCredentials, it reports problems as toasts
     * rather than field errors, moves no focus and ignores the password.
     */
    private boolean validateEmail(String uname) {
        boolean valid = true;
        if (uname == null || uname.equals("")) {
            Toast.makeText(this, "Please Enter email id", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (!AppHelper.isValidEmail(uname)) {
            Toast.makeText(this, "Please enter correct email address ", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    /**
     * Trims both fields, so leading or trailing spaces are never sent, even in the password. The
     * request is posted only when validateCredentials passes; a failed check returns without
     * showing the dialog.
     */
    public void performLogin() {
        try {
            final String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();


            if (validateCredentials(email, password)) {

                AppHelper.showDialog(progressDialog);

                Map<String, String> baseParams = new HashMap<>();

                baseParams.put("email", email);

                baseParams.put("password", password);

                String url = "https://api.shop.example/signin/";


                ApiRequests.postJson(
                        url,
                        "",
                        "",
                        this.getApplicationContext(),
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
                                // The email is saved first. The token, refresh token and id are
                                // then read with optString, which gives an empty string for any
                                // missing key, and stored together with the full response text.
                                AppHelper.registerAppInstall(email, appContext, "", "");
                                accessToken = responseObject.optString("token");
                                refreshToken = responseObject.optString("refreshToken");
                                userId = responseObject.optString("id");
                                AppHelper.saveUserData(accessToken, refreshToken, userId, responseObject.toString(), LoginActivity.this);
                                AppHelper.dismissDialog(progressDialog);
                                // MainActivity is opened and this screen is finished, which
                                // removes the login form from the back stack.
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(i, 1);
                                finish();
                            }

                            @Override
                            public void onError(final VolleyError volleyError) {
                                // A null response object, or any value other than 400, shows no
                                // message; only the dialog is closed.
                                NetworkResponse networkResponse = volleyError.networkResponse;
                                if (networkResponse != null) {
                                    switch (networkResponse.statusCode) {
                                        case 400:
                                            // A 400 clears only the password, so the email stays
                                            // filled in for the retry.
                                            passwordField.getText().clear();
                                            Toast.makeText(getApplicationContext(), "Invalid Username / Password", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                                AppHelper.dismissDialog(progressDialog);
                            }
                        }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.dismissDialog(progressDialog);
        }
    }

    /**
     * Required by GoogleApiClient.OnConnectionFailedListener. The ConnectionResult is ignored, so nothing is shown to the
     * user from here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches callbackManager before the 9002 check, so results for request codes
        // other than 9002 are still passed on to it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9002) {
            // For request 9002, the result is read from the returned intent. When result.isSuccess() is
            // false or the account is null, nothing further happens on this screen.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    // The value from acct.getServerAuthCode() is handed, together with this activity, to
                    // GoogleLoginHelper.exchangeAuthCode. The success event is sent once that call
                    // returns.
                    String tk = acct.getServerAuthCode();
                    GoogleLoginHelper googleLoginHelper = new GoogleLoginHelper();
                    googleLoginHelper.exchangeAuthCode(tk, this);
                    MunafaApplication.getInstance().sendEvent("Login Screen", "Google Login Successful", "Google Login Button");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard for whichever view has focus before the screen goes away.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // When this is the only activity in its task, LoginMainActivity is opened so that Back
        // leads to the entry screen rather than out of the app. In every case this screen
        // finishes.
        if (isTaskRoot()) {
            Intent i = new Intent(LoginActivity.this, LoginMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(i, 1);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent i;
        switch (view.getId()) {
            case R.id.btn_login:
                // The network check comes first, so no dialog or request starts while offline.
                // When it passes, the keyboard is hidden before performLogin validates the fields
                // and posts.
                if (NetworkToastHelper.checkNetworkConnection(LoginActivity.this, false)) {
                    View focusedView = this.getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                    performLogin();
                } else {
                    MunafaApplication.showCenteredToast(appContext, "No Network Connection");
                }
                break;

            // Opens SignUpActivity and finishes this screen, so leaving sign-up does not return to
            // this form.
            case R.id.creatActountRL:
                i = new Intent(getApplicationContext(), SignUpActivity.class);
                MunafaApplication.getInstance().sendEvent("Login Screen", "Create New Account Button", "Create New Account");
                startActivityForResult(i, 1);
                finish();
                break;

            case R.id.google_sign_in_button:
                startGoogleSignIn();
                MunafaApplication.getInstance().sendEvent("Login Screen", "Google Login", "Google Login Button");
                break;

            case R.id.show_password:
                // Any input type other than TYPE_TEXT_VARIATION_VISIBLE_PASSWORD counts as hidden.
                // The first tap therefore reveals the text and sets the label to hide, matching
                // the show label set in onCreate; the next tap restores the masked type and show.
                if (passwordField.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordButton.setText("show");
                } else {
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordButton.setText("hide");
                }
                // Puts the cursor back at the end of the text after the input type changes, so
                // typing continues after what is already entered.
                passwordField.setSelection(passwordField.getText().length());
                break;

            case R.id.tv_forgetpassword:
                // Unlike performLogin, the email is read here without trimming, and that same
                // string is both validated and sent.
                String uname = emailField.getText().toString();
                if (validateEmail(uname)) {
                    requestPasswordReset(uname);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.login_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button fbLoginButton = (Button) findViewById(R.id.btn_fblogin);
        Button googleSignInButton = (Button) findViewById(R.id.google_sign_in_button);
        LinearLayout createAccountButton = (LinearLayout) findViewById(R.id.creatActountRL);
        TextView backArrow = (TextView) findViewById(R.id.textViewArrow);
        showPasswordButton = (Button) findViewById(R.id.show_password);
        showPasswordButton.setText("show");
        final Typeface openSansRegular = Typeface.createFromAsset(
                getApplicationContext().getAssets(), "OpenSans-Regular_0.ttf");

        // Must be set here before any click, because registerAppInstall and showCenteredToast read
        // appContext from the callbacks.
        appContext = getApplicationContext();
        emailField = (EditText) findViewById(R.id.et_email);

        // Asks for the keyboard on the email field as the screen opens. SHOW_IMPLICIT marks this
        // as an implicit request rather than one the user made.
        InputMethodManager imgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);

        passwordField = (EditText) findViewById(R.id.et_password);
        TextView forgotPassword = (TextView) findViewById(R.id.tv_forgetpassword);
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setText("LOGIN");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        // The toolbar title is a SpannableString so that OpenSansSpan can cover its whole length
        // with the OpenSans font.
        SpannableString s = new SpannableString("LOGIN");
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        Typeface fontello = typefaceCache.get("FONTELLO");
        if (fontello == null) {
            fontello = Typeface.createFromAsset(getApplicationContext().getAssets(), "fontello.ttf");
            typefaceCache.put("FONTELLO", fontello);
        }

        // OpenSans goes on the text controls, while the cached fontello face goes on the arrow,
        // Facebook and Google buttons.
        showPasswordButton.setTypeface(openSansRegular);
        btnLogin.setTypeface(openSansRegular);
        backArrow.setTypeface(fontello);
        fbLoginButton.setTypeface(fontello);
        googleSignInButton.setTypeface(fontello);

        emailField.setTypeface(openSansRegular);
        passwordField.setTypeface(openSansRegular);
        // Receives the same callbackManager that onActivityResult feeds and the same
        // progressDialog, so it must run after both are created above.
        FacebookLoginHelper.loginWithFacebook(callbackManager, this, progressDialog);
        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
                MunafaApplication.getInstance().sendEvent("Login Screen", "Facebook Login", "Facebook Login Button");
            }
        });
        googleSignInButton.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        createAccountButton.setOnClickListener(this);

        showPasswordButton.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);

        // The sign-in options are built from the server_client_id string resource and registered
        // on googleApiClient, which the Google button's click needs by the time it reaches
        // startGoogleSignIn.
        String server_client_id = getString(R.string.server_client_id);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(server_client_id)
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates menu_main; its close_icon_setting item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The close item goes through onBackPressed, so it gets the same keyboard hiding and
        // task-root redirect. Every item, matched or not, is reported as handled by returning
        // true.
        switch (item.getItemId()) {

            case R.id.close_icon_setting:
                MunafaApplication.getInstance().sendEvent("Login Screen", "Close Button", "Close Via Login Screen");
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any dialog still showing once the screen stops, including the one left open by
        // startGoogleSignIn.
        AppHelper.dismissDialog(progressDialog);
    }
}
