package dalnolio.dalnolio.com.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

/**
 * The signed-in user's account: one entry a list of TransactionsActivity, each started with its
 * category as "ToolBar Title" and a heading as "Title". Signed out, it sends the user to sign in.
 */
public class AccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("My Account");
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        // "token" is the stored default when no user is signed in.
        SharedPreferences preferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
        if (preferences.getString("newToken", "token").equals("token")) {
            startActivity(new Intent(AccountActivity.this, LoginActivity.class));
            finish();
            return;
        }

        View.OnClickListener openList = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar title doubles as TransactionsFragment's category; any title other
                // than the four it names shows the price alerts.
                switch (v.getId()) {
                    case R.id.allRewards:
                        openTransactions("All Rewards", "Munafa Points from offers and vouchers");
                        break;
                    case R.id.allTransactions:
                        openTransactions("All Transactions", "Your shopping transactions");
                        break;
                    case R.id.allRedemptions:
                        openTransactions("All Redemptions", "Your Munafa Points redemptions");
                        break;
                    case R.id.customerSupport:
                        openTransactions("Customer Support", "Your missing transaction reports");
                        break;
                    case R.id.priceAlerts:
                        openTransactions("Price Alerts", "Your price drop alerts");
                        break;
                }
            }
        };
        findViewById(R.id.allRewards).setOnClickListener(openList);
        findViewById(R.id.allTransactions).setOnClickListener(openList);
        findViewById(R.id.allRedemptions).setOnClickListener(openList);
        findViewById(R.id.customerSupport).setOnClickListener(openList);
        findViewById(R.id.priceAlerts).setOnClickListener(openList);
    }

    private void openTransactions(String toolbarTitle, String title) {
        Intent intent = new Intent(AccountActivity.this, TransactionsActivity.class);
        intent.putExtra("ToolBar Title", toolbarTitle);
        intent.putExtra("Title", title);
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow takes the same route as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
