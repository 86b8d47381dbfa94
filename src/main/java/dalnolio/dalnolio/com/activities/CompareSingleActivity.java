package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Toast;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Query;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.deals.CompareOverviewFragment;
import dalnolio.dalnolio.com.deals.CompareProductsFragment;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ConnectivityChecker;
import dalnolio.dalnolio.com.utils.CustomTabLayout;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One product's price comparison, started with the "TitleSlug" extra and an optional "Label".
 * The product record is read from the product search by its slug and shown in two tabs: the
 * overview (with similar products of the same category) and the specifications.
 */
public class CompareSingleActivity extends AppCompatActivity {

    private CompareOverviewFragment overviewFragment = new CompareOverviewFragment();
    private CompareProductsFragment productsFragment = new CompareProductsFragment();
    private ProgressDialog progressDialog;
    private Client searchClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_single);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller's "Label" extra names the screen; without it the screen's own name is shown.
        CharSequence title = getIntent().getCharSequenceExtra("Label");
        if (title == null) {
            title = "Compare Prices";
        }
        SpannableString s = new SpannableString(title);
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Please Wait...");

        searchClient = new Client("YOUR_APP_ID", "YOUR_API_KEY");
        searchClient.setConnectTimeout(10000);
        searchClient.setReadTimeout(10000);

        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        CustomTabLayout tabLayout = (CustomTabLayout) findViewById(R.id.tabs);
        TransactionsActivity.TabsAdapter adapter = new TransactionsActivity.TabsAdapter(getSupportFragmentManager());
        adapter.addFragment(overviewFragment, "Overview");
        adapter.addFragment(productsFragment, "Specifications");
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setTabsFromPagerAdapter(adapter);

        if (ConnectivityChecker.checkNetworkOrShowDialog(this)) {
            final String slug = getIntent().getStringExtra("TitleSlug");
            AppHelper.showDialog(progressDialog);
            // The pager creates both tabs' views on its first layout; the product fills them, so
            // it is asked for only after that.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    loadProduct(slug);
                }
            });
        }
    }

    /**
     * Reads the product record with this slug and hands it to both tabs, then asks for the
     * similar products. A product that is not found ends the wait with the error toast.
     */
    private void loadProduct(String slug) {
        Query query = new Query();
        query.setFilters("slug:\"" + slug + "\"");
        searchClient.getIndex("dalnolioNew").searchDisjunctiveFacetingAsync(query, new ArrayList<String>(), new HashMap<String, List<String>>(), new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                try {
                    JSONArray hits = content == null || error != null ? null : content.optJSONArray("hits");
                    if (hits == null || hits.length() == 0) {
                        AppHelper.dismissDialog(progressDialog);
                        Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject product = hits.getJSONObject(0);
                    overviewFragment.populateProductDetails(product);
                    JSONObject properties = product.optJSONObject("properties");
                    if (properties != null) {
                        productsFragment.addTable(properties.toString());
                    }
                    loadSimilarProducts(product.optString("category_slug"), hits);
                } catch (Exception e) {
                    AppHelper.dismissDialog(progressDialog);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * In-stock products of the same category; the product itself (in cart) is left out by the
     * overview, which also ends the wait.
     */
    private void loadSimilarProducts(String categorySlug, final JSONArray cart) {
        Query query = new Query();
        query.setFilters("category_slug:\"" + categorySlug + "\" AND instock:1");
        searchClient.getIndex("dalnolioNew").searchDisjunctiveFacetingAsync(query, new ArrayList<String>(), new HashMap<String, List<String>>(), new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                try {
                    JSONArray hits = content == null || error != null ? null : content.optJSONArray("hits");
                    overviewFragment.populateSimilarProducts(hits, cart, progressDialog);
                } catch (Exception e) {
                    AppHelper.dismissDialog(progressDialog);
                    e.printStackTrace();
                }
            }
        });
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
