/*
 * Builds the category page from one asynchronous search. onCreateView reads the slug and starts a
 * disjunctive-faceting search, and its completion handler passes the response to showCategory.
 * showCategory first makes one empty product adapter per sub-category facet value, then puts each
 * hit into its sub-category's adapter while recording that sub-category's first image, and finally
 * appends the sections to categoryLayout. The three onItemClick overloads take taps from the three
 * adapter kinds and open a listing or product screen, building queries from the same stored
 * category slug.
 */
package dalnolio.dalnolio.com.deals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Query;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.activities.CompareSingleActivity;
import dalnolio.dalnolio.com.activities.ListingActivity;
import dalnolio.dalnolio.com.adapters.BrandAdapter;
import dalnolio.dalnolio.com.adapters.HomeCategoryAdapter;
import dalnolio.dalnolio.com.adapters.HomeProductAdapter;
import dalnolio.dalnolio.com.models.ElectronicsModel;
import dalnolio.dalnolio.com.models.StoresModel;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The landing page of one main category, hosted by MainCategoryActivity, which passes the
 * category slug in the "Category" argument. One search over the category's products in stock
 * gives its sub-categories and brands (as facets) and its products. The page shows the
 * sub-categories and the brands, each opening its listing, then a row of products for each
 * sub-category, each opening the product.
 */
public class MainCategoryFragment extends Fragment implements HomeCategoryAdapter.OnHomeCategoryClickListener,
        BrandAdapter.BrandItemClickListener, HomeProductAdapter.OnHomeProductClickListener {

    /**
     * Slug read from the arguments in onCreateView; it is concatenated into the search filter, the
     * brand queries and the sub-category listing query.
     */
    private String category;
    /**
     * Sections are appended here in the order showCategory adds them, and nothing is ever removed.
     */
    private LinearLayout categoryLayout;

    public MainCategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_category, container, false);
        categoryLayout = (LinearLayout) view.findViewById(R.id.categoryLayout);
        // The fragment needs arguments holding a "Category" string; without any arguments,
        // getArguments() returns null and this line throws.
        category = getArguments().getString("Category");

        Client client = new Client("YOUR_APP_ID", "YOUR_API_KEY");
        client.setConnectTimeout(10000);
        client.setReadTimeout(10000);
        Query query = new Query();
        // Only these attributes come back in each hit, and showCategory reads no others, so a new
        // field read there must also be listed here.
        query.setAttributesToRetrieve("cashback", "slug", "price", "title", "store_name", "image_url", "sub_category");
        // The 40 hits are shared by all sub-categories, so a sub-category can appear as a facet
        // yet get no products, leaving its row empty and its tile image null.
        query.setHitsPerPage(40);
        // For category "mobiles" the filter is category_slug:mobiles AND instock:1.
        query.setFilters("category_slug:" + category + " AND instock:1");
        // With no refinements, the response carries each facet's value counts under
        // disjunctiveFacets. The handler runs later, possibly after the fragment has left its
        // activity, which is why isAdded() is checked.
        client.getIndex("dalnolioNew").searchDisjunctiveFacetingAsync(query, Arrays.asList("sub_category", "brand_slug"), new HashMap<String, List<String>>(), new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                // The page stays empty when the search fails or the screen has gone.
                if (content != null && error == null && isAdded()) {
                    try {
                        showCategory(content);
                    } catch (JSONException e) {
                        // Every call that can throw runs before the first addView, so a malformed
                        // response leaves the page empty rather than half built.
                        e.printStackTrace();
                    }
                }
            }
        });
        return view;
    }

    private void showCategory(JSONObject content) throws JSONException {
        // getJSONObject throws if disjunctiveFacets is absent, whereas a missing single facet only
        // yields null and its section is skipped.
        JSONObject facets = content.getJSONObject("disjunctiveFacets");
        JSONObject subCategoryFacet = facets.optJSONObject("sub_category");
        JSONObject brandFacet = facets.optJSONObject("brand_slug");

        // One product row for each sub-category, in the facet's order (most products first).
        Map<String, HomeProductAdapter> productRows = new LinkedHashMap<>();
        // Image URL of the first hit met in each sub-category, in hit order.
        Map<String, String> firstImages = new HashMap<>();
        if (subCategoryFacet != null) {
            for (Iterator<String> names = subCategoryFacet.keys(); names.hasNext(); ) {
                HomeProductAdapter rowAdapter = new HomeProductAdapter(getActivity());
                rowAdapter.setListener(this);
                // Because the map keeps insertion order, that order fixes both the sub-category
                // strip and the product rows.
                productRows.put(names.next(), rowAdapter);
            }
        }
        JSONArray hits = content.getJSONArray("hits");
        for (int i = 0; i < hits.length(); i++) {
            JSONObject hit = hits.getJSONObject(i);
            // A hit with no sub_category gets optString's empty string, so it, like any value not
            // among the facets, finds no adapter and is dropped.
            HomeProductAdapter rowAdapter = productRows.get(hit.optString("sub_category"));
            if (rowAdapter == null) {
                continue;
            }
            String imageUrl = hit.optString("image_url");
            if (!imageUrl.equals("") && imageUrl.charAt(0) == '/') {
                imageUrl = "http:" + imageUrl;
            }
            // Only the first hit's image is kept, even when it is an empty string.
            if (!firstImages.containsKey(hit.optString("sub_category"))) {
                firstImages.put(hit.optString("sub_category"), imageUrl);
            }
            ElectronicsModel product = new ElectronicsModel();
            product.setCashback(hit.optString("cashback"));
            product.setImageUrl(imageUrl);
            product.setSlug(hit.optString("slug"));
            // optInt yields 0 when price is missing or not numeric.
            product.setPrice(hit.optInt("price"));
            product.setStoreName(AppHelper.capitalizeWords(hit.optString("store_name")));
            product.setTitle(AppHelper.capitalizeWords(hit.optString("title")));
            // Appending at the current count keeps hits in search order within each row.
            rowAdapter.insertItem(rowAdapter.getItemCount(), product);
        }

        if (!productRows.isEmpty()) {
            // A sub-category tile shows the picture of its first product.
            HomeCategoryAdapter subCategoryAdapter = new HomeCategoryAdapter(getActivity());
            subCategoryAdapter.setListener(this);
            for (String name : productRows.keySet()) {
                ElectronicsModel subCategory = new ElectronicsModel();
                subCategory.setTitle(name);
                // Null when no hit of this sub-category was among the returned hits.
                subCategory.setImageUrl(firstImages.get(name));
                subCategoryAdapter.insertItem(subCategoryAdapter.getItemCount(), subCategory);
            }
            RecyclerView subCategoryList = new RecyclerView(getActivity());
            subCategoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            subCategoryList.setAdapter(subCategoryAdapter);
            categoryLayout.addView(AppHelper.createTitleView(getActivity(), "Categories"));
            categoryLayout.addView(subCategoryList);
        }

        if (brandFacet != null) {
            // A brand tile opens the brand's products of this category; brands have no image here.
            BrandAdapter brandAdapter = new BrandAdapter(getActivity());
            brandAdapter.setItemClickListener(this);
            for (Iterator<String> brands = brandFacet.keys(); brands.hasNext(); ) {
                String brand = brands.next();
                // The tile name is the slug after replaceDashes and capitalizeWords, while the
                // query keeps the raw slug. For category "mobiles" and brand "lg" the query is
                // category_slug:mobiles AND brand_slug:lg.
                brandAdapter.insertItem(brandAdapter.getItemCount(), new StoresModel(
                        AppHelper.capitalizeWords(AppHelper.replaceDashes(brand)),
                        "category_slug:" + category + " AND brand_slug:" + brand, null));
            }
            categoryLayout.addView(AppHelper.createTitleView(getActivity(), "Top Brands"));
            categoryLayout.addView(AppHelper.createGridList(getActivity(), brandAdapter));
        }

        // Rows follow the brand grid, so the page order is sub-categories, then brands, then one
        // titled row per sub-category, including rows with no products.
        for (Map.Entry<String, HomeProductAdapter> row : productRows.entrySet()) {
            categoryLayout.addView(AppHelper.createTitleView(getActivity(), row.getKey()));
            categoryLayout.addView(AppHelper.createHorizontalList(getActivity(), row.getValue()));
        }
    }

    /**
     * A sub-category tile opens the listing of the category's products of that sub-category.
     */
    @Override
    public void onItemClick(HomeCategoryAdapter.HomeCategoryViewHolder holder, int position) {
        Intent intent = new Intent(getActivity(), ListingActivity.class);
        // The tile text is the sub-category name set in showCategory. It is quoted so a name with
        // spaces stays one value, giving for example category_slug:mobiles AND sub_category:"Smart
        // Phones".
        intent.putExtra("listingQuery", "category_slug:" + category + " AND sub_category:\"" + holder.getText() + "\"");
        intent.putExtra("ActivityTitle", holder.getText());
        startActivityForResult(intent, 1);
    }

    /**
     * A brand listing has no price filter (see CompareFilterActivity).
     */
    @Override
    public void onItemClick(BrandAdapter.BrandViewHolder holder, int index) {
        Intent intent = new Intent(getActivity(), ListingActivity.class);
        intent.putExtra("listingQuery", holder.getQuery().toString());
        intent.putExtra("ActivityTitle", holder.getName().toString());
        intent.putExtra("isBrand", true);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(HomeProductAdapter.HomeProductViewHolder holder, int position) {
        Intent intent = new Intent(getActivity(), CompareSingleActivity.class);
        intent.putExtra("Label", holder.getTitle());
        intent.putExtra("TitleSlug", holder.getSlug());
        startActivityForResult(intent, 1);
    }
}
