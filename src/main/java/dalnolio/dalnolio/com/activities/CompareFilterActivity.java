/*
 * Runs a product filter screen against an Algolia index, with a facet list on one side and either
 * checkbox values or a price slider for the chosen facet on the other. onCreate reads the
 * carried-over state from intent extras, then calls searchWithRefinements when refinements exist,
 * or else searchWithoutRefinements when a listing query exists. Each of these sends two
 * disjunctive faceting requests and ends in buildFilterList, which rebuilds attributeItems and the
 * facet rows. Checkbox taps edit checkedFilters, copy it into refinements and search again. Apply
 * hands all state to ListingActivity and finishes, while clear restarts this screen with only its
 * base extras. The price defaults and both text fields are static, so they are shared by every
 * instance.
 */
package dalnolio.dalnolio.com.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.adapters.FilterAdapter;
import dalnolio.dalnolio.com.models.FacetItem;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.JsonSortUtils;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;
import dalnolio.dalnolio.com.utils.RangeSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareFilterActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener {

    /**
     * Index of the facet row whose values are on screen; onCheckedChanged writes the count and the
     * joined values into this row, and onCreate copies it into FilterAdapter.selectedPosition.
     */
    public int selectedPosition = 0;
    /**
     * Lowest and highest key of the price facet, which is the full range the slider spans. The
     * pair 0/0 means not yet known, and searchWithoutRefinements then derives it again.
     */
    private static int minPriceDefault;
    private static int maxPriceDefault;
    /**
     * Set in onCreate; because they are static, showDefaultPrices and setPriceFields write into
     * the fields of the most recently created instance.
     */
    private static EditText minValueText;
    private static EditText maxValueText;
    private Typeface typeface;
    private LinearLayout priceFilterLayout;
    TextView applyButton;
    TextView clearButton;
    private ListView subFilterList;
    /**
     * Set by a checkbox click and cleared at the start of each search; onItemClick reloads facets
     * before switching rows only while it is true.
     */
    private boolean filtersChanged = false;
    /**
     * True once the user has moved the price away from the loaded bounds; it is sent as
     * "priceState" and decides whether apply sends the real defaults.
     */
    private boolean priceChanged = false;
    /**
     * True in an instance started by clearAllFilters; apply then sends no zero price defaults.
     */
    private boolean clearState = false;
    private LinearLayout seekbarPlaceholder;
    /**
     * Numeric filters of the form "price>=N" and "price<=N", attached to every query; an empty
     * array means no price filter, and searchWithRefinements then derives the price defaults from
     * the response.
     */
    private JSONArray priceArray = new JSONArray();
    private RangeSeekBar<Integer> rangeSeekBar;
    /**
     * Bounds currently selected, which differ from the defaults once the user narrows the range;
     * apply and onItemClick compare the text fields against them to detect an edit.
     */
    private int minPrice, maxPrice;
    /**
     * Maps each facet name, as returned by AppHelper.stripPropertiesPrefix, to its values. Keys
     * keep the order of the response, and the first key is the default currentFilter.
     */
    private LinkedHashMap<String, ArrayList<FacetItem>> attributeItems = new LinkedHashMap<>();
    /**
     * Facet whose values the checkboxes belong to; every shown assignment stores a String, so
     * toString gives the facet name.
     */
    private Object currentFilter = null;
    private ArrayList<String> currentValues = null;
    /**
     * Chosen values keyed by the facet name passed through AppHelper.addPropertiesPrefix. It is
     * the source for refinements and is sent to ListingActivity as a serializable extra.
     */
    private HashMap<String, ArrayList<String>> checkedFilters = new LinkedHashMap<>();
    private LinearLayoutManager layoutManager;
    private FilterAdapter filterAdapter;
    private ProgressDialog progressDialog;
    private FilterValueAdapter valueAdapter;
    private List<String> facetAttributes;
    /**
     * Copy of checkedFilters in the map form the Algolia disjunctive search takes; it is refreshed
     * through AppHelper.copyListMap before each search.
     */
    private Map<String, List<String>> refinements = new HashMap();
    private String activityTitle;
    /**
     * When not null, the slider thumbs are placed at minPrice and maxPrice; when null, only the
     * range is set. It is "Yes" or "No" when it comes from the intent.
     */
    private String rangeSeekBarState;
    private LinearLayout noFiltersFound;
    /**
     * Facet attribute names that searchWithoutRefinements drops from facetAttributes, passed on
     * unchanged to the next screen.
     */
    private ArrayList<String> toRemove = new ArrayList<>();

    private RecyclerView recyclerView;


    /**
     * Filter expression for the listing; each query sends it with " AND instock:1" appended, so
     * only in-stock records are faceted.
     */
    private String listingQuery = "";


    private String sortText = null;
    private String indexName = null;
    /**
     * When true, no price facet is requested and no slider is built.
     */
    private boolean isBrand = false;

    /* Encapsulating search helpers */
    Client client;
    /**
     * Index queried by both search methods, chosen in onCreate from the "indexName" extra.
     */
    Index searcher;

    /**
     * Puts the full price range back into the two text fields.
     */
    public static void showDefaultPrices() {
        CompareFilterActivity.minValueText.setText("" + minPriceDefault);
        CompareFilterActivity.maxValueText.setText("" + maxPriceDefault);
    }

    /**
     * Writes the given strings into the two price fields as they are, with no range check.
     */
    public static void setPriceFields(String min, String max) {
        CompareFilterActivity.minValueText.setText(min);
        CompareFilterActivity.maxValueText.setText(max);
    }

    /**
     * Turns a disjunctiveFacets response into attributeItems and a fresh FilterAdapter, then shows
     * the values of currentFilter or the price panel. Any exception closes the dialog and shows
     * the error toast; on success the dialog closes after 500 ms.
     */
    private void buildFilterList(JSONObject disjunctiveFacets) {
        try {
            int i = 0;
            // Starts a new map, so values from the previous response are dropped; their checked
            // flags are restored later by updateCheckedCounts from checkedFilters.
            attributeItems = new LinkedHashMap<>();
            // A new adapter each time means every row starts with a selected count of 0 until
            // updateCheckedCounts runs.
            layoutManager = new LinearLayoutManager(CompareFilterActivity.this, LinearLayoutManager.VERTICAL, false);
            filterAdapter = new FilterAdapter(CompareFilterActivity.this);
            filterAdapter.setListener(CompareFilterActivity.this);
            if (disjunctiveFacets != null) {
                try {


                    for (Iterator<String> it = disjunctiveFacets.keys(); it.hasNext(); ) {
                        String key = it.next();

                        JSONObject subJsonObject = disjunctiveFacets.getJSONObject(key);
                        // The raw key is used to read the JSON before it is converted, because the
                        // response is keyed by the unconverted name.
                        key = AppHelper.stripPropertiesPrefix(key);

                        // On KitKat and older the items come from
                        // JsonSortUtils.buildModelsFromJson; on newer versions they are built
                        // inline in the key order of the JSON object.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            ArrayList<FacetItem> models = JsonSortUtils.buildModelsFromJson(subJsonObject, key);
                            attributeItems.put(key, models);

                        } else {
                            Iterator<String> keys = subJsonObject.keys();
                            ArrayList<FacetItem> items = new ArrayList<>();
                            // The price facet gets an empty list, since its keys are prices that
                            // the slider shows instead of checkboxes.
                            if (!key.equals("price")) {
                                while (keys.hasNext()) {
                                    String k = keys.next();
                                    String value = subJsonObject.getString(k);
                                    FacetItem item = new FacetItem();
                                    // Key and value both receive the capitalized facet value;
                                    // markCheckedItems compares the value ignoring case, so the
                                    // capitalization does not stop a stored value from matching.
                                    item.setKey(AppHelper.capitalizeWords(k));
                                    item.setValue(AppHelper.capitalizeWords(k));
                                    item.setCount(value);
                                    item.setAttribute(key);
                                    // Values whose count is "0" match no record and are left out.
                                    if (value.equals("0")) {

                                    } else
                                        items.add(item);
                                }
                            }
                            attributeItems.put(key, items);
                        }


                        // Adds one row per facet, in the same order as attributeItems, so that row
                        // i and the i-th map key name the same facet.
                        FacetItem facetItem = new FacetItem();
                        facetItem.setKey(key);
                        facetItem.setSelectedCount(0);
                        filterAdapter.addItem(i, facetItem);
                        filterAdapter.notifyDataSetChanged();
                        i++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With no facet chosen yet, the first facet from the response is shown.
            if (currentFilter == null)
                currentFilter = attributeItems.keySet().toArray()[0];
            // The price facet shows the price panel, and any other facet shows its checkbox list.
            if (!currentFilter.toString().equalsIgnoreCase("price")) {
                noFiltersFound.setVisibility(View.GONE);
                subFilterList.setVisibility(View.VISIBLE);
                priceFilterLayout.setVisibility(View.GONE);
                // Wraps the very list stored in attributeItems, so checked flags written through
                // this adapter stay in the map.
                valueAdapter = new FilterValueAdapter(CompareFilterActivity.this, attributeItems.get(currentFilter.toString()));
                valueAdapter.notifyDataSetChanged();
                subFilterList.setAdapter(valueAdapter);
                valueAdapter.notifyDataSetChanged();
            } else {
                noFiltersFound.setVisibility(View.GONE);
                subFilterList.setVisibility(View.GONE);
                priceFilterLayout.setVisibility(View.VISIBLE);
            }
            // This must follow the rebuild of attributeItems and the new FilterAdapter, because it
            // reads both to restore the checked flags and the row counts.
            updateCheckedCounts();
            recyclerView.setAdapter(filterAdapter);
            recyclerView.setLayoutManager(layoutManager);
            // The dialog stays up for a further 500 ms after the lists are installed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        AppHelper.dismissDialog(progressDialog);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 500);

        } catch (Exception e) {
            AppHelper.dismissDialog(progressDialog);
            Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends one value under the prefixed facet name, creating the list if needed. A value added
     * twice is stored twice.
     */
    private void addCheckedFilter(String filter, String facetKey) {
        filter = AppHelper.addPropertiesPrefix(filter);
        if (checkedFilters.containsKey(filter)) {
            currentValues = checkedFilters.get(filter);
            if (currentValues == null) {
                currentValues = new ArrayList<>();
            }
            currentValues.add(facetKey);
        } else {
            currentValues = new ArrayList<>();
            currentValues.add(facetKey);
        }
        // The write-back covers the new-list branches; a list that already existed was changed in
        // place.
        checkedFilters.put(filter, currentValues);
    }

    /**
     * Removes one occurrence of the value. A facet left with no values loses its key, so
     * checkedFilters.isEmpty() is true exactly when nothing is chosen.
     */
    private void removeCheckedFilter(String filter, String facetKey) {
        filter = AppHelper.addPropertiesPrefix(filter);
        if (checkedFilters.containsKey(filter)) {
            currentValues = checkedFilters.get(filter);
            if (currentValues == null) {
                currentValues = new ArrayList<>();
            }
            currentValues.remove(facetKey);
        } else {
            currentValues = new ArrayList<>();
            currentValues.remove(facetKey);
        }
        if (!currentValues.isEmpty())
            checkedFilters.put(filter, currentValues);
        else
            checkedFilters.remove(filter);
    }

    /**
     * Restores the selection state after a rebuild in three passes over the facet rows. Each pass
     * wraps a row's value list in a throwaway adapter: the first marks items found in
     * checkedFilters, the second writes the number of chosen values into the row, and the third
     * writes them joined by commas. The price row has an empty list, so its passes do nothing.
     * With nothing chosen, the method does nothing at all.
     */
    private void updateCheckedCounts() {
        if (!checkedFilters.isEmpty()) {
            // The lookup by the row's key works because rows and map keys come from the same loop
            // in buildFilterList.
            for (int i = 0; i < filterAdapter.getItemCount(); i++) {
                valueAdapter = new FilterValueAdapter(CompareFilterActivity.this, attributeItems.get(filterAdapter.getItem(i).getKey()));
                valueAdapter.markCheckedItems();
                valueAdapter.notifyDataSetChanged();
            }
            for (int i = 0; i < filterAdapter.getItemCount(); i++) {
                valueAdapter = new FilterValueAdapter(CompareFilterActivity.this, attributeItems.get(filterAdapter.getItem(i).getKey()));
                valueAdapter.updateItemCount(i);
                valueAdapter.notifyDataSetChanged();
            }
            for (int i = 0; i < filterAdapter.getItemCount(); i++) {
                valueAdapter = new FilterValueAdapter(CompareFilterActivity.this, attributeItems.get(filterAdapter.getItem(i).getKey()));
                valueAdapter.updateCheckedValues(i);
                valueAdapter.notifyDataSetChanged();
            }
            filterAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Wires the apply button to send the current filters and price bounds to ListingActivity and
     * close this screen. It acts only when NetworkToastHelper reports a connection. A non-numeric
     * entry makes parseInt throw, and the exception is only logged.
     */
    private void setApplyListener() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager inputManager = (InputMethodManager) CompareFilterActivity.this.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard left open by the price fields.
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (NetworkToastHelper.checkNetworkConnection(CompareFilterActivity.this, false)) {
                        Intent i = new Intent(getApplicationContext(), ListingActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing ListingActivity in the
                        // task instead of stacking a new one on top of it.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // An empty field, or a field outside the full range, resets both fields to
                        // the selected bounds. For example, with defaults 100..900 and a typed
                        // minimum of 50, both fields revert to minPrice and maxPrice.
                        if (minValueText.getText().toString().equals("") || maxValueText.getText().toString().equals("")
                                || Integer.parseInt(minValueText.getText().toString()) < minPriceDefault || Integer.parseInt(maxValueText.getText().toString()) > maxPriceDefault) {
                            minValueText.setText("" + minPrice);
                            maxValueText.setText("" + maxPrice);
                        }
                        // An unchanged price that was never edited sends "No" and no price extras,
                        // so the listing applies no price filter.
                        if (Integer.parseInt(minValueText.getText().toString()) == minPrice &&
                                Integer.parseInt(maxValueText.getText().toString()) == maxPrice && priceChanged == false) {
                            i.putExtra("RangeSeekBar", "No");

                        } else {
                            // The bounds replace any earlier pair in priceArray.
                            if (priceArray != null) {
                                priceArray = new JSONArray();
                                priceArray.put("price>=" + minValueText.getText());
                                priceArray.put("price<=" + maxValueText.getText());
                                i.putExtra("priceArray", priceArray.toString());
                            }
                            i.putExtra("minPrice", Integer.parseInt((minValueText.getText().toString())));
                            i.putExtra("maxPrice", Integer.parseInt((maxValueText.getText().toString())));
                            i.putExtra("RangeSeekBar", "Yes");
                            priceChanged = true;

                        }
                        // How the defaults are sent: with price unchanged and clearState false
                        // they are 0/0; with price changed the real values overwrite those zeros;
                        // with price unchanged and clearState true no default extras are sent.
                        i.putExtra("priceState", priceChanged);
                        if (clearState == false) {
                            i.putExtra("minPriceDefault", 0);
                            i.putExtra("maxPriceDefault", 0);
                        }

                        if (priceChanged != false) {
                            i.putExtra("minPriceDefault", minPriceDefault);
                            i.putExtra("maxPriceDefault", maxPriceDefault);
                        }
                        i.putExtra("listingQuery", listingQuery);
                        i.putExtra("ActivityTitle", activityTitle);
                        i.putExtra("isBrand", isBrand);
                        // Refinements go as a JSON string, while checkedFilters, keyed the same
                        // way, goes as a serializable map; the receiver gets both forms.
                        refinements = AppHelper.copyListMap(checkedFilters, refinements);
                        i.putExtra("refinements", new JSONObject(refinements).toString());
                        i.putExtra("checkedFilters", checkedFilters);
                        i.putStringArrayListExtra("facetAttributes", (ArrayList<String>) facetAttributes);
                        i.putExtra("indexName", indexName);
                        i.putExtra("sortText", sortText);
                        i.putStringArrayListExtra("toRemove", toRemove);
                        // This screen finishes right after the start, so the next instance of the
                        // filter screen has to rebuild everything from the extras it is given.
                        startActivityForResult(i, 1);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Clears every filter through clearAllFilters, which restarts this screen.
     */
    private void setClearListener() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllFilters();
            }
        });
    }

    /**
     * Runs when a facet row is tapped. A pending price edit is applied first through a new search,
     * and so are changed checkbox choices; otherwise the panel simply switches to the tapped
     * facet. Any exception, such as a non-numeric price field, is logged and the tap has no
     * further effect.
     */
    @Override
    public void onItemClick(FilterAdapter.FilterViewHolder view, int position) {
        try {
            // Unlike apply, empty or out-of-range fields are reset here to the full default range,
            // not to the selected bounds.
            if (minValueText.getText().toString().equals("") || maxValueText.getText().toString().equals("")
                    || Integer.parseInt(minValueText.getText().toString()) < minPriceDefault || Integer.parseInt(maxValueText.getText().toString()) > maxPriceDefault) {
                minValueText.setText("" + minPriceDefault);
                maxValueText.setText("" + maxPriceDefault);
            }
            // Fields that still match the selected bounds mean no price edit is pending.
            if (Integer.parseInt(minValueText.getText().toString()) == minPrice && Integer.parseInt(maxValueText.getText().toString()) == maxPrice) {
                // Changed checkboxes mean the facet counts are out of date, so the tapped facet
                // becomes currentFilter and buildFilterList shows it once the new response
                // arrives.
                if (filtersChanged) {
                    refinements = AppHelper.copyListMap(checkedFilters, refinements);

                    priceFilterLayout.setVisibility(View.GONE);
                    selectedPosition = position;
                    currentFilter = "" + view.getTitle();
                    if (listingQuery != null) {
                        searchWithRefinements(refinements);
                    }

                } else {
                    // A non-price facet with no values shows the empty panel instead of a blank
                    // list.
                    if (attributeItems.get(view.getTitle().toString()).isEmpty() && !view.getTitle().toString().equalsIgnoreCase("Price")) {
                        priceFilterLayout.setVisibility(View.GONE);
                        noFiltersFound.setVisibility(View.VISIBLE);
                        subFilterList.setVisibility(View.GONE);
                        selectedPosition = position;
                        currentFilter = "" + view.getTitle();
                    } else if (view.getTitle().toString().equalsIgnoreCase("Price")) {
                        priceFilterLayout.setVisibility(View.VISIBLE);
                        noFiltersFound.setVisibility(View.GONE);
                        subFilterList.setVisibility(View.GONE);
                        selectedPosition = position;
                        currentFilter = "" + view.getTitle();

                    } else {
                        noFiltersFound.setVisibility(View.GONE);
                        subFilterList.setVisibility(View.VISIBLE);
                        priceFilterLayout.setVisibility(View.GONE);
                        selectedPosition = position;
                        // The new adapter wraps the list stored in attributeItems for the tapped
                        // title, so flags set earlier show up again.
                        valueAdapter = new FilterValueAdapter(CompareFilterActivity.this, attributeItems.get(view.getTitle().toString()));
                        currentFilter = "" + view.getTitle();
                        subFilterList.setAdapter(valueAdapter);
                        valueAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // The edited fields become the selected bounds, so the next tap with unchanged
                // fields no longer counts as an edit.
                minPrice = Integer.parseInt(minValueText.getText().toString());
                maxPrice = Integer.parseInt(maxValueText.getText().toString());
                priceChanged = true;
                if (checkedFilters.isEmpty() == false)
                    refinements = AppHelper.copyListMap(checkedFilters, refinements);
                priceFilterLayout.setVisibility(View.GONE);
                selectedPosition = position;
                currentFilter = "" + view.getTitle();
                // New bounds replace those in priceArray, which is sent along with every later
                // search.
                priceArray = new JSONArray();
                priceArray.put("price>=" + String.valueOf(minPrice));
                priceArray.put("price<=" + String.valueOf(maxPrice));
                // A non-null state makes the response place the slider thumbs at the new bounds.
                rangeSeekBarState = "Yes";
                searchWithRefinements(refinements);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Re-facets the listing with the given refinements and the current priceArray, then rebuilds
     * the screen. facetAttributes must already be set, which here means it came from the intent or
     * from an earlier searchWithoutRefinements. Any failed request closes the dialog and shows the
     * error toast.
     */
    public void searchWithRefinements(final Map<String, List<String>> refinements) {
        filtersChanged = false;
        AppHelper.showDialog(progressDialog);
        // The same query object serves both requests, so both carry the same filters and numeric
        // filters.
        final Query query = new Query();
        // A listingQuery of X becomes "X AND instock:1".
        query.setFilters(listingQuery + " AND instock:1");
        query.setNumericFilters(priceArray);
        // The facets of this first response are kept only to read the price keys from them.
        searcher.searchDisjunctiveFacetingAsync(query, facetAttributes, refinements, new CompletionHandler() {
            public void requestCompleted(final JSONObject content, AlgoliaException error) {
                if (content != null && error == null) {
                    try {
                        final JSONObject disjunctiveFacetsCopy = content.optJSONObject("disjunctiveFacets");
                        // The second request, sent with the same query, attributes and
                        // refinements, supplies the facets that fill the lists.
                        searcher.searchDisjunctiveFacetingAsync(query, facetAttributes, refinements, new CompletionHandler() {
                            public void requestCompleted(JSONObject content, AlgoliaException error) {
                                try {
                                    JSONObject jsonObject = content.getJSONObject("disjunctiveFacets");
                                    // The price facet's keys are prices. With no price filter in
                                    // place, their minimum and maximum become the full range. For
                                    // example, keys "199", "499" and "1299" give a range of
                                    // 199..1299, and both bounds are reset to it. A key that is
                                    // not an integer, or a missing price facet, throws and ends in
                                    // the error toast.
                                    if (isBrand == false) {
                                        if (priceArray.length() == 0) {
                                            JSONObject o = disjunctiveFacetsCopy.optJSONObject("price");
                                            ArrayList<Integer> priceList = new ArrayList<>();
                                            Iterator<String> iter = o.keys();
                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                priceList.add(Integer.valueOf(key));
                                            }

                                            minPriceDefault = Collections.min(priceList);
                                            maxPriceDefault = Collections.max(priceList);
                                            minPrice = minPriceDefault;
                                            maxPrice = maxPriceDefault;

                                        }
                                        // Each response replaces the slider in the placeholder.
                                        rangeSeekBar = new RangeSeekBar<>(getApplicationContext());
                                        // With a saved state the thumbs go to the selected bounds;
                                        // without one the slider shows only the range. The text
                                        // fields show the bounds either way.
                                        if (rangeSeekBarState != null) {
                                            rangeSeekBar.setRange(minPriceDefault, maxPriceDefault);
                                            rangeSeekBar.setSelectedMinValue(minPrice);
                                            rangeSeekBar.setSelectedMaxValue(maxPrice);
                                            minValueText.setText("" + minPrice);
                                            maxValueText.setText("" + maxPrice);
                                        } else {
                                            rangeSeekBar.setRange(minPriceDefault, maxPriceDefault);
                                            minValueText.setText("" + minPrice);
                                            maxValueText.setText("" + maxPrice);
                                        }

                                        seekbarPlaceholder.removeAllViews();
                                        seekbarPlaceholder.addView(rangeSeekBar);
                                    }
                                    // An empty facet object means nothing matched, so the filters
                                    // are cleared; clearAllFilters returns at once when no facets
                                    // were ever loaded.
                                    if (jsonObject.length() != 0) {

                                        buildFilterList(jsonObject);


                                    } else {
                                        clearAllFilters();
                                        AppHelper.dismissDialog(progressDialog);
                                        Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppHelper.dismissDialog(progressDialog);
                                    Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.dismissDialog(progressDialog);
                        Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AppHelper.dismissDialog(progressDialog);
                    Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * First load for a listing. A first request facets on AppHelper.filterKeys with no refinements
     * in order to choose the attributes. A second request then facets on those attributes and
     * supplies the lists. The price range is derived only while both defaults are 0. Each failure
     * closes the dialog and shows the error toast.
     */
    public void searchWithoutRefinements() {

        filtersChanged = false;
        AppHelper.showDialog(progressDialog);
        final Query query = new Query();
        query.setFilters(listingQuery + " AND instock:1");
        query.setNumericFilters(priceArray);
        // This empty local map is used only by the first request; it shadows the field of the same
        // name.
        final Map<String, List<String>> refinements = new HashMap<>();
        searcher.searchDisjunctiveFacetingAsync(query, Arrays.asList(AppHelper.filterKeys), refinements, new CompletionHandler() {

            public void requestCompleted(JSONObject content, AlgoliaException error) {
                if (content != null && error == null) {
                    try {
                        final JSONObject disjunctiveFacetsCopy = content.optJSONObject("disjunctiveFacets");
                        if (disjunctiveFacetsCopy.length() != 0) {
                            // The values of the property_keys facet name the property attributes
                            // this listing has.
                            JSONObject jsonObject = disjunctiveFacetsCopy.getJSONObject("property_keys");
                            int count;
                            // At most 15 property facets are used, taken in the key order of the
                            // JSON object; for example, 20 keys give 15 properties plus price,
                            // which makes 16 attributes.
                            if (jsonObject.length() >= 15)
                                count = 15;
                            else
                                count = jsonObject.length();
                            // Price comes first, so it is the first row and the default
                            // currentFilter.
                            facetAttributes = new ArrayList<>();
                            if (isBrand == false)
                                facetAttributes.add("price");
                            Iterator<String> iterator = jsonObject.keys();
                            for (int i = 0; i < count; i++) {
                                String key = iterator.next();
                                facetAttributes.add("properties." + key);
                            }
                            // Dropping names listed in toRemove keeps facets the caller excluded
                            // out of both the request and the screen; remove(Object) deletes the
                            // first match.
                            if (toRemove != null && !toRemove.isEmpty())
                                for (String string : toRemove) {
                                    if (facetAttributes.contains(string))
                                        facetAttributes.remove(string);
                                }
                            // The second request uses the field refinements through the qualified
                            // name, not the empty local map.
                            searcher.searchDisjunctiveFacetingAsync(query, facetAttributes, CompareFilterActivity.this.refinements, new CompletionHandler() {
                                public void requestCompleted(JSONObject content, AlgoliaException error) {
                                    try {
                                        JSONObject jsonObject = content.getJSONObject("disjunctiveFacets");
                                        if (isBrand == false) {
                                            // Defaults of 0/0, whether from a fresh intent or from
                                            // clearAllFilters, mean no range is known yet, so it
                                            // is read from the first response's price keys.
                                            if (minPriceDefault == 0 && maxPriceDefault == 0) {
                                                JSONObject o = disjunctiveFacetsCopy.optJSONObject("price");
                                                ArrayList<Integer> priceList = new ArrayList<>();
                                                Iterator<String> iter = o.keys();
                                                while (iter.hasNext()) {
                                                    String key = iter.next();
                                                    priceList.add(Integer.valueOf(key));
                                                }

                                                minPriceDefault = Collections.min(priceList);
                                                maxPriceDefault = Collections.max(priceList);
                                                minPrice = minPriceDefault;
                                                maxPrice = maxPriceDefault;

                                            }
                                            // The slider is built with the same thumb rules as in
                                            // searchWithRefinements.
                                            rangeSeekBar = new RangeSeekBar<>(getApplicationContext());
                                            if (rangeSeekBarState != null) {
                                                rangeSeekBar.setRange(minPriceDefault, maxPriceDefault);
                                                rangeSeekBar.setSelectedMinValue(minPrice);
                                                rangeSeekBar.setSelectedMaxValue(maxPrice);
                                                minValueText.setText("" + minPrice);
                                                maxValueText.setText("" + maxPrice);
                                            } else {
                                                rangeSeekBar.setRange(minPriceDefault, maxPriceDefault);
                                                minValueText.setText("" + minPrice);
                                                maxValueText.setText("" + maxPrice);
                                            }

                                            seekbarPlaceholder.addView(rangeSeekBar);
                                        }
                                        // An empty facet set leads to clearAllFilters, then the
                                        // dialog is closed and the error toast shown.
                                        if (jsonObject.length() != 0) {

                                            buildFilterList(jsonObject);


                                        } else {
                                            clearAllFilters();
                                            AppHelper.dismissDialog(progressDialog);
                                            Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AppHelper.dismissDialog(progressDialog);
                                        Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            });
                        } else {
                            // An empty first response gives no attributes to ask for, so the
                            // search stops here.
                            AppHelper.dismissDialog(progressDialog);
                            Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                            clearAllFilters();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.dismissDialog(progressDialog);
                        Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AppHelper.dismissDialog(progressDialog);
                    Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Resets every price and selection field, then restarts this screen with only the query, title,
     * toRemove, index, sort label and brand flag, so the next load reads the facets and price bounds
     * again from scratch.
     */
    public void clearAllFilters() {
        // With no facets loaded (the load failed or found none) there is nothing to clear, and a
        // restart would only repeat that load.
        if (attributeItems.isEmpty())
            return;
        // The message shows while the dialog stays up through the restart.
        progressDialog.setMessage("Removing All Filters");
        clearState = true;
        priceChanged = false;
        priceArray = new JSONArray();
        refinements = new HashMap<>();
        // Zero defaults make the next instance's searchWithoutRefinements derive the price range
        // again.
        minPriceDefault = 0;
        maxPriceDefault = 0;
        minPrice = minPriceDefault;
        maxPrice = maxPriceDefault;
        rangeSeekBarState = null;
        // Unchecks every value of every facet and zeroes each row's count and joined text; the
        // field resets inside the loop repeat on each pass with the same result.
        for (int i = 0; i < filterAdapter.getItemCount(); i++) {
            valueAdapter = new FilterValueAdapter(CompareFilterActivity.this, attributeItems.get(filterAdapter.getItem(i).getKey()));
            valueAdapter.clearSelections();
            filtersChanged = false;
            checkedFilters = new LinkedHashMap<>();
            refinements = new HashMap();
            facetAttributes = new ArrayList<>();
            valueAdapter.notifyDataSetChanged();
            filterAdapter.getItem(i).setSelectedValues("");
            filterAdapter.getItem(i).setSelectedCount(0);
        }
        filterAdapter.notifyDataSetChanged();
        // The value list of the current facet is reinstalled so the unchecked boxes show before
        // the restart.
        if (currentFilter == null)
            currentFilter = attributeItems.keySet().toArray()[0];
        valueAdapter = new FilterValueAdapter(CompareFilterActivity.this, attributeItems.get(currentFilter.toString()));
        valueAdapter.notifyDataSetChanged();
        subFilterList.setAdapter(valueAdapter);
        valueAdapter.notifyDataSetChanged();
        // The restart carries no refinements, priceArray or price bounds, so onCreate finds empty
        // refinements and calls searchWithoutRefinements whenever listingQuery is not null.
        Intent i = new Intent(getApplicationContext(), CompareFilterActivity.class);
        i.putExtra("listingQuery", listingQuery);
        i.putExtra("clearState", clearState);
        i.putStringArrayListExtra("toRemove", toRemove);
        i.putExtra("ActivityTitle", activityTitle);
        i.putExtra("indexName", indexName);
        i.putExtra("sortText", sortText);
        i.putExtra("isBrand", isBrand);
        startActivityForResult(i, 1);
        finish();
        // Turns off the transition animation, so the restart looks like an in-place refresh.
        overridePendingTransition(0, 0);
    }


    /**
     * Closes the screen without sending any filters back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Finds the views, sets up the Algolia client and the buttons, then restores state from the
     * intent and starts the first search. The searcher must be chosen before either search runs,
     * since both use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color can be set only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.dark_d2h_color));
        }
        setContentView(R.layout.dealsfilter_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.d2h_color)));
        // The dialog cannot be cancelled, so only dismissDialog calls in the search callbacks
        // close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        client = new Client("YOUR_APP_ID", "YOUR_API_KEY");
        // Connect and read timeouts of 10000 ms (10 s) each.
        this.client.setConnectTimeout(10000);
        this.client.setReadTimeout(10000);
        FilterAdapter.selectedPosition = selectedPosition;
        noFiltersFound = (LinearLayout) findViewById(R.id.noFiltersFound);
        priceFilterLayout = (LinearLayout) findViewById(R.id.priceFilterLayout);
        minValueText = (EditText) findViewById(R.id.minValueText);
        maxValueText = (EditText) findViewById(R.id.maxValueText);
        // The checkboxes in FilterValueAdapter.getView use this font.
        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "OpenSans-Regular_0.ttf");
        seekbarPlaceholder = (LinearLayout) findViewById(R.id.seekbar_placeholder);
        subFilterList = (ListView) findViewById(R.id.filterSubList);

        recyclerView = (RecyclerView) findViewById(R.id.filtersRecyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        filterAdapter = new FilterAdapter(this);
        filterAdapter.setListener(this);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(filterAdapter);
        applyButton = (TextView) findViewById(R.id.apply);
        clearButton = (TextView) findViewById(R.id.clear);
        setApplyListener();
        setClearListener();
        try {
            Intent i = getIntent();
            if (i != null) {
                activityTitle = i.getStringExtra("ActivityTitle");
                indexName = i.getStringExtra("indexName");
                sortText = i.getStringExtra("sortText");
                listingQuery = i.getStringExtra("listingQuery");
                // Arrives keyed with the properties prefix, as apply wrote it; null becomes an
                // empty map so the later isEmpty checks hold.
                checkedFilters = (HashMap<String, ArrayList<String>>) getIntent().getSerializableExtra("checkedFilters");
                toRemove = i.getStringArrayListExtra("toRemove");
                if (checkedFilters == null)
                    checkedFilters = new LinkedHashMap<>();
                // This JSON string is written by apply with new JSONObject(refinements).
                String refinementsString = i.getStringExtra("refinements");
                if (refinementsString != null)
                    refinements = AppHelper.parseJsonToMap(refinementsString);
                // Only searchWithRefinements depends on this extra; searchWithoutRefinements
                // builds its own list.
                facetAttributes = i.getStringArrayListExtra("facetAttributes");

                // A stored price filter keeps searchWithRefinements from resetting the bounds to
                // the full range.
                String pricesState = i.getStringExtra("priceArray");
                if (pricesState != null)
                    priceArray = new JSONArray(pricesState);
                // Missing extras default to false, 0 or null, which matches a fresh load with no
                // price state.
                isBrand = i.getBooleanExtra("isBrand", false);
                minPrice = i.getIntExtra("minPrice", 0);
                maxPrice = i.getIntExtra("maxPrice", 0);
                minPriceDefault = i.getIntExtra("minPriceDefault", 0);
                maxPriceDefault = i.getIntExtra("maxPriceDefault", 0);
                // Carries the "Yes" or "No" written by apply.
                rangeSeekBarState = i.getStringExtra("RangeSeekBar");
                priceChanged = i.getBooleanExtra("priceState", false);
                clearState = i.getBooleanExtra("clearState", false);
                // Without an index name the default index "dalnolioNew" is searched.
                if (indexName == null)
                    searcher = client.getIndex("dalnolioNew");
                else searcher = client.getIndex(indexName);
                // Existing choices lead to a refined search. Otherwise a listing query leads to a
                // fresh load, and with neither nothing is loaded.
                if (!refinements.isEmpty())
                    searchWithRefinements(refinements);
                else if (listingQuery != null)
                    searchWithoutRefinements();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates menu_main, which holds the close item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Hides the keyboard before handling an item, so it does not stay open after the screen
     * closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
        // The close icon and the toolbar home button both leave through onBackPressed.
        switch (item.getItemId()) {
            case R.id.close_icon_setting:
                this.onBackPressed();
                ret = true;
                break;
            case android.R.id.home:
                this.onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Checkbox list for one facet's values. It works on the same FacetItem list that
     * attributeItems holds, so flags set here persist across adapters. Its helpers also write
     * counts and joined values into filterAdapter rows.
     */
    class FilterValueAdapter extends BaseAdapter {
        Context context;
        int checkedIndex;
        private Activity activity;
        private LayoutInflater inflater;

        /**
         * Shared with attributeItems rather than copied, so checked flags written here show in
         * later adapters for the same facet.
         */
        private ArrayList<FacetItem> items;

        public FilterValueAdapter(Activity a, ArrayList<FacetItem> items) {
            activity = a;
            this.items = items;
            context = a;

        }

        /**
         * Counts the checked items in this facet, which is the number shown on the row.
         */
        public int countSelected() {
            int count = 0;
            for (FacetItem item : items) {
                if (item.isChecked())
                    count++;
            }
            return count;
        }

        /**
         * Sets row i's count to the size of the checkedFilters list stored under this facet's
         * prefixed attribute; for example, two stored values make the row show 2. An empty list
         * changes nothing.
         */
        public void updateItemCount(int i) {
            try {
                for (FacetItem item : items) {
                    String key = AppHelper.addPropertiesPrefix(item.getAttribute());
                    if (checkedFilters.containsKey(key)) {
                        filterAdapter
                                .getItem(i)
                                .setSelectedCount(checkedFilters.get(key).size());
                        filterAdapter.notifyDataSetChanged();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unchecks every item; checkedFilters is left as it is.
         */
        public void clearSelections() {
            for (FacetItem item : items) {
                if (item.isChecked())
                    item.setChecked(false);
            }
        }

        /**
         * Sets row i's text to the stored values joined by commas; for example, [Red, Blue] gives
         * "Red,Blue".
         */
        public void updateCheckedValues(int i) {

            try {
                for (FacetItem item : items) {
                    String key = AppHelper.addPropertiesPrefix(item.getAttribute());
                    if (checkedFilters.containsKey(key)) {
                        // The entry gets every checked value, joined with commas as in
                        // joinSelectedValues.
                        filterAdapter.getItem(i)
                                .setSelectedValues(TextUtils.join(",", checkedFilters.get(key)));
                        filterAdapter.notifyDataSetChanged();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Checks every item whose value appears, ignoring case, in the checkedFilters list stored
         * under the item's own prefixed attribute. Flags are only set, never cleared, so
         * clearSelections must run first if stale flags are to go.
         */
        public void markCheckedItems() {

            try {
                for (FacetItem item : items) {
                    if (!checkedFilters.isEmpty()) {
                        for (Object object : checkedFilters.keySet()) {
                            String key = object.toString();
                            ArrayList<String> list = checkedFilters.get(key);
                            if (list != null) {
                                for (Object checkedValue : list) {
                                    // An item is checked when its value equals, ignoring case, a
                                    // value stored under its own attribute.
                                    if (item.getValue().equalsIgnoreCase(checkedValue.toString()) && key.equals(AppHelper.addPropertiesPrefix(item.getAttribute()))) {
                                        item.setChecked(true);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Joins the values of checked items with commas and drops the final comma. For example,
         * Red checked, Blue unchecked and Green checked give "Red,Green"; with nothing checked the
         * result is "".
         */
        public String joinSelectedValues() {
            StringBuffer stringBuffer = new StringBuffer();
            for (FacetItem item : items) {
                if (item.isChecked()) {
                    stringBuffer.append(item.getValue());
                    stringBuffer.append(",");
                }
            }
            return stringBuffer.length() > 0 ? stringBuffer.substring(0, stringBuffer.length() - 1) : "";
        }

        /**
         * The count, item and id methods read the wrapped list, and the position serves as the id.
         */
        public int getCount() {
            return items.size();
        }

        public Object getItem(int location) {
            return items.get(location);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one checkbox, reusing convertView when it is given, and attaches the two listeners
         * that keep checkedFilters, the item flags and the facet row in step.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater is looked up on the first call only.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.filteritem, null);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            checkBox.setTypeface(typeface);
            // A tap updates checkedFilters for currentFilter and runs a new search. CompoundButton
            // toggles before it calls the click listener, so isChecked already holds the new state
            // here.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        // The substring spans the whole key, so the item's full key is stored.
                        addCheckedFilter(currentFilter.toString(), items.get(Integer.parseInt(v.getTag().toString())).getKey().substring(0, items.get(Integer.parseInt(v.getTag().toString())).getKey().length()));
                    }
                    if (!checkBox.isChecked()) {

                        removeCheckedFilter(currentFilter.toString(), items.get(Integer.parseInt(v.getTag().toString())).getKey().substring(0, items.get(Integer.parseInt(v.getTag().toString())).getKey().length()));

                    }
                    // Marks the facets as changed before the search, so a facet tap that comes
                    // before the response arrives still triggers a reload.
                    filtersChanged = true;
                    refinements = AppHelper.copyListMap(checkedFilters, refinements);
                    searchWithRefinements(refinements);
                }
            });

            // Keeps the item flag, and the count and joined values of the selected row, in step
            // with the box; it fires on user toggles and on setChecked during binding.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, boolean isChecked) {
                    try {

                        // The tag holds the position of the item bound to this box, set in the try
                        // block below.
                        checkedIndex = (int) button.getTag();
                        items.get(checkedIndex).setChecked(button.isChecked());

                        // Writes into the row at selectedPosition, which is assumed to be the
                        // facet these values belong to.
                        filterAdapter.getItem(selectedPosition)
                                .setSelectedCount(countSelected());
                        filterAdapter.getItem(selectedPosition)
                                .setSelectedValues(joinSelectedValues());
                        filterAdapter.notifyDataSetChanged();
                        valueAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The tag is set before setChecked, so the change listener fired by setChecked on a
            // reused view writes to the item now bound rather than the old one.
            try {
                convertView.setTag(R.id.checkBox, checkBox);
                checkBox.setTag(position);
                // The box reflects the item's stored flag, which markCheckedItems or earlier taps
                // set.
                checkBox.setChecked(items.get(position).isChecked());
                checkBox.setText(items.get(position).getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
