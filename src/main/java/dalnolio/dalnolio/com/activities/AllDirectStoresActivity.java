/*
 * Shows the stores that have deals as a three-column logo grid. onCreate sets up the toolbar, grid
 * and loading dialog, then calls load once the connectivity check passes. load appends one
 * StoresModel per returned store straight into the adapter. A tap passes through onItemClick to
 * openListing, which opens DealListingActivity in store mode.
 */
package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.adapters.StoresAdapter;
import dalnolio.dalnolio.com.models.StoresModel;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ConnectivityChecker;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

/**
 * Lists the stores that have deals as a logo grid; a tap opens the deals of that store.
 */
public class AllDirectStoresActivity extends AppCompatActivity implements StoresAdapter.StoreItemListener {

    /**
     * No separate list is kept here; load inserts each store into this adapter directly.
     */
    private StoresAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_stores);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Deal Stores");
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.storesRecyclerview);
        // Three logos per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new StoresAdapter(this);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        if (ConnectivityChecker.checkNetworkOrShowDialog(this)) {
            // When the check fails nothing is requested and the grid stays empty.
            load();
        }
    }

    private void load() {
        AppHelper.showDialog(progressDialog);
        // Requested without the user's tokens: the two empty strings sit where the price-alert
        // screen passes them.
        ApiRequests.getJsonArray("https://api.deals-portal.example/directStores/", "", "", getApplicationContext(), new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onArrayResponse(JSONArray response) {
                AppHelper.dismissDialog(progressDialog);
                // Inserting at getItemCount appends, so the grid keeps the response order; e.g.
                // with 4 stores already present the next one goes in at position 4.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject item = response.optJSONObject(i);
                    // The second field is the lowercased name, e.g. "Shoe Hub" gives "shoe hub",
                    // the same form openListing sends as StoreName; missing keys give "".
                    adapter.insertItem(adapter.getItemCount(), new StoresModel(item.optString("name"), item.optString("name").toLowerCase(), item.optString("imageUrl")));
                }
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
    public void onItemClick(StoresAdapter.StoreViewHolder holder, int position) {
        openListing(holder.getProductName().toString());
    }

    /** Opens the deals of the tapped store. */
    private void openListing(String name) {
        Intent intent = new Intent(getApplicationContext(), DealListingActivity.class);
        intent.putExtra("ActivityType", "store");
        // StoreName is lowercased for the query while Title keeps the name as shown, so "Shoe Hub"
        // filters by "shoe hub" but heads the next screen as "Shoe Hub".
        intent.putExtra("StoreName", name.toLowerCase());
        intent.putExtra("Title", name);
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
