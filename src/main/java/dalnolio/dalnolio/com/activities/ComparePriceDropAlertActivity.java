package dalnolio.dalnolio.com.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

/**
 * Sets a price-drop alert for a product, started with the "slug", "Price", "Title" and
 * "ProductUrl" extras. For now it shows only its toolbar, title and up arrow.
 */
public class ComparePriceDropAlertActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_price_drop_alert);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller's "Title" extra names the screen; without it the screen's own name is shown.
        CharSequence title = getIntent().getCharSequenceExtra("Title");
        if (title == null) {
            title = "Price Drop Alert";
        }
        SpannableString s = new SpannableString(title);
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);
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
