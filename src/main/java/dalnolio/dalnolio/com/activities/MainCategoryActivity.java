/*
 * Shows one category chosen by the caller. The Category string extra is copied into a single
 * MainCategoryFragment's arguments and mapped to a display title drawn in OpenSans, and that
 * fragment sits alone in a ViewPager backed by TabPagerAdapter. Setup runs only when the network
 * check passes; otherwise no layout is set. The toolbar offers search and up navigation, and Back
 * falls through to MainActivity when this is the only activity in its task.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.deals.MainCategoryFragment;
import dalnolio.dalnolio.com.utils.ConnectivityChecker;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.ArrayList;
import java.util.List;

public class MainCategoryActivity extends AppCompatActivity {

    private ViewPager viewPager;

    /**
     * Created together with the activity; it gets its arguments in setupViewPager before the
     * adapter is attached to the pager.
     */
    MainCategoryFragment categoryFragment = new MainCategoryFragment();

    /**
     * Keeps fragments and titles in two parallel lists that addFragment always grows together, so
     * index i in getItem(i) and in getPageTitle(i) refers to the same page. An index at or beyond getCount() throws
     * IndexOutOfBoundsException from ArrayList.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return titles.get(i);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // These flags show the up arrow; its android.R.id.home click is routed to onBackPressed in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViewPager() {
        Bundle bundle = new Bundle();
        // The extra is copied into a new Bundle for the fragment to read as Category. A missing
        // extra stores null.
        bundle.putString("Category", getIntent().getStringExtra("Category"));
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        categoryFragment.setArguments(bundle);
        adapter.addFragment(categoryFragment, "Hello");
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // The same extra is read again here, for the toolbar title.
        setCategoryTitle(getIntent().getStringExtra("Category"));
    }

    /**
     * Maps the known category keys to display names; for example, home-and-kitchen gives Home &
     * Kitchen, and any other value leaves the title empty. A null category makes the String switch
     * throw NullPointerException, so the launching intent must carry a Category extra.
     */
    public void setCategoryTitle(String category) {
        String title = "";
        switch (category) {
            case "electronics":
                title = "Electronics";
                break;
            case "appliances":
                title = "Appliances";
                break;
            case "home-and-kitchen":
                title = "Home & Kitchen";
                break;
            case "home-and-furniture":
                title = "Home & Furniture";
                break;
            case "men-fashion":
                title = "Men Fashion";
                break;
            case "women-fashion":
                title = "Women Fashion";
                break;
            case "kids-toys-and-fashion":
                title = "Kids Toys & Fashion";
                break;
            case "personal-health":
                title = "Personal & Health Care";
                break;
        }
        SpannableString s = new SpannableString(title);
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spannable is passed to setTitle, so the whole title is drawn with OpenSans.
        setTitle(s);
    }

    @Override
    public void onBackPressed() {

        // When nothing lies beneath this activity in its task, MainActivity is started so that
        // Back lands there instead of leaving the app. Either way, the keyboard is hidden and this
        // activity finishes.
        if (isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
        }
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the check returns false, setContentView, setupToolbar and setupViewPager are all
        // skipped, and the activity has no content.
        if (ConnectivityChecker.checkNetworkOrShowDialog(this)) {
            setContentView(R.layout.main_category_activity);
            setupToolbar();
            setupViewPager();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Search opens SearchResultsActivity on top of this one, and the up arrow reuses
        // onBackPressed. Other items go to the superclass, whose return value is passed on.
        switch (item.getItemId()) {

            case R.id.action_search:
                Intent i = new Intent(getApplicationContext(),
                        SearchResultsActivity.class);
                startActivityForResult(i, 1);
                break;
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
