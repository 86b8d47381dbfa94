/*
 * Lets the user set a price-drop alert for one product. onCreate reads the product's slug, title,
 * URL and price from the intent and the tokens from the "UserData" preferences. It shows the title
 * and formatted price and wires the save button. A non-empty target price, once the network check
 * passes, goes to createPriceAlert, which posts the product's details with the target price and
 * closes the screen on success.
 */
package dalnolio.dalnolio.com.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sets a price-drop alert for a product, started with the "slug", "Price", "Title" and
 * "ProductUrl" extras. It shows the product and its price; saving a target price creates the
 * alert, which is then listed with the account's price alerts.
 */
public class ComparePriceDropAlertActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent and preferences, then read by createPriceAlert when the
     * alert is posted.
     */
    private String slug, productTitle, productUrl, token, refreshToken;
    /**
     * The product's current price as a whole number.
     */
    private int price;
    private EditText targetPriceText;
    private ProgressDialog progressDialog;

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

        slug = getIntent().getStringExtra("slug");
        // The same "Title" extra as the heading, so heading and product name show the same text;
        // without it the heading falls back to "Price Drop Alert" but productTitle stays null.
        productTitle = getIntent().getStringExtra("Title");
        productUrl = getIntent().getStringExtra("ProductUrl");
        // Defaults to 0 when the caller sent no "Price". It is shown with US grouping, e.g. 12500
        // as "Current Price: 12,500".
        price = getIntent().getIntExtra("Price", 0);

        SharedPreferences sharedPreferences = getSharedPreferences("UserData", 0);
        // Values stored at sign-in; with none stored, the "token" and "refreshToken" defaults are
        // what createPriceAlert sends.
        token = sharedPreferences.getString("newToken", "token");
        refreshToken = sharedPreferences.getString("RefreshToken", "refreshToken");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so the dialog stays up until a callback of the post dismisses it.
        progressDialog.setCancelable(false);

        ((TextView) findViewById(R.id.productTitle)).setText(productTitle);
        ((TextView) findViewById(R.id.productPrice)).setText("Current Price: " + NumberFormat.getNumberInstance(Locale.US).format(price));
        targetPriceText = (EditText) findViewById(R.id.targetPrice);
        Button saveButton = (Button) findViewById(R.id.setAlertBtn);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a field holding only spaces counts as empty and gets the error; any
                // other text is sent as typed.
                String targetPrice = targetPriceText.getText().toString().trim();
                if (targetPrice.equals("")) {
                    targetPriceText.requestFocus();
                    targetPriceText.setError("Field Required");
                } else if (NetworkToastHelper.checkNetworkConnection(getApplicationContext(), false)) {
                    createPriceAlert(targetPrice);
                }
            }
        });
    }

    /**
     * Posts the alert for this product; on success the screen closes.
     */
    private void createPriceAlert(String targetPrice) {
        AppHelper.showDialog(progressDialog);
        // The alert's fields. The price goes as the plain integer string, e.g. 12500 as "12500",
        // not the grouped text on screen.
        Map<String, String> params = new HashMap<>();
        params.put("slug", slug);
        params.put("productName", productTitle);
        params.put("productUrl", productUrl);
        params.put("price", String.valueOf(price));
        params.put("targetPrice", targetPrice);
        ApiRequests.postJson("https://api.pricealerts.example/priceAlerts/", token, refreshToken, this, params, new ApiCallback() {
            @Override
            public void onArrayResponse(JSONArray jsonArray) {

            }

            @Override
            public void onObjectResponse(JSONObject jsonObject) {

            }

            @Override
            public void onError(VolleyError error) {
                // On error the screen stays open with the typed target, so save can be pressed
                // again.
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onObjectParsed(JSONObject jsonObject) {
                // The only path that closes the screen; onObjectResponse, though also an object
                // callback, does nothing here.
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(getApplicationContext(), "Price Drop Alert Successfully Saved.", Toast.LENGTH_SHORT).show();
                ComparePriceDropAlertActivity.this.finish();
            }
        });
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
