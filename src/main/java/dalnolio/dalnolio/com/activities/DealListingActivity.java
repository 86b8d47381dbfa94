/*
 * Lists deals in a two-column grid, filtered by the "ActivityType" extra. onCreate sets up the
 * toolbar, grid and loading dialog and calls loadDeals only when the connectivity check passes.
 * loadDeals builds the URL from the extras, appends one DealsModel per returned deal and then
 * shows or hides the empty message. A tap on a deal opens DealsSingleActivity with that deal's
 * slug and title.
 */
package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.adapters.DealsAdapter;
import dalnolio.dalnolio.com.models.DealsModel;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ConnectivityChecker;
import dalnolio.dalnolio.com.utils.ItemOffsetDecoration;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

/**
 * A list of deals chosen by the "ActivityType" extra: all, store ("StoreName"), category
 * ("CategoryName") or banners ("bannerQuery"). A tap opens the deal.
 */
public class DealListingActivity extends AppCompatActivity implements DealsAdapter.OnDealClickListener {

    /**
     * Receives every deal through insertDeal; its item count also decides whether emptyText shows.
     */
    private DealsAdapter adapter;
    private TextView emptyText;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_listing);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller's "Title" extra names the screen; without it the screen's own name is shown.
        CharSequence title = getIntent().getCharSequenceExtra("Title");
        if (title == null) {
            title = "All Deals";
        }
        SpannableString s = new SpannableString(title);
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        emptyText = (TextView) findViewById(R.id.emptyText);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dealsRecyclerview);
        // Two columns, scrolling vertically, not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false));
        // Spacing between cards comes from R.dimen.item_offset.
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getApplicationContext(), R.dimen.item_offset));
        adapter = new DealsAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        // When the check fails no request is made and neither the grid nor emptyText is updated.
        if (ConnectivityChecker.checkNetworkOrShowDialog(this)) {
            loadDeals();
        }
    }

    private void loadDeals() {
        // Any other value, including a missing extra, leaves the URL without a query and lists all
        // deals.
        String type = getIntent().getStringExtra("ActivityType");
        String url = "https://api.deals-portal.example/deals/";
        if ("store".equals(type)) {
            // Uri.encode percent-escapes the value so spaces and ampersands cannot break the
            // query, e.g. "home & garden" becomes "home%20%26%20garden".
            url += "?store=" + Uri.encode(getIntent().getStringExtra("StoreName"));
        } else if ("category".equals(type)) {
            url += "?category=" + Uri.encode(getIntent().getStringExtra("CategoryName"));
        } else if ("banners".equals(type)) {
            url += "?tag=" + Uri.encode(getIntent().getStringExtra("bannerQuery"));
        }
        // Requested without tokens, like the other listing screens; the empty strings sit where
        // the price-alert screen passes them.
        AppHelper.showDialog(progressDialog);
        ApiRequests.getJsonArray(url, "", "", getApplicationContext(), new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onArrayResponse(JSONArray response) {
                AppHelper.dismissDialog(progressDialog);
                // One card per array element; an empty array adds nothing.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject deal = response.optJSONObject(i);
                    String payout = deal.optString("payout");
                    // as on the deal page, a missing, empty or "0" payout reads "Promo Deal"
                    if (payout.equals("") || payout.equals("0")) {
                        payout = "Promo Deal";
                    }
                    // Inserting at getItemCount appends, so cards keep the response order.
                    adapter.insertDeal(adapter.getItemCount(), new DealsModel(deal.optString("smallImageUrl"), payout,
                            deal.optString("store"), deal.optString("title"), deal.optString("slug")));
                }
                // Checked after the loop, so an empty array shows emptyText. On error this line is
                // not reached and emptyText is left as it was.
                emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onObjectResponse(JSONObject response) {

            }

            @Override
            public void onObjectParsed(JSONObject response) {

            }
        });
    }

    @Override
    public void onItemClick(DealsAdapter.DealViewHolder holder, int position) {
        // The slug identifies the deal for DealsSingleActivity and the title heads its screen;
        // request code 1 is not read by any onActivityResult here.
        Intent intent = new Intent(getApplicationContext(), DealsSingleActivity.class);
        intent.putExtra("TitleSlug", holder.getSlug().toString());
        intent.putExtra("Title", holder.getTitle().toString());
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow takes the same route as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
