/*
 * Builds the home screen in two steps. onCreate wires the toolbar, drawer and four lists to empty
 * adapters, and loadHomeFeed later fills them and the banner pagers from one JSON object. Each
 * feed section is read with opt getters, so a missing section is skipped and its list stays empty.
 * Taps come back through the listener interfaces this class implements. Each opens another screen
 * with startActivityForResult and request code 1, and extras choose category or store mode for the
 * deal listing.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.FragmentDrawer;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.adapters.BannerPagerAdapter;
import dalnolio.dalnolio.com.adapters.BannerPagerAdapter2;
import dalnolio.dalnolio.com.adapters.CategoryAdapter2;
import dalnolio.dalnolio.com.adapters.HomeCategoryAdapter;
import dalnolio.dalnolio.com.adapters.HomeProductAdapter;
import dalnolio.dalnolio.com.adapters.StoresAdapter;
import dalnolio.dalnolio.com.adapters.TopStoresAdapter;
import dalnolio.dalnolio.com.models.CategoryModel;
import dalnolio.dalnolio.com.models.ElectronicsModel;
import dalnolio.dalnolio.com.models.StoresModel;
import dalnolio.dalnolio.com.models.TopStoresHomeModel;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.AutoScrollViewPager;
import dalnolio.dalnolio.com.utils.NavigationDrawerCallbacks;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in home screen, and the screen other screens fall back to when they are alone in
 * their task. It is the host FragmentDrawer expects, hence NavigationDrawerCallbacks. It shows the home feed
 * read from the backend: the banner carousel, the small banner, deal categories, compare
 * categories, product rows, top stores and store logos; every launch is counted for the rate-us
 * dialog.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerCallbacks,
        CategoryAdapter2.OnCategoryClickListener, HomeCategoryAdapter.OnHomeCategoryClickListener,
        HomeProductAdapter.OnHomeProductClickListener, TopStoresAdapter.OnTopStoreClickListener,
        StoresAdapter.StoreItemListener {

    /**
     * Found in the layout in onCreate, not created here; onBackPressed relies on it being set.
     */
    private FragmentDrawer drawerFragment;
    /**
     * Passed to dealCategoryAdapter's constructor; showFeed appends to it and then calls
     * notifyDataSetChanged on that adapter.
     */
    private List<CategoryModel> dealCategories = new ArrayList<>();
    // The compare category tiles show only their names, so their slugs are kept here by position.
    private List<String> compareCategorySlugs = new ArrayList<>();
    /**
     * The adapters are fields so showFeed can insert into them after the request answers.
     */
    private CategoryAdapter2 dealCategoryAdapter;
    private HomeCategoryAdapter compareCategoryAdapter;
    private TopStoresAdapter topStoresAdapter;
    private StoresAdapter storesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SpannableString s = new SpannableString("Price Hub");
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // setUp takes the drawer fragment's id, the DrawerLayout and the toolbar.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        // Each adapter gets this activity as its click listener before it is attached to a list.
        dealCategoryAdapter = new CategoryAdapter2(dealCategories);
        dealCategoryAdapter.setListener(this);
        compareCategoryAdapter = new HomeCategoryAdapter(this);
        compareCategoryAdapter.setListener(this);
        topStoresAdapter = new TopStoresAdapter(this);
        topStoresAdapter.setItemClickListener(this);
        storesAdapter = new StoresAdapter(this);
        storesAdapter.setClickListener(this);

        RecyclerView dealCategoriesRecyclerView = (RecyclerView) findViewById(R.id.dealCategoriesRecyclerView);
        dealCategoriesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dealCategoriesRecyclerView.setAdapter(dealCategoryAdapter);
        RecyclerView compareCategoriesRecyclerView = (RecyclerView) findViewById(R.id.compareCategoriesRecyclerView);
        compareCategoriesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        compareCategoriesRecyclerView.setAdapter(compareCategoryAdapter);
        RecyclerView topStoresRecyclerView = (RecyclerView) findViewById(R.id.topStoresRecyclerView);
        topStoresRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topStoresRecyclerView.setAdapter(topStoresAdapter);
        RecyclerView storesRecyclerView = (RecyclerView) findViewById(R.id.storesRecyclerView);
        // Store logos use a three-column grid; the other three lists scroll horizontally.
        storesRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        storesRecyclerView.setAdapter(storesAdapter);

        // The feed loads asynchronously, so the lists are empty until it answers. The rate-dialog
        // check runs right after the request is queued, not after it returns.
        loadHomeFeed();
        AppHelper.showRateDialogIfNeeded(this);
    }

    private void loadHomeFeed() {
        ApiRequests.getJson("https://api.pricehub.example/homeFeed/", "", "", getApplicationContext(), new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                // On failure there is only a toast; every section keeps its empty state and
                // nothing retries.
                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onArrayResponse(JSONArray response) {

            }

            @Override
            public void onObjectResponse(JSONObject response) {
                // All rendering happens here; the array and parsed callbacks are empty.
                showFeed(response);
            }

            @Override
            public void onObjectParsed(JSONObject response) {

            }
        });
    }

    /**
     * Missing keys give null for arrays and objects, "" for strings and 0 for optInt, so each
     * section guards only against null.
     */
    private void showFeed(JSONObject feed) {
        JSONArray banners = feed.optJSONArray("banners");
        // The carousel is built only when there is at least one banner; otherwise no adapter and
        // no page indicators are added.
        if (banners != null && banners.length() > 0) {
            List<String> types = new ArrayList<>();
            List<String> actions = new ArrayList<>();
            List<String> links = new ArrayList<>();
            List<String> imageUrls = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // Fills five parallel lists by index, so entry i of each describes banner i; banner
            // 2's image and link are imageUrls.get(2) and links.get(2).
            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.optJSONObject(i);
                types.add(banner.optString("type"));
                actions.add(banner.optString("action"));
                links.add(banner.optString("link"));
                imageUrls.add(banner.optString("image"));
                titles.add(banner.optString("title"));
            }
            AutoScrollViewPager bannerPager = (AutoScrollViewPager) findViewById(R.id.bannerPager);
            bannerPager.setAdapter(new BannerPagerAdapter(types, actions, links, imageUrls, titles, this));
            // One indicator per banner image, so three banners add three indicators.
            AppHelper.addPageIndicators(this, imageUrls.size(), (LinearLayout) findViewById(R.id.pageIndicators), bannerPager);
        }

        JSONObject smallBanner = feed.optJSONObject("smallBanner");
        if (smallBanner != null) {
            ViewPager smallBannerPager = (ViewPager) findViewById(R.id.smallBanner);
            smallBannerPager.setAdapter(new BannerPagerAdapter2(smallBanner.optString("action"), smallBanner.optString("link"),
                    smallBanner.optString("image"), smallBanner.optString("title"), this));
            // The small banner pager is made visible only when the feed includes that object.
            smallBannerPager.setVisibility(View.VISIBLE);
        }

        JSONArray categories = feed.optJSONArray("dealCategories");
        // The null check sits in the loop condition, so a missing array runs zero iterations.
        for (int i = 0; categories != null && i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            dealCategories.add(new CategoryModel(category.optString("name"), category.optString("icon"), category.optString("color")));
        }
        // Called once after the loop, even when nothing was added.
        dealCategoryAdapter.notifyDataSetChanged();

        JSONArray compareCategories = feed.optJSONArray("compareCategories");
        for (int i = 0; compareCategories != null && i < compareCategories.length(); i++) {
            JSONObject category = compareCategories.optJSONObject(i);
            ElectronicsModel model = new ElectronicsModel();
            model.setTitle(category.optString("name"));
            model.setSlug(category.optString("slug"));
            model.setImageUrl(category.optString("image"));
            // The slug is stored at the same index as the item appended to the adapter on the next
            // line. Both lists grow only here and in step, which is what onItemClick for compare
            // categories relies on.
            compareCategorySlugs.add(category.optString("slug"));
            // Inserting at getItemCount() appends to the end.
            compareCategoryAdapter.insertItem(compareCategoryAdapter.getItemCount(), model);
        }

        // Each product row is a title and a horizontal list of its own.
        LinearLayout productRowsLayout = (LinearLayout) findViewById(R.id.productRowsLayout);
        JSONArray rows = feed.optJSONArray("productRows");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            // Each row gets its own adapter, but all rows report taps to the same onItemClick.
            HomeProductAdapter productAdapter = new HomeProductAdapter(this);
            productAdapter.setListener(this);
            productRowsLayout.addView(AppHelper.createTitleView(this, row.optString("title")));
            productRowsLayout.addView(AppHelper.createHorizontalList(this, productAdapter));
            JSONArray products = row.optJSONArray("products");
            for (int j = 0; products != null && j < products.length(); j++) {
                JSONObject product = products.optJSONObject(j);
                ElectronicsModel model = new ElectronicsModel();
                model.setCashback(product.optString("cashback"));
                // Spaces in the image URL become %20; "a b.jpg" becomes "a%20b.jpg".
                model.setImageUrl(product.optString("image_url").replaceAll(" ", "%20"));
                // optInt gives 0 when the price is missing or not numeric.
                model.setPrice(product.optInt("price"));
                model.setSlug(product.optString("slug"));
                model.setStoreName(AppHelper.capitalizeWords(product.optString("store_name")));
                model.setTitle(AppHelper.capitalizeWords(product.optString("title")));
                productAdapter.insertItem(productAdapter.getItemCount(), model);
            }
        }

        JSONArray topStores = feed.optJSONArray("topStores");
        for (int i = 0; topStores != null && i < topStores.length(); i++) {
            JSONObject store = topStores.optJSONObject(i);
            topStoresAdapter.addItem(topStoresAdapter.getItemCount(),
                    new TopStoresHomeModel(store.optString("name"), store.optString("link"), store.optString("image")));
        }

        JSONArray stores = feed.optJSONArray("stores");
        for (int i = 0; stores != null && i < stores.length(); i++) {
            JSONObject store = stores.optJSONObject(i);
            // Store logos are built with an empty second constructor argument.
            storesAdapter.insertItem(storesAdapter.getItemCount(), new StoresModel(store.optString("name"), "", store.optString("image")));
        }
    }

    /**
     * A deal category opens the deals of that category.
     */
    @Override
    public void onItemClick(CategoryAdapter2.CategoryViewHolder holder, int position) {
        // The name is read from the tapped view, not from dealCategories, and is used both as the
        // category filter and as the title.
        String name = holder.getName().toString();
        Intent intent = new Intent(this, DealListingActivity.class);
        intent.putExtra("ActivityType", "category");
        intent.putExtra("CategoryName", name);
        intent.putExtra("Title", name);
        startActivityForResult(intent, 1);
    }

    /**
     * A compare category opens its category page, as the drawer's compare items do.
     */
    @Override
    public void onItemClick(HomeCategoryAdapter.HomeCategoryViewHolder holder, int position) {
        Intent intent = new Intent(this, MainCategoryActivity.class);
        // position indexes compareCategorySlugs, which matches the adapter's order because
        // showFeed fills both together.
        intent.putExtra("Category", compareCategorySlugs.get(position));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(HomeProductAdapter.HomeProductViewHolder holder, int position) {
        Intent intent = new Intent(this, CompareSingleActivity.class);
        // The tapped product's title becomes "Label" and its slug becomes "TitleSlug".
        intent.putExtra("Label", holder.getTitle());
        intent.putExtra("TitleSlug", holder.getSlug());
        startActivityForResult(intent, 1);
    }

    /**
     * Top stores and store logos open the deals of that store.
     */
    @Override
    public void onItemClick(TopStoresAdapter.TopStoreViewHolder holder, int position) {
        // The store name comes from the tapped view's text.
        openStoreDeals(holder.getStoreText().toString());
    }

    @Override
    public void onItemClick(StoresAdapter.StoreViewHolder holder, int position) {
        // Same path as top stores, using the logo item's name text.
        openStoreDeals(holder.getProductName().toString());
    }

    private void openStoreDeals(String store) {
        Intent intent = new Intent(this, DealListingActivity.class);
        intent.putExtra("ActivityType", "store");
        intent.putExtra("Title", store);
        // The title keeps the shown case, while StoreName is lowercased; "Big Shop" gives the
        // title "Big Shop" and the StoreName "big shop".
        intent.putExtra("StoreName", store.toLowerCase());
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Search opens with no extras.
                Intent intent = new Intent(getApplicationContext(), SearchResultsActivity.class);
                startActivityForResult(intent, 1);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes an open drawer first.
     */
    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it and the activity stays.
        if (drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
