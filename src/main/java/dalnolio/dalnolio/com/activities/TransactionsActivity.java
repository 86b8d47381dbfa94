/*
 * Shows a transactions screen with a toolbar titled from the "ToolBar Title" extra and a one-page
 * pager holding a TransactionsFragment whose Category argument is that same title. It also shows a
 * sticky title taken from the "Title" extra. setupToolbar drives the setup and calls setupPager,
 * and it runs only when the connectivity check in onCreate passes. The add-ticket button is made
 * visible only for the Customer Support title. The activity is rebuilt whenever it restarts.
 */
package dalnolio.dalnolio.com.activities;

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
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.deals.TransactionsFragment;
import dalnolio.dalnolio.com.utils.ConnectivityChecker;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.util.ArrayList;
import java.util.List;

public class TransactionsActivity extends AppCompatActivity {

    /**
     * Pager adapter backed by two parallel lists; addFragment appends to both, so index i gives a
     * page and its title.
     */
    static class TabsAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            return fragments.get(i);
        }

        public void addFragment(Fragment fragment, String title) {

            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {

            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {

            return titles.get(i);
        }
    }

    private ViewPager pager;
    /**
     * Created with the activity and given its arguments in setupPager before the pager attaches
     * it.
     */
    private TransactionsFragment contentFragment = new TransactionsFragment();

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra serves both as the visible title and as the fragment's category, so callers
        // must supply it; the span applies the font over the whole string.
        String toolbarTitle = getIntent().getStringExtra("ToolBar Title");

        SpannableString s = new SpannableString(toolbarTitle);
        s.setSpan(new OpenSansSpan(TransactionsActivity.this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        LinearLayout addTicket = (LinearLayout) findViewById(R.id.addTicket);
        assert addTicket != null;

        // Matched ignoring case. The click listener below is attached in every case, but the
        // button is only set visible for this title.
        if (toolbarTitle.equalsIgnoreCase("Customer Support")) {

            addTicket.setVisibility(View.VISIBLE);
        }

        addTicket.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent reportMissing = new Intent(getApplicationContext(), ReportMissingActivity.class);
                startActivityForResult(reportMissing, 1);
            }
        });

        setupPager(toolbarTitle);

        String title = getIntent().getStringExtra("Title");
        TextView stickyTitle = (TextView) findViewById(R.id.stickyTitle);

        assert stickyTitle != null;
        stickyTitle.setText(title);
    }

    private void setupPager(String category) {

        final Bundle arguments = new Bundle();
        // The toolbar title becomes the Category argument the fragment reads.
        arguments.putString("Category", category);

        pager = (ViewPager) findViewById(R.id.viewPager);

        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        contentFragment.setArguments(arguments);
        // A single page; its tab title does not depend on the category.
        adapter.addFragment(contentFragment, "Hello");

        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {

        // When this screen is the task's root, such as when opened on its own, MainActivity is
        // started first so that leaving does not exit the app.
        if (isTaskRoot()) {

            Intent home = new Intent(getApplicationContext(), MainActivity.class);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(home, 1);
        }

        // Hides the keyboard for any focused view; back ends with finish in every case.
        View view = this.getCurrentFocus();

        if (view != null) {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a connection no layout is set and the toolbar is never configured.
        if (ConnectivityChecker.checkNetworkOrShowDialog(TransactionsActivity.this)) {

            setContentView(R.layout.transaction_activity);
            setupToolbar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {

            // The Up arrow behaves exactly like back.
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning after the activity was stopped recreates it, so the pager and fragment are
        // rebuilt from the intent extras.
        recreate();
    }
}
