/*
 * Shows one deal in a two-tab pager and fills both tabs from a single JSON request for the slug
 * passed in. onCreate sets up the toolbar title, tabs and progress dialog. It then calls loadDeal
 * only when the connectivity check passes. The response's "deal" object, its "similarDeals" array
 * and the deal's "slabs" go to the overview fragment, and the deal's "termsAndConditions" text
 * goes to the terms fragment.
 */
package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.deals.DealSingleFragment;
import dalnolio.dalnolio.com.deals.TermsConditionsFragment;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ConnectivityChecker;
import dalnolio.dalnolio.com.utils.CustomTabLayout;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

/**
 * One deal, started with the "TitleSlug" extra and an optional "Title": its overview (with payout
 * slabs and similar deals) and its terms, in two tabs.
 */
public class DealsSingleActivity extends AppCompatActivity {

    /**
     * Both fragments are fields so the network callback fills the same instances that onCreate
     * adds to the pager.
     */
    private DealSingleFragment overviewFragment = new DealSingleFragment();
    private TermsConditionsFragment termsFragment = new TermsConditionsFragment();
    /**
     * Built in onCreate before loadDeal shows it; the error and object callbacks both dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals_single);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller's "Title" extra names the screen; without it the screen's own name is shown.
        CharSequence title = getIntent().getCharSequenceExtra("Title");
        if (title == null) {
            title = "Deal";
        }
        SpannableString s = new SpannableString(title);
        // The span covers the whole title, from 0 to its length; for "Deal" that is 0 to 4.
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Tab order follows the addFragment calls, so Overview is page 0 and Terms & Conditions is
        // page 1.
        TransactionsActivity.TabsAdapter adapter = new TransactionsActivity.TabsAdapter(getSupportFragmentManager());
        adapter.addFragment(overviewFragment, "Overview");
        adapter.addFragment(termsFragment, "Terms & Conditions");
        viewPager.setAdapter(adapter);
        CustomTabLayout tabs = (CustomTabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // draws the tab titles in OpenSans
        tabs.setTabsFromPagerAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        // The dialog is not cancelable, so it stays up until one of the two callbacks dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        // When the check fails, no request is sent and both tabs stay empty.
        if (ConnectivityChecker.checkNetworkOrShowDialog(this)) {
            loadDeal(getIntent().getCharSequenceExtra("TitleSlug").toString());
        }
    }

    /** The fragments' views exist by the time the answer arrives (the pager adds them on its first layout). */
    private void loadDeal(String slug) {
        AppHelper.showDialog(progressDialog);
        // Uri.encode keeps the slug inside one path segment; for example "a b" becomes "a%20b".
        ApiRequests.getJson("https://api.deals-portal.example/deals/" + Uri.encode(slug) + "/", "", "", getApplicationContext(), new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                // The dialog is dismissed before the toast, so a failed request never leaves it on
                // screen.
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onObjectResponse(JSONObject response) {
                AppHelper.dismissDialog(progressDialog);
                try {
                    // getJSONObject and getJSONArray throw when "deal" or "similarDeals" is
                    // missing, which lands in the catch below. The opt calls give null for missing
                    // "slabs" and "" for missing "termsAndConditions".
                    JSONObject deal = response.getJSONObject("deal");
                    overviewFragment.loadDeal(deal, response.getJSONArray("similarDeals"));
                    overviewFragment.addSlabs(deal.optJSONArray("slabs"));
                    termsFragment.loadTerms(deal.optString("termsAndConditions"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            // Left empty: this screen handles the answer only in onObjectResponse.
            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onObjectParsed(JSONObject response) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than home falls through to the superclass.
        switch (item.getItemId()) {
            // The up arrow takes the same route as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
