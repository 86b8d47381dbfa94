/*
 * Runs a product-search filter screen with three parts: a RecyclerView of facet rows, a ListView
 * of check boxes for the chosen facet's values, and a price panel with two text fields and a range
 * slider. Each load runs two chained disjunctive-faceting searches on the Algolia index, both with
 * an in-stock filter and the current price conditions. The second response goes to populateFacets,
 * which rebuilds facetValues and the row adapter, and refreshFacetCounts then restores check
 * marks, counts and joined values from checkedFilters. Checking a value or changing the price
 * reruns fetchResults with the updated refinements. Apply hands everything to
 * SearchResultsActivity, clear restarts this screen, and state crosses screens only through intent
 * extras and static price fields.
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
import android.util.LruCache;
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

/**
 * Serves as the click listener for the apply view and as the row listener of
 * adapters.FilterAdapter, whose onItemClick switches the shown facet or applies an edited price.
 */
@SuppressWarnings("ALL")
public class SearchFilterActivity extends AppCompatActivity implements View.OnClickListener, dalnolio.dalnolio.com.adapters.FilterAdapter.OnFilterSelectedListener {

    /**
     * Static, so they hold the views of whichever instance last ran onCreate; the static setters
     * below write to them.
     */
    private static EditText minPriceText, maxPriceText;
    /**
     * Full price range, taken as the min and max of the price facet's keys; 0 and 0 means not yet
     * known, which is what fetchInitialFacets tests. Static, so they outlive an instance and are
     * reset by clearAllFilters and overwritten in onCreate from intent extras.
     */
    private static int defaultMinPrice, defaultMaxPrice;
    /**
     * LruCache counts entries by default, so this keeps up to 12 typefaces, and an asset is loaded
     * only once per process while its entry stays cached.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);
    public Typeface fontelloTypeface;
    private ListView filterSubList;
    Index searchIndex;
     LinearLayoutManager layoutManager;
    RecyclerView filtersRecyclerView;
     private FilterAdapter subListAdapter;
    private  LinearLayout priceFilterLayout ,noFiltersLayout,seekBarPlaceholder;
   RangeSeekBar<Integer> rangeSeekBar;
     private Typeface checkBoxTypeface;
     private ProgressDialog progressDialog;
    /**
     * minSelectedPrice and maxSelectedPrice are the bounds currently applied to the query;
     * selectedFacetPosition is the index of the facet row being shown.
     */
    private int minSelectedPrice,maxSelectedPrice,selectedFacetPosition=0;
   private dalnolio.dalnolio.com.adapters.FilterAdapter facetAdapter;
    /**
     * Scratch list shared by addCheckedFilter and removeCheckedFilter; it always ends up as the
     * list stored in checkedFilters under the last key they touched.
     */
    ArrayList<String> currentValues = null;
    /**
     * Facet key to chosen values, sent with every fetchResults search; it is rebuilt from
     * checkedFilters by AppHelper.copyListMap before each fetch.
     */
    Map<String, List<String>> refinements = new HashMap<>();
   /**
    * Set to "Yes" or "No" by the price flow or read from the intent; any non-null value makes the
    * fetch handlers restore the selected slider thumbs, and null shows the full range only.
    */
   private String rangeSeekBarState;
    /**
     * refreshPending is set by a checkbox click and cleared at the start of every fetch;
     * priceChanged marks a price edit that must reach the results screen; clearingFilters is true
     * only in an instance started by clearAllFilters.
     */
    private boolean refreshPending =false, priceChanged = false,clearingFilters=false;
    /**
     * Numeric conditions such as "price>=200" and "price<=500"; an empty array means no price
     * limit and lets fetchResults recompute the default range.
     */
    JSONArray priceFilters = new JSONArray();
    /**
     * Facets asked for in the second search: "category", "price", then up to 15 "properties."
     * keys, built by fetchInitialFacets and carried through intents.
     */
    private List<String> facetAttributes;
    /**
     * Name of the facet whose values are shown; it is held as an Object and compared through
     * toString, except in the checkbox click handler.
     */
    private Object selectedFacet=null;
    /**
     * Display facet name to its value items; LinkedHashMap keeps response order, so the first key
     * is the default facet.
     */
    private HashMap<String,ArrayList<FacetItem>> facetValues = new LinkedHashMap<>();
    /**
     * Facet key, prefixed by AppHelper.addPropertiesPrefix except for category, to the checked
     * values in click order. It is passed as a Serializable extra, and a missing or empty list
     * means the facet has no selection.
     */
    private HashMap<String,ArrayList<String>> checkedFilters = new LinkedHashMap<>();
    /**
     * Only query reaches the searches; sortText and indexName are just carried from the incoming
     * intent into the intents this class starts.
     */
    private String query="",sortText=null,indexName=null;


    /**
     * Writes the default range into the shared fields; calling it before any instance has run
     * onCreate dereferences null fields.
     */
    public static void resetPriceFields(){
            minPriceText.setText(String.valueOf(defaultMinPrice));
            maxPriceText.setText(String.valueOf(defaultMaxPrice));
    }

    /**
     * Writes raw strings with no check; onItemClick and apply later replace empty or out-of-range
     * text.
     */
    public static void setPriceFields(String minPrice,String maxPrice){
            minPriceText.setText(minPrice);
            maxPriceText.setText(maxPrice);
    }


    /**
     * Rebuilds the facet rows and value lists from a disjunctiveFacets object and shows the panel
     * for the selected facet. Any exception, including an empty result, dismisses the dialog and
     * shows the error toast instead.
     */
    private void populateFacets(JSONObject disjunctiveFacetsJson) {
        try {
            // A fresh map, so facets absent from this response vanish, while selectedFacet may
            // still name one of them.
            facetValues = new LinkedHashMap<>();
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // A new row adapter each call, so rows from an earlier load never pile up; counter
            // inserts rows in key order.
            facetAdapter = new dalnolio.dalnolio.com.adapters.FilterAdapter(this);
            facetAdapter.setListener(this);

            if (disjunctiveFacetsJson != null) {
                Iterator<String> facets;
                int counter = 0;
                try {
                    facets = disjunctiveFacetsJson.keys();
                    while (facets.hasNext()) {
                        String facetName = facets.next();
                        JSONObject facetValue = disjunctiveFacetsJson.getJSONObject(facetName);
                        // Category keeps its raw key; other facets lose the properties prefix, so
                        // rows and map keys use display names and addCheckedFilter adds the prefix
                        // back.
                        if (!facetName.equalsIgnoreCase("category")){
                            facetName = AppHelper.stripPropertiesPrefix(facetName);
                        }
                        // At KITKAT or lower, the value list is built by JsonSortUtils instead of
                        // the loop below.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            facetValues.put(facetName, JsonSortUtils.buildModelsFromJson(facetValue, facetName));
                        } else {
                            Iterator<String> facetItems = facetValue.keys();
                            ArrayList<FacetItem> list = new ArrayList<>();
                            // Price keeps an empty list, since its values are chosen in the price
                            // panel rather than with check boxes.
                            if (!facetName.equals("price")){
                                while (facetItems.hasNext()) {
                                    String item = facetItems.next();
                                    String count = facetValue.getString(item);
                                    FacetItem f = new FacetItem();
                                    f.setName(AppHelper.capitalizeWords(item));
                                    f.setValue(AppHelper.capitalizeWords(item));
                                    f.setCount(count);
                                    f.setFacetName(facetName);
                                    // Values whose count text is exactly "0" are left out, so a
                                    // facet can end up with an empty list and later show the
                                    // no-filters panel.
                                    if (!count.equals("0")) {
                                        list.add(f);
                                    }
                                }
                            }
                            facetValues.put(facetName, list);

                        }
                        //get Categories
                        FacetItem modelItem = new FacetItem();
                        modelItem.setName(facetName);
                        modelItem.setSelectedCount(0);
                        // Each row starts with a selected count of 0; refreshFacetCounts fills in
                        // the real count.
                        facetAdapter.addItem(counter, modelItem);
                        facetAdapter.notifyDataSetChanged();
                        counter++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Falls back to the first facet in response order; if the map is empty, index 0 throws
            // and the outer catch shows the toast.
            if (selectedFacet == null) {
                selectedFacet = facetValues.keySet().toArray()[0];
            }
            // Price shows the price panel; any other facet gets a value list built on the same
            // FacetItem objects held in facetValues.
            if (!selectedFacet.toString().equalsIgnoreCase("price")) {
                noFiltersLayout.setVisibility(View.GONE);
                filterSubList.setVisibility(View.VISIBLE);
                priceFilterLayout.setVisibility(View.GONE);
                subListAdapter = new FilterAdapter(SearchFilterActivity.this, facetValues.get(selectedFacet.toString()));
                subListAdapter.notifyDataSetChanged();
                filterSubList.setAdapter(subListAdapter);
                subListAdapter.notifyDataSetChanged();
            } else {
                noFiltersLayout.setVisibility(View.GONE);
                filterSubList.setVisibility(View.GONE);
                priceFilterLayout.setVisibility(View.VISIBLE);
            }
            // Runs after the value list is bound, and marks check state on those shared FacetItem
            // objects. After it returns, subListAdapter holds the wrapper for the last row, not
            // the adapter set on filterSubList.
            refreshFacetCounts();
            filtersRecyclerView.setAdapter(facetAdapter);
            filtersRecyclerView.setLayoutManager(layoutManager);
            // The dialog is dismissed 500 ms later on the thread that created the Handler; a
            // failure there is only printed.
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
        }
        catch (Exception e) {
            AppHelper.dismissDialog(progressDialog);
            Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Adds one checked value under its stored key. For example, ("category", "Shoes") stores under
     * "category", while other facets store under their AppHelper.addPropertiesPrefix form. A
     * repeated value is appended again rather than merged.
     */
    private void addCheckedFilter(String facetName, String value) {
        if(!facetName.equalsIgnoreCase("category")){
            facetName= AppHelper.addPropertiesPrefix(facetName);
        }
        if (checkedFilters.containsKey(facetName)) {
            currentValues = checkedFilters.get(facetName);
            if (currentValues == null) {
                currentValues = new ArrayList<>();
            }
            currentValues.add(value);
        } else {
            currentValues = new ArrayList<>();
            currentValues.add(value);
        }
        // Put back in every branch, since a newly created list is not yet in the map.
        checkedFilters.put(facetName,currentValues);
    }

    /**
     * Removes the first equal occurrence of a value. If the key is absent, the empty scratch list
     * makes the final branch a no-op removal.
     */
    private void removeCheckedFilter(String facetName, String value) {
        if(!facetName.equalsIgnoreCase("category")){
            facetName=AppHelper.addPropertiesPrefix(facetName);
        }
        if (checkedFilters.containsKey(facetName)) {
            currentValues = checkedFilters.get(facetName);
            if (currentValues == null) {
                currentValues = new ArrayList<>();
            }
            currentValues.remove(value);
        } else {
            currentValues = new ArrayList<>();
            currentValues.remove(value);
        }
        // A key whose list becomes empty is dropped, so an empty checkedFilters means nothing is
        // checked anywhere.
        if(!currentValues.isEmpty()) {
            checkedFilters.put(facetName, currentValues);
        }
        else{
            checkedFilters.remove(facetName);
        }
    }


    /**
     * Syncs every facet row with checkedFilters, but only when something is checked, by wrapping
     * each row's value list in a temporary inner adapter. Marking runs first, then counts, then
     * joined values, all addressed by row index i.
     */
    private void refreshFacetCounts(){

        if(!checkedFilters.isEmpty()) {
            // Pass 1 sets isChecked on every FacetItem whose facet and value appear in
            // checkedFilters.
            for (int i = 0; i < facetAdapter.getItemCount(); i++) {
                subListAdapter = new FilterAdapter(SearchFilterActivity.this, facetValues.get(facetAdapter.getItem(i).getName()));
                subListAdapter.markSelected();
                subListAdapter.notifyDataSetChanged();
            }
            // Pass 2: the row count becomes the size of that facet's checked list, so
            // {"category":["Shoes","Boots"]} gives the category row 2.
            for (int i = 0; i < facetAdapter.getItemCount(); i++) {
                subListAdapter = new FilterAdapter(SearchFilterActivity.this, facetValues.get(facetAdapter.getItem(i).getName()));
                subListAdapter.updateFacetCounts(i);
                subListAdapter.notifyDataSetChanged();
            }
            // Pass 3 writes the comma-joined checked values into each row.
            for (int i = 0; i < facetAdapter.getItemCount(); i++) {
                subListAdapter = new FilterAdapter(SearchFilterActivity.this, facetValues.get(facetAdapter.getItem(i).getName()));
                subListAdapter.updateSelectedValues(i);
                subListAdapter.notifyDataSetChanged();
            }
            facetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(dalnolio.dalnolio.com.adapters.FilterAdapter.FilterViewHolder view, int position) {
        try {
            // Empty or out-of-range text is replaced by the full range. With defaults 100 and 900,
            // a typed min of 50 sets both fields to 100 and 900.
            if (minPriceText.getText().toString().equals("")
                    || maxPriceText.getText().toString().equals("")
                    || Integer.parseInt(minPriceText.getText().toString()) < defaultMinPrice
                    || Integer.parseInt(maxPriceText.getText().toString()) > defaultMaxPrice ) {
                    minPriceText.setText("" + defaultMinPrice);
                    maxPriceText.setText("" + defaultMaxPrice);
            }
            // The price text still matches the applied bounds, so only the facet changes.
            if(Integer.parseInt(minPriceText.getText().toString())==minSelectedPrice && Integer.parseInt(maxPriceText.getText().toString())== maxSelectedPrice){
                // Pending checkbox changes are sent with the new facet noted; since fetchResults
                // clears the flag, this branch needs it still set.
                if(refreshPending) {
                    refinements = AppHelper.copyListMap(checkedFilters, refinements);
                    priceFilterLayout.setVisibility(View.GONE);
                    selectedFacetPosition = position;
                    selectedFacet = "" + view.getTitle();
                      fetchResults(refinements);
                }
                else{
                    // A non-price facet with no values shows the no-filters panel rather than an
                    // empty list.
                    if((facetValues.get(view.getTitle().toString()).isEmpty())&&(!view.getTitle().toString().equalsIgnoreCase("Price")) ){
                        priceFilterLayout.setVisibility(View.GONE);
                        noFiltersLayout.setVisibility(View.VISIBLE);
                        filterSubList.setVisibility(View.GONE);
                        selectedFacetPosition = position;
                        selectedFacet = "" + view.getTitle();
                    }
                    else{
                        if ((view.getTitle().toString().equalsIgnoreCase("Price"))){
                            priceFilterLayout.setVisibility(View.VISIBLE);
                            noFiltersLayout.setVisibility(View.GONE);
                            filterSubList.setVisibility(View.GONE);
                            selectedFacetPosition = position;
                            selectedFacet = "" + view.getTitle();
                        }
                        else{
                            noFiltersLayout.setVisibility(View.GONE);
                            filterSubList.setVisibility(View.VISIBLE);
                            priceFilterLayout.setVisibility(View.GONE);
                            selectedFacetPosition = position;
                            selectedFacet = "" + view.getTitle();
                            subListAdapter = new FilterAdapter(SearchFilterActivity.this, facetValues.get(selectedFacet.toString()));
                            filterSubList.setAdapter(subListAdapter);
                            subListAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }
            else{
                // Example: applied bounds 100 and 900 with text 200 and 500 store 200 and 500,
                // give priceFilters ["price>=200","price<=500"], and refetch.
                minSelectedPrice=Integer.parseInt(minPriceText.getText().toString());
                maxSelectedPrice=Integer.parseInt(maxPriceText.getText().toString());
                priceChanged=true;
                // With nothing checked, refinements keep their previous contents.
                if(!checkedFilters.isEmpty()){
                    refinements = AppHelper.copyListMap(checkedFilters, refinements);
                }
                priceFilterLayout.setVisibility(View.GONE);
                selectedFacetPosition = position;
                selectedFacet = "" + view.getTitle();
                // The new pair of conditions replaces the earlier one.
                priceFilters = new JSONArray();
                priceFilters.put("price>=" + String.valueOf(minSelectedPrice));
                priceFilters.put("price<=" + String.valueOf(maxSelectedPrice));
                // Makes the next response restore the slider thumbs at the new bounds.
                rangeSeekBarState="Yes";
                fetchResults(refinements);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-runs the search with the given refinements and the current facetAttributes and price
     * conditions. The first response must contain facets before the same search is sent again.
     * That second response resets the slider and calls populateFacets, or calls clearAllFilters
     * when it has no facets.
     */
    public void fetchResults(final Map<String, List<String>> refinements) {
        // Cleared before the request, so the flag is false while any fetch is running.
        refreshPending = false;
        AppHelper.showDialog(progressDialog);
        final Query initQuery = new Query(query);
        initQuery.setFilters("instock:1");
        initQuery.setNumericFilters(priceFilters);


        final CompletionHandler finalCompletionHandler = new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                if (content != null && error ==null) {

                 try {
                    // Kept for the inner handler, which reads its price facet to derive the
                    // default range.
                    final JSONObject firstDisjunctiveFacetsJson = content.getJSONObject("disjunctiveFacets");
                    if (firstDisjunctiveFacetsJson.length() != 0) {
                        final CompletionHandler secondFinalCompletionHandler = new CompletionHandler() {
                            @Override
                            public void requestCompleted(JSONObject content2, AlgoliaException error) {
                                try {
                                    JSONObject disjunctiveFacetsJson = content2.getJSONObject("disjunctiveFacets");
                                    // Without price conditions, the price facet covers the whole
                                    // range. Keys {"45","120","999"} give defaults 45 and 999, and
                                    // the applied bounds are reset to them; a non-integer key
                                    // throws and only dismisses the dialog.
                                    if (priceFilters.length()==0) {
                                        JSONObject pricesPart = firstDisjunctiveFacetsJson.getJSONObject("price");
                                        ArrayList integers = new ArrayList();
                                        Iterator keys = pricesPart.keys();
                                        while (keys.hasNext()) {
                                            int price = Integer.valueOf(keys.next().toString());
                                            integers.add(price);
                                        }
                                        defaultMinPrice = (int) Collections.min(integers);
                                        defaultMaxPrice = (int) Collections.max(integers);
                                        minSelectedPrice=defaultMinPrice;
                                        maxSelectedPrice=defaultMaxPrice;
                                    }
                                    // A new slider replaces the one of the previous response.
                                    rangeSeekBar = new RangeSeekBar<>(getApplicationContext());
                                    // Any saved state restores the applied bounds on the thumbs;
                                    // both branches write the applied bounds into the text fields.
                                    if(rangeSeekBarState!=null){
                                        rangeSeekBar.setRange(defaultMinPrice, defaultMaxPrice);
                                        rangeSeekBar.setSelectedMinValue(minSelectedPrice);
                                        rangeSeekBar.setSelectedMaxValue(maxSelectedPrice);
                                        minPriceText.setText("" + minSelectedPrice);
                                        maxPriceText.setText("" + maxSelectedPrice);
                                    }
                                    else{
                                        rangeSeekBar.setRange(defaultMinPrice, defaultMaxPrice);
                                        minPriceText.setText("" + minSelectedPrice);
                                        maxPriceText.setText("" + maxSelectedPrice);
                                    }

                                    // The old slider is removed first, so the placeholder holds
                                    // only the slider built above.
                                    seekBarPlaceholder.removeAllViews();
                                    seekBarPlaceholder.addView(rangeSeekBar);
                                    // An empty facet object from the second search restarts the
                                    // screen through clearAllFilters.
                                    if (disjunctiveFacetsJson.length() != 0) {
                                        populateFacets(disjunctiveFacetsJson);
                                    }
                                    else{
                                        clearAllFilters();
                                        AppHelper.dismissDialog(progressDialog);
                                        Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    AppHelper.dismissDialog(progressDialog);
                                    e.printStackTrace();
                                }
                            }
                        };
                        // Sent with the same query, attributes and refinements as the first
                        // search.
                        searchIndex.searchDisjunctiveFacetingAsync(initQuery, facetAttributes, refinements, secondFinalCompletionHandler);
                    }
                    else{
                        AppHelper.dismissDialog(progressDialog);
                        Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                        clearAllFilters();
                    }
                }  catch (Exception e) {
                     AppHelper.dismissDialog(progressDialog);
                     e.printStackTrace();
                 }
                }
                else {
                    AppHelper.dismissDialog(progressDialog);
                    Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The first search also depends on facetAttributes, which must already come from an intent
        // or from fetchInitialFacets.
        searchIndex.searchDisjunctiveFacetingAsync(initQuery,facetAttributes,refinements,finalCompletionHandler);
    }

    /**
     * Loads facets with no selections. The first search asks for AppHelper.filterKeys to learn the
     * property names, and from them builds facetAttributes. The second search uses those
     * attributes and feeds populateFacets, with the first response's price facet giving the
     * default range.
     */
    public void fetchInitialFacets() {
        refreshPending = false;
        AppHelper.showDialog(progressDialog);
        final Query initQuery = new Query(query);
        initQuery.setFilters("instock:1");
        initQuery.setNumericFilters(priceFilters);
        // A local empty map that hides the field, so this load ignores any stored selections.
        final Map<String, List<String>> refinements = new HashMap<>();
        final CompletionHandler finalCompletionHandler = new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                if (content != null && error ==null) {

               try {
                    final JSONObject firstDisjunctiveFacetsJson = content.getJSONObject("disjunctiveFacets");
                    if (firstDisjunctiveFacetsJson.length() != 0) {
                        JSONObject properties = firstDisjunctiveFacetsJson.getJSONObject("property_keys");
                        int counter;
                        // At most 15 property keys are used: with 20 keys, facetAttributes gets 2
                        // fixed entries plus the first 15 in iteration order, 17 in all.
                        if (properties.length() >= 15) {
                            counter = 15;
                        } else {
                            counter = properties.length();
                        }
                        facetAttributes= new ArrayList<>();
                        // Category and price always come first, ahead of the property facets.
                        facetAttributes.add("category");
                        facetAttributes.add("price");

                        // At KITKAT or lower, JsonSortUtils picks the properties and builds the
                        // list.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            facetAttributes = JsonSortUtils.buildPropertyList(properties, counter, facetAttributes);
                        } else {
                            Iterator<String> keys = properties.keys();
                            for (int i = 0; i < counter; i++) {
                                String keyValue = keys.next();
                                facetAttributes.add("properties." + keyValue);
                            }
                        }
                        final CompletionHandler secondFinalCompletionHandler = new CompletionHandler() {
                            @Override
                            public void requestCompleted(JSONObject content2, AlgoliaException error) {

                                try{
                                    JSONObject disjunctiveFacetsJson = content2.getJSONObject("disjunctiveFacets");
                                        // The range is derived only while both defaults are 0, so
                                        // defaults passed in an intent are kept.
                                        if (defaultMinPrice==0 && defaultMaxPrice==0) {
                                        JSONObject pricesPart = firstDisjunctiveFacetsJson.getJSONObject("price");
                                        ArrayList integers = new ArrayList();
                                            Iterator keys = pricesPart.keys();
                                        while (keys.hasNext()) {
                                            int price = Integer.valueOf(keys.next().toString());
                                            integers.add(price);
                                        }
                                        defaultMinPrice = (int) Collections.min(integers);
                                        defaultMaxPrice = (int) Collections.max(integers);
                                            minSelectedPrice=defaultMinPrice;
                                            maxSelectedPrice=defaultMaxPrice;
                                    }
                                    rangeSeekBar = new RangeSeekBar<>(getApplicationContext());
                                    if(rangeSeekBarState!=null){
                                        rangeSeekBar.setRange(defaultMinPrice, defaultMaxPrice);
                                        rangeSeekBar.setSelectedMinValue(minSelectedPrice);
                                        rangeSeekBar.setSelectedMaxValue(maxSelectedPrice);
                                        minPriceText.setText("" + minSelectedPrice);
                                        maxPriceText.setText("" + maxSelectedPrice);
                                    }
                                    else{
                                        rangeSeekBar.setRange(defaultMinPrice, defaultMaxPrice);
                                        minPriceText.setText("" + minSelectedPrice);
                                        maxPriceText.setText("" + maxSelectedPrice);
                                    }

                                    // The slider is added to the placeholder here without first
                                    // removing earlier views.
                                    seekBarPlaceholder.addView(rangeSeekBar);
                                    if (disjunctiveFacetsJson.length() != 0) {
                                        populateFacets(disjunctiveFacetsJson);
                                    }
                                    else{
                                        clearAllFilters();
                                        AppHelper.dismissDialog(progressDialog);
                                        Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    AppHelper.dismissDialog(progressDialog);
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The second search asks for the attributes just built, with no
                        // refinements.
                        searchIndex.searchDisjunctiveFacetingAsync(initQuery, facetAttributes, refinements, secondFinalCompletionHandler);
                    }
                    else{
                        AppHelper.dismissDialog(progressDialog);
                        Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                        clearAllFilters();
                    }
                }  catch (Exception e) {
                        AppHelper.dismissDialog(progressDialog);
                        e.printStackTrace();
                    }
                }
                else {
                    AppHelper.dismissDialog(progressDialog);
                    Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The first search uses the fixed key list from AppHelper, since facetAttributes is not
        // known yet.
        searchIndex.searchDisjunctiveFacetingAsync(initQuery,Arrays.asList(AppHelper.filterKeys),refinements,finalCompletionHandler);
    }


    /**
     * Resets all filter and price state, unchecks every value and restarts this screen with only
     * the query, the index, the sort label and the cleared flag.
     */
    public void clearAllFilters() {
        // With no facets loaded (the load failed or found none) there is nothing to clear, and a
        // restart would only repeat that load.
        if (facetValues.isEmpty()) {
            return;
        }
        // The restart below passes no refinements, so the new instance runs fetchInitialFacets and
        // derives the range from scratch.
        progressDialog.setMessage("Removing All Filters");
        priceChanged=false;
        clearingFilters =true;
        priceFilters = new JSONArray();
        refinements = new HashMap<>();
        defaultMinPrice = 0;
        defaultMaxPrice = 0;
        minSelectedPrice=defaultMinPrice;
        maxSelectedPrice=defaultMaxPrice;
        rangeSeekBarState=null;
        // Unchecks each facet's values and zeroes its row; the map and list resets inside the loop
        // give the same result as doing them once.
        for (int counter = 0; counter < facetAdapter.getItemCount(); counter++) {
            subListAdapter = new FilterAdapter(SearchFilterActivity.this, facetValues.get(facetAdapter.getItem(counter).getName()));
            subListAdapter.clearSelections();
            refreshPending=false;
            checkedFilters = new LinkedHashMap<>();
            refinements=new HashMap<>();
            facetAttributes=new ArrayList<>();
             subListAdapter.notifyDataSetChanged();
            facetAdapter.getItem(counter).setSelectedValues("");
            facetAdapter.getItem(counter).setSelectedCount(0);
        }
        facetAdapter.notifyDataSetChanged();
        // Same first-facet fallback as populateFacets, so the list below has a facet to show.
        if (selectedFacet == null) {
            selectedFacet = facetValues.keySet().toArray()[0];
        }
        subListAdapter = new FilterAdapter(SearchFilterActivity.this, facetValues.get(selectedFacet.toString()));
        subListAdapter.notifyDataSetChanged();
        filterSubList.setAdapter(subListAdapter);
        subListAdapter.notifyDataSetChanged();
        // Only these four extras are passed; everything else, including checked values and prices,
        // starts empty in the new instance.
        final Intent intent = new Intent(getApplicationContext(), SearchFilterActivity.class);
        intent.putExtra("Query", query);
        intent.putExtra("indexName", indexName);
        intent.putExtra("sortText", sortText);
        intent.putExtra("clearState", clearingFilters);
        // The new instance starts before this one finishes, and the zero-duration transition makes
        // the swap show no animation.
        startActivityForResult(intent, 1);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Leaves without passing any filters on, so edits not applied are dropped.
        finish();
    }

    /**
     * listener for onClick Event
     *
     * @param v view object
     */
    @Override
    public void onClick(View v) {
        // Only the apply view is handled; clear has its own listener set in onCreate.
        switch (v.getId()) {
            case R.id.apply:
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Without a connection, nothing is sent and the screen stays open.
                    if (NetworkToastHelper.checkNetworkConnection(SearchFilterActivity.this,false)) {
                        final Intent intent = new Intent(getApplicationContext(), SearchResultsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         // Invalid text falls back to the applied bounds here, whereas onItemClick
                         // falls back to the full range.
                         if (minPriceText.getText().toString().equals("")
                                 || maxPriceText.getText().toString().equals("")
                                 || Integer.parseInt(minPriceText.getText().toString()) < defaultMinPrice
                                 || Integer.parseInt(maxPriceText.getText().toString()) > defaultMaxPrice ) {
                                 minPriceText.setText("" + minSelectedPrice);
                                 maxPriceText.setText("" + maxSelectedPrice);
                         }
                       // Unchanged text with no earlier price edit tells the results screen the
                       // slider was not used, and no price extras are sent.
                       if((Integer.parseInt(minPriceText.getText().toString())==minSelectedPrice) && (Integer.parseInt(maxPriceText.getText().toString())==maxSelectedPrice) && !priceChanged) {
                               intent.putExtra("RangeSeekBar", "No");
                           }
                           else {
                               // Rebuilt from the field text, so the results screen gets what is
                               // displayed: text 200 and 500 become ["price>=200","price<=500"]
                               // with extras 200 and 500.
                               if (priceFilters != null) {
                                   priceFilters = new JSONArray();
                                   priceFilters.put("price>=" + minPriceText.getText());
                                   priceFilters.put("price<=" + maxPriceText.getText());
                                   intent.putExtra("priceArray", priceFilters.toString());
                               }
                               intent.putExtra("minPrice", Integer.parseInt(minPriceText.getText().toString()));
                               intent.putExtra("maxPrice", Integer.parseInt(maxPriceText.getText().toString()));
                               intent.putExtra("RangeSeekBar","Yes");
                               priceChanged=true;
                           }
                           intent.putExtra("priceState",priceChanged);

                           // Default extras are written as 0 first; when priceChanged is set, the
                           // real defaults below overwrite them.
                           if(!clearingFilters){
                               intent.putExtra("minPriceDefault",0);
                               intent.putExtra("maxPriceDefault",0);
                           }
                           if(priceChanged){
                               intent.putExtra("minPriceDefault",defaultMinPrice);
                               intent.putExtra("maxPriceDefault",defaultMaxPrice);
                           }
                           // Refinements are re-synced from checkedFilters, so the results screen
                           // gets both the JSON form and the raw map.
                           refinements=AppHelper.copyListMap(checkedFilters,refinements);
                        intent.putExtra("refinements",new JSONObject(refinements).toString());
                        intent.putExtra("checkedFilters",checkedFilters);
                        intent.putStringArrayListExtra("facetAttributes",(ArrayList<String>) facetAttributes);
                        intent.putExtra("Query", query);
                        intent.putExtra("indexName",indexName);
                        intent.putExtra("sortText",sortText);
                        // CLEAR_TOP brings back an existing results screen rather than stacking
                        // another, and this screen finishes.
                        startActivityForResult(intent, 1);
                            finish();
                      }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the views and starts loading the filters for the query passed in the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the Algolia client, restores the filter state from the intent, starts a load, and
        // then binds the views.
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.dark_d2h_color));
        }
        this.setContentView(R.layout.dealsfilter_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.d2h_color)));
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        // Both timeouts are 10000 ms, ten seconds, for connecting and for reading a search
        // response.
        Client client = new Client("YOUR_APP_ID", "YOUR_API_KEY");
        client.setConnectTimeout(10000);
        client.setReadTimeout(10000);
        searchIndex = client.getIndex("dalnolioNew");
        try {
            Intent intent=getIntent();
           // Without an intent, no state is restored and no load is started.
           if(intent!=null) {
                indexName=intent.getStringExtra("indexName");
                sortText=intent.getStringExtra("sortText");
                // Cast back to a HashMap; the LinkedHashMap fallback keeps insertion order when no
                // map is passed.
                checkedFilters = (HashMap<String, ArrayList<String>>) getIntent().getSerializableExtra("checkedFilters");
                if(checkedFilters==null) {
                    checkedFilters = new LinkedHashMap<>();
                }
                String refinementsJson = intent.getStringExtra("refinements");
                if (refinementsJson != null) {
                    refinements = AppHelper.parseJsonToMap(refinementsJson);
                }
               facetAttributes= intent.getStringArrayListExtra("facetAttributes");
            query=intent.getStringExtra("Query");
            if(query==null) {
                query = "";
            }
            String stringPriceArray=intent.getStringExtra("priceArray");
            if (stringPriceArray != null) {
                priceFilters = new JSONArray(stringPriceArray);
               }
               minSelectedPrice=intent.getIntExtra("minPrice",0);
               maxSelectedPrice=intent.getIntExtra("maxPrice", 0);
               defaultMinPrice=intent.getIntExtra("minPriceDefault", 0);
               defaultMaxPrice=intent.getIntExtra("maxPriceDefault", 0);
               rangeSeekBarState=intent.getStringExtra("RangeSeekBar");
               priceChanged=intent.getBooleanExtra("priceState", false);
               clearingFilters=intent.getBooleanExtra("clearState", false);

            // Incoming refinements mean the facets are already known, so only fetchResults runs;
            // otherwise the full two-stage initial load runs.
            if(!refinements.isEmpty()) {
                // The search is asynchronous, and its handlers use views that are looked up
                // further down in this method.
                fetchResults(refinements);
            }
            else{
                fetchInitialFacets();
            }
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The highlighted facet row is held in a static field shared by every adapters.FilterAdapter.
        dalnolio.dalnolio.com.adapters.FilterAdapter.selectedPosition=selectedFacetPosition;
        TextView apply = (TextView) findViewById(R.id.apply);
        TextView clear = (TextView) findViewById(R.id.clear);
        // The icon font comes from the static cache and is loaded from assets only on a miss.
        fontelloTypeface = typefaceCache.get("FONTELLO");
        if (fontelloTypeface == null) {
            fontelloTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fontello.ttf");
            typefaceCache.put("FONTELLO", fontelloTypeface);
        }

        TextView pricecloseIcon=(TextView)findViewById(R.id.priceCloseIcon);
        pricecloseIcon.setTypeface(fontelloTypeface);
        minPriceText = (EditText) findViewById(R.id.minValueText);
        maxPriceText = (EditText) findViewById(R.id.maxValueText);
        seekBarPlaceholder = (LinearLayout) findViewById(R.id.seekbar_placeholder);
        assert apply != null;
        apply.setOnClickListener(this);
        assert clear != null;
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllFilters();
            }
        });
        filterSubList = (ListView) findViewById(R.id.filterSubList);
        noFiltersLayout = (LinearLayout) findViewById(R.id.noFiltersFound);
        priceFilterLayout = (LinearLayout) findViewById(R.id.priceFilterLayout);
        filtersRecyclerView = (RecyclerView) findViewById(R.id.filtersRecyclerview);
        // The check box font is loaded on every create and applied by the inner adapter's getView.
        checkBoxTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "OpenSans-Regular_0.ttf");
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // A placeholder row adapter; populateFacets replaces it once the facets arrive.
        facetAdapter = new dalnolio.dalnolio.com.adapters.FilterAdapter(this);
        facetAdapter.setListener(this);
        filtersRecyclerView.setAdapter(facetAdapter);
        filtersRecyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Hides the keyboard for any item; home and the close icon both leave through onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hide the keyboard
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.close_icon_setting:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * List adapter for one facet's values. It reads and writes the activity's checkedFilters,
     * facetAdapter and selectedFacet, so an instance is tied to the activity that created it.
     */
    class FilterAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private ArrayList<FacetItem> items;
        Context context;
        /**
         * Position of the item last toggled, taken from the check box tag.
         */
        int selectedPosition;

        public FilterAdapter(Activity activity, ArrayList<FacetItem> items) {
            this.activity = activity;
            this.items = items;
            context = activity;
        }

        /**
         * Counts the checked items in this list only, so the result covers one facet.
         */
        public int countSelected() {
            int count = 0;
            for (FacetItem i : items) {
                if (i.isChecked()) count++;
            }
            return count;
        }

        /**
         * Sets row aPosition's count to the size of the checked list stored for this list's facet.
         * An empty list, such as price, leaves the row untouched.
         */
        public void updateFacetCounts(int aPosition){
            try {
                for (FacetItem i : items) {
                    String facetKey;
                    if (i.getFacetName().equalsIgnoreCase("category")) {
                        facetKey = i.getFacetName();
                    }
                    else {
                        facetKey = AppHelper.addPropertiesPrefix(i.getFacetName());
                    }

                    if (checkedFilters.containsKey(facetKey)) {
                        facetAdapter.getItem(aPosition).setSelectedCount(checkedFilters.get(facetKey).size());
                        facetAdapter.notifyDataSetChanged();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears the check flags only; checkedFilters is reset separately by the caller.
         */
        public void clearSelections() {
            for (FacetItem i : items) {
                if (i.isChecked()) {
                    i.setChecked(false);
                }
            }
        }



        /**
         * Same lookup as updateFacetCounts, but writes the joined values instead of the count.
         */
        public void updateSelectedValues(int aPosition){

            try {
                for (FacetItem i : items) {
                    String facetKey;
                    if (i.getFacetName().equalsIgnoreCase("category")) {
                        facetKey = i.getFacetName();
                    }
                    else {
                        facetKey = AppHelper.addPropertiesPrefix(i.getFacetName());
                    }
                    if (checkedFilters.containsKey(facetKey)) {
                        // The facet gets every checked value, joined with commas as in
                        // joinSelectedValues, in insertion order of the list.
                        facetAdapter.getItem(aPosition).setSelectedValues(TextUtils.join(",", checkedFilters.get(facetKey)));
                        facetAdapter.notifyDataSetChanged();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Marks an item checked when any stored value matches it, and never unchecks one. Clearing
         * is left to clearSelections.
         */
        public void markSelected() {
            try {
                for (FacetItem f : items) {
                   if(!checkedFilters.isEmpty()) {
                        for (Object facet : checkedFilters.keySet()) {
                        String facetKey = facet.toString();
                        ArrayList<String> listOfSelected = checkedFilters.get(facetKey);
                        if(listOfSelected!=null) {
                            for (Object v : listOfSelected) {
                                // A value counts as selected only when the text matches, ignoring
                                // case, a value stored under its own facet, with or without the
                                // properties prefix. Category is stored without a prefix.
                                if (f.getValue().equalsIgnoreCase(v.toString()) && ((facetKey.equals(AppHelper.addPropertiesPrefix(f.getFacetName())) || facetKey.equals(f.getFacetName())))) {
                                    f.setChecked(true);
                                }
                            }
                        }

                    }
                }
              }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Joins the checked values with commas: Red and Blue checked with Green unchecked give
         * "Red,Blue", and no checked item gives an empty string.
         */
        public String joinSelectedValues() {
            StringBuffer ret = new StringBuffer();
            for (FacetItem i : items) {
                if (i.isChecked()) {
                    ret.append(i.getValue()).append(",");
                }

            }
            if (ret.length() > 0) {
                return ret.substring(0, ret.length()-1);
            }
            return ret.toString();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one check box row, reusing the inflated view when one is given and attaching fresh
         * listeners on each bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.filteritem, null);
             final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            checkBox.setTypeface(checkBoxTypeface);
            // Runs after the box has toggled, so isChecked is the new state; each click updates
            // checkedFilters and refetches.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (checkBox.isChecked()) {
                        // Category allows a single value: checking one drops any earlier category
                        // choice first. The facet check here is case-sensitive.
                        if (!checkedFilters.isEmpty() && checkedFilters.containsKey("category")&& selectedFacet.equals("category")) {
                            checkedFilters.remove("category");
                            priceFilterLayout.setVisibility(View.GONE);
                        }
                        // The tag set during binding locates the item, and its full display name
                        // is stored as the value.
                        addCheckedFilter(selectedFacet.toString(), items.get((Integer)v.getTag()).getName().substring(0, items.get((Integer)v.getTag()).getName().length()));
                    }
                    if (!checkBox.isChecked()) {
                        removeCheckedFilter(selectedFacet.toString(), items.get((Integer)v.getTag()).getName().substring(0, items.get((Integer)v.getTag()).getName().length()));
                    }
                    // Set just before fetchResults, which clears it again.
                    refreshPending = true;
                    refinements=AppHelper.copyListMap(checkedFilters,refinements);
                    fetchResults(refinements);
                }
            });
            // Runs on user toggles and on setChecked during binding; it copies the state into the
            // item and refreshes the selected row's count and joined values.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        selectedPosition = (Integer)buttonView.getTag();
                        items.get(selectedPosition).setChecked(buttonView.isChecked());
                        // Writes to the row at selectedFacetPosition, so it assumes this list
                        // belongs to the facet shown.
                        facetAdapter.getItem(selectedFacetPosition).setSelectedCount(countSelected());
                        facetAdapter.getItem(selectedFacetPosition).setSelectedValues(joinSelectedValues());
                        facetAdapter.notifyDataSetChanged();
                        subListAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            try {
                convertView.setTag(R.id.checkBox, checkBox);
                // The tag must be set before setChecked: a recycled view would otherwise fire the
                // listener with its old position and change the wrong item.
                checkBox.setTag(position);
                checkBox.setChecked(items.get(position).isChecked());
                checkBox.setText(items.get(position).getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
