/*
 * Shows the redeem screen. On creation it reads the login token, user id and refresh token from
 * the "UserData" preferences and builds an empty grid. When a user token is present, it starts two
 * background tasks: one requests the user's point totals and the other requests the redemption
 * options. The options response is kept whole in optionsJson and also turned into adapter rows. A
 * tapped row is looked up again in optionsJson by its name to find its minimum points, compared
 * with availablePoints, and then handed to RedeemCheckout. Both requests share one progress
 * dialog. onRestart refreshes the points, and loads the options too after a login made elsewhere.
 */
package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.adapters.RedeemAdapter;
import dalnolio.dalnolio.com.models.RedeemModel;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ConnectivityChecker;
import dalnolio.dalnolio.com.utils.ItemOffsetDecoration;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemActivity
        extends AppCompatActivity implements RedeemAdapter.RedeemItemClickListener {
    private RecyclerView recyclerView;
    private RedeemAdapter adapter;
    /**
     * Set from the options response. Each key maps to an object that onItemClick reads for "id"
     * and "structure", and that fetchOptions reads for "name", "imageUrl" and "type". It stays
     * null until that response arrives.
     */
    private JSONObject optionsJson;
    private String token;
    private String userId;
    private String refreshToken;
    /**
     * Kept as a decimal string and compared by parsing. It starts at "0", so a tap before the
     * points response arrives is checked against zero points.
     */
    private String availablePoints = "0";
    private TextView pointsText;
    private ProgressDialog progressDialog;
    /**
     * Static, so the icon font loaded by the first instance under the "FONTELLO" key is reused by
     * later instances instead of being read from assets again.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);
    /**
     * One toast serves both the "Coming SOON" and the minimum-points messages, so a new message
     * replaces the text of the shown toast instead of stacking another one.
     */
    private Toast messageToast;
    /**
     * Built on first use and never given new text, so later taps just show it again.
     */
    private Toast loginToast;
    private GridLayoutManager layoutManager;


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SpannableString actionBarTitle = new SpannableString("Redeem");
        // The span runs from 0 to the title's full length, so the whole "Redeem" title uses the
        // OpenSans face.
        actionBarTitle.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(actionBarTitle);

    }

    /**
     * Looks views up by id, so it only works after setContentView; onCreate calls it once, right
     * after the layout and toolbar are set. The adapter starts empty and is filled later by
     * fetchOptions.
     */
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerviewComponent);

        TextView textIcon = (TextView) findViewById(R.id.textViewRedeem1);
        pointsText = (TextView) findViewById(R.id.availableCashBack);

        Typeface fontello = typefaceCache.get("FONTELLO");

        if (fontello == null) {
            fontello = Typeface.createFromAsset(getApplicationContext().getAssets(), "fontello.ttf");
            typefaceCache.put("FONTELLO", fontello);
        }

        if (textIcon != null) {
            textIcon.setTypeface(fontello);
        }

        TextView textPoints = (TextView) findViewById(R.id.textView42);

        if (textPoints != null) {
            textPoints.setText("Available Points");
        }

        // The grid has three columns when AppHelper reports a "large" screen and two columns
        // otherwise.
        if (AppHelper.getScreenSize(getApplicationContext()).equals("large")) {

            layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);

        } else {

            layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);

        }

        adapter = new RedeemAdapter(this);
        adapter.setItemClickListener(this);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getApplicationContext(), R.dimen.item_offset));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(RedeemAdapter.RedeemViewHolder holder, int position) {
        try {

            if (NetworkToastHelper.checkNetworkConnection(getApplicationContext(), false)) {

                // "token" is the stored default when no user is logged in
                if (!token.equals("token")) {
                    String optionName = holder.getName().trim();

                    String optionType = holder.getType().trim();
                    // Rows are matched to option data by their trimmed display name. If no key
                    // equals that name, jsonObject is null, the next call throws, and the catch
                    // absorbs it.
                    JSONObject jsonObject = optionsJson.optJSONObject(optionName);
                    String optionId = jsonObject.optString("id");
                    JSONObject structure = jsonObject.optJSONObject("structure");
                    JSONObject range = structure.optJSONObject("range");
                    JSONArray slabs = structure.optJSONArray("slabs");
                    // The minimum comes from range.min when a range exists, otherwise from the
                    // first slab; slabs ["250","500"] give "250". With neither, it stays empty,
                    // only the toast appears, and the check below is skipped.
                    String minValue = "";
                    if (range != null) {
                        minValue = range.optString("min");
                    } else if (slabs != null && slabs.length() > 0) {
                        minValue = slabs.optString(0);
                    } else {
                        if (messageToast == null) {
                            messageToast = Toast.makeText(getApplicationContext(), "Coming SOON", Toast.LENGTH_SHORT);
                        } else {
                            messageToast.setText("Coming SOON");
                            messageToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        messageToast.show();
                    }
                    if (!minValue.equalsIgnoreCase("")) {
                        // Both values must be plain integers; a non-numeric string throws
                        // NumberFormatException, which the outer catch absorbs.
                        int minPoints = Integer.parseInt(minValue);
                        int maxPoints = Integer.parseInt(availablePoints);
                        // Example: with availablePoints "380" and minimum "100", 380 >= 100, so
                        // checkout opens with minValue "100" and maxValue "380". With a minimum of
                        // "500", the toast reads "You need minimum 500 Points for" followed by the
                        // option name.
                        if (maxPoints >= minPoints) {
                            Intent intent = new Intent(getApplicationContext(), RedeemCheckout.class);
                            intent.putExtra("optionType", optionType);
                            intent.putExtra("optionName", optionName);

                            intent.putExtra("minValue", minValue);
                            intent.putExtra("maxValue", availablePoints);
                            intent.putExtra("id", optionId);
                            // Slab values are converted to strings one by one, so checkout
                            // receives a string list. The extra is added only when the option has
                            // slabs.
                            if (slabs != null) {
                                ArrayList<String> slabList = new ArrayList<>();
                                for (int i = 0; i < slabs.length(); i++) {
                                    slabList.add(slabs.get(i).toString());
                                }
                                intent.putStringArrayListExtra("slabs", slabList);
                            }
                            startActivityForResult(intent, 1);
                        } else {
                            if (messageToast == null) {
                                messageToast = Toast.makeText(getApplicationContext(), "You need minimum " + minValue + " Points for " + optionName, Toast.LENGTH_SHORT);
                            } else {
                                messageToast.setText("You need minimum " + minValue + " Points for " + optionName);
                                messageToast.setDuration(Toast.LENGTH_SHORT);
                            }
                            messageToast.show();
                        }
                    }

                } else {

                    if (loginToast == null) {
                        loginToast = Toast.makeText(getApplicationContext(), "Please Login to access Redeem Options", Toast.LENGTH_SHORT);
                    }
                    loginToast.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs fetchPoints off the main thread. It has no onPostExecute, so the shared dialog is
     * closed by the options task or by an error path.
     */
    private class FetchPointsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            fetchPoints();
            return null;
        }

    }

    private class FetchOptionsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            fetchOptions();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Redraws the grid with the rows that fetchOptions inserted. The dialog dismissal is
            // posted to a main-thread handler and runs 1000 ms later.
            adapter.notifyDataSetChanged();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppHelper.dismissDialog(progressDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    /**
     * The request URL ends with the user id, and the request sends the stored token and refresh
     * token. The callback runs on whatever thread ApiRequests uses, and both error paths close the
     * shared dialog.
     */
    public void fetchPoints() {
        ApiRequests.getJson("https://api.rewards-shop.example/users/" + userId + "/", token, refreshToken, getApplicationContext(), new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onObjectResponse(JSONObject result) {
                if (result != null) {
                    try {

                        // With optString, a missing key yields an empty string. parseInt then
                        // throws, the catch closes the dialog, and the points text keeps its
                        // earlier value.
                        String sumApproved = result.optString("pointsApproved");
                        String sumRedeemed = result.optString("pointsRedeemed");

                        if (sumRedeemed == null || sumApproved == null) {
                            sumApproved = "0";
                            sumRedeemed = "0";
                        }

                        // Available points equal approved points minus redeemed points, for
                        // example "500" approved and "120" redeemed give "380". The result is
                        // stored as a string for onItemClick and also shown on screen.
                        availablePoints = String.valueOf(Integer.parseInt(sumApproved) - Integer.parseInt(sumRedeemed));
                        pointsText.setText(availablePoints);

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.dismissDialog(progressDialog);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to Process Request, Please Try again Later", Toast.LENGTH_SHORT).show();
                    AppHelper.dismissDialog(progressDialog);
                }
            }

            @Override
            public void onArrayResponse(JSONArray result) {

            }

            @Override
            public void onObjectParsed(JSONObject result) {

            }


        });
    }

    public void fetchOptions() {
        try {
            // This request passes empty strings for the token and refresh token, so it does not
            // carry the user's credentials.
            ApiRequests.getJson("https://api.rewards-shop.example/redemptionOptions/?formatted=true", "", "", getApplicationContext(), new ApiCallback() {
                @Override
                public void onError(VolleyError error) {
                    AppHelper.dismissDialog(progressDialog);
                    Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onObjectResponse(JSONObject result) {
                    if (result != null) {
                        try {
                            // The whole response is kept before the loop, so taps can read entries
                            // even if the loop below stops early.
                            optionsJson = result;
                            Iterator<String> keys = result.keys();

                            while (keys.hasNext()) {
                                String key = keys.next();
                                // getJSONObject throws when a value is not an object. The catch
                                // then ends the loop, keeps the rows already inserted, and closes
                                // the dialog.
                                JSONObject jsonObject = result.getJSONObject(key);
                                String name = jsonObject.optString("name");
                                String imageUrl = jsonObject.optString("imageUrl");
                                String type = jsonObject.optString("type");
                                RedeemModel redeemModel = new RedeemModel(name, type, imageUrl);
                                // Each option is appended after the current last row, in the order
                                // the keys are iterated.
                                adapter.insertItem(adapter.getItemCount(), redeemModel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppHelper.dismissDialog(progressDialog);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to Process Request, Please Try again Later", Toast.LENGTH_SHORT).show();
                        AppHelper.dismissDialog(progressDialog);
                    }
                }

                @Override
                public void onArrayResponse(JSONArray result) {

                }

                @Override
                public void onObjectParsed(JSONObject object) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.dismissDialog(progressDialog);
        }
    }

    @Override
    public void onBackPressed() {
        // When nothing sits beneath this screen in the task, MainActivity is opened first so that
        // leaving does not close the app. The screen always finishes afterwards.
        if (isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
        }
        // Hides the soft keyboard from whichever view holds focus before the activity finishes.
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a connection, the layout, fields and dialog are never set up, and only the
        // screen-view report at the end runs.
        boolean internet = ConnectivityChecker.checkNetworkOrShowDialog(this);
        if (internet) {
            setContentView(R.layout.redeem_activity);
            setupToolbar();
            // The defaults "token", "id" and "RefreshToken" are the values other methods test for
            // to detect a missing login.
            SharedPreferences userData = getSharedPreferences("UserData", 0);
            token = userData.getString("newToken", "token");
            userId = userData.getString("id", "id");
            refreshToken = userData.getString("RefreshToken", "RefreshToken");
            initViews();

            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            // Only a logged-in user triggers the requests. Otherwise the points show "0", the grid
            // stays empty, and the dialog is never shown.
            if (!token.equals("token")) {
                if (ConnectivityChecker.checkNetworkOrShowDialog(this)) {
                    AppHelper.showDialog(progressDialog);
                    new FetchPointsTask().execute();
                    new FetchOptionsTask().execute();
                }
            } else {
                pointsText.setText("0");
            }
            // Copies the current token into the "MunafaPoints" preferences under the same key.
            // When logged out, this copies the "token" default.
            SharedPreferences prefs = getSharedPreferences("MunafaPoints", 0);
            SharedPreferences.Editor editor = prefs.edit();
            try {
                editor.putString("newToken", token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.apply();
        }
        MunafaApplication.getInstance().sendScreenView("Redeem");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home arrow enabled in setupToolbar takes the same route as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A screen created offline has no views; its no-connection dialog still closes it.
        if (pointsText == null) {
            return;
        }
        // The login is read again so that a login made while this screen was hidden takes effect.
        // Both token and userId must be non-default before the points are fetched again. The
        // options list is loaded here only when the screen was signed out until now.
        boolean signedOut = token.equals("token");
        SharedPreferences userData = getSharedPreferences("UserData", 0);
        token = userData.getString("newToken", "token");
        userId = userData.getString("id", "id");
        refreshToken = userData.getString("RefreshToken", "RefreshToken");
        if (!token.equals("token") && !userId.equalsIgnoreCase("id")) {
            if (ConnectivityChecker.checkNetworkOrShowDialog(this)) {
                new FetchPointsTask().execute();
                if (signedOut && optionsJson == null) {
                    new FetchOptionsTask().execute();
                }
            }
        } else {
            pointsText.setText("0");
        }
    }
}
