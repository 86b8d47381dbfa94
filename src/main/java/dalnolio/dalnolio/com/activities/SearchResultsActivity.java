/*
 * Shows product search results from an Algolia index in a paged grid, with a sort popup, a filter
 * screen and a search box in the toolbar. A query comes either from the launching intent, along
 * with filters and price limits, or from the toolbar search view, which waits 600 ms after the
 * last keystroke. Each new search clears the grid and the paging state. An AsyncTask then calls
 * runSearch, whose completion handler adds hits to the adapter and switches between the results,
 * loading and empty layouts. Scrolling near the end requests the next page, and the currentSearch
 * counter drops replies that belong to an earlier search.
 */
package dalnolio.dalnolio.com.activities;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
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
import dalnolio.dalnolio.com.adapters.ElectronicsAdapter2;
import dalnolio.dalnolio.com.models.ElectronicsModel;
import dalnolio.dalnolio.com.utils.ItemOffsetDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static dalnolio.dalnolio.com.utils.AppHelper.capitalizeWords;
import static dalnolio.dalnolio.com.utils.AppHelper.getScreenSize;
import static dalnolio.dalnolio.com.utils.AppHelper.parseJsonToMap;
import static dalnolio.dalnolio.com.utils.AppHelper.showPageToast;
import static dalnolio.dalnolio.com.utils.ConnectivityChecker.checkNetworkOrShowDialog;

/**
 * Acts as the search view's text listener and the adapter's click listener. All state lives in
 * instance fields that the UI callbacks and the search completion handler share.
 */
public class SearchResultsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, ElectronicsAdapter2.ElectronicsItemClickListener {
    /**
     * Static, so later instances of this activity reuse the typeface loaded from assets; only the
     * "FONTELLO" key is used here.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);
    public ElectronicsAdapter2 adapter;
    /**
     * Delays searching while the user types: onQueryTextChange removes the pending Runnable and
     * posts a new one, so only text left unchanged for 600 ms is searched.
     */
    final Handler handler = new Handler();
    Runnable pendingSearch;
    /**
     * Maps each facet attribute to its selected values, which are sent as disjunctive refinements;
     * when the map is empty, runSearch sends an empty facet list.
     */
    Map<String, List<String>> facetRefinements = new HashMap<>();
    /**
     * Numeric filters sent with every page request; onCreate restores them from a JSON string
     * extra and resetSearch clears them.
     */
    JSONArray priceArray = new JSONArray();
    Index searcher;
    /**
     * totalHits comes from nbHits on the first page and goes to the page toast; the three scroll
     * fields are refreshed on every scroll event.
     */
    private int minPrice, maxPrice, minPriceDefault, maxPriceDefault, firstVisiblePosition, totalItemCount, visibleChildCount, totalHits;
    private LinearLayout resultsLayout;
    private String rangeSeekBarValue;
    private boolean priceState = false;
    private GridLayoutManager gridLayoutManager;
    private TextView sortByText;
    private Toast toast;
    private TextView filterText;
    private LinearLayout sortFilterLayout;
    private Typeface typeface;
    private RecyclerView resultsRecycler;
    private Query algoliaQuery;
    /**
     * Cleared when a page comes back short or 1000 hits have been fetched; after that the scroll
     * listener requests no more pages.
     */
    private Boolean hasMorePages = true;
    private Client algoliaClient;
    private TextView noResultsText;
    private boolean showingNoResults = false;
    /**
     * pageNumber is the last page requested; lastPageCount is the item count recorded when the
     * last page load was counted as done.
     */
    private int pageNumber = 0, lastPageCount = 0;
    /**
     * True while a page is on its way. The scroll listener clears it once the item count grows
     * past lastPageCount, so one burst of scroll events cannot request the same page twice.
     */
    private boolean pageLoadPending = true;
    /**
     * Added to the first visible position in the next-page test, so a larger value starts the
     * fetch sooner.
     */
    private int loadThreshold = 5;
    private LinearLayout noResultsLayout;
    private String sortText = null;
    private boolean isFirstLoad = true;
    /**
     * Set in onCreate from the column count, 9 on large screens and 4 otherwise, and passed to
     * showPageToast.
     */
    private int pageSize = 0;
    private int fetchedCount = 0;
    /**
     * Generation counter: resetSearch and applySortOrder increase it, and each completion handler
     * compares it with the value it captured before acting.
     */
    private int currentSearch = 0;
    /**
     * Maps each attribute to its checked labels in insertion order; it is passed on to the filter
     * screen, and its values make up the filter caption.
     */
    private HashMap<String, ArrayList<String>> checkedFilters = new LinkedHashMap<>();
    /**
     * indexName selects one of three indexes, one per sort order; query holds the current search
     * text, or null when none was given.
     */
    private String indexName = "dalnolioNew", query = null;
    /**
     * Sent as the disjunctive facet list only when refinements exist; onCreate replaces it with
     * the list from the intent.
     */
    private List<String> facetAttributes = new LinkedList<>();

    /**
     * Sets the flag that blocks the sort and filter buttons, and swaps the results and sort bar
     * for the message layout.
     */
    public void showNoResults() {
        showingNoResults = true;
        noResultsLayout.setVisibility(View.VISIBLE);
        noResultsText.setText("No Results To Show");
        resultsLayout.setVisibility(View.GONE);
        sortFilterLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard and any page toast, then opens the detail screen for the tapped item with
     * its title and slug.
     */
    @Override
    public void onItemClick(ElectronicsAdapter2.ElectronicsViewHolder resultViewHolder, int position) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (toast != null) {
            toast.cancel();
        }
        Intent intent = new Intent(getApplicationContext(), CompareSingleActivity.class);
        intent.putExtra("Label", resultViewHolder.getTitle());
        intent.putExtra("TitleSlug", resultViewHolder.getSlug());
        startActivityForResult(intent, 1);
    }

    /**
     * Maps the popup label to an index; any label other than the first two, "Highest Price"
     * included, selects the high-price index. Unlike resetSearch, this keeps the filters and price
     * limits and only empties the grid before fetching page 0 of the new order.
     */
    public void applySortOrder(String sortOrder) {
        switch (sortOrder) {
            case "Most Relevant":
                indexName = "dalnolioNew";
                break;
            case "Lowest Price":
                indexName = "dalnolioNewLow";
                break;
            default:
                indexName = "dalnolioNewHigh";
                break;
        }

        // Shows the label the popup stored in sortText, or the default label when none is stored.
        if (sortText == null) {
            sortByText.setText("Most Relevant");
        } else {
            sortByText.setText(sortText);
        }
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        resultsRecycler.setAdapter(adapter);
        showLoading();
        // The page is reset to 0 before the task starts. The response handler reads this field to
        // decide whether to take totalHits from the reply. The paging state starts over as in
        // resetSearch, so scrolling loads the pages of the new order.
        pageNumber = 0;
        fetchedCount = 0;
        lastPageCount = 0;
        pageLoadPending = true;
        hasMorePages = true;
        currentSearch++;
        // If the check fails, no task starts and the loading message stays on screen.
        if (checkNetworkOrShowDialog(SearchResultsActivity.this)) {
            QuerySearchTask attemptTask = new QuerySearchTask();
            attemptTask.execute(query, pageNumber);
        }
    }

    /**
     * Sets the text, page, price filters and index on the shared query object, then sends it
     * asynchronously. The method returns before the reply arrives, and all adapter and layout
     * changes happen in the completion handler.
     */
    public void runSearch(String query, final int pageNumber) {
        try {
            // Logs an analytics event for every page request, not only the first.
            MunafaApplication.getInstance().pushKeyValueEvent("query", query, "Searched");
            algoliaQuery.setQuery(query);
            algoliaQuery.setPage(pageNumber);
            algoliaQuery.setNumericFilters(priceArray);
            // The index is looked up on each call, so an indexName changed by applySortOrder takes
            // effect on the next request.
            searcher = algoliaClient.getIndex(indexName);
            List<String> refinementList;
            // With no refinements, an empty attribute list is sent and facetAttributes is not
            // read.
            if (facetRefinements.isEmpty()) {
                refinementList = new ArrayList<>();
            } else {
                refinementList = facetAttributes;
            }

            // resetSearch and applySortOrder start a new search, so a late reply to an earlier one
            // is dropped.
            final int search = currentSearch;
            searcher.searchDisjunctiveFacetingAsync(algoliaQuery, refinementList, facetRefinements, new CompletionHandler() {
                @Override
                public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {
                    if (search != currentSearch) {
                        return;
                    }
                    try {
                        // A null response or any error on the first page shows the empty state; on
                        // a later page the results already shown stay.
                        if (jsonObject == null || e != null) {
                            //Handle error
                            if (pageNumber == 0) {
                                showNoResults();
                            }
                        } else {
                            JSONArray hitsJson = jsonObject.getJSONArray("hits");
                            // The page size from the reply is compared with this page's hit count
                            // to detect the last page.
                            int hitsPerPage = jsonObject.optInt("hitsPerPage");
                            if (SearchResultsActivity.this.pageNumber == 0) {
                                totalHits = jsonObject.optInt("nbHits");
                            }
                            // fetchedCount grows by every page's hit count. resetSearch and
                            // applySortOrder set it back to 0.
                            fetchedCount = fetchedCount + hitsJson.length();
                            // A first page with nbHits 0 shows the empty state and adds nothing to
                            // the grid.
                            if (totalHits == 0) {
                                showNoResults();
                                return;
                            }
                            // Example: with 40 hits per page, a page of 25 hits ends paging;
                            // otherwise fetchedCount reaches exactly 1000 after 25 full pages, and
                            // paging also stops.
                            if (hitsJson.length() < hitsPerPage || fetchedCount == 1000) {
                                hasMorePages = false;
                            }
                            for (int i = 0; i < hitsJson.length(); i++) {
                                JSONObject hit = hitsJson.getJSONObject(i);
                                String cashback = hit.optString("cashback");
                                String slug = hit.optString("slug");
                                int price = hit.optInt("price");
                                String title = hit.optString("title");
                                String storeName = hit.optString("store_name");
                                String imageUrl = hit.optString("image_url");

                                // A value that begins with a slash, as in //host/a.jpg, gets
                                // "http:" in front; empty values and values with a scheme pass
                                // through unchanged.
                                if (imageUrl != null && !imageUrl.equals("") && imageUrl.charAt(0) == '/') {
                                    imageUrl = "http:" + imageUrl;
                                }
                                    ElectronicsModel resultModel = new ElectronicsModel();
                                    resultModel.setCashback(cashback);
                                    resultModel.setImageUrl(imageUrl);
                                    resultModel.setSlug(slug);
                                    resultModel.setPrice(price);
                                    resultModel.setStoreName(capitalizeWords(storeName));
                                    resultModel.setTitle(capitalizeWords(title));
                                    // Appends at the end, so each later page follows the earlier
                                    // ones in the grid.
                                    adapter.insertItem(adapter.getItemCount(), resultModel);

                            }
                            // Any page with hits restores the results layout and sort bar and
                            // re-enables the sort and filter buttons.
                            showingNoResults = false;
                            noResultsLayout.setVisibility(View.GONE);
                            resultsLayout.setVisibility(View.VISIBLE);
                            sortFilterLayout.setVisibility(View.VISIBLE);
                        }
                        // Runs after both success and error, and resets the caption whenever no
                        // refinements are active.
                        if (facetRefinements != null && facetRefinements.isEmpty()) {
                            filterText.setText("Select Filters");
                        }
                    } catch (Exception exception) {
                        showNoResults();
                        exception.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the message layout to show a wait text; unlike showNoResults, it leaves
     * showingNoResults unchanged.
     */
    public void showLoading() {
        resultsLayout.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.VISIBLE);
        noResultsText.setText("Please Wait...");
        sortFilterLayout.setVisibility(View.GONE);
    }

    /**
     * Builds one caption from every checked value of every attribute, putting each value in front
     * of the text so far. For example, values a then b give "b,a," before capitalization.
     */
    public void updateFilterText() {
        int i;
        List<String> valueList = new ArrayList<>();
        for (Object key : checkedFilters.keySet()) {
            ArrayList<String> objectValues = checkedFilters.get(key.toString());
            if (objectValues != null) {
                for (Object values : objectValues) {
                    valueList.add(values.toString());
                }
            }
        }

        String filterLabel = "";
        for (i = 0; i < valueList.size(); i++) {
            filterLabel = valueList.get(i) + "," + filterLabel;
        }
        filterText.setText(capitalizeWords(filterLabel));
    }

    /**
     * Clears the grid, filters, price limits and paging state and shows the loading message, but
     * sends no request. Callers set query and start the task themselves. Increasing currentSearch
     * makes any reply still in flight for the previous search be ignored.
     */
    public void resetSearch() {
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        resultsRecycler.setAdapter(adapter);
        showLoading();
        checkedFilters = new LinkedHashMap<>();
        facetRefinements = new HashMap<>();
        priceState = false;

        minPriceDefault = 0;
        maxPriceDefault = 0;

        fetchedCount = 0;
        lastPageCount = 0;
        minPrice = minPriceDefault;
        maxPrice = maxPriceDefault;
        priceArray = new JSONArray();
        rangeSeekBarValue = null;
        pageNumber = 0;
        lastPageCount = 0;
        pageLoadPending = true;
        hasMorePages = true;
        totalHits = 0;
        currentSearch++;
    }

    @Override
    public void onBackPressed() {
        if (toast != null) {
            toast.cancel();
        }
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // When this is the only activity in its task, MainActivity is started before finishing, so
        // the user lands there instead of leaving the app.
        if (isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compare_listing_activity);
        algoliaClient = new Client("YOUR_APP_ID", "YOUR_API_KEY");
        algoliaClient.setConnectTimeout(10000);
        algoliaClient.setReadTimeout(10000);
        algoliaQuery = new Query();
        // Every request asks for 40 hits per page and only the listed attributes, and is limited
        // to instock:1; runSearch later sets text, page and numeric filters on this same object.
        algoliaQuery.setAttributesToRetrieve("hitsPerPage", "nbHits", "cashback", "slug", "price", "title", "store_name", "image_url", "model_name");
        algoliaQuery.setHitsPerPage(40);
        algoliaQuery.setFilters("instock:1");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("");
        noResultsText = (TextView) findViewById(R.id.noResultsFoundText);
        sortFilterLayout = (LinearLayout) findViewById(R.id.sortFilterLayout);
        TextView filterIcon = (TextView) findViewById(R.id.filter_icon);
        TextView sortByIcon = (TextView) findViewById(R.id.sortByIcon);
        sortByText = (TextView) findViewById(R.id.sortByText);
        filterText = (TextView) findViewById(R.id.filterTextView);
        // loading fontello
        typeface = typefaceCache.get("FONTELLO");
        // Only the first instance reads the font file; later ones take it from the static cache.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fontello.ttf");
            typefaceCache.put("FONTELLO", typeface);
        }
        filterIcon.setTypeface(typeface);
        sortByIcon.setTypeface(typeface);
        noResultsLayout = (LinearLayout) findViewById(R.id.noResultsFoundListing);
        resultsLayout = (LinearLayout) findViewById(R.id.recyclerViewVisibility);
        LinearLayout sortByLayout = (LinearLayout) findViewById(R.id.sortBy);
        if (sortText == null) {
            sortByText.setText("Most Relevant");
        } else {
            sortByText.setText(sortText);
        }
        resultsRecycler = (RecyclerView) findViewById(R.id.recyclerviewComponent);
        // Large screens get three columns, other screens two.
        if (getScreenSize(getApplicationContext()).equals("large")) {
            gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            pageSize = 9;
        } else {
            gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
            pageSize = 4;
        }
        adapter = new ElectronicsAdapter2(this);
        adapter.setItemClickListener(this);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(getApplicationContext(), R.dimen.item_offset);
        resultsRecycler.addItemDecoration(itemOffsetDecoration);
        resultsRecycler.setLayoutManager(gridLayoutManager);
        resultsRecycler.setAdapter(adapter);

        try {
            // The keys read here match the extras the filter button sends, so a screen started
            // with them picks up the same query, sort, filters and price limits.
            Intent searchIntent = getIntent();
            if (searchIntent != null) {
                minPrice = searchIntent.getIntExtra("minPrice", 0);
                maxPrice = searchIntent.getIntExtra("maxPrice", 0);
                minPriceDefault = searchIntent.getIntExtra("minPriceDefault", 0);
                maxPriceDefault = searchIntent.getIntExtra("maxPriceDefault", 0);
                rangeSeekBarValue = searchIntent.getStringExtra("RangeSeekBar");
                priceState = searchIntent.getBooleanExtra("priceState", false);
                String priceEntries = searchIntent.getStringExtra("priceArray");
                if (priceEntries != null) {
                    priceArray = new JSONArray(priceEntries);
                }
                query = searchIntent.getStringExtra("Query");
                String refinementsJson = searchIntent.getStringExtra("refinements");
                indexName = searchIntent.getStringExtra("indexName");
                // A missing indexName falls back to the relevance index.
                if (indexName == null) {
                    indexName = "dalnolioNew";
                }
                sortText = searchIntent.getStringExtra("sortText");
                if (sortText == null) {
                    sortByText.setText("Most Relevant");
                } else {
                    sortByText.setText(sortText);
                }
                if (refinementsJson != null) {
                    facetRefinements = parseJsonToMap(refinementsJson);
                }
                facetAttributes = searchIntent.getStringArrayListExtra("facetAttributes");
                // getSerializableExtra gives null when the key is absent, and the null check after
                // this block allows for that.
                checkedFilters = (HashMap<String, ArrayList<String>>) searchIntent.getSerializableExtra("checkedFilters");
                // With a query, the first page is requested right away; without one, the empty
                // layout is shown and the sort and filter buttons are blocked.
                if (query != null) {
                    showLoading();
                    if (checkNetworkOrShowDialog(SearchResultsActivity.this)) {
                        SearchTask attemptTask = new SearchTask();
                        attemptTask.execute(query, pageNumber);
                    }
                } else {
                    showingNoResults = true;
                    noResultsLayout.setVisibility(View.VISIBLE);
                    resultsLayout.setVisibility(View.GONE);
                    sortFilterLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure while reading extras is printed, and the screen keeps whatever state was
            // set up to that point.
            e.printStackTrace();
        }
        // A null map, which means no checkedFilters extra was given, leaves the caption as the
        // layout set it.
        if (checkedFilters != null) {
            if (!checkedFilters.isEmpty()) {
                updateFilterText();
            } else {
                filterText.setText("Select Filters");
            }
        }

        resultsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleChildCount = resultsRecycler.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                toast = showPageToast(pageSize, firstVisiblePosition, totalHits, toast, getApplicationContext());

                // A pending load counts as done once the adapter holds more items than it did at
                // the last load.
                if (pageLoadPending && (totalItemCount > lastPageCount)) {
                    pageLoadPending = false;
                    lastPageCount = totalItemCount;
                }
                // Example: 40 items, 8 child views and a threshold of 5 give 40/2 - 8 = 12, so the
                // next page is requested once the first visible position reaches 7.
                if (!pageLoadPending && (((totalItemCount / 2) - visibleChildCount) <= (firstVisiblePosition + loadThreshold))
                        && checkNetworkOrShowDialog(SearchResultsActivity.this)) {
                    if (hasMorePages) {
                        pageNumber++;
                        SearchTask attemptTask = new SearchTask();
                        attemptTask.execute(query, pageNumber);
                    }
                    // Set even when no page remains, so the test stays off until the item count
                    // grows again.
                    pageLoadPending = true;
                }
            }

        });
        LinearLayout filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
        assert filterLayout != null;
        //For Filters
        filterLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View filterView) {
                        if (filterView != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(filterView.getWindowToken(), 0);
                        }
                        // Filters open only while results are shown; refinements and the facet
                        // list are added only when refinements exist.
                        if (!showingNoResults) {
                            Intent showFilterOptions = new Intent(getApplicationContext(), SearchFilterActivity.class);
                            showFilterOptions.putExtra("Query", query);
                            showFilterOptions.putExtra("indexName", indexName);
                            showFilterOptions.putExtra("sortText", sortText);
                            showFilterOptions.putExtra("checkedFilters", checkedFilters);
                            showFilterOptions.putExtra("priceArray", priceArray.toString());
                            showFilterOptions.putExtra("minPrice", minPrice);
                            showFilterOptions.putExtra("maxPrice", maxPrice);
                            showFilterOptions.putExtra("RangeSeekBar", rangeSeekBarValue);
                            showFilterOptions.putExtra("priceState", priceState);
                            showFilterOptions.putExtra("minPriceDefault", minPriceDefault);
                            showFilterOptions.putExtra("maxPriceDefault", maxPriceDefault);
                            if (facetRefinements != null && !facetRefinements.isEmpty()) {
                                showFilterOptions.putExtra("refinements", new JSONObject(facetRefinements).toString());
                                showFilterOptions.putStringArrayListExtra("facetAttributes", (ArrayList<String>) facetAttributes);
                            }
                            startActivityForResult(showFilterOptions, 1);
                        } else {
                            Toast.makeText(filterView.getContext(), "No Filters for this Query", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        //Sort By
        assert sortByLayout != null;
        //Code for SORTING
        sortByLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View searchView) {
                        try {
                            if (searchView != null) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                            }
                            // The sort popup opens only while results are shown. Each choice
                            // stores the tapped label in sortText before calling applySortOrder,
                            // so the bar shows the same wording.
                            if (!showingNoResults) {
                                LayoutInflater inflater = getLayoutInflater();
                                View alertLayout = inflater.inflate(R.layout.sort_by_popup, null);
                                // A focusable popup, full width and shown at the bottom of the
                                // screen.
                                final PopupWindow popUp = new PopupWindow(alertLayout, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);

                                popUp.setAnimationStyle(R.style.PopupAnimation);
                                popUp.showAtLocation(alertLayout, Gravity.BOTTOM, 0, 0);

                                TextView cancelPopup = (TextView) alertLayout.findViewById(R.id.cancelPopup);

                                LinearLayout cancelLayout = (LinearLayout) alertLayout.findViewById(R.id.cancelLayout);
                                final TextView sortByPopularity = (TextView) alertLayout.findViewById(R.id.sortByPopularity);
                                final TextView sortByLowHigh = (TextView) alertLayout.findViewById(R.id.sortByLowHigh);
                                final TextView sortByHighLow = (TextView) alertLayout.findViewById(R.id.sortByHighLow);

                                cancelPopup.setTypeface(typeface);

                                cancelLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popUp.dismiss();
                                    }
                                });
                                sortByPopularity.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popUp.dismiss();
                                        sortText = sortByPopularity.getText().toString();
                                        applySortOrder("Most Relevant");
                                    }
                                });
                                sortByLowHigh.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popUp.dismiss();
                                        sortText = sortByLowHigh.getText().toString();
                                        applySortOrder("Lowest Price");
                                    }
                                });
                                sortByHighLow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popUp.dismiss();
                                        sortText = sortByHighLow.getText().toString();
                                        applySortOrder("Highest Price");
                                    }
                                });
                            } else {
                                Toast.makeText(getApplicationContext(), "No Products Available", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

        // Search started through Google's search action
        Intent googleAudioSearchIntent = getIntent();
        // A query from this action replaces one from the extras. resetSearch clears the restored
        // filters, and its counter increase makes the reply to any search started above be
        // ignored.
        if ("com.google.android.gms.actions.SEARCH_ACTION".equals(googleAudioSearchIntent.getAction())) {
            query = googleAudioSearchIntent.getStringExtra(SearchManager.QUERY);
            resetSearch();
            if (checkNetworkOrShowDialog(SearchResultsActivity.this)) {
                QuerySearchTask attemptTask = new QuerySearchTask();
                attemptTask.execute(query, pageNumber);
            }
        }
        MunafaApplication.getInstance().sendScreenView("Search");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_searchdeals, menu);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        try {
            // Uses reflection to set TextView's private cursor drawable field to the app's cursor;
            // if the field is absent, the exception is printed and the cursor is left as it was.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchMenu.expandActionView();
        searchView.onActionViewExpanded();

        searchView.setQueryHint("What are you looking for?");
        // The text listener is attached only at the end, so filling in the query here does not
        // start a delayed search.
        if (query != null) {
            searchView.setQuery(query, false);
            searchView.clearFocus();
        }
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            // The toolbar's up button behaves exactly like back.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        try {
            if (!newText.equals("")) {
                handler.removeCallbacks(pendingSearch);
                // The Runnable captures newText, and query changes only when it fires. Each change
                // within 600 ms replaces the scheduled search, so only the final text is searched.
                pendingSearch = new Runnable() {
                    @Override
                    public void run() {
                        query = newText;
                        resetSearch();
                        if (checkNetworkOrShowDialog(SearchResultsActivity.this)) {
                            QuerySearchTask attemptTask = new QuerySearchTask();
                            attemptTask.execute(newText, pageNumber);
                        }
                    }
                };
                handler.postDelayed(pendingSearch, 600);
            } else {
                // Empty text shows the empty state at once, without a delay, and drops the search
                // still scheduled for the earlier text.
                handler.removeCallbacks(pendingSearch);
                showNoResults();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    //QuerySearch task
    private class QuerySearchTask extends AsyncTask<Object, String, Void> {
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs as soon as runSearch has sent the request; hits are added later by the
            // completion handler.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Object... params) {
            // params hold the query text and the page number, in the order passed to execute.
            String query = (String) params[0];
            int pageNumber = (int) params[1];
            runSearch(query, pageNumber);
            return null;
        }
    }

    //SearchTask Params
    private class SearchTask extends AsyncTask<Object, String, Void> {
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Object... params) {
            // Works the same as QuerySearchTask; this task serves the intent's query and the later
            // pages requested by scrolling.
            String query = (String) params[0];
            int pageNumber = (int) params[1];
            runSearch(query, pageNumber);
            return null;
        }
    }

}
