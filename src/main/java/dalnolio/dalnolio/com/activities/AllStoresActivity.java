/*
 * Lists every store with its points in a vertical list. onCreate sets up the toolbar, list and
 * loading dialog, and calls load only when the connectivity check passes. load adds one entry per
 * returned store to the stores list and then refreshes the adapter. A tap reaches openListing
 * through onStoreClick and opens DealListingActivity in store mode.
 */
package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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
import dalnolio.dalnolio.com.adapters.StoreAdapter;
import dalnolio.dalnolio.com.models.CategoryModel;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ConnectivityChecker;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all stores with their points; a tap opens the deals of that store.
 */
public class AllStoresActivity extends AppCompatActivity implements StoreAdapter.OnStoreClickListener {

    /**
     * Holds CategoryModel built with four values (name, points, link, image URL) rather than the
     * three the categories screen uses. It is handed to the adapter in onCreate and filled later
     * by load, which then calls notifyDataSetChanged.
     */
    private List<CategoryModel> stores = new ArrayList<>();
    private StoreAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_stores);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("All Stores");
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.storesRecyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets both the list and this activity.
        adapter = new StoreAdapter(stores, this);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        // When the check fails load is not called and the list stays empty.
        if (ConnectivityChecker.checkNetworkOrShowDialog(this)) {
            load();
        }
    }

    private void load() {
        AppHelper.showDialog(progressDialog);
        // The two empty strings take the place of the tokens the price-alert screen sends.
        ApiRequests.getJsonArray("https://api.deals-portal.example/stores/", "", "", getApplicationContext(), new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onArrayResponse(JSONArray response) {
                AppHelper.dismissDialog(progressDialog);
                // One entry per array element, appended in response order; optString returns ""
                // for any missing key, so a store without points still shows. An empty array
                // leaves the list empty.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject item = response.optJSONObject(i);
                    stores.add(new CategoryModel(item.optString("name"), item.optString("points"), item.optString("link"), item.optString("imageUrl")));
                }
                adapter.notifyDataSetChanged();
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
    public void onStoreClick(StoreAdapter.StoreViewHolder viewHolder, int position) {
        // The visible store name is what is passed on, so it must match the name the deals
        // endpoint knows after lowercasing.
        openListing(viewHolder.getName().toString());
    }

    /** Opens the deals of the tapped store. */
    private void openListing(String name) {
        Intent intent = new Intent(getApplicationContext(), DealListingActivity.class);
        intent.putExtra("ActivityType", "store");
        // Lowercased for the query, e.g. "Shoe Hub" becomes "shoe hub", while Title keeps "Shoe
        // Hub" for the next screen's heading.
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
