/*
 * Builds and runs a navigation drawer fragment. onCreateView inflates the layout, sets fixed
 * labels and a cached icon font, and reads the saved session token to choose between logged-in and
 * logged-out controls. It also wires each tappable row to this fragment's onClick. The host must
 * then call setUp, which binds the DrawerLayout and toolbar toggle that closeDrawer and
 * isDrawerOpen rely on. Taps close the drawer at once and start their target screen from a task
 * posted 350 ms later. A two-group expandable list of company and help pages sets its own pixel
 * height as groups open and close.
 */
package dalnolio.dalnolio.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.activities.AccountActivity;
import dalnolio.dalnolio.com.activities.AllCategoriesActivity;
import dalnolio.dalnolio.com.activities.AllStoresActivity;
import dalnolio.dalnolio.com.activities.DealListingActivity;
import dalnolio.dalnolio.com.activities.DrawerWebView;
import dalnolio.dalnolio.com.activities.EarnMunafaPoints;
import dalnolio.dalnolio.com.activities.LoginActivity;
import dalnolio.dalnolio.com.activities.MainCategoryActivity;
import dalnolio.dalnolio.com.activities.RedeemVoucherActivity;
import dalnolio.dalnolio.com.activities.ReferralActivity;
import dalnolio.dalnolio.com.expandable.CompareExpandableAdapter;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.NavigationDrawerCallbacks;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;
import dalnolio.dalnolio.com.utils.RateUsDialog;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
 */
public class FragmentDrawer extends Fragment implements View.OnClickListener, NavigationDrawerCallbacks {

    /**
     * Static, so it is shared by every instance of this fragment. onCreateView stores the icon
     * font here under one key, and later views reuse the loaded Typeface instead of reading the
     * asset again while the entry stays cached.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);
    /**
     * Group headers for the expandable list. Both this list and childTitles are static and are
     * rebuilt by initDrawerItems on each onCreateView, so the most recent view's lists are the
     * ones that the resize and click listeners read.
     */
    private static LinkedList<String> groupTitles;
    /**
     * Maps each group title to its child titles. The insertion order matches groupTitles, so a
     * group index can be resolved through groupTitles.get(index).
     */
    private static LinkedHashMap<String, LinkedList<String>> childTitles;
    /**
     * Holds the delayed navigation task from onClick and the child-click listener. Both clear it
     * first, so only the most recent tap within the 350 ms window starts a screen.
     */
    private final Handler handler = new Handler();
    ProgressDialog progressDialog;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    private CompareExpandableAdapter drawerAdapter;
    private ExpandableListView expandableListView;
    private String pendingTitle = "";
    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private SharedPreferences prefs;
    private TextView userNameText;
    /**
     * Read from preferences in onCreateView. The literal "token" is the default when no saved
     * token exists, and it is compared against to tell a logged-out user from a logged-in one.
     */
    private String token, refreshToken;
    /**
     * Index of the group this fragment last expanded by a header tap, or -1 when none is open.
     * onGroupClick uses it to choose between shrinking and growing the list.
     */
    private int expandedGroup = -1;

    /**
     * Sets the list's explicit height in pixels. For "expand", the height is the summed measured
     * height of that group's children plus heightToIncrement. For any other operation the sum
     * stays 0, so the height becomes heightToIncrement alone; the collapse path passes the
     * headers-only base height.
     */
    private void resizeGroup(int groupIndex, int heightToIncrement, String operation, ExpandableListView expandableListView, CompareExpandableAdapter adapter) {
        int totalHeight = 0;
        // Only an exact "expand" measures children. Any other string, including "collapse", skips
        // the loop.
        if (operation.equals("expand"))
            for (int childIndex = 0; childIndex < childTitles.get(groupTitles.get(groupIndex)).size(); childIndex++) {
                // Each child view is created fresh through the adapter with no recycled view, so
                // it can be measured without being in the list.
                View childView = adapter.getChildView(groupIndex, childIndex, true, null, expandableListView);
                // A spec of 0 is UNSPECIFIED with size 0, so the child reports its natural size.
                // Example: four children of 48 px each add 192 px.
                childView.measure(0, 0);
                totalHeight += childView.getMeasuredHeight();
            }
        ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
        // Example: with base 200 px and increment 30 px, expanding a group whose children sum to
        // 192 px gives 422 px. Collapsing passes 200 and gives 200.
        params.height = totalHeight + heightToIncrement;
        expandableListView.setLayoutParams(params);
        expandableListView.invalidate();
    }

    /**
     * Sends a plain-text share intent with a subject and a message that ends in a store link,
     * through the system chooser. Any exception while building or starting it is swallowed, so a
     * failed share does nothing visible.
     */
    private void shareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Download ShopSaver Application");
            String shareMessage = "\nCheck out this amazing app.\nShop & earn Cashback on every purchase.\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=dalnolio.dalnolio.com&hl=en" + " \n";
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(intent, "Share Via"));
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the static group and child lists with two fixed groups, of four and three pages.
     * The child strings here must match the switch cases in the child-click listener character for
     * character, or the web view opens with no name or title extras.
     */
    private void initDrawerItems() {
        groupTitles = new LinkedList<>();
        childTitles = new LinkedHashMap<>();

        groupTitles.add("About Company");
        groupTitles.add("Need Help");

        LinkedList<String> aboutCompanyItems = new LinkedList<>();
        aboutCompanyItems.add("About Us");
        aboutCompanyItems.add("Terms And Condition");
        aboutCompanyItems.add("Privacy Policy");
        aboutCompanyItems.add("Media & Press");

        LinkedList<String> needHelpItems = new LinkedList<>();
        needHelpItems.add("Contact Us");
        needHelpItems.add("FAQ");
        needHelpItems.add("Munafa Points");

        // Keys are read back from groupTitles, so the map and the list cannot drift apart in
        // spelling.
        childTitles.put(groupTitles.get(0), aboutCompanyItems);
        childTitles.put(groupTitles.get(1), needHelpItems);
    }

    /**
     * Requires setUp to have run first, because drawerLayout and drawerView are only assigned
     * there.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerView);
    }

    /**
     * Called by the host after the fragment's view exists. It finds this drawer's container in the
     * activity by fragmentId, keeps the DrawerLayout, and installs a toolbar toggle whose open and
     * close callbacks rebuild the activity's options menu.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can finish closing after this fragment is removed, and then
                // getActivity() would not refer to a live host, so the menu refresh is skipped.
                if (!FragmentDrawer.this.isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!FragmentDrawer.this.isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
            }
        };

        // syncState is posted to run on a later pass of the main thread's message loop rather than
        // inline, so the toggle icon matches the drawer's state once the layout has run.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Sets the toggle as the layout's drawer listener, replacing any listener set before.
        // Without it the open and close callbacks above never fire.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Writes fixed English text onto the drawer's labels. It looks views up in the given view
     * rather than the fragment's own, so onCreateView can call it on the just-inflated layout
     * before returning it. Any missing id would throw a NullPointerException here.
     */
    public void setLabels(View drawerView) {

        TextView earnMunafaText = (TextView) drawerView.findViewById(R.id.earnMunafaText);
        TextView referText = (TextView) drawerView.findViewById(R.id.referText);
        TextView redeemCodeText = (TextView) drawerView.findViewById(R.id.redeemCodeText);
        TextView compareHeading = (TextView) drawerView.findViewById(R.id.textView12);
        TextView quickLinksHeading = (TextView) drawerView.findViewById(R.id.textView20);

        TextView dealText = (TextView) drawerView.findViewById(R.id.dealText);
        TextView electronicsText = (TextView) drawerView.findViewById(R.id.electronicsText);
        TextView appliancesText = (TextView) drawerView.findViewById(R.id.appliancesText);
        TextView homefurnitureText = (TextView) drawerView.findViewById(R.id.homefurnitureText);
        TextView personalCareText = (TextView) drawerView.findViewById(R.id.personalCareText);
        TextView menFashionText = (TextView) drawerView.findViewById(R.id.menFashionText);
        TextView womenFashionText = (TextView) drawerView.findViewById(R.id.womenFashionText);
        TextView kidsFashionToysText = (TextView) drawerView.findViewById(R.id.kidsFashionToysText);
        TextView dealsandcouponsText = (TextView) drawerView.findViewById(R.id.dealsandcouponsText);
        TextView categoriesText = (TextView) drawerView.findViewById(R.id.categoriesText);
        TextView storesText = (TextView) drawerView.findViewById(R.id.storesText);
        TextView rateThisAppText = (TextView) drawerView.findViewById(R.id.rateThisAppText);
        TextView shareThisAppText = (TextView) drawerView.findViewById(R.id.shareThisAppText);

        compareHeading.setText("COMPARE");
        quickLinksHeading.setText("QUICK LINKS");

        dealText.setText("DEALS");
        electronicsText.setText("Electronics");
        appliancesText.setText("Appliances");

        homefurnitureText.setText("Home & Furniture");
        personalCareText.setText("Personal & Health Care");
        menFashionText.setText("Men Fashion");

        womenFashionText.setText("Women Fashion");
        kidsFashionToysText.setText("Kids Toys & Fashion");
        dealsandcouponsText.setText("Deals & Coupons");

        categoriesText.setText("Categories");
        storesText.setText("Stores");
        referText.setText("Refer & Earn");

        earnMunafaText.setText("Play & Earn Munafa");
        redeemCodeText.setText("Redeem Voucher Code");
        rateThisAppText.setText("Rate Us");

        shareThisAppText.setText("Share App");

    }

    /**
     * Starts the category screen with the given slug in the "Category" extra. Like every screen
     * started from this fragment, it uses request code 1.
     */
    public void openCategory(String category) {
        Intent intent = new Intent(getActivity(), MainCategoryActivity.class);
        intent.putExtra("Category", category);
        startActivityForResult(intent, 1);
    }

    /**
     * Calls the logout endpoint with the access and refresh tokens and shows the blocking progress
     * dialog until a reply arrives. It needs progressDialog and prefs, which are only created in
     * onCreateView, so it must not run before the view is built.
     */
    protected void logout(String token) {
        try {
            AppHelper.showDialog(progressDialog);
            String uri = "https://api.shopsaver.example/logout/";
            ApiRequests.getJsonWithRefresh(uri, token, refreshToken, getActivity(), new ApiCallback() {
                @Override
                public void onArrayResponse(JSONArray response) {

                }

                @Override
                public void onObjectResponse(JSONObject jsonObject) {
                    if (jsonObject.optString("message") != null) {
                        // On a reply, every key in the "UserData" preferences file is removed, not
                        // only the tokens. The next onCreateView therefore reads the "token"
                        // default and shows the logged-out controls.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.apply();
                        AppHelper.clearReferData(getActivity());
                        AppHelper.dismissDialog(progressDialog);
                        Intent backToLogin = new Intent(getActivity(), LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK starts the login screen as the only
                        // activity in a fresh task, so Back cannot return to a logged-in screen.
                        // Finishing the host below closes it as well.
                        backToLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(backToLogin);
                        getActivity().finish();

                    } else {
                        AppHelper.dismissDialog(progressDialog);
                        Toast.makeText(getActivity(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onObjectParsed(JSONObject jsonObject) {

                }

                // Network or server failures leave the preferences untouched, so the user stays
                // logged in and only sees a toast.
                @Override
                public void onError(VolleyError volleyError) {
                    AppHelper.dismissDialog(progressDialog);
                    Toast.makeText(getActivity(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while the request is being set up. Without this the dialog,
            // which cannot be cancelled, would stay on screen.
            AppHelper.dismissDialog(progressDialog);
        }
    }

    /**
     * Safe to call before setUp. It reports false while drawerLayout is still unset.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * The hosting context must implement NavigationDrawerCallbacks. Any other host fails at attach time with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onClick(final View view) {

        // Clearing all pending tasks means a second tap inside the 350 ms window cancels the
        // first, so only one screen starts.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The view is captured from the tap and read when the task runs. Any exception
                    // in a branch is printed and dropped, so a failed launch leaves the drawer
                    // closed with no screen started.
                    switch (view.getId()) {
                        case R.id.loginSignUp: {
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            break;
                        }
                        case R.id.accountButton: {
                            Intent i = new Intent(getActivity(), AccountActivity.class);
                            startActivityForResult(i, 1);
                            break;
                        }
                        case R.id.signOutText: {
                            // Logout is only attempted when a connection is found. The false
                            // argument's effect on any toast is decided inside NetworkToastHelper.
                            if (NetworkToastHelper.checkNetworkConnection(getActivity(), false))
                                logout(token);

                            break;
                        }
                        case R.id.earnMunafaPoints: {
                            // The "token" default means no saved session. This check ignores case,
                            // while onCreateView compares with equals, so both match only when the
                            // stored value is exactly the default.
                            if (!token.equalsIgnoreCase("token")) {
                                Intent i = new Intent(getActivity(), EarnMunafaPoints.class);
                                startActivityForResult(i, 1);
                            } else
                                Toast.makeText(getActivity(), "You need to Login to access this feature", Toast.LENGTH_SHORT).show();

                            break;
                        }
                        case R.id.referrerLayout: {
                            if (!token.equalsIgnoreCase("token")) {
                                Intent i = new Intent(getActivity(), ReferralActivity.class);
                                startActivityForResult(i, 1);
                            } else
                                Toast.makeText(getActivity(), "You need to Login to access this feature", Toast.LENGTH_SHORT).show();

                            break;
                        }
                        case R.id.redeemCodeLayout: {
                            if (!token.equalsIgnoreCase("token")) {
                                Intent i = new Intent(getActivity(), RedeemVoucherActivity.class);
                                startActivityForResult(i, 1);
                            } else
                                Toast.makeText(getActivity(), "You need to Login to access this feature", Toast.LENGTH_SHORT).show();

                            break;
                        }
                        case R.id.electronics: {
                            openCategory("electronics");
                            break;
                        }
                        case R.id.appliances: {
                            openCategory("appliances");
                            break;
                        }
                        case R.id.homefurniture: {
                            openCategory("home-and-furniture");
                            break;
                        }
                        case R.id.menfashion: {
                            openCategory("men-fashion");
                            break;
                        }
                        case R.id.womenfashion: {
                            openCategory("women-fashion");
                            break;
                        }
                        case R.id.kidsfashion: {
                            openCategory("kids-toys-and-fashion");
                            break;
                        }
                        case R.id.personalcare: {
                            openCategory("personal-health");
                            break;
                        }
                        case R.id.dealsLayout: {
                            Intent intent = new Intent(getActivity(), DealListingActivity.class);
                            intent.putExtra("ActivityType", "all");
                            intent.putExtra("Title", "All Deals");
                            startActivityForResult(intent, 1);
                            break;
                        }
                        case R.id.categoryLayout: {
                            Intent intent = new Intent(getActivity(), AllCategoriesActivity.class);
                            startActivityForResult(intent, 1);
                            break;
                        }
                        case R.id.storesLayout: {
                            Intent intent = new Intent(getActivity(), AllStoresActivity.class);
                            startActivityForResult(intent, 1);
                            break;
                        }
                        case R.id.rateThisApp: {
                            RateUsDialog rateUsDialog = new RateUsDialog(getActivity(), null);
                            rateUsDialog.openPlayStore();
                            break;
                        }
                        // Last case, so it needs no break. Any other id matches no case and does
                        // nothing.
                        case R.id.sharethisApp:
                            shareApp();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 350);

        // Runs right away, before the delayed task, so the drawer is already closing when the new
        // screen appears.
        closeDrawer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        TextView munafaPointsIcon = (TextView) myView.findViewById(R.id.munafaPointsIcon);
        TextView dealsIcon = (TextView) myView.findViewById(R.id.dealsIcon);
        TextView categoryIcon = (TextView) myView.findViewById(R.id.categoryIcon);
        TextView storeIcon = (TextView) myView.findViewById(R.id.storeIcon);
        TextView electronicsIcon = (TextView) myView.findViewById(R.id.imageView26);
        TextView menFashionIcon = (TextView) myView.findViewById(R.id.imageView27);
        TextView homefurnitureIcon = (TextView) myView.findViewById(R.id.homefurniture_icon);
        TextView womenFashionIcon = (TextView) myView.findViewById(R.id.imageView28);
        TextView kidsFashionIcon = (TextView) myView.findViewById(R.id.imageView45);
        TextView appliancesIcon = (TextView) myView.findViewById(R.id.appliances_icon);
        TextView personalCareIcon = (TextView) myView.findViewById(R.id.personalCareicon);
        TextView loginSignUp = (TextView) myView.findViewById(R.id.loginSignUp);

        setLabels(myView);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // Mode 0 is MODE_PRIVATE. This is the same file that logout clears completely.
        prefs = getActivity().getSharedPreferences("UserData", 0);
        // Both defaults act as sentinels: a missing "newToken" yields "token", which the checks
        // below and in onClick treat as logged out.
        token = prefs.getString("newToken", "token");
        refreshToken = prefs.getString("RefreshToken", "refreshToken");

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myView.getWindowToken(), 0);

        // The font is loaded from the assets only on a cache miss. Afterwards the same Typeface
        // object is applied to every icon view, including the sign-out text further down.
        Typeface iconsTypeface = typefaceCache.get("FONTELLO");
        if (iconsTypeface == null) {
            iconsTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fontello.ttf");
            typefaceCache.put("FONTELLO", iconsTypeface);
        }
        munafaPointsIcon.setTypeface(iconsTypeface);
        dealsIcon.setTypeface(iconsTypeface);
        categoryIcon.setTypeface(iconsTypeface);
        storeIcon.setTypeface(iconsTypeface);
        electronicsIcon.setTypeface(iconsTypeface);
        menFashionIcon.setTypeface(iconsTypeface);
        womenFashionIcon.setTypeface(iconsTypeface);
        kidsFashionIcon.setTypeface(iconsTypeface);
        appliancesIcon.setTypeface(iconsTypeface);
        personalCareIcon.setTypeface(iconsTypeface);
        homefurnitureIcon.setTypeface(iconsTypeface);

        expandableListView = (ExpandableListView) myView.findViewById(R.id.expandableListView);
        // Must run before the adapter is built, because the adapter and the height loop below both
        // read the static title lists.
        initDrawerItems();

        drawerAdapter = new CompareExpandableAdapter(getActivity(), groupTitles, childTitles);

        // Sums the measured height of each group header, with every group collapsed. This becomes
        // baseHeight, the list height when nothing is expanded. Example: two headers of 100 px
        // each give 200 px.
        int totalHeight = 0;
        for (int groupIndex = 0; groupIndex < groupTitles.size(); groupIndex++) {
            View groupItem = drawerAdapter.getGroupView(groupIndex, false, null, expandableListView);
            groupItem.measure(0, 0);
            totalHeight += groupItem.getMeasuredHeight();
        }

        // Fixing the height in pixels keeps the list from sizing itself. That is why resizeGroup
        // has to set it again whenever a group opens or closes.
        ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
        params.height = totalHeight;
        expandableListView.setLayoutParams(params);
        expandableListView.requestLayout();

        expandableListView.setAdapter(drawerAdapter);

        // Fills the shared DisplayMetrics with the display's pixel size. Only the width is used,
        // to place the expand indicator.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int currentScreenWidth = displayMetrics.widthPixels;
        // The indicator spans from a fixed dp distance before the right edge up to 25 dp before
        // it, wider on "large" screens (450 dp) than on the rest (200 dp). Example: if dpToPx
        // gives 600 px for 200 dp and 75 px for 25 dp on a 1080 px screen, the bounds are 480 to
        // 1005.
        if (AppHelper.getScreenSize(getActivity()).equals("large")) {
            // setIndicatorBoundsRelative exists only from API 18, so older devices use the
            // absolute setter with the same values.
            if (Build.VERSION.SDK_INT < 18) {
                expandableListView.setIndicatorBounds(
                        currentScreenWidth - AppHelper.dpToPx(450f, getActivity())
                        , currentScreenWidth - AppHelper.dpToPx(25f, getActivity()));
            } else {
                expandableListView.setIndicatorBoundsRelative(
                        currentScreenWidth - AppHelper.dpToPx(450f, getActivity())
                        , currentScreenWidth - AppHelper.dpToPx(25f, getActivity()));
            }
        } else {
            if (Build.VERSION.SDK_INT < 18) {
                expandableListView.setIndicatorBounds(
                        currentScreenWidth - AppHelper.dpToPx(200f, getActivity())
                        , currentScreenWidth - AppHelper.dpToPx(25f, getActivity()));
            } else {
                expandableListView.setIndicatorBoundsRelative(
                        currentScreenWidth - AppHelper.dpToPx(200f, getActivity())
                        , currentScreenWidth - AppHelper.dpToPx(25f, getActivity()));
            }
        }

        // Copied into a final local so the click listener can reuse the headers-only height each
        // time it resizes.
        final int baseHeight = totalHeight;

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The extra space is derived from the tapped group's child count plus one: 5 for
                // the first group and 4 for the second, passed through AppHelper.scaleToScreen.
                int sizeToIncrement = AppHelper.scaleToScreen(getActivity(), childTitles.get(groupTitles.get(groupPosition)).size() + 1);
                // A tap on the group already tracked as open shrinks the list back to baseHeight.
                // A tap on any other group grows it for that group's children and makes it the
                // tracked group.
                if (expandedGroup == groupPosition) {
                    resizeGroup(groupPosition, baseHeight, "collapse", expandableListView, drawerAdapter);
                    expandedGroup = -1;
                } else {
                    resizeGroup(groupPosition, baseHeight + sizeToIncrement, "expand", expandableListView, drawerAdapter);
                    expandedGroup = groupPosition;
                }
                // Returning false lets ExpandableListView carry out its own expand or collapse
                // after the height change, which in turn fires the expand listener below.
                return false;
            }
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group whenever one expands, so at most one is open. This
                // matches resizeGroup, which sizes the list for a single group's children.
                for (int i = 0; i < drawerAdapter.getGroupCount(); i++) {
                    if (i != groupPosition)
                        expandableListView.collapseGroup(i);
                }
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
                // The title is resolved now, while the positions are valid, and captured for the
                // delayed task.
                final String title = childTitles.get(groupTitles.get(groupPosition)).get(childPosition).trim();

                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), DrawerWebView.class);
                        // Switching on a String compares with equals, so each case must match an
                        // initDrawerItems entry exactly. The "name" extra is the page key and
                        // "title" is the heading text.
                        switch (title) {
                            case "About Us": {
                                intent.putExtra("name", "aboutus");
                                intent.putExtra("title", "About Us");
                                break;
                            }
                            case "Terms And Condition": {
                                intent.putExtra("name", "TermsAndCondition");
                                intent.putExtra("title", "Terms And Condition");
                                break;
                            }
                            case "Privacy Policy": {
                                intent.putExtra("name", "PrivacyPolicy");
                                intent.putExtra("title", "Privacy Policy");
                                break;
                            }
                            case "Media & Press": {
                                intent.putExtra("name", "press");
                                intent.putExtra("title", "Media & Press");
                                break;
                            }
                            case "Contact Us": {
                                intent.putExtra("name", "contactus");
                                intent.putExtra("title", "Contact Us");
                                break;
                            }
                            case "FAQ": {
                                intent.putExtra("name", "faq");
                                intent.putExtra("title", "FAQ");
                                break;
                            }
                            case "Munafa Points": {
                                intent.putExtra("name", "munafa-points");
                                intent.putExtra("title", "Munafa Points");
                                break;
                            }
                        }
                        // Started for result with code 1, like the other drawer targets.
                        startActivityForResult(intent, 1);
                    }
                }, 350);

                // Closes the drawer right away; the web page opens from the task above 350 ms
                // later. Returning false leaves the child click unconsumed.
                closeDrawer();
                return false;
            }
        });

        LinearLayout earnMunafaLayout = (LinearLayout) myView.findViewById(R.id.earnMunafaPoints);
        LinearLayout referrerLayout = (LinearLayout) myView.findViewById(R.id.referrerLayout);
        LinearLayout redeemCodeLayout = (LinearLayout) myView.findViewById(R.id.redeemCodeLayout);
        LinearLayout dealLayout = (LinearLayout) myView.findViewById(R.id.dealsLayout);
        LinearLayout categoryLayout = (LinearLayout) myView.findViewById(R.id.categoryLayout);
        LinearLayout storeLayout = (LinearLayout) myView.findViewById(R.id.storesLayout);
        LinearLayout electronicsLayout = (LinearLayout) myView.findViewById(R.id.electronics);
        LinearLayout appliancesLayout = (LinearLayout) myView.findViewById(R.id.appliances);
        LinearLayout homefurnitureLayout = (LinearLayout) myView.findViewById(R.id.homefurniture);
        LinearLayout personalcareLayout = (LinearLayout) myView.findViewById(R.id.personalcare);
        LinearLayout menfashionLayout = (LinearLayout) myView.findViewById(R.id.menfashion);
        LinearLayout womenfashionLayout = (LinearLayout) myView.findViewById(R.id.womenfashion);
        LinearLayout kidsfashionLayout = (LinearLayout) myView.findViewById(R.id.kidsfashion);
        TextView signOut = (TextView) myView.findViewById(R.id.signOutText);
        signOut.setTypeface(iconsTypeface);

        LinearLayout rateThisAppLayout = (LinearLayout) myView.findViewById(R.id.rateThisApp);
        LinearLayout shareThisAppLayout = (LinearLayout) myView.findViewById(R.id.sharethisApp);

        TextView accountButton = (TextView) myView.findViewById(R.id.accountButton);
        userNameText = (TextView) myView.findViewById(R.id.textViewUserName);

        // Any stored value other than the "token" default counts as logged in, even before the
        // server has seen it.
        if (!token.equals("token")) {
            try {
                // The "UserData" key holds a JSON object whose firstName becomes the greeting. If
                // it is missing, the default text fails to parse, the exception is printed, and
                // the name view keeps its layout text while the logged-in controls still show.
                String user = prefs.getString("UserData", "userData");
                JSONObject jsonObject = new JSONObject(user);
                String name = jsonObject.optString("firstName");
                userNameText.setText(name);

            } catch (Exception e) {
                e.printStackTrace();
            }
            loginSignUp.setVisibility(View.GONE);
            signOut.setVisibility(View.VISIBLE);
            accountButton.setVisibility(View.VISIBLE);
            userNameText.setVisibility(View.VISIBLE);
        } else {
            loginSignUp.setVisibility(View.VISIBLE);
            signOut.setVisibility(View.GONE);
            accountButton.setVisibility(View.GONE);
            // The name view is visible in both states. Only the login entry, sign-out and account
            // controls switch with the session.
            userNameText.setVisibility(View.VISIBLE);
        }

        // Each registration here must have a matching case in onClick's switch. A row with no case
        // closes the drawer and starts nothing.
        earnMunafaLayout.setOnClickListener(this);
        referrerLayout.setOnClickListener(this);
        redeemCodeLayout.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        dealLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        electronicsLayout.setOnClickListener(this);
        appliancesLayout.setOnClickListener(this);
        homefurnitureLayout.setOnClickListener(this);
        personalcareLayout.setOnClickListener(this);
        menfashionLayout.setOnClickListener(this);
        womenfashionLayout.setOnClickListener(this);
        kidsfashionLayout.setOnClickListener(this);
        loginSignUp.setOnClickListener(this);
        rateThisAppLayout.setOnClickListener(this);
        shareThisAppLayout.setOnClickListener(this);
        signOut.setOnClickListener(this);

        return myView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach, so this fragment does not keep the detached
        // activity.
        callbacks = null;
    }
}
