/*
 * Shows a paginated grid of in-stock products for one listing query, using Algolia search with
 * sort and filter controls. onCreate reads the query, price bounds, refinements, sort label and
 * index name from the launching Intent, picks the index, and calls loadPage for page 0. After
 * that, the scroll listener advances pageIndex and requests later pages through ListingTask. Each
 * search response becomes ElectronicsModel rows appended to the adapter. Sorting relaunches this
 * activity with a new index name in its Intent, and the filter button forwards the current state
 * to CompareFilterActivity, so Intent extras carry the state between screens.
 */
package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.adapters.ElectronicsAdapter;
import dalnolio.dalnolio.com.models.ElectronicsModel;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ItemOffsetDecoration;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives item clicks from ElectronicsAdapter. Each instance owns one search query and one
 * growing adapter, and page state lives only in its fields.
 */
public class ListingActivity extends AppCompatActivity implements ElectronicsAdapter.ElectronicsItemListener {
    /**
     * The cache is static, so the icon font asset is parsed once per process and reused by later
     * instances; "FONTELLO" is the only key used here.
     */
    private static LruCache<String, Typeface> fontCache = new LruCache<>(12);

    private Index searcher;
    private Query searchQuery;
    private ElectronicsAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Typeface typeface;
    private TextView filterTextView;
    private LinearLayout noResultsLayout, listingLayout;
    private Toast toast;
    /**
     * Set when a search fails or reports zero total hits; the sort button checks it and shows a
     * toast instead of the sort popup.
     */
    boolean noResults = false;
    /**
     * Scratch fields overwritten for every hit inside loadPage's loop; after a page is parsed they
     * hold only the last hit's values.
     */
    private String cashback, imageUrl, storeName, title = "", slug;
    private Integer lastPrice = 0;
    private String indexName = null;
    /**
     * totalHits is read from nbHits only while pageIndex is 0 and feeds the page-position toast;
     * hitsPerPage comes from each response and is compared with that page's hit count to detect
     * the last page.
     */
    private int totalHits, hitsPerPage;
    /**
     * lastItemCount and canTriggerLoad gate paging together: a new request is armed only after the
     * adapter has grown past the item count recorded at the previous trigger.
     */
    private int totalItemCount, lastItemCount = 0, visibleThreshold = 5, firstVisiblePosition, visibleItemCount;
    private boolean canTriggerLoad = true, hasMorePages = true;
    /**
     * pageSize is the per-screen count passed to showPageToast, set in onCreate to 9 or 4;
     * loadedHitsCount sums hits over all pages and ends paging when it equals 1000.
     */
    private int pageIndex = 0, pageSize = 0, loadedHitsCount = 0;
    private String listingQuery = "";
    private ProgressDialog progressDialog;
    private String activityTitle;
    private String rangeSeekBarState;
    private String sortText = null;
    /**
     * Facet name to selected values, passed to the disjunctive faceting search; facetAttributes is
     * sent only when this map is non-empty.
     */
    private Map<String, List<String>> refinements = new HashMap<>();
    private List<String> facetAttributes = new LinkedList<>();
    private HashMap<String, ArrayList<String>> checkedFilters = new LinkedHashMap<>();
    /**
     * Numeric price filters applied to every page request; it is round-tripped to the filter
     * screen as a JSON string.
     */
    private JSONArray priceArray = new JSONArray();
    private ArrayList<String> toRemove = new ArrayList<>();
    private int minPrice, maxPrice, minPriceDefault, maxPriceDefault;
    private boolean priceState = false, isBrand = false;

    /**
     * Sets up the toolbar, the search client and query, restores state from the Intent, starts the
     * first page load, and wires the filter, scroll and sort handlers. The first load is started
     * before the adapter is created; its results arrive through an asynchronous callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compare_listing_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both timeouts are 10000 ms and apply to every request made through indexes obtained from
        // this client.
        Client client = new Client("YOUR_APP_ID", "YOUR_API_KEY");
        client.setConnectTimeout(10000);
        client.setReadTimeout(10000);

        searchQuery = new Query();
        // Only these attributes come back per hit, and loadPage reads them all. With 40 hits per
        // page, any page returning fewer than 40 ends paging.
        searchQuery.setAttributesToRetrieve("hitsPerPage", "nbHits", "cashback", "slug", "price", "title", "store_name", "image_url", "category");
        searchQuery.setHitsPerPage(40);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        TextView filterIcon = (TextView) findViewById(R.id.filter_icon);
        TextView sortByIcon = (TextView) findViewById(R.id.sortByIcon);
        final TextView sortByText = (TextView) findViewById(R.id.sortByText);
        filterTextView = (TextView) findViewById(R.id.filterTextView);
        noResultsLayout = (LinearLayout) findViewById(R.id.noResultsFoundListing);
        listingLayout = (LinearLayout) findViewById(R.id.ListingLayout);
        LinearLayout sortBy = (LinearLayout) findViewById(R.id.sortBy);

        // Reuses the cached icon font when present; otherwise loads it from assets and caches it.
        typeface = fontCache.get("FONTELLO");
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fontello.ttf");
            fontCache.put("FONTELLO", typeface);
        }
        filterIcon.setTypeface(typeface);
        sortByIcon.setTypeface(typeface);

        Intent intent = getIntent();

        // All extras share one try block, so an exception at any step, such as malformed
        // priceArray JSON, skips every later step, including the index choice and the initial
        // loadPage call.
        if (intent != null) {
            try {
                minPrice = intent.getIntExtra("minPrice", 0);
                maxPrice = intent.getIntExtra("maxPrice", 0);
                minPriceDefault = intent.getIntExtra("minPriceDefault", 0);
                maxPriceDefault = intent.getIntExtra("maxPriceDefault", 0);
                rangeSeekBarState = intent.getStringExtra("RangeSeekBar");
                priceState = intent.getBooleanExtra("priceState", false);

                String priceJSON = intent.getStringExtra("priceArray");
                if (priceJSON != null) {
                    priceArray = new JSONArray(priceJSON);
                }

                listingQuery = intent.getStringExtra("listingQuery");
                isBrand = intent.getBooleanExtra("isBrand", false);
                activityTitle = intent.getStringExtra("ActivityTitle");

                indexName = intent.getStringExtra("indexName");
                sortText = intent.getStringExtra("sortText");

                // A missing sort label means the default ordering, shown as "Most Relevant".
                if (sortText == null) {
                    sortByText.setText("Most Relevant");
                } else {
                    sortByText.setText(sortText);
                }

                // Falls back to "dalnolioNew" when no index name was passed; applySort always
                // supplies one of three names.
                if (indexName == null) {
                    searcher = client.getIndex("dalnolioNew");
                } else {
                    searcher = client.getIndex(indexName);
                }

                // getStringArrayListExtra returns null for absent keys, so these lists can be
                // null; they are passed back unchanged to the filter screen.
                toRemove = intent.getStringArrayListExtra("toRemove");
                String refinementString = intent.getStringExtra("refinements");
                facetAttributes = intent.getStringArrayListExtra("facetAttributes");

                if (refinementString != null) {
                    refinements = AppHelper.parseJsonToMap(refinementString);
                }

                // Replaces the LinkedHashMap default with the sent map, or with null when the
                // extra is absent. In that case the filter label is left as laid out.
                checkedFilters = (HashMap<String, ArrayList<String>>) getIntent().getSerializableExtra("checkedFilters");

                // Page 0 is requested only with a listing query, because loadPage builds its
                // filter string from it.
                if (listingQuery != null) {
                    loadPage(pageIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The title is trimmed, capitalized and given an Open Sans span; a null title throws here
        // and is caught, leaving the default title.
        try {
            activityTitle = AppHelper.capitalizeWords(activityTitle.trim());
            SpannableString ss = new SpannableString(activityTitle.trim());
            ss.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitle(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-empty map shows the selected values as the label; an empty map shows a prompt.
        if (checkedFilters != null) {
            if (!checkedFilters.isEmpty()) {
                updateFilterText();
            } else {
                filterTextView.setText("Select Filters");
            }
        }

        LinearLayout filterLayout = (LinearLayout)findViewById(R.id.filter_layout);
        assert filterLayout != null;
        // Opens the filter screen with request code 1, passing everything needed to rebuild this
        // listing with new filters. Nothing happens without a network connection.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkToastHelper.checkNetworkConnection(ListingActivity.this, false)) {
                    Intent intent = new Intent(getApplicationContext(), CompareFilterActivity.class);
                    intent.putExtra("listingQuery", listingQuery);
                    intent.putExtra("ActivityTitle", activityTitle);
                    intent.putExtra("checkedFilters", checkedFilters);
                    intent.putStringArrayListExtra("toRemove", toRemove);
                    intent.putExtra("indexName", indexName);
                    intent.putExtra("sortText", sortText);
                    intent.putExtra("isBrand", isBrand);

                    intent.putExtra("priceArray", priceArray.toString());
                    intent.putExtra("minPrice", minPrice);
                    intent.putExtra("maxPrice", maxPrice);
                    intent.putExtra("RangeSeekBar", rangeSeekBarState);
                    intent.putExtra("priceState", priceState);
                    intent.putExtra("minPriceDefault", minPriceDefault);
                    intent.putExtra("maxPriceDefault", maxPriceDefault);

                    // Refinements are serialized to JSON only when non-empty, together with the
                    // facet attributes they refer to.
                    if (refinements != null && !refinements.isEmpty()) {
                        intent.putExtra("refinements", new JSONObject(refinements).toString());
                        intent.putStringArrayListExtra("facetAttributes", (ArrayList<String>) facetAttributes);
                    }

                    startActivityForResult(intent, 1);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerviewComponent);
        String screenSize = AppHelper.getScreenSize(getApplicationContext());
        // Large screens get three columns and a page size of 9; all other screens get two columns
        // and 4.
        if (screenSize.equals("large")) {
            layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
            pageSize = 9;
        } else {
            layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
            pageSize = 4;
        }
        adapter = new ElectronicsAdapter(this);
        adapter.setClickListener(this);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getApplicationContext(), R.dimen.item_offset));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Drives infinite scrolling and the page-position toast. A load fires only after the
        // arming step below has seen the adapter grow.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // Creates or updates the page-position toast on every scroll event; the returned
                // toast is kept so item clicks and back can cancel it.
                toast = AppHelper.showPageToast(pageSize, firstVisiblePosition, totalHits, toast, getApplicationContext());

                // Arming step: once the adapter holds more items than at the last trigger, record
                // the new count and clear canTriggerLoad so the check below can fire.
                if (canTriggerLoad && totalItemCount > lastItemCount) {
                    canTriggerLoad = false;
                    lastItemCount = totalItemCount;
                }

                // Request the next page once the user scrolls near the end of the loaded items
                if (!canTriggerLoad && (totalItemCount / 2 - visibleItemCount <= firstVisiblePosition + visibleThreshold)) {
                    // With 40 items loaded, 6 visible children and threshold 5, the condition
                    // holds once firstVisiblePosition reaches 9, since 40/2 − 6 = 14 ≤ 9 + 5.
                    // Offline, nothing changes and canTriggerLoad stays false, so the next scroll
                    // event retries.
                    if (NetworkToastHelper.checkNetworkConnection(ListingActivity.this, false)) {
                        if (hasMorePages) {
                            // pageIndex is advanced before the task runs, so loadPage's pageIndex
                            // == 0 check keeps totalHits from the first page only.
                            pageIndex++;
                            if (listingQuery != null) {
                                new ListingTask().execute(pageIndex);
                            }
                        }
                        // Re-arming here means another request needs further adapter growth, even
                        // when hasMorePages is false.
                        canTriggerLoad = true;
                    }
                }
            }
        });

        assert sortBy != null;
        sortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The sort popup is offered only while results exist; it slides in at the bottom,
                // and its three options relaunch the listing.
                if (!noResults) {
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View popupView = layoutInflater.inflate(R.layout.sort_by_popup, null);
                    final PopupWindow popupWindow = new PopupWindow(
                            popupView,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setAnimationStyle(R.style.PopupAnimation);
                    popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

                    TextView cancel = (TextView) popupView.findViewById(R.id.cancelPopup);
                    LinearLayout cancelLayout = (LinearLayout) popupView.findViewById(R.id.cancelLayout);
                    final TextView sortByPopularity = (TextView) popupView.findViewById(R.id.sortByPopularity);
                    final TextView sortByLowHigh = (TextView) popupView.findViewById(R.id.sortByLowHigh);
                    final TextView sortByHighLow = (TextView) popupView.findViewById(R.id.sortByHighLow);

                    cancel.setTypeface(typeface);
                    cancelLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    // Each option stores its visible label as sortText, for the relaunched
                    // screen's label, and passes a fixed key to applySort, which maps it to an
                    // index name.
                    sortByPopularity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            sortText = sortByPopularity.getText().toString();
                            applySort("Most Relevant");
                        }
                    });
                    sortByLowHigh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            sortText = sortByLowHigh.getText().toString();
                            applySort("Lowest Price");
                        }
                    });
                    sortByHighLow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            sortText = sortByHighLow.getText().toString();
                            applySort("Highest Price");
                        }
                    });
                } else {
                    Toast.makeText(v.getContext(), "No Products Available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Reports this screen view through the application instance.
        MunafaApplication.getInstance().sendScreenView("Product Listing");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    /**
     * Search opens the search screen; the toolbar home button behaves like back; other items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent intent = new Intent(getApplicationContext(), SearchResultsActivity.class);
                startActivityForResult(intent, 1);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }

    /**
     * Writes the chosen index name and sortText into this activity's own Intent, starts it again
     * and finishes the current instance with no transition. The new instance starts from page 0
     * with the same filters and price state. "Highest Price" and any unmatched value keep
     * "dalnolioNewHigh". Nothing happens without a network connection.
     */
    public void applySort(String value) {
        if (NetworkToastHelper.checkNetworkConnection(ListingActivity.this, false)) {
            Intent intent = getIntent();

            String sortString = "dalnolioNewHigh";
            switch (value) {
                case "Most Relevant":
                    sortString = "dalnolioNew";
                    break;
                case "Lowest Price":
                    sortString = "dalnolioNewLow";
                    break;
            }
            intent.putExtra("indexName", sortString);
            intent.putExtra("sortText", sortText);
            startActivityForResult(intent, 0);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Starts one asynchronous disjunctive-faceting search for the given page, combining
     * listingQuery, an in-stock condition, the price filters and the refinements; the callback
     * appends the hits to the adapter. For page 0 it shows the progress dialog, which the callback
     * dismisses 1000 ms later, or at once on failure.
     */
    public void loadPage(final int page) {
        if (page == 0) {
            AppHelper.showDialog(progressDialog);
        }

        // A query q is sent as "q AND instock:1", so out-of-stock items never appear. The shared
        // searchQuery object is mutated for each page.
        searchQuery.setFilters(listingQuery + " AND instock:1");
        searchQuery.setPage(page);
        searchQuery.setNumericFilters(priceArray);

        // Without refinements an empty facet list is sent; otherwise the facet attributes received
        // from the filter screen are used.
        List<String> facets = new ArrayList<>();
        if (!refinements.isEmpty()) {
            facets = facetAttributes;
        }

        searcher.searchDisjunctiveFacetingAsync(searchQuery, facets, refinements, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject jsonObject, AlgoliaException error) {
                try {
                    // A null response or an error shows the no-results layout; the adapter is
                    // still notified below.
                    if (jsonObject == null || error != null) {
                        noResults = true;
                        noResultsLayout.setVisibility(View.VISIBLE);
                        listingLayout.setVisibility(View.GONE);
                        AppHelper.dismissDialog(progressDialog);
                    } else {
                        JSONArray hits = jsonObject.getJSONArray("hits");
                        if (pageIndex == 0) {
                            totalHits = jsonObject.optInt("nbHits");
                        }
                        hitsPerPage = jsonObject.optInt("hitsPerPage");
                        loadedHitsCount += hits.length();
                        if (totalHits == 0) {
                            noResults = true;
                            noResultsLayout.setVisibility(View.VISIBLE);
                            listingLayout.setVisibility(View.GONE);
                            AppHelper.dismissDialog(progressDialog);
                        }
                        // Paging stops on a short page, for example 25 hits when hitsPerPage is
                        // 40, or when the running total equals exactly 1000.
                        if (hits.length() < hitsPerPage || loadedHitsCount == 1000) {
                            hasMorePages = false;
                        }
                        // The category of the first hit on the first page is reported once as a
                        // "Viewed" event.
                        if (hits.length() != 0) {
                            if (page == 0) {
                                String category = hits.optJSONObject(0).optString("category");
                                MunafaApplication.getInstance().pushKeyValueEvent("category", category, "Viewed");
                            }
                        }

                        // Each hit is parsed on its own; an exception skips only that hit, and the
                        // rest of the page is still added.
                        for (int i = 0; i < hits.length(); i++) {
                            try {
                                JSONObject result = hits.getJSONObject(i);
                                cashback = result.optString("cashback");
                                imageUrl = result.optString("image_url");
                                // Protocol-relative image URLs get an explicit scheme
                                if (!imageUrl.equals("") && imageUrl != null && imageUrl.charAt(0) == '/') {
                                    imageUrl = "http:" + imageUrl;
                                }
                                lastPrice = result.optInt("price");
                                slug = result.optString("slug");
                                storeName = result.optString("store_name");
                                title = result.optString("title");

                                ElectronicsModel electronicsModel = new ElectronicsModel();
                                electronicsModel.setCashback(cashback);
                                electronicsModel.setImageUrl(imageUrl);
                                electronicsModel.setPrice(lastPrice);
                                electronicsModel.setSlug(slug);
                                electronicsModel.setStoreName(AppHelper.capitalizeWords(storeName));
                                electronicsModel.setTitle(AppHelper.capitalizeWords(title));
                                // Inserting at the current item count appends, so pages accumulate
                                // in request order below earlier rows.
                                adapter.insertItem(adapter.getItemCount(), electronicsModel);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (page == 0) {
                        // For the first page, dismissal runs 1000 ms after the rows are added;
                        // exceptions thrown by the dismissal are caught.
                        new Handler().postDelayed(new Runnable() {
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
                } catch (JSONException e) {
                    // A missing or malformed "hits" array lands here; the dialog is dismissed and
                    // nothing is added.
                    e.printStackTrace();
                    AppHelper.dismissDialog(progressDialog);
                }
            }
        });
    }

    /**
     * Cancels the page toast and opens the detail screen with the clicked holder's title and slug.
     * Nothing happens without a network connection.
     */
    @Override
    public void onItemClick(ElectronicsAdapter.ElectronicsViewHolder viewHolder, int position) {
        if (toast != null) {
            toast.cancel();
        }
        if (NetworkToastHelper.checkNetworkConnection(this, false)) {
            Intent intent = new Intent(getApplicationContext(), CompareSingleActivity.class);
            intent.putExtra("Label", viewHolder.getTitleName());
            intent.putExtra("TitleSlug", viewHolder.getSlugText());
            startActivityForResult(intent, 1);
        }
    }

    /**
     * When this activity is the task's root, MainActivity is started with CLEAR_TOP before
     * finishing, so back lands on the main screen. The toast is cancelled in either case.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
        }

        if (toast != null) {
            toast.cancel();
        }
        finish();
    }

    /**
     * Calls loadPage off the main thread with the requested page number. loadPage returns as soon
     * as the search starts, so this notify can come before the hits; the search callback notifies
     * again when they arrive.
     */
    private class ListingTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... args) {
            loadPage(args[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the selected values of every filter key, skipping null lists, and joins them with
     * commas. Each value is prepended, so the order is reversed and a comma trails: values A then
     * B give "B,A,". The result is capitalized before display.
     */
    public void updateFilterText() {
        ArrayList<String> selectedValues = new ArrayList<>();
        String filterKey;
        ArrayList<String> facetList;
        for (Object key : checkedFilters.keySet()) {
            filterKey = key.toString();
            facetList = checkedFilters.get(filterKey);
            if (facetList != null) {
                for (Object item : facetList) {
                    selectedValues.add(item.toString());
                }
            }
        }
        String filterLabel = "";
        int size = selectedValues.size();
        for (int k = 0; k < size; k++) {
            filterLabel = selectedValues.get(k) + "," + filterLabel;
        }
        filterTextView.setText(AppHelper.capitalizeWords(filterLabel));
    }
}
