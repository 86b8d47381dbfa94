/*
 * Turns a points amount and the payout details for one redemption option, passed in the launching
 * intent, into a redemption request. onCreate loads stored credentials, binds the views, reads the
 * option type, name, limits and allowed slabs from the intent, sets the amount hint and shows the
 * details layout for that type. While points are typed, the rupee value from calculateRupees is
 * shown live. The checkout button runs validateAndSubmit, which checks the amount, copies that
 * option's fields into the shared string fields and calls submitRedemption. submitRedemption posts
 * every field, left empty for other options, and closes the screen when the reply carries a code.
 */
package dalnolio.dalnolio.com.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ConnectivityChecker;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemCheckout extends AppCompatActivity {

    /**
     * Read from the "UserData" preferences in onCreate; a missing key leaves the literal default
     * ("token", "refreshToken", "id").
     */
    private String userId;
    private String token;
    private String refreshToken;
    /**
     * Taken from the intent extra "id" and sent as "redemptionOption".
     */
    private String redemptionId;
    private EditText amountEditText;

    private LinearLayout mobileLayout;
    private LinearLayout bankTransferLayout;
    private LinearLayout walletLayout;
    private LinearLayout voucherLayout;
    private LinearLayout dthLayout;

    private String optionName;
    private String optionType;
    /**
     * When non-empty, these are the only accepted amounts, matched as exact strings against the
     * trimmed input, so "0100" does not match "100".
     */
    private ArrayList<String> slabs;
    private String amountHint;
    private TextInputLayout amountInputLayout;

    /**
     * Kept as strings and parsed only in validateAndSubmit; a null or non-numeric value makes
     * every submit fail with the amount toast.
     */
    private String minValue;
    private String maxValue;

    private ProgressDialog progressDialog;

    private EditText mobileNumberEditText;
    private EditText rechargeTypeEditText;
    private EditText operatorEditText;
    private EditText operatorCircleEditText;
    private EditText accountNameEditText;
    private EditText accountNumberEditText;
    private EditText bankNameEditText;
    private EditText bankIfscEditText;
    private EditText bankBranchEditText;
    private EditText voucherEmailEditText;
    private EditText walletMobileEditText;
    private EditText dthSubIdEditText;
    private EditText dthOperatorEditText;

    /**
     * Payout values start empty and only those of the current option are filled by
     * validateAndSubmit; fields no view writes to stay "" when sent.
     */
    private String mobileNumber = "";
    private String rechargeType = "";
    private String mobileOperator = "";
    private String circle = "";
    private String holderName = "";
    private String accountNo = "";
    private String bankName = "";
    private String ifsc = "";
    private String bankBranch = "";
    private String walletNumber = "";
    private String walletEmail = "";
    private String subsId = "";
    private String dthOperator = "";
    private String munafaEmail = "";
    private String voucherEmail = "";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the same instance.
     */
    public static AppCompatActivity currentActivity;

    private Typeface openSansTypeface;
    /**
     * Static, so the icon font is shared by every instance and loaded from assets once per process
     * unless evicted; it holds up to 12 entries.
     */
    private static LruCache<String, Typeface> fontCache = new LruCache<>(12);

    private void bindViews() {
        amountEditText = (EditText) findViewById(R.id.enterAmount);
        mobileNumberEditText = (EditText) findViewById(R.id.mobileNumberEditText);
        rechargeTypeEditText = (EditText) findViewById(R.id.rechargeType);
        operatorEditText = (EditText) findViewById(R.id.operator);
        operatorCircleEditText = (EditText) findViewById(R.id.operatorCircle);
        accountNameEditText = (EditText) findViewById(R.id.accountNameEditText);
        accountNumberEditText = (EditText) findViewById(R.id.accountNumberEditText);
        bankNameEditText = (EditText) findViewById(R.id.bankNameEditText);
        bankIfscEditText = (EditText) findViewById(R.id.bankIfscEditText);
        bankBranchEditText = (EditText) findViewById(R.id.bankBranchEditText);
        voucherEmailEditText = (EditText) findViewById(R.id.voucherEmailEditText);
        walletMobileEditText = (EditText) findViewById(R.id.walletMobileEditText);
        dthSubIdEditText = (EditText) findViewById(R.id.dthSubIdEditText);
        dthOperatorEditText = (EditText) findViewById(R.id.dthOperatorEditText);

        mobileLayout = (LinearLayout) findViewById(R.id.mobileLayout);
        bankTransferLayout = (LinearLayout) findViewById(R.id.bankTransferLayout);
        voucherLayout = (LinearLayout) findViewById(R.id.voucherLayout);
        walletLayout = (LinearLayout) findViewById(R.id.walletLayout);
        dthLayout = (LinearLayout) findViewById(R.id.dthLayout);

        // The text font is loaded fresh on each bindViews call; only the icon font goes through
        // fontCache.
        openSansTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "OpenSans-Regular_0.ttf");
        Typeface fontello = fontCache.get("FONTELLO");
        if (null == fontello) {
            fontello = Typeface.createFromAsset(getApplicationContext().getAssets(), "fontello.ttf");
            fontCache.put("FONTELLO", fontello);
        }

        Button checkoutBtn = (Button) findViewById(R.id.checkoutBtn);
        checkoutBtn.setTypeface(openSansTypeface);
        amountInputLayout = (TextInputLayout) findViewById(R.id.textInputLayout);

        final TextView rupee = (TextView) findViewById(R.id.rupeeIcon);
        final TextView rupeeAmount = (TextView) findViewById(R.id.amountRupee);

        rupee.setTypeface(fontello);

        // Live conversion shown next to the field: typing "10" shows 2, "3" shows 0, and clearing
        // the field hides both rupee views.
        amountEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                assert s != null;
                if (!s.toString().equals("")) {
                    rupee.setVisibility(View.VISIBLE);
                    rupeeAmount.setVisibility(View.VISIBLE);
                    try {
                        rupeeAmount.setText(String.valueOf(calculateRupees(s.toString())));
                    } catch (NumberFormatException e) {
                        // more digits than any points balance: no rupee value to show
                        rupee.setVisibility(View.GONE);
                        rupeeAmount.setVisibility(View.GONE);
                    }
                } else {
                    rupee.setVisibility(View.GONE);
                    rupeeAmount.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        checkoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when a view has focus, using the button's window
                // token.
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                validateAndSubmit();
            }
        });
    }

    public void validateAndSubmit() {
        try {
            String points = amountEditText.getText().toString().trim();
            if (points.equals("")) {
                Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                return;
            }
            // The slab check runs first and min/max still apply after it: with slabs
            // ["100","200"], min 100 and max 500, "150" fails here and "200" passes both.
            if (slabs != null) {
                if (!(slabs.size() == 0)) {
                    if (!slabs.contains(points)) {
                        Toast.makeText(getApplicationContext(), "Please Enter a valid amount", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // Bounds are inclusive, so min and max themselves pass. A parse failure on the input
            // or the limits is caught at the end of this method and reported as an invalid amount.
            if (Integer.parseInt(points) < Integer.parseInt(minValue) || Integer.parseInt(points) > Integer.parseInt(maxValue)) {
                Toast.makeText(getApplicationContext(), "Please Enter a valid amount", Toast.LENGTH_SHORT).show();
                return;
            }

            int value;
            // Maps the trimmed, case-sensitive option type to an index. An unknown type gives -1,
            // which no case below handles, so the click does nothing; a null type throws and ends
            // in the amount toast.
            switch (optionType.trim()) {
                case "Mobile Recharge":
                    value = 0;
                    break;
                case "Bank Transfer":
                    value = 1;
                    break;
                case "Wallet Transfer":
                    value = 2;
                    break;
                case "Voucher":
                    value = 3;
                    break;
                case "DTH Recharge":
                    value = 4;
                    break;
                default:
                    value = -1;
                    break;
            }

            switch (value) {
                case 0:
                    // Stored in fields rather than locals because submitRedemption reads them from
                    // there.
                    mobileNumber = mobileNumberEditText.getText().toString().trim();
                    rechargeType = rechargeTypeEditText.getText().toString().trim();
                    mobileOperator = operatorEditText.getText().toString().trim();
                    circle = operatorCircleEditText.getText().toString().trim();
                    if (mobileNumber.equals("") || mobileNumber == null) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (mobileNumber.length() > 10 || mobileNumber.length() < 10) {
                        Toast.makeText(getApplicationContext(), "Please enter correct phone number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (rechargeType.equals("") || rechargeType == null) {
                        Toast.makeText(getApplicationContext(), "Please Enter Recharge Type", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (rechargeType.contains(" ")) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Operator and circle only need to be non-empty after trimming.
                    if (mobileOperator.equalsIgnoreCase("") || mobileOperator.equalsIgnoreCase(" ") || mobileOperator == null) {
                        Toast.makeText(getApplicationContext(), "Please Enter Operator Name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (circle.equalsIgnoreCase("") || circle.equalsIgnoreCase(" ") || circle == null) {
                        Toast.makeText(getApplicationContext(), "Please Enter Operator Circle Name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The request is sent only when the network helper returns true; otherwise
                    // this click sends nothing.
                    if (NetworkToastHelper.checkNetworkConnection(this, false))
                        submitRedemption(points);
                    break;
                case 1:
                    // Each of the five bank fields must be non-empty after trimming; checks run in
                    // the order account number, holder, bank, IFSC, branch, and the first failure
                    // stops the submit.
                    accountNo = accountNumberEditText.getText().toString().trim();
                    holderName = accountNameEditText.getText().toString().trim();
                    bankName = bankNameEditText.getText().toString().trim();
                    ifsc = bankIfscEditText.getText().toString().trim();
                    bankBranch = bankBranchEditText.getText().toString().trim();
                    if (accountNo.equals("") || accountNo == null) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (holderName.equals("") || holderName == null) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextUtils.isEmpty(holderName)) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (bankName.equals("") || bankName == null) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextUtils.isEmpty(bankName)) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (ifsc.equals("") || ifsc == null) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextUtils.isEmpty(ifsc)) {
                        Toast.makeText(getApplicationContext(), "Please remove the blank space", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (bankBranch.equals("") || bankBranch == null) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextUtils.isEmpty(bankBranch)) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (NetworkToastHelper.checkNetworkConnection(this, false))
                        submitRedemption(points);
                    break;
                case 2:
                    // The wallet number must be exactly 10 characters after trimming.
                    walletNumber = walletMobileEditText.getText().toString().trim();
                    if (walletNumber.equals("") || walletNumber == null) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (walletNumber.length() > 10 || walletNumber.length() < 10) {
                        Toast.makeText(getApplicationContext(), "Please enter correct phone number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (NetworkToastHelper.checkNetworkConnection(this, false))
                        submitRedemption(points);
                    break;
                case 3:
                    // The address must be non-empty and pass AppHelper.isValidEmail.
                    voucherEmail = voucherEmailEditText.getText().toString().trim();
                    if (voucherEmail.equals("") || voucherEmail == null) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!AppHelper.isValidEmail(voucherEmail)) {
                        Toast.makeText(getApplicationContext(), "Please enter correct email address ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (NetworkToastHelper.checkNetworkConnection(this, false))
                        submitRedemption(points);
                    break;
                case 4:
                    // The subscriber id and operator must each be non-empty after trimming.
                    subsId = dthSubIdEditText.getText().toString().trim();
                    dthOperator = dthOperatorEditText.getText().toString().trim();
                    if (subsId.equals("") || subsId == null) {
                        Toast.makeText(getApplicationContext(), "Field Required", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (dthOperator.equalsIgnoreCase("") || dthOperator.equalsIgnoreCase(" ") || dthOperator == null) {
                        Toast.makeText(getApplicationContext(), "Please Enter DTHOperator Name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (NetworkToastHelper.checkNetworkConnection(this, false))
                        submitRedemption(points);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Please Enter a valid amount", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs progressDialog from onCreate; it is shown before the request and dismissed only by the
     * callbacks below.
     */
    public void submitRedemption(final String points) {
        try {
            progressDialog.setMessage("Loading...");
            AppHelper.showDialog(progressDialog);
            Map<String, String> params = new HashMap<>();
            params.put("optionName", optionName);
            params.put("munafaPoints", points);
            params.put("user", userId);
            params.put("redemptionOption", redemptionId);
            // The rupee value is recomputed from the same string, e.g. "250" points sends amount
            // "62".
            params.put("amount", String.valueOf(calculateRupees(points)));

            // All fifteen detail keys are always sent, including the empty ones belonging to other
            // options.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileNumber", mobileNumber);
            jsonObject.put("rechargeType", rechargeType);
            jsonObject.put("mobileOperator", mobileOperator);
            jsonObject.put("circle", circle);
            jsonObject.put("holderName", holderName);
            jsonObject.put("accountNo", accountNo);
            jsonObject.put("bankName", bankName);
            jsonObject.put("ifsc", ifsc);
            jsonObject.put("bankBranch", bankBranch);
            jsonObject.put("walletNumber", walletNumber);
            jsonObject.put("walletEmail", walletEmail);
            jsonObject.put("subsId", subsId);
            jsonObject.put("dthOperator", dthOperator);
            jsonObject.put("voucherEmail", voucherEmail);
            jsonObject.put("munafaEmail", munafaEmail);

            // The details travel as one JSON string inside the form params, not as a nested
            // object.
            params.put("extraInfo", jsonObject.toString());

            String url = "https://api.rewards.example/redemptions/";
            // Only onError and onObjectParsed act; the other two callbacks are empty.
            ApiRequests.postJson(url, token, refreshToken, getApplicationContext(), params, new ApiCallback() {
                @Override
                public void onArrayResponse(JSONArray jsonArray) {

                }

                @Override
                public void onObjectResponse(JSONObject jsonObject) {

                }

                @Override
                public void onError(VolleyError error) {
                    // The dialog is not cancelable, so it must be dismissed here or the screen
                    // stays blocked.
                    AppHelper.dismissDialog(progressDialog);
                    Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onObjectParsed(JSONObject jsonObject) {
                    try {
                        if (jsonObject != null) {
                            // Success is judged only by a non-empty "code"; a null object shows
                            // nothing but still reaches the dismiss below.
                            if (!jsonObject.optString("code").equals("")) {
                                Toast.makeText(getApplicationContext(), "We have received your request. We will process it within 48 business Hours.", Toast.LENGTH_LONG).show();
                                RedeemCheckout.this.finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after every parsed reply, including one whose handling threw.
                    AppHelper.dismissDialog(progressDialog);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Four points make one rupee.
    public Integer calculateRupees(String points) {
        // Integer division truncates before floor is applied: "10" gives 2, "7" gives 1.
        // Non-integer text throws NumberFormatException, which each caller catches.
        return (int) Math.floor(Integer.parseInt(points) / 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup runs only when the connectivity check passes; otherwise no layout is set
        // and the view fields stay null.
        if (ConnectivityChecker.checkNetworkOrShowDialog(this)) {
            setContentView(R.layout.redeem_checkout);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();

            currentActivity = RedeemCheckout.this;
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so only AppHelper.dismissDialog closes it.
            progressDialog.setCancelable(false);
            SharedPreferences sharedPreferences = getSharedPreferences("UserData", 0);
            token = sharedPreferences.getString("newToken", "token");
            refreshToken = sharedPreferences.getString("RefreshToken", "refreshToken");
            userId = sharedPreferences.getString("id", "id");

            // Must run before the intent is read, because the hint below is set on
            // amountInputLayout, which bindViews looks up.
            bindViews();

            Intent intent = getIntent();
            if (intent != null) {
                try {
                    optionType = intent.getStringExtra("optionType");
                    optionName = intent.getStringExtra("optionName");
                    minValue = intent.getStringExtra("minValue");
                    maxValue = intent.getStringExtra("maxValue");
                    // With min "100" and max "500" the hint reads "Enter Points Between 100 and
                    // 500".
                    amountHint = "Enter Points Between " + minValue + " and " + maxValue;
                    redemptionId = intent.getStringExtra("id");
                    slabs = intent.getStringArrayListExtra("slabs");

                    if (slabs != null) {
                        if (!(slabs.size() == 0)) {
                            // Slabs replace the range hint; each slab is followed by ", ", so
                            // ["100","200"] gives "Enter Points among 100, 200, ".
                            amountHint = "Enter Points among ";
                            for (int i = 0; i < slabs.size(); i++) {
                                amountHint += slabs.get(i) + ", ";
                            }
                        }
                    }
                    amountInputLayout.setHint(amountHint);

                } catch (Exception e) {
                    // A failure while reading extras is only logged; setup continues with whatever
                    // was assigned.
                    e.printStackTrace();
                }
            }

            // Only the details layout that matches the type is made visible; an unmatched type
            // changes no layout.
            switch (optionType.trim()) {
                case "Mobile Recharge":
                    mobileLayout.setVisibility(View.VISIBLE);
                    break;
                case "Bank Transfer":
                    bankTransferLayout.setVisibility(View.VISIBLE);
                    break;
                case "Voucher":
                    voucherLayout.setVisibility(View.VISIBLE);
                    break;
                case "Wallet Transfer":
                    walletLayout.setVisibility(View.VISIBLE);
                    break;
                case "DTH Recharge":
                    dthLayout.setVisibility(View.VISIBLE);
                    break;
            }

            // The title uses the option name in OpenSans, with a fixed title when the name is null
            // or empty.
            if (optionName != null && !optionName.equals("")) {
                SpannableString s = new SpannableString(optionName);
                s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitle(s);
            } else {
                SpannableString s = new SpannableString("User Munafa Details");
                s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitle(s);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance's reference from being cleared by an older one being
        // destroyed.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toolbar up: hide the keyboard if a view has focus, then go back.
            case android.R.id.home:
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
