/*
 * Shows the screen of point-earning tasks and links each task to its action and to the server
 * records behind it. onCreate reads the saved login from the "UserData" preferences, and only when
 * a token is present does it fetch the promotional configuration and attach the click listeners.
 * The configuration fills the per-campaign point values, campaign ids, terms text and the active
 * flag, and these fields are shared with the click handlers and dialogs. Each onResume fetches the
 * user's transactions and promotional transactions again, so tasks already done switch from the
 * pending icon to the done icon and stop taking clicks. Tapping a social or review task opens its
 * target and posts a pending promotion record with the campaign id from the configuration; until
 * that response arrives the ids are still "0".
 */
package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.OpenSansSpan;
import dalnolio.dalnolio.com.utils.RateUsDialog;
import dalnolio.dalnolio.com.utils.SourceConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for every task row, the two text links and the account button itself, choosing
 * the action by view id in onClick.
 */
public class EarnMunafaPoints extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout facebookLayout,twitterLayout,playstoreLayout,referLayout,transactionsLayout;
    private TextView facebookPointsView,twitterPointsView,reviewPointsView,referPointsView,transactionPointsView,descriptionView,termsConditionView,stepsView;
    private ImageView facebookPendingIcon,twitterPendingIcon,reviewPendingIcon,transactionPendingIcon;
    private ImageView facebookDoneIcon,twitterDoneIcon,reviewDoneIcon,transactionDoneIcon;
    private String token,email,refreshToken,userId,termsAndConditions;
    /**
     * Point values stay as the strings the configuration returns and start at "0"; they fill the
     * campaignPlus labels, and the transaction value also builds the utm campaign tag.
     */
    private String facebookPointsValue = "0",twitterPointsValue = "0",reviewPointsValue = "0",referPointsValue = "0",transactionPointsValue = "0";
    /**
     * Ids posted by submitPromotion; referral and first transaction have no id because those taps
     * post no promotion record.
     */
    private String facebookCampaignId = "0",twitterCampaignId = "0",reviewCampaignId = "0";
    /**
     * Set only from the "earn-points-game" entry; it stays false until that entry is parsed, and
     * while it is false the point labels are never filled.
     */
    private boolean campaignActive;
    /**
     * One non-cancelable dialog shared by all three network loads; any of their callbacks may
     * dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so that submitPromotion posts an empty email when the stored user data
        // cannot be parsed.
        email = "";
        // Starts empty, so the terms dialog has no message until the configuration has been
        // loaded.
        termsAndConditions = "";
        setContentView(R.layout.earn_munafa_points);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        SpannableString ab = new SpannableString("Play & Earn Munafa");
        ab.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, ab.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(ab);
        final LruCache<String, Typeface> typefaceCache = new LruCache<>(12);
        Typeface font = typefaceCache.get("FONTELLO");
        if (font == null) {
            // The icon font comes from fontello.ttf in the assets and is applied to the five task
            // icon views below.
            font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fontello.ttf");
            typefaceCache.put("FONTELLO", font);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        facebookLayout = (LinearLayout) findViewById(R.id.fbLayout);
        twitterLayout = (LinearLayout) findViewById(R.id.twitterLayout);
        playstoreLayout = (LinearLayout) findViewById(R.id.playstoreLayout);
        referLayout = (LinearLayout) findViewById(R.id.referLayout);
        transactionsLayout = (LinearLayout) findViewById(R.id.transactionsLayout);
        TextView facebookIcon = (TextView) findViewById(R.id.fbMunafaIcon);
        TextView twitterIcon = (TextView) findViewById(R.id.twitterMunafaIcon);
        TextView playstoreIcon = (TextView) findViewById(R.id.playstoreMunafaIcon);
        TextView referIcon = (TextView) findViewById(R.id.referMunafaIcon);
        TextView transactionIcon = (TextView) findViewById(R.id.transactionMunafaIcon);
        facebookPendingIcon = (ImageView) findViewById(R.id.pending1);
        twitterPendingIcon = (ImageView) findViewById(R.id.pending2);
        reviewPendingIcon = (ImageView) findViewById(R.id.pending3);
        transactionPendingIcon = (ImageView) findViewById(R.id.pending5);
        facebookDoneIcon = (ImageView) findViewById(R.id.done1);
        twitterDoneIcon = (ImageView) findViewById(R.id.done2);
        reviewDoneIcon = (ImageView) findViewById(R.id.done3);
        transactionDoneIcon = (ImageView) findViewById(R.id.done5);
        facebookPointsView = (TextView) findViewById(R.id.fbPoints);
        twitterPointsView = (TextView) findViewById(R.id.twitterPoints);
        reviewPointsView = (TextView) findViewById(R.id.reviewPoints);
        referPointsView = (TextView) findViewById(R.id.referPoints);
        transactionPointsView = (TextView) findViewById(R.id.transactionPoints);
        descriptionView = (TextView) findViewById(R.id.description);
        termsConditionView = (TextView) findViewById(R.id.termsCondition);
        stepsView = (TextView) findViewById(R.id.steps);
        LinearLayout myAccountButton = (LinearLayout) findViewById(R.id.accountBtn);
        facebookIcon.setTypeface(font);
        twitterIcon.setTypeface(font);
        playstoreIcon.setTypeface(font);
        referIcon.setTypeface(font);
        transactionIcon.setTypeface(font);
        // The JSON parse runs last, so a missing or malformed "UserData" entry (its default
        // "userData" is not JSON) still leaves token, userId and refreshToken read, and only email
        // stays empty.
        try {
            SharedPreferences prefs = getSharedPreferences("UserData", 0);
            token = prefs.getString("newToken", "token");
            userId = prefs.getString("id", "id");
            refreshToken = prefs.getString("RefreshToken", "RefreshToken");
            String data = prefs.getString("UserData", "userData");
            JSONObject json = new JSONObject(data);
            email = json.getString("email");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default "token" means no login is saved; in that case no configuration is fetched
        // and no listeners are attached, so the rows do nothing.
        if (!token.equalsIgnoreCase("token")) {
            loadPromotionalConfig();
            facebookLayout.setOnClickListener(this);
            twitterLayout.setOnClickListener(this);
            playstoreLayout.setOnClickListener(this);
            referLayout.setOnClickListener(this);
            transactionsLayout.setOnClickListener(this);
            termsConditionView.setOnClickListener(this);
            stepsView.setOnClickListener(this);
            myAccountButton.setOnClickListener(this);

        } else {
            Toast.makeText(getApplicationContext(), "You need to Login to access this feature", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the campaign list as a JSON array and copies the fields it needs into the activity's
     * fields; the object callbacks are left empty because only an array is expected here.
     */
    private void loadPromotionalConfig() {
        try {
            String url = "https://api.deals-portal.example/promotionalConfiguration/";
            ApiRequests.getJsonArray(url, token, refreshToken, getApplicationContext(), new ApiCallback() {
                @Override
                public void onObjectParsed(JSONObject response) {

                }

                @Override
                public void onArrayResponse(JSONArray response) {
                    try {
                        if (response != null) {
                            // Each element is matched against every known campaign name, and names
                            // it does not know are skipped; optString yields an empty string when
                            // a key is absent, and a later element with the same name overwrites
                            // an earlier one.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject campaignObject = response.getJSONObject(i);
                                String campaign = campaignObject.optString("campaignName");
                                if (campaign.equals("facebook-like")) {
                                    facebookPointsValue = campaignObject.optString("munafaPoints");
                                    facebookCampaignId = campaignObject.optString("id");
                                }
                                if (campaign.equals("twitter-follow")) {
                                    twitterPointsValue = campaignObject.optString("munafaPoints");
                                    twitterCampaignId = campaignObject.optString("id");
                                }
                                if (campaign.equals("review-app")) {
                                    reviewPointsValue = campaignObject.optString("munafaPoints");
                                    reviewCampaignId = campaignObject.optString("id");
                                }
                                if (campaign.equals("refer-a-friend")) {
                                    referPointsValue = campaignObject.optString("munafaPoints");
                                }
                                if (campaign.equals("new-user-first-transaction")) {
                                    transactionPointsValue = campaignObject.optString("munafaPoints");
                                }
                                if (campaign.equals("earn-points-game")) {
                                    termsAndConditions = campaignObject.optString("termsAndConditions");
                                    campaignActive = campaignObject.optBoolean("isActive", false);
                                    // A paused campaign replaces the description and turns off
                                    // clicks on all five rows and both text links, so nothing can
                                    // be started or submitted.
                                    if (!campaignActive) {
                                        descriptionView.setText("This Campaign is Paused for now.\nWe will let you know when it starts again.");
                                        facebookLayout.setClickable(false);
                                        twitterLayout.setClickable(false);
                                        playstoreLayout.setClickable(false);
                                        referLayout.setClickable(false);
                                        transactionsLayout.setClickable(false);
                                        stepsView.setClickable(false);
                                        termsConditionView.setClickable(false);
                                    } else {
                                        descriptionView.setText("The quickest way to double your money is to fold it over & put it back in your pocket. Not Anymore. We have got an alternative for you. In the cashless economy, Earn some Extra Munafa!");

                                    }
                                }
                                // Once the active flag is true, the labels are rewritten after
                                // every element with the values parsed so far. For example, if
                                // "earn-points-game" comes first and "facebook-like" with "20"
                                // comes later, the Facebook label first shows the "0" default and
                                // is then updated on that later element.
                                if (campaignActive) {
                                    facebookPointsView.setText(EarnMunafaPoints.this.getString(R.string.campaignPlus, facebookPointsValue));
                                    twitterPointsView.setText(EarnMunafaPoints.this.getString(R.string.campaignPlus, twitterPointsValue));
                                    reviewPointsView.setText(EarnMunafaPoints.this.getString(R.string.campaignPlus, reviewPointsValue));
                                    referPointsView.setText(EarnMunafaPoints.this.getString(R.string.campaignPlus, referPointsValue));
                                    transactionPointsView.setText(EarnMunafaPoints.this.getString(R.string.campaignPlus, transactionPointsValue));
                                }
                            }
                            AppHelper.dismissDialog(progressDialog);
                        }
                        // Also runs when the response is null, so the dialog is dismissed whether
                        // or not there was data.
                        AppHelper.dismissDialog(progressDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.dismissDialog(progressDialog);
                        descriptionView.setText("This Campaign is Paused for now.\nWe will let you know when it starts again.");
                        facebookLayout.setClickable(false);
                        twitterLayout.setClickable(false);
                        playstoreLayout.setClickable(false);
                        referLayout.setClickable(false);
                        transactionsLayout.setClickable(false);
                        termsConditionView.setClickable(false);
                    }
                }

                @Override
                public void onObjectResponse(JSONObject response) {

                }

                @Override
                public void onError(VolleyError error) {
                    // On a network error only the dialog is closed; the point values stay at "0"
                    // and the description is left unchanged.
                    AppHelper.dismissDialog(progressDialog);
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Posts a record that links the campaign id to the user's email with status "pending"; every
     * callback is empty, so success and failure both go unnoticed on this screen.
     */
    private void submitPromotion(String campaignId) {
        Map<String, String> params = new HashMap<>();
        params.put("promotionalConfiguration", campaignId);
        params.put("email", email);
        params.put("status", "pending");
        ApiRequests.postJson("https://api.deals-portal.example/addPromo/", token, refreshToken, this, params, new ApiCallback() {
            @Override
            public void onObjectParsed(JSONObject response) {

            }

            @Override
            public void onArrayResponse(JSONArray response) {
            }

            @Override
            public void onObjectResponse(JSONObject response) {
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * The message view only exists after show(), so its text size and color are set after the
     * dialog appears; screens that AppHelper reports as "large" get a scaled size of 10, and all
     * others get 6.
     */
    private void showStepsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EarnMunafaPoints.this);
        builder.setTitle("Steps To Participate");

        builder.setMessage("1. Participate in the Game. \n\n 2. Cover Maximum Steps to Earn Maximum Munafa Points.\n\n 3. Lucky Winners will Win upto 10,000 Munafa Points. \n\n 4. Lots of other exciting Prizes in Store! (iPhone 7, iPad, Google Pixel, OnePlus 3T, Amazon Gift Voucher worth Rs. 5000, Flipkart Gift Vouchers etc.)");
        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {;
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        TextView textView = ( TextView ) alert.findViewById( android.R.id.message );
        assert textView != null;
        String density = AppHelper.getScreenSize(getApplicationContext());
        if(density.equalsIgnoreCase("large")) {
            textView.setTextSize(AppHelper.scaleToScreen(getApplicationContext(), 10));
        }
        else
        {
            textView.setTextSize(AppHelper.scaleToScreen(getApplicationContext(), 6));
        }
        textView.setTextColor(Color.parseColor("#757575"));
    }

    /**
     * Same layout and sizing as the steps dialog, but the message is the terms text from the
     * configuration, which stays empty until that load succeeds.
     */
    private void showTermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EarnMunafaPoints.this);
        builder.setTitle("Terms And Condition");

        builder.setMessage(termsAndConditions);
        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        TextView textView = ( TextView ) alert.findViewById( android.R.id.message );
        assert textView != null;
        String density = AppHelper.getScreenSize(getApplicationContext());
        if(density.equalsIgnoreCase("large")) {
            textView.setTextSize(AppHelper.scaleToScreen(getApplicationContext(), 10));
        }
        else
        {
            textView.setTextSize(AppHelper.scaleToScreen(getApplicationContext(), 6));
        }
        textView.setTextColor(Color.parseColor("#757575"));
    }

    /**
     * When this activity is the only one in its task, MainActivity is started before finishing, so
     * back leads to the main screen instead of leaving the app.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            Intent intent = new Intent(EarnMunafaPoints.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the views that received this listener in onCreate can reach here, and that happens
        // only when a login token was found.
        switch (v.getId()) {
            case R.id.transactionsLayout:
                // Sets global source tags before opening the deals list; for example, a
                // transaction value of "50" gives the utm campaign "50-munafapoints".
                SourceConstants.platformName = "earn-points-game";
                SourceConstants.utmCampaign = transactionPointsValue + "-munafapoints";
                Toast.makeText(getApplicationContext(), "Browse around the App to Grab the Latest Deals and Offers", Toast.LENGTH_LONG).show();
                Intent dealsIntent = new Intent(EarnMunafaPoints.this, DealListingActivity.class);
                dealsIntent.putExtra("ActivityType", "all");
                dealsIntent.putExtra("Title", "All Deals");
                startActivityForResult(dealsIntent, 1);
                break;
            case R.id.termsCondition:
                showTermsDialog();
                break;
            case R.id.steps:
                showStepsDialog();
                break;
            case R.id.fbLayout:
                // The promotion is posted right after the external page is opened, so a pending
                // record is sent whether or not the user goes on to like the page.
                startActivity(facebookIntent("https://www.facebook.com/ExampleDeals/"));
                submitPromotion(facebookCampaignId);
                break;
            case R.id.twitterLayout:
                startActivity(twitterIntent("https://twitter.com/exampledeals"));
                submitPromotion(twitterCampaignId);
                break;
            case R.id.playstoreLayout:
                // The rating helper gets an editor on the "apprater" preferences before the store
                // is opened, and the review campaign id is submitted in the same tap.
                RateUsDialog rateUsDialog = new RateUsDialog(EarnMunafaPoints.this, getSharedPreferences("apprater", 0).edit());
                rateUsDialog.saveDontShowAgain();
                rateUsDialog.openPlayStore();
                submitPromotion(reviewCampaignId);
                break;
            case R.id.referLayout:
                // Referral and account taps only open their screens and post no promotion record.
                Intent referralIntent = new Intent(EarnMunafaPoints.this, ReferralActivity.class);
                startActivityForResult(referralIntent, 1);
                break;
            case R.id.accountBtn:
                Intent intent = new Intent(EarnMunafaPoints.this, AccountActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    // Marks the campaigns the user has already completed
    public void loadPromoTransactions() {
        // Shows the shared dialog, then fetches the user's promotional transactions newest first;
        // each one whose campaign name matches a social or review task marks that task as done,
        // and any other name is ignored.
        try {
            AppHelper.showDialog(progressDialog);
            String url = "https://api.deals-portal.example/users/" + userId + "/promotionalTransactions/?sort=date%20desc";
            ApiRequests.getJsonArray(url, token, refreshToken, EarnMunafaPoints.this, new ApiCallback() {
                @Override
                public void onObjectParsed(JSONObject response) {

                }

                @Override
                public void onArrayResponse(JSONArray response) {
                    try {
                        if (response != null && response.length()>0) {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject transactionObject = (JSONObject) response.get(i);
                                String campaign = transactionObject.optString("campaignName");

                                // Many transactions for the same campaign simply set the same
                                // state again, so the result does not depend on their order.
                                switch(campaign)
                                {
                                    case "facebook-like":
                                        facebookPendingIcon.setVisibility(View.GONE);
                                        facebookDoneIcon.setVisibility(View.VISIBLE);
                                        facebookLayout.setClickable(false);
                                        break;

                                    case "twitter-follow":
                                        twitterPendingIcon.setVisibility(View.GONE);
                                        twitterDoneIcon.setVisibility(View.VISIBLE);
                                        twitterLayout.setClickable(false);
                                        break;

                                    case "review-app":
                                        reviewPendingIcon.setVisibility(View.GONE);
                                        reviewDoneIcon.setVisibility(View.VISIBLE);
                                        playstoreLayout.setClickable(false);
                                        break;
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.dismissDialog(progressDialog);
                    }
                    // The dismissal is delayed by 500 ms and runs whether the parse succeeded or
                    // failed, so the dialog stays up briefly after the icons change.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.dismissDialog(progressDialog);
                        }
                    },500);
                }

                @Override
                public void onObjectResponse(JSONObject response) {
                }

                @Override
                public void onError(VolleyError error) {
                    // On failure the icons stay pending and the rows keep taking clicks; only the
                    // dialog closes and a toast appears.
                    AppHelper.dismissDialog(progressDialog);
                    Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Any existing transaction marks the first-transaction task as completed
    public void loadTransactions() {
        try {
            // A failure to show the dialog is caught so that the request below still goes out.
            AppHelper.showDialog(progressDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fetches the user's order transactions newest first; only the count matters here, not
        // their content.
        String url = "https://api.deals-portal.example/users/" + userId + "/transactions/?sort=orderDate%20desc";
        ApiRequests.getJsonArray(url, token, refreshToken, EarnMunafaPoints.this, new ApiCallback() {
            @Override
            public void onObjectParsed(JSONObject response) {

            }

            @Override
            public void onArrayResponse(JSONArray response) {
                try {
                    // An empty array leaves the icon as it is; a null response is treated the
                    // same way. The social and review tasks are marked by loadPromoTransactions.
                    if (response != null && response.length()>0) {
                        transactionPendingIcon.setVisibility(View.GONE);
                        transactionDoneIcon.setVisibility(View.VISIBLE);
                        transactionsLayout.setClickable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelper.dismissDialog(progressDialog);
                }
                // Runs after success and after a caught parse error alike, so the dialog is always
                // closed once a response arrives.
                AppHelper.dismissDialog(progressDialog);
            }

            @Override
            public void onObjectResponse(JSONObject response) {
            }

            @Override
            public void onError(VolleyError error) {
                // A network error leaves the first-transaction task pending and clickable.
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(EarnMunafaPoints.this, "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Both loads run on every return to the screen, for example after coming back from a
        // social app or the store, so a finished task switches to its done icon; they share one
        // dialog, and the first to finish dismisses it.
        super.onResume();
        loadTransactions();
        loadPromoTransactions();
    }

    // Opens the page in the Facebook app when it is installed and enabled
    public Intent facebookIntent(String url) {
        Uri uri = Uri.parse(url);
        try {
            // getApplicationInfo throws when the package is not installed; that exception is
            // caught, so the web URL stays in use, and an installed but disabled app also keeps
            // the web URL.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://page/FACEBOOK_PAGE_ID");
            }
        } catch (Exception ignored) {

        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    // Opens the profile in the Twitter app when it is installed and enabled
    public Intent twitterIntent(String url) {
        Uri uri = Uri.parse(url);
        try {
            // Same fallback as facebookIntent: a missing package throws and is caught, and a
            // disabled app keeps the web profile URL.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.twitter.android", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("twitter://user?user_id=TWITTER_USER_ID");
            }
        } catch (Exception ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

}
