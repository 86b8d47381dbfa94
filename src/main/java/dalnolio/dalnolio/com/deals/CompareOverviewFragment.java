/*
 * Shows one product's page: populateProductDetails fills the title, price, cashback, image, bullet
 * description list and a list of in-stock store prices from one product JSON object, and
 * populateSimilarProducts fills a horizontal strip of similar items. onCreateView must run before
 * either populate method, because it binds every view, creates the three adapters they fill and
 * reads the user and refresh tokens from the "UserData" preferences. The fields that
 * populateProductDetails sets (title, slug, category, storeName, productUrl, price) are read later
 * by the click handlers and by the price drop alert intent. A store price row or the buy footer
 * opens a store redirect when the stored user token differs from the "token" default, and opens
 * LoginActivity otherwise; onActivityResult reads the tokens again afterwards.
 */
package dalnolio.dalnolio.com.deals;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.adapters.ComparePriceAdapter;
import dalnolio.dalnolio.com.adapters.HomeProductAdapter;
import dalnolio.dalnolio.com.adapters.ProductDescriptionAdapter;
import dalnolio.dalnolio.com.activities.ComparePriceDropAlertActivity;
import dalnolio.dalnolio.com.activities.CompareSingleActivity;
import dalnolio.dalnolio.com.activities.LoginActivity;
import dalnolio.dalnolio.com.models.ComparePriceModel;
import dalnolio.dalnolio.com.models.ElectronicsModel;
import dalnolio.dalnolio.com.models.ProductDescriptionModel;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ItemSpacingDecoration;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareOverviewFragment extends Fragment implements View.OnClickListener,
        ComparePriceAdapter.OnComparePriceClickListener, HomeProductAdapter.OnHomeProductClickListener {

    /**
     * Static, so every instance of this fragment shares it and the fontello typeface is read from
     * assets once, unless it is evicted; only the "FONTELLO" key is used here, well under the
     * capacity of 12.
     */
    private static android.support.v4.util.LruCache<String, Typeface> fontCache = new android.support.v4.util.LruCache<>(12);
    private ComparePriceAdapter comparePriceAdapter;
    private HomeProductAdapter similarProductsAdapter;
    private ProductDescriptionAdapter productDescriptionAdapter;
    public Typeface fontelloTypeface;
    private TextView priceText, titleText, cashBackText, storeNameText;
    private LinearLayout buyFooterLayout, outOfStockLayout, similarProductsLayout, comparePriceLayout,
            similarTitleLayout, productDescriptionLayout, priceDropAlertLayout, compareTitleLayout;
    private CardView compareCardLayout;
    private ImageView productImage;
    /**
     * slug, category, storeName and productUrl stay null until populateProductDetails runs;
     * userToken and refreshToken come from preferences in onCreateView and onActivityResult.
     */
    private String slug, category, storeName, productUrl, refreshToken, userToken;
    /**
     * Starts as "" so that title is never null before the product details arrive; it is later
     * stored already capitalized.
     */
    private String title = "";
    /**
     * Both stay 0 until populateProductDetails runs; price is also sent to the price drop alert
     * screen as "Price".
     */
    private int price = 0, cashback = 0;
    private ArrayList<ComparePriceModel> comparePriceModels = new ArrayList<>();
    private ProgressDialog progressDialog;

    /**
     * Hides the similar products strip and its title and shows the compare price section; used
     * when no similar item gets added.
     */
    public void showEmptyState() {
        similarProductsLayout.setVisibility(View.GONE);
        similarTitleLayout.setVisibility(View.GONE);
        comparePriceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(ComparePriceAdapter.ComparePriceViewHolder holder, int position) {

        try {
            // When the connection check returns false, nothing else happens.
            if (NetworkToastHelper.checkNetworkConnection(getActivity(), false)) {

                // The row's group id is URL-encoded as UTF-8 below and passed as the redirect
                // target.
                String urlProduct = holder.getGroupId().toString();
                // "token" is the stored default when no user is logged in
                if (!userToken.equals("token")) {
                    MunafaApplication.getInstance().sendEvent("Compare Button", "Logged In ", AppHelper.capitalizeWords(title) + " ," + AppHelper.capitalizeWords(storeName));
                    // Passes the clicked row's own store name, not the page's storeName, and
                    // passes category for two parameters.
                    AppHelper.openStoreRedirect(getActivity(), URLEncoder.encode(urlProduct, "UTF-8"), "productsingle", slug, category, category, holder.getStoreName().toString(), refreshToken);
                } else {
                    // The analytics label uses the page's title and store, not the clicked row's.
                    MunafaApplication.getInstance().sendEvent("Compare Button", "Not Logged In ", AppHelper.capitalizeWords(title) + " ," + AppHelper.capitalizeWords(storeName));
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    // Request code 1; onActivityResult reads the tokens again whatever the request
                    // or result code.
                    startActivityForResult(loginIntent, 1);
                    // Passing 0 for both animations turns off the activity transition.
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        } catch (Exception e) {
            // Any failure, including an encoding error, is only printed and the click has no
            // further effect.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(HomeProductAdapter.HomeProductViewHolder holder, int position) {

        // Opens the similar product's own page, passing its title as "Label" and its slug as
        // "TitleSlug"; request code 1 means the tokens are read again on return.
        Intent intent = new Intent(getActivity(), CompareSingleActivity.class);
        intent.putExtra("Label", holder.getTitle());
        intent.putExtra("TitleSlug", holder.getSlug());
        MunafaApplication.getInstance().sendEvent("Similar Products", "" + AppHelper.capitalizeWords(holder.getStoreName().toString()), "" + AppHelper.capitalizeWords(holder.getTitle().toString()));
        startActivityForResult(intent, 1);
    }

    /**
     * Only the first ten entries of resultArray are examined, and those whose objectID appears in
     * cartArray are skipped; for example, 15 results with 2 of the first ten in the cart add 8
     * items, and results eleven to fifteen are never considered. cartArray must not be null. The
     * given dialog is dismissed at the end.
     */
    public void populateSimilarProducts(JSONArray resultArray, JSONArray cartArray, ProgressDialog progressDialog) {

        try {
            // Despite its name, slugArray collects objectID values, which are compared against
            // each result's objectID.
            ArrayList<String> slugArray = new ArrayList<>();

            for (int i = 0; i < cartArray.length(); i++) {
                JSONObject object = cartArray.getJSONObject(i);
                // getString throws JSONException when an entry has no objectID, which jumps to the
                // catch before any item is added.
                slugArray.add(object.getString("objectID"));
            }

            // Stays true unless at least one item is inserted, so a non-empty result list whose
            // items are all in the cart still shows the empty state.
            boolean isEmptyState = true;
            if (resultArray != null && resultArray.length() > 0) {
                // Caps the scan at ten: 25 results give 10, 4 results give 4.
                int size = resultArray.length() >= 10 ? 10 : resultArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject object = (JSONObject) resultArray.get(i);
                    // optString gives "" for a missing objectID, which matches a cart entry only
                    // if that entry's objectID is also "".
                    if (!slugArray.contains(object.optString("objectID"))) {
                        String cashback = object.optString("cashback");
                        String imageUrl = object.optString("image_url","");
                        if(!imageUrl.equals("")){
                        if (imageUrl.charAt(0) == '/') {
                            imageUrl = "http:" + imageUrl;
                        }
                        imageUrl = imageUrl.replaceAll(" ", "%20");
                }
                        // optInt yields 0 when price is missing or not a number.
                        int price = object.optInt("price");
                        String slug = object.optString("slug");
                        String storeName = object.optString("store_name");
                        String title = object.optString("title");

                        ElectronicsModel electronicsModel = new ElectronicsModel();
                        electronicsModel.setCashback(cashback);
                        electronicsModel.setImageUrl(imageUrl);
                        electronicsModel.setPrice(price);
                        electronicsModel.setSlug(slug);
                        electronicsModel.setStoreName(storeName);
                        electronicsModel.setTitle(AppHelper.capitalizeWords(title));
                        // Inserting at getItemCount appends, so items keep the order of
                        // resultArray.
                        similarProductsAdapter.insertItem(similarProductsAdapter.getItemCount(), electronicsModel);
                        isEmptyState = false;
                    }
                }
            } else {
                // A null or empty resultArray leaves isEmptyState true, so showEmptyState runs
                // once more below with the same visibilities.
                showEmptyState();
            }

            if (isEmptyState) {
                showEmptyState();
            }

                    // One full refresh after all the inserts.
                    similarProductsAdapter.notifyDataSetChanged();
                    // A JSONException in the loop skips this line; the catch closes the dialog then.
                    AppHelper.dismissDialog(progressDialog);

        } catch (JSONException e) {
            e.printStackTrace();
            AppHelper.dismissDialog(progressDialog);
        }
    }

    /**
     * Does nothing for a null response; any exception is printed, and whatever was set before it
     * stays on screen.
     */
    public void populateProductDetails(JSONObject response) {
        if (response != null) {

            try {
                JSONObject storesData = response.optJSONObject("stores_data");

                // A missing instock reads as 0 and counts as out of stock; the footer can be shown
                // again below if any store in stores_data is in stock.
                if (response.optInt("instock") != 1) {
                    buyFooterLayout.setVisibility(View.GONE);
                    priceDropAlertLayout.setVisibility(View.GONE);
                    outOfStockLayout.setVisibility(View.VISIBLE);
                }

                // Stored in fields because the click handlers and the price drop alert read them
                // later.
                price = response.optInt("price");
                category = response.optString("category");
                title = response.optString("title");
                slug = response.optString("slug");
                productUrl = response.optString("product_url");

                cashback = response.optInt("cashback");
                storeName = response.optString("store_name");
                storeNameText.setText(storeName);

                title = AppHelper.capitalizeWords(title);
                titleText.setText(title);

                // US grouping, so 45999 shows as "45,999".
                priceText.setText(NumberFormat.getNumberInstance(Locale.US).format(price));
                // Shown as a bare integer, 0 when cashback is missing.
                cashBackText.setText(String.valueOf(cashback));

                String imageURL = response.optString("image_url","");
                // Same URL normalization as for similar items; no image is loaded when image_url
                // is missing or empty.
                if(!imageURL.equals("")){
                if (imageURL.charAt(0) == '/') {
                    imageURL = "http:" + imageURL;
                }
                imageURL = imageURL.replaceAll(" ", "%20");
                AppHelper.loadImage(getActivity(), imageURL, productImage);
            }

                JSONArray bulletArray = response.optJSONArray("bullets");

                // The description section is hidden when bullets is missing, is empty, or has a
                // null first entry.
                if (bulletArray == null) {
                    productDescriptionLayout.setVisibility(View.GONE);
                } else if (bulletArray.length() <= 0 || bulletArray.isNull(0)) {
                    productDescriptionLayout.setVisibility(View.GONE);
                } else {
                    // Only on "large" screens: the section height is set to a scaled 50 per
                    // bullet, and the product is then passed through scaleToScreen a second time.
                    if (AppHelper.getScreenSize(getActivity()).equals("large")) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) productDescriptionLayout.getLayoutParams();
                        params.height = AppHelper.scaleToScreen(getActivity(), AppHelper.scaleToScreen(getActivity(), 50) * bulletArray.length());
                        productDescriptionLayout.setLayoutParams(params);
                        productDescriptionLayout.requestLayout();
                    }

                    for (int i = 0; i < bulletArray.length(); i++) {
                        try {
                            // A bullet that is not a String throws here and is skipped by the
                            // inner catch, so later bullets are still added.
                            String description = (String) bulletArray.get(i);
                            ProductDescriptionModel productDescriptionModel = new ProductDescriptionModel("", description);
                            productDescriptionAdapter.addItem(productDescriptionAdapter.getItemCount(), productDescriptionModel);
                            // Notifies after each added bullet rather than once at the end.
                            productDescriptionAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Without stores_data the method returns before building the compare list, and the
                // stock state set above stays.
                if (storesData == null) {
                    return;
                }

                // Maps each store key to its price; keys whose value is not a JSON object are left
                // out, and a missing price counts as 0.
                Map<String, Integer> keyValues = new TreeMap<>();
                Iterator<String> keys = storesData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject object = storesData.optJSONObject(key);
                    if (object != null) {
                        keyValues.put(key, object.optInt("price"));
                    }
                }

                if (!keyValues.isEmpty()) {
                    // Rows are added in the key order of the map that AppHelper.sortByValue
                    // returns.
                    Map<String, Integer> sortedStoresMap = AppHelper.sortByValue(keyValues);
                    for (String key : sortedStoresMap.keySet()) {

                        // Cannot miss, because only keys with object values were put in keyValues.
                        JSONObject storeJson = storesData.getJSONObject(key);
                        // Only in-stock stores get a row, and any one of them shows the compare
                        // title, card and buy footer and hides the out-of-stock layout, overriding
                        // the top-level instock value.
                        if (storeJson.optInt("instock") == 1) {
                            int store_cashback = storeJson.optInt("cashback");
                            // getInt and getString throw when a field is missing; the outer catch
                            // then stops the remaining stores and skips the refresh below.
                            int store_price = storeJson.getInt("price");
                            String store_name = storeJson.getString("store_name");
                            String url_Product = storeJson.getString("product_url");

                            ComparePriceModel comparePriceModel = new ComparePriceModel(store_cashback, store_price, url_Product, store_name);
                            comparePriceAdapter.addItem(comparePriceAdapter.getItemCount(), comparePriceModel);
                            compareTitleLayout.setVisibility(View.VISIBLE);
                            compareCardLayout.setVisibility(View.VISIBLE);
                            buyFooterLayout.setVisibility(View.VISIBLE);
                            outOfStockLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // A single refresh after all store rows are added.
                comparePriceAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only buyFromStoreLayout has a case; clicks from any other view, priceLayout included,
        // leave the switch without action.
        switch (view.getId()) {
            case R.id.buyFromStoreLayout:
                try {
                    if (NetworkToastHelper.checkNetworkConnection(getActivity(), false)) {
                        if (!userToken.equals("token")) {
                            // productUrl is passed as stored, without the URL encoding that the
                            // compare rows apply.
                            AppHelper.openStoreRedirect(getActivity(), productUrl, "productsingle", slug, category, category, storeName, refreshToken);
                            MunafaApplication.getInstance().sendEvent("Buy Now Button", "Logged In ", AppHelper.capitalizeWords(title) + " ," + AppHelper.capitalizeWords(storeName));
                        } else {
                            MunafaApplication.getInstance().sendEvent("Buy Now Button", "Not Logged In ", AppHelper.capitalizeWords(title) + " ," + AppHelper.capitalizeWords(storeName));
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(loginIntent, 1);
                            getActivity().overridePendingTransition(0, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The login screen opened from a price row or the buy footer may have saved a session, so the
     * tokens read in onCreateView are read again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences loginPreferences = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        // Missing keys fall back to "token" and "refreshToken"; the click handlers treat "token"
        // as not logged in.
        userToken = loginPreferences.getString("newToken", "token");
        refreshToken = loginPreferences.getString("RefreshToken", "refreshToken");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Please Wait...");
        // The tokens are read before the view is built, so the click handlers set up below always
        // have a userToken value.
        SharedPreferences loginPreferences = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        userToken = loginPreferences.getString("newToken", "token");
        refreshToken = loginPreferences.getString("RefreshToken", "refreshToken");

        // Not attached to the container here, because the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(R.layout.compareoverview, container, false);
        TextView buyNowArrowIcon, storeIcon, rupeeIcon, priceDropAlertTop, dalnoLioIcon;
        buyNowArrowIcon = (TextView) view.findViewById(R.id.imageView9);
        storeIcon = (TextView) view.findViewById(R.id.imageView8);
        rupeeIcon = (TextView) view.findViewById(R.id.compareRupeeIcon);
        titleText = (TextView) view.findViewById(R.id.title);
        priceText = (TextView) view.findViewById(R.id.price);
        cashBackText = (TextView) view.findViewById(R.id.cashBack);
        similarProductsLayout = (LinearLayout) view.findViewById(R.id.similarProductsLayout);
        similarTitleLayout = (LinearLayout) view.findViewById(R.id.similarTitleLayout);
        productDescriptionLayout = (LinearLayout) view.findViewById(R.id.productDescriptionLayout);
        priceDropAlertLayout = (LinearLayout) view.findViewById(R.id.price_drop_alert_top_layout);
        comparePriceLayout = (LinearLayout) view.findViewById(R.id.comparePriceLayout);
        compareTitleLayout = (LinearLayout) view.findViewById(R.id.compareTitleLayout);
        compareCardLayout = (CardView) view.findViewById(R.id.compareCardLayout);
        priceDropAlertTop = (TextView) view.findViewById(R.id.price_drop_alert_top);
        dalnoLioIcon = (TextView) view.findViewById(R.id.dalnoLioIcon);
        storeNameText = (TextView) view.findViewById(R.id.storeNameText);
        final LinearLayout buyFromStore = (LinearLayout) view.findViewById(R.id.buyFromStoreLayout);
        LinearLayout priceLayout = (LinearLayout) view.findViewById(R.id.priceLayout);
        buyFooterLayout = (LinearLayout) view.findViewById(R.id.buyNowFooterLayout);
        outOfStockLayout = (LinearLayout) view.findViewById(R.id.outOfStockLayout);

        final TextView productDescriptionTextView = (TextView) view.findViewById(R.id.ProductDescription);
        final TextView compareTextView = (TextView) view.findViewById(R.id.comparePrice);
        final TextView similarProductTextView = (TextView) view.findViewById(R.id.similarProducts);

        productDescriptionTextView.setText("Product Description");
        compareTextView.setText("Compare Prices");
        similarProductTextView.setText("Similar Products");

        // Ad loading is given the inflated view.
        AppHelper.loadAdView(view, getActivity());

        // Reuses the cached typeface when present, and otherwise creates it from "fontello.ttf"
        // and caches it.
        fontelloTypeface = fontCache.get("FONTELLO");
        if (fontelloTypeface == null) {
            fontelloTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fontello.ttf");
            fontCache.put("FONTELLO", fontelloTypeface);
        }
        buyNowArrowIcon.setTypeface(fontelloTypeface);
        storeIcon.setTypeface(fontelloTypeface);
        rupeeIcon.setTypeface(fontelloTypeface);
        priceDropAlertTop.setTypeface(fontelloTypeface);
        dalnoLioIcon.setTypeface(fontelloTypeface);

        RecyclerView similarProductsRecyclerview = (RecyclerView) view.findViewById(R.id.similarProductsRecyclerview);
        LinearLayoutManager similarProductsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        similarProductsRecyclerview.addItemDecoration(new ItemSpacingDecoration(AppHelper.scaleToScreen(getActivity(), 10), AppHelper.scaleToScreen(getActivity(), 5)));
        similarProductsAdapter = new HomeProductAdapter(getActivity());
        // Clicks on similar items come back to onItemClick(HomeProductViewHolder, int).
        similarProductsAdapter.setListener(this);
        similarProductsRecyclerview.setAdapter(similarProductsAdapter);
        similarProductsRecyclerview.setLayoutManager(similarProductsLayoutManager);

        final RecyclerView compareRecyclerview = (RecyclerView) view.findViewById(R.id.comparePriceRecyclerview);
        productImage = (ImageView) view.findViewById(R.id.productImage);
        LinearLayoutManager comparePriceLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        comparePriceAdapter = new ComparePriceAdapter(getActivity());
        // Clicks on store price rows come back to onItemClick(ComparePriceViewHolder, int).
        comparePriceAdapter.setItemClickListener(this);
        compareRecyclerview.setAdapter(comparePriceAdapter);
        compareRecyclerview.setLayoutManager(comparePriceLayoutManager);
        // Turns off nested scrolling, so the list scrolls with its scrolling parent instead of on
        // its own.
        compareRecyclerview.setNestedScrollingEnabled(false);

        RecyclerView productDescriptionRecyclerview = (RecyclerView) view.findViewById(R.id.productDescriptionRecyclerview);
        LinearLayoutManager productDescriptionLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        productDescriptionAdapter = new ProductDescriptionAdapter(getActivity());
        productDescriptionRecyclerview.setAdapter(productDescriptionAdapter);
        productDescriptionRecyclerview.setLayoutManager(productDescriptionLayoutManager);
        productDescriptionRecyclerview.setNestedScrollingEnabled(false);

        // When logged in, opens the alert screen with slug, price, title and productUrl; before
        // populateProductDetails runs these are null, 0 and "". When logged out, only a toast is
        // shown.
        priceDropAlertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!userToken.equals("token")) {
                    Intent comparePriceDropAlertActivityIntent = new Intent(getActivity(), ComparePriceDropAlertActivity.class);
                    comparePriceDropAlertActivityIntent.putExtra("slug", slug);
                    comparePriceDropAlertActivityIntent.putExtra("Price", price);
                    comparePriceDropAlertActivityIntent.putExtra("Title", title);
                    comparePriceDropAlertActivityIntent.putExtra("ProductUrl", productUrl);
                    MunafaApplication.getInstance().sendEvent("Price Drop Alert Icon", "Price Drop Alert Icon Click", "");
                    startActivityForResult(comparePriceDropAlertActivityIntent, 1);
                } else {
                    Toast.makeText(getActivity(), "You need to Login to access this feature", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both views route to this fragment's onClick.
        buyFromStore.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        // Records the "Product Single" screen view each time the view is created.
        MunafaApplication.getInstance().sendScreenView("Product Single");

        return view;
    }
}
