/*
 * Shows one deal's details, its similar deals and its payout slabs. onCreateView must run first:
 * it finds the views, builds both list adapters and reads the saved session tokens, because the
 * host later calls loadDeal and addSlabs, which write into those views and adapters. loadDeal
 * stores the fields that the grab-offer click needs, then fills the header through bindDealDetails
 * and appends the similar deals. onClick either sends the user to login or opens the store
 * redirect, or it copies the coupon code. onActivityResult reloads the tokens whenever a screen
 * started from here returns.
 */
package dalnolio.dalnolio.com.deals;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.adapters.DealsAdapter2;
import dalnolio.dalnolio.com.adapters.DealsAdapter2.DealsItemClickListener;
import dalnolio.dalnolio.com.adapters.DealsAdapter2.DealsViewHolder;
import dalnolio.dalnolio.com.adapters.SlabsAdapter;
import dalnolio.dalnolio.com.activities.DealsSingleActivity;
import dalnolio.dalnolio.com.activities.LoginActivity;
import dalnolio.dalnolio.com.models.DealsModel;
import dalnolio.dalnolio.com.models.SlabsModel;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ItemSpacingDecoration;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealSingleFragment extends Fragment implements View.OnClickListener, DealsItemClickListener {

    private WebView webView;
    private ImageView dealImage;
    private DealsAdapter2 similarDealsAdapter;
    private SlabsAdapter slabsAdapter;
    private TextView targetStoreText, couponCodeText, payoutText, scissorIcon, expireText, titleText, oldPriceText, newPriceText;
    /**
     * loadDeal sets these. onClick reads them for the store redirect and the analytics events;
     * category and categoryName stay null until a deal with categories is loaded.
     */
    private String slug, store, link, title = "", categoryName, category;
    private LinearLayout couponCodeLayout, expireLayout, priceLayout;
    /**
     * expired changes the coupon label in bindDealDetails and also blocks the grab-offer action in
     * onClick.
     */
    private boolean expired = false, storeActive;
    private ProgressDialog progressDialog;
    /**
     * A token equal to the default "token" means there is no saved session; onClick checks for
     * that value.
     */
    private String token, refreshToken;
    /**
     * The cache is static, so every instance shares it and the asset font is only built again
     * after its entry is evicted.
     */
    private static android.support.v4.util.LruCache<String, Typeface> typefaceCache = new android.support.v4.util.LruCache<>(12);

    public DealSingleFragment() {

    }

    /**
     * Fills the header views from values parsed in loadDeal. The price row is only made visible
     * when oldPrice is non-empty; otherwise it keeps its layout visibility. Any exception, for
     * example from a null description, is printed, and the views after the failing step stay
     * unfilled.
     */
    private void bindDealDetails(String smallImageUrl, String title, String payout, String couponCode, String description, String oldPrice, String newPrice) {

        try {
            if (oldPrice != null && !oldPrice.equals("")) {
                priceLayout.setVisibility(View.VISIBLE);
                oldPriceText.setText(oldPrice);
                oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                newPriceText.setText(newPrice);
            }
            titleText.setText(title);
            payoutText.setText(payout);
            // The description is loaded as HTML with no base URL, so relative links or images
            // inside it have nothing to resolve against.
            webView.loadDataWithBaseURL(null, description.trim(), "text/html", null, null);

            if (!couponCode.equals("")) {
                couponCodeText.setText(couponCode);
                scissorIcon.setVisibility(View.VISIBLE);
            } else {
                couponCodeText.setText("No Coupon Reqd.");
                scissorIcon.setVisibility(View.GONE);
            }

            // This runs after the coupon branch so that "Deal Expired" replaces any code. onClick
            // treats this label and "No Coupon Reqd." as texts not to copy.
            if (expired) {
                couponCodeText.setText("Deal Expired");
                scissorIcon.setVisibility(View.GONE);
            }

            // The payout text set above is replaced by "Promo Deal" when the store is inactive or
            // the payout is empty or "0". For example, a payout of "0" from an active store still
            // shows "Promo Deal".
            if (!storeActive || payout.equalsIgnoreCase("") || payout.equalsIgnoreCase("0")) {
                payoutText.setText("Promo Deal");
            }

            if (smallImageUrl != null) {
                String imageUrl = smallImageUrl;
                // A path without the fixed prefix gets the prefix, and its spaces become %20. For
                // example, "a b.png" becomes the prefix followed by "a%20b.png". A URL that
                // already has the prefix is used unchanged, spaces included.
                if(!imageUrl.contains("https://s3.amazonaws.com/cmbackend/")){
                    imageUrl = ("https://s3.amazonaws.com/cmbackend/" + smallImageUrl).replaceAll(" ", "%20");
                }

                AppHelper.loadImage(getActivity(), imageUrl, dealImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new detail screen for the tapped similar deal with request code 1. When it returns,
     * onActivityResult reloads the tokens.
     */
    @Override
    public void onItemClick(DealsViewHolder holder, int position) {

        Intent intent = new Intent(getActivity(), DealsSingleActivity.class);
        intent.putExtra("TitleSlug", holder.getProductName());
        intent.putExtra("Title", holder.getTitle());
        MunafaApplication.getInstance().sendEvent("Similar Coupon & Deals", "" + AppHelper.capitalizeWords(holder.getTitle().toString()), "" + AppHelper.capitalizeWords(holder.getStoreName().toString()));
        startActivityForResult(intent, 1);
    }

    /**
     * Appends each element to the end of the similar-deals list. A JSONException stops the loop,
     * but the items inserted before it stay, and notifyDataSetChanged still runs.
     */
    public void addSimilarDeals(JSONArray jsonarray) {
        try {

            for (int i = 0; i < jsonarray.length(); i++) {

                JSONObject json = (JSONObject) jsonarray.get(i);

                // optString returns "" for a missing key, so replaceAll never sees null here.
                String smallImageUrlSimilarDeals = json.optString("smallImageUrl").replaceAll(" ", "%20");

                String payoutSimilarDeals = json.optString("payout");
                // The rule is the same as for the main deal's payout, except that store activity
                // is not checked for similar deals.
                if (payoutSimilarDeals != null && (payoutSimilarDeals.equalsIgnoreCase("") || payoutSimilarDeals.equalsIgnoreCase("0"))) {
                    payoutSimilarDeals = "Promo Deal";
                }
                String storeSimilarDeals = json.optString("store");
                String titleSimilarDeals = json.optString("title");
                String productSlugSimilarDeals = json.optString("slug");
                DealsModel similarDeals = new DealsModel(smallImageUrlSimilarDeals, payoutSimilarDeals, AppHelper.capitalizeWords(storeSimilarDeals), titleSimilarDeals, productSlugSimilarDeals);
                similarDealsAdapter.insertItem(similarDealsAdapter.getItemCount(), similarDeals);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        similarDealsAdapter.notifyDataSetChanged();
    }

    /**
     * Parses the coupon, keeps slug, categories, title, link, store and the two flags for onClick,
     * then binds the header. addSimilarDeals is called outside the try, so similar deals load even
     * when the coupon fails to parse.
     */
    public void loadDeal(JSONObject coupon, JSONArray similarDeals) {
        try {
            String couponCode = coupon.optString("couponCode");
            String description = coupon.optString("description");
            String smallImageUrl = coupon.optString("smallImageUrl");
            String payout = coupon.optString("payout");
            slug = coupon.optString("slug");
            JSONArray categoryArray = coupon.optJSONArray("categories");
            // The first category is kept as categoryName, and the whole array is joined into
            // category. Both go to the store redirect. With no categories, the previous values
            // remain.
            if (categoryArray != null && categoryArray.length() > 0) {
                categoryName = categoryArray.get(0).toString();
                category = AppHelper.joinLowercaseEncoded(categoryArray);
            }
            title = coupon.optString("title");
            link = coupon.optString("link");
            store = coupon.optString("store");
            // optBoolean defaults to false, so a deal without the flag counts as not expired and
            // can be grabbed.
            expired = coupon.optBoolean("isExpired");

            storeActive = coupon.optBoolean("isStoreActive", false);

            targetStoreText.setText(AppHelper.capitalizeWords(store));
            String oldPrice = coupon.optString("oldPrice");
            String newPrice = coupon.optString("newPrice");

            bindDealDetails(smallImageUrl, title, payout, couponCode, description, oldPrice, newPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        addSimilarDeals(similarDeals);
    }

    /**
     * A null array adds nothing. Otherwise each slab is appended to the end of the list with a
     * built description, and the list is refreshed once after the loop.
     */
    public void addSlabs(JSONArray slabsJsonArray) {

        if (slabsJsonArray != null) {
            try {

                for (int i = 0; i < slabsJsonArray.length(); i++) {

                    JSONObject json = slabsJsonArray.getJSONObject(i);

                    String slabNameSlab = json.optString("slabName");
                    String payoutSlab = json.optString("payout");
                    String deviceTypeSlab = json.optString("deviceType");
                    String userTypeSlab = json.optString("userType");
                    String noteSlab = json.optString("additionalNote");

                    // The description combines the user type and device type, each passed through
                    // AppHelper.capitalizeWords, into a "For … Users." sentence.
                    String slabDescription = ("For " + AppHelper.capitalizeWords(userTypeSlab) + " " + AppHelper.capitalizeWords(deviceTypeSlab) + " Users. ");
                    // org.json's optString gives the text "null" for a JSON null, so this check
                    // keeps a literal null note from being appended.
                    if (noteSlab != null && !noteSlab.equalsIgnoreCase("null")) {
                        slabDescription = slabDescription + noteSlab;
                    }
                    SlabsModel slabs = new SlabsModel(slabNameSlab, payoutSlab, slabDescription);
                    slabsAdapter.addItem(slabsAdapter.getItemCount(), slabs);
                }
                slabsAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The login screen opened from grab offer may have saved a session, so the tokens read in
     * onCreateView are read again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This uses the same keys and defaults as onCreateView, and the request code is not
        // checked, so the tokens are reloaded after login and after a similar deal screen closes.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("newToken", "token");
        refreshToken = sharedPreferences.getString("RefreshToken", "refreshToken");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View singleDealFragment = inflater.inflate(R.layout.deals_overview, container, false);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        // A missing "newToken" leaves the default "token", which onClick treats as not logged in.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("newToken", "token");
        refreshToken = sharedPreferences.getString("RefreshToken", "refreshToken");

        webView = (WebView) singleDealFragment.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // On any screen size other than "large", the WebView's default font size is set from 5
        // scaled to the screen.
        if (!AppHelper.getScreenSize(getActivity()).equals("large")) {
            webSettings.setDefaultFontSize(AppHelper.scaleToScreen(getActivity(), 5));
        }

        payoutText = (TextView) singleDealFragment.findViewById(R.id.expired);
        TextView oldPriceIcon = (TextView) singleDealFragment.findViewById(R.id.oldPriceIcon);
        TextView newPriceIcon = (TextView) singleDealFragment.findViewById(R.id.newPriceIcon);
        oldPriceText = (TextView) singleDealFragment.findViewById(R.id.oldPrice);
        newPriceText = (TextView) singleDealFragment.findViewById(R.id.newPrice);

        expireText = (TextView) singleDealFragment.findViewById(R.id.expireText);

        dealImage = (ImageView) singleDealFragment.findViewById(R.id.dealImage);
        titleText = (TextView) singleDealFragment.findViewById(R.id.title);
        scissorIcon = (TextView) singleDealFragment.findViewById(R.id.scissor);

        targetStoreText = (TextView) singleDealFragment.findViewById(R.id.targetStore);
        couponCodeText = (TextView) singleDealFragment.findViewById(R.id.couponCodeOnButton);
        LinearLayout grabOffer = (LinearLayout) singleDealFragment.findViewById(R.id.grabOffer);
        couponCodeLayout = (LinearLayout) singleDealFragment.findViewById(R.id.couponCodeLayout);
        priceLayout = (LinearLayout) singleDealFragment.findViewById(R.id.priceLayout);
        expireLayout = (LinearLayout) singleDealFragment.findViewById(R.id.expireLayout);
        TextView munafaPoint = (TextView) singleDealFragment.findViewById(R.id.textViewMunafaPoint);
        TextView clockIcon = (TextView) singleDealFragment.findViewById(R.id.clockIcon);
        TextView description = (TextView) singleDealFragment.findViewById(R.id.description);
        TextView similarCouponAndDeals = (TextView) singleDealFragment.findViewById(R.id.similarCouponAndDeals);
        TextView munafaSlab = (TextView) singleDealFragment.findViewById(R.id.munafaSlabTitle);

        description.setText("Description");
        similarCouponAndDeals.setText("Similar Coupons & Deals");
        munafaSlab.setText("Munafa Slabs");

        AppHelper.loadAdView(singleDealFragment, getActivity());

        // The typeface is looked up in the shared cache first, and the asset file is read only on
        // a miss.
        Typeface type = typefaceCache.get("FONTELLO");

        if (type == null) {
            type = Typeface.createFromAsset(getActivity().getAssets(), "fontello.ttf");
            typefaceCache.put("FONTELLO", type);
        }

        munafaPoint.setTypeface(type);
        oldPriceIcon.setTypeface(type);
        newPriceIcon.setTypeface(type);
        clockIcon.setTypeface(type);
        munafaPoint.setTypeface(type);
        scissorIcon.setTypeface(type);

        // Similar deals scroll horizontally, with scaled spacing between the items.
        RecyclerView similarDealsRecyclerview = (RecyclerView) singleDealFragment.findViewById(R.id.topCouponsAndDealsRecyclerview);
        LinearLayoutManager similarDealsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        similarDealsRecyclerview.addItemDecoration(new ItemSpacingDecoration(AppHelper.scaleToScreen(getActivity(), 10), AppHelper.scaleToScreen(getActivity(), 5)));

        similarDealsAdapter = new DealsAdapter2(getActivity());
        // A tap on a similar deal calls onItemClick on this fragment.
        similarDealsAdapter.setItemClickListener(this);
        similarDealsRecyclerview.setAdapter(similarDealsAdapter);
        similarDealsRecyclerview.setLayoutManager(similarDealsLayoutManager);

        RecyclerView slabsRecyclerview = (RecyclerView) singleDealFragment.findViewById(R.id.munafaSlabRecyclerview);
        LinearLayoutManager slabsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        slabsAdapter = new SlabsAdapter(getActivity());
        slabsRecyclerview.setAdapter(slabsAdapter);
        slabsRecyclerview.setLayoutManager(slabsLayoutManager);

        // With nested scrolling off, the slab list moves with the surrounding page instead of
        // scrolling on its own.
        slabsRecyclerview.setNestedScrollingEnabled(false);

        // Both clickable areas go to onClick, which tells them apart by view id.
        grabOffer.setOnClickListener(this);
        couponCodeLayout.setOnClickListener(this);
        MunafaApplication.getInstance().sendScreenView("Deal Single");

        return singleDealFragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.grabOffer:

                try {
                    // When checkNetworkConnection returns false, the tap does nothing more here.
                    if (NetworkToastHelper.checkNetworkConnection(getActivity(), false)) {

                        if (!expired) {

                            // Encode a copy so repeated clicks do not encode the stored link again
                            String encodedLink = link;
                            try {
                                encodedLink = URLEncoder.encode(link, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // When no session is saved, the login screen opens with request code 1
                            // and no transition animation. The user has to tap again after logging
                            // in, once onActivityResult has reloaded the tokens.
                            if (token.equals("token")) {
                                MunafaApplication.getInstance().sendEvent("Grab Offer Button", "Not Logged In ", AppHelper.capitalizeWords(title) + " ,"
                                        + AppHelper.capitalizeWords(store));
                                Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                                startActivityForResult(intentLogin, 1);
                                getActivity().overridePendingTransition(0, 0);
                            } else {

                                // The redirect gets the encoded link, the "dealsingle" source tag,
                                // the deal's slug, its categories and store, and the refresh
                                // token.
                                AppHelper.openStoreRedirect(getActivity(), encodedLink, "dealsingle", slug, category, categoryName, store, refreshToken);
                                MunafaApplication.getInstance().sendEvent("Grab Offer Button", "Logged In ", AppHelper.capitalizeWords(title) + " ,"
                                        + AppHelper.capitalizeWords(store));
                            }
                        } else {
                            Toast.makeText(getActivity(), "This Deal has expired", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.couponCodeLayout:
                // The code is read back from the label instead of a field, so the placeholder
                // texts set in bindDealDetails decide whether anything is copied.
                String couponCode = couponCodeText.getText().toString();
                if (!couponCode.equalsIgnoreCase("No Coupon Reqd.") && !couponCode.equalsIgnoreCase("Deal Expired")) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", couponCode);
                    clipboard.setPrimaryClip(clip);
                    Toast toast = Toast.makeText(getActivity(), "Coupon Code " + couponCode + " Copied", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
        }
    }
}
