/*
 * Lets a signed-in user type a voucher code and credits the points of the voucher's promotion. A
 * click checks the stored token and the field, then verifyVoucher fetches vouchers by code and
 * inspects the first result. If it is not expired and its promotion is active, redeemPromotion
 * posts the promotion id, user email and voucher id, then shows the credited points and closes.
 * One non-cancelable progressDialog covers both requests and is dismissed on every path that ends
 * the flow.
 */
package dalnolio.dalnolio.com.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import android.widget.Toast;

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

public class RedeemVoucherActivity extends AppCompatActivity {

    /**
     * Parsed from the stored "UserData" JSON in onCreate; stays null if that value is missing or
     * cannot be parsed.
     */
    private String email;
    private ProgressDialog progressDialog;

    private String token;
    private String refreshToken;

    private EditText voucherCodeEditText;

    /**
     * Called only from verifyVoucher while the dialog is up; it sends fixed status "approved" and
     * type "voucher" with the ids it is given.
     */
    private void redeemPromotion(final String promoId, final String points, String voucherId) {
        // POST
        Map<String, String> params = new HashMap<>();
        params.put("promotionalConfiguration", promoId);
        params.put("email", email);
        params.put("status", "approved");
        params.put("type", "voucher");
        params.put("voucherId", voucherId);
        String url = "https://api.rewards.example/addPromo/";
        ApiRequests.postJson(url, token, refreshToken, this, params, new ApiCallback() {
            @Override
            public void onArrayResponse(JSONArray jsonArray) {

            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

            }

            @Override
            public void onError(VolleyError error) {
                // Dismissing here releases the dialog verifyVoucher left open.
                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                AppHelper.dismissDialog(progressDialog);
            }

            @Override
            public void onObjectParsed(JSONObject jsonObject) {
                // Any parsed reply counts as success without reading its content; points "50"
                // shows "Successfully added 50 Munafa Points.".
                Toast.makeText(getApplicationContext(), "Successfully added " + points + " Munafa Points.", Toast.LENGTH_SHORT).show();
                AppHelper.dismissDialog(progressDialog);
                RedeemVoucherActivity.this.finish();

            }
        });
    }

    /**
     * Null or empty puts focus and an error on the field; a code of only spaces passes here, since
     * the text is not trimmed.
     */
    private boolean isInputValid(String voucherCode) {
        boolean valid = true;
        if (voucherCode == null || voucherCode.equals("")) {
            voucherCodeEditText.requestFocus();
            voucherCodeEditText.setError("Field Required");
            valid = false;
        }
        return valid;
    }

    private void verifyVoucher(String voucherCode) {
        try {
            AppHelper.showDialog(progressDialog);
            // The code is trimmed before being added as the "code" query value.
            String url = "https://api.rewards.example/vouchers/?code=" + voucherCode.trim();
            ApiRequests.getJsonArray(url, token, refreshToken, getApplicationContext(), new ApiCallback() {
                @Override
                public void onArrayResponse(JSONArray jsonArray) {
                    // A null array shows no message but still dismisses the dialog below.
                    if (jsonArray != null) {
                        try {
                            // Only the first match is inspected; an empty array means the code is
                            // not valid.
                            if (!(jsonArray.length() == 0)) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                // A missing "isExpired" counts as not expired, while a missing
                                // "isActive" below counts as paused.
                                if (!jsonObject.optBoolean("isExpired", false)) {
                                    String voucherId = jsonObject.optString("id");
                                    // Throws when "promotionalId" is absent or not an object,
                                    // which the catch reports as an invalid code.
                                    JSONObject promotionObject = jsonObject.getJSONObject("promotionalId");
                                    if (promotionObject.optBoolean("isActive", false)) {
                                        String points = promotionObject.optString("munafaPoints");
                                        String promotionId = promotionObject.optString("id");
                                        redeemPromotion(promotionId, points, voucherId);
                                        // the dialog stays up until the credit is answered
                                        return;
                                    } else
                                        Toast.makeText(getApplicationContext(), "This promotion is currently paused.", Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(getApplicationContext(), "This voucher code has already been used.", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(getApplicationContext(), "This Voucher code is not valid.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "This Voucher code is not valid.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Reached on every path except a successful hand-off to redeemPromotion.
                    AppHelper.dismissDialog(progressDialog);
                }

                @Override
                public void onObjectResponse(JSONObject jsonObject) {

                }

                @Override
                public void onError(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                    AppHelper.dismissDialog(progressDialog);
                }

                @Override
                public void onObjectParsed(JSONObject jsonObject) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Covers failures before the request is queued, so the dialog does not stay up.
            AppHelper.dismissDialog(progressDialog);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before closing, for both the system back key and the toolbar up
        // button.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redeem_code_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SpannableString s = new SpannableString("Redeem Voucher");
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        voucherCodeEditText = (EditText) findViewById(R.id.voucherCode);
        Button voucherButton = (Button) findViewById(R.id.voucherCodeBtn);

        if (voucherButton != null) {
            // Upper-cases the string resource for the button label.
            voucherButton.setText(getString(R.string.redeem).toUpperCase());
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so only AppHelper.dismissDialog closes it.
        progressDialog.setCancelable(false);

        // Failures here are ignored; token and refresh token are read before the JSON parse, so
        // they keep their values even when the email cannot be read.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("UserData", 0);
            token = sharedPreferences.getString("newToken", "token");
            refreshToken = sharedPreferences.getString("RefreshToken", "refreshToken");
            String userData = sharedPreferences.getString("UserData", "userData");
            JSONObject jsonObject = new JSONObject(userData);
            email = jsonObject.getString("email");
        } catch (Exception e) {
        }

        if (voucherButton != null) {
            voucherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = RedeemVoucherActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    String code = voucherCodeEditText.getText().toString();
                    // A token equal to the default "token" (ignoring case) means none was stored,
                    // so the user is asked to log in instead.
                    if (!token.equalsIgnoreCase("token")) {
                        if (isInputValid(code))
                            verifyVoucher(code);

                    } else
                        Toast.makeText(getApplicationContext(), "You need to Login to access this feature", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes to the onBackPressed override so the keyboard is hidden before closing.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
