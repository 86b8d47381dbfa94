/*
 * Lets a user report a missing transaction. onCreate reads the saved token, refresh token and user
 * id, then fills the store spinner from the server, or with only a placeholder when no token is
 * saved. It also wires up the calendar icon and the SEND button. The picked date comes back
 * through onDateSet, which formats it into the date field. SEND validates the store, name, id,
 * amount and date in that order, checks connectivity, posts the report and clears the form. Shared
 * fields hold the credentials, the store list and today's date, which seeds the picker.
 */
package dalnolio.dalnolio.com.activities;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.DatePickerFragment;
import dalnolio.dalnolio.com.utils.DecimalDigitsInputFilter;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;
import dalnolio.dalnolio.com.utils.OpenSansSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportMissingActivity extends AppCompatActivity implements
        DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {

    private TextView orderIdInput, orderNameInput, orderAmountInput;
    private EditText orderDateInput;
    private Spinner storeSpinner;
    private String userId;
    /**
     * Collects store names, with the placeholder "No Store Selected" first; duplicates are removed
     * only in the copy handed to the adapter.
     */
    private ArrayList<String> storeNames = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * The form values are copied into these fields on each SEND tap; selectedStore keeps its last
     * value when the spinner has no selection.
     */
    private String token, refreshToken, orderId, orderName, orderAmount, orderDate, selectedStore = null;
    /**
     * Today's date, taken once in onCreate and passed to the date picker as its starting date.
     */
    private int year, month, day;

    /**
     * Posts the form values and user id with both tokens. Success is judged only by a "CREATED"
     * code in the parsed response, which also clears the form; any other code shows a retry toast
     * and keeps what the user typed.
     */
    private void submitMissingTransaction(String oId, String oName, String oAmount, String oDate, String oStore) {
        AppHelper.showDialog(progressDialog);
        final Map<String, String> userMap = new HashMap<>();
        userMap.put("orderID", oId);
        userMap.put("orderName", oName);
        userMap.put("orderAmount", oAmount);
        userMap.put("orderDate", oDate);
        userMap.put("orderStore", oStore);
        userMap.put("user", userId);

        ApiRequests.postJson("https://api.rewards-app.example/missingTransactions/", token, refreshToken, getApplicationContext(), userMap, new ApiCallback() {
            @Override
            public void onError(VolleyError volleyError) {
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onArrayResponse(JSONArray jsonArray) {

            }

            @Override
            public void onObjectResponse(JSONObject response) {

            }

            @Override
            public void onObjectParsed(JSONObject response) {
                try {
                    // optString returns an empty string when "code" is absent, which leads to the
                    // failure toast.
                    String code = response.optString("code");
                    if (code != null && code.equalsIgnoreCase("CREATED")) {
                        Toast.makeText(getApplicationContext(), "Your Complaint Successfully Saved.", Toast.LENGTH_LONG).show();
                        // The form is cleared only once the complaint is saved.
                        orderIdInput.setText("");
                        orderNameInput.setText("");
                        orderAmountInput.setText("");
                        storeSpinner.setSelection(0);
                        orderDateInput.setText("");
                    } else {
                        Toast.makeText(getApplicationContext(), "There was some problem saving  your Complaint, Please Try Again", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    AppHelper.dismissDialog(progressDialog);
                    e.printStackTrace();
                }
                // Reached after both the normal and the catch path, so the dialog is dismissed
                // either way.
                AppHelper.dismissDialog(progressDialog);
            }
        });
    }

    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        SpannableString s = new SpannableString("Add Missing Transaction");
        s.setSpan(new OpenSansSpan(this, "OpenSans-Regular_0.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setTitle(s);
    }

    // Keeps the first occurrence of each entry, in order
    static ArrayList<String> removeDuplicates(ArrayList<String> list) {
        // The HashSet gives fast membership checks while result keeps the order; for example, [A,
        // B, A, C] gives [A, B, C].
        ArrayList<String> result = new ArrayList<>();
        HashSet<String> set = new HashSet<>();
        for (String item : list) {
            if (!set.contains(item)) {
                result.add(item);
                set.add(item);
            }
        }
        return result;
    }

    /**
     * Fetches the user's records as a JSON array and turns each object's "store" value, passed
     * through capitalizeWords, into a spinner entry.
     */
    public void loadStores() {
        AppHelper.showDialog(progressDialog);
        ApiRequests.getJsonArray("https://api.rewards-app.example/uuid/?user=" + userId, token, refreshToken, getApplicationContext(), new ApiCallback() {


            @Override
            public void onArrayResponse(JSONArray jsonArray) {
                try {
                    // The placeholder always goes first, so position 0 is the entry that the touch
                    // listener and the post-submit reset select.
                    storeNames.add("No Store Selected");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // An element that is not a JSONObject throws here; the catch then
                                // leaves the spinner without an adapter.
                                JSONObject storeObject = (JSONObject) jsonArray.get(i);
                                String storeName = storeObject.optString("store");
                                storeName = AppHelper.capitalizeWords(storeName);
                                storeNames.add(storeName);
                            }
                        }
                    }
                    // Example: placeholder, Shop, Shop, Mart becomes placeholder, Shop, Mart in
                    // the spinner, while storeNames itself keeps the repeat.
                    ArrayList<String> uniqueStores = removeDuplicates(storeNames);
                    ArrayAdapter<String> storeList = new ArrayAdapter<>(ReportMissingActivity.this, android.R.layout.simple_spinner_item, uniqueStores);
                    storeList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    storeSpinner.setAdapter(storeList);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelper.dismissDialog(progressDialog);
                }
                AppHelper.dismissDialog(progressDialog);
            }

            @Override
            public void onObjectResponse(JSONObject response) {

            }

            @Override
            public void onObjectParsed(JSONObject response) {

            }

            @Override
            public void onError(VolleyError volleyError) {
                AppHelper.dismissDialog(progressDialog);
                Toast.makeText(getApplicationContext(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the status bar is coloured, which needs the system-bar-background
        // flag added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_d2h_color));
        }
        setContentView(R.layout.report_missing_activity);

        setupToolbar();
        Typeface openSansRegular = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "OpenSans-Regular_0.ttf");
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("newToken", "token");
        userId = sharedPreferences.getString("id", "id");
        // The same default-as-marker convention applies: a value equal to its key name means
        // nothing was saved.
        refreshToken = sharedPreferences.getString("RefreshToken", "RefreshToken");

        progressDialog = new ProgressDialog(ReportMissingActivity.this);
        // Not cancelable, so the user cannot dismiss it while a request is running.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        orderDateInput = (EditText) findViewById(R.id.orderDate);
        Button submitButton = (Button) findViewById(R.id.reportMissingSendBtn);
        orderIdInput = (EditText) findViewById(R.id.orderId);
        orderNameInput = (EditText) findViewById(R.id.orderName);
        orderAmountInput = (EditText) findViewById(R.id.orderAmount);
        TextView selectStoreText = (TextView) findViewById(R.id.storeNameText);

        orderIdInput.setHint("Order Id");
        orderNameInput.setHint("Order Name");
        orderAmountInput.setHint("Order Amount");
        orderDateInput.setHint("Order Date");
        submitButton.setText("SEND");
        selectStoreText.setText("Store Name");

        // The amount field goes through DecimalDigitsInputFilter with 10 and 2 as its arguments.
        orderAmountInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});

        ImageView calendarIcon = (ImageView) findViewById(R.id.show_calender);
        storeSpinner = (Spinner) findViewById(R.id.storeSpinner);
        storeSpinner.setOnItemSelectedListener(this);
        // Touching the spinner hides the keyboard and resets the selection to the placeholder.
        // Returning false lets the spinner still handle the touch and open its list.
        storeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(orderIdInput.getWindowToken(), 0);
                storeSpinner.setSelection(0);
                return false;
            }
        });
        // Calendar months are zero-based, and month is passed to the picker unchanged.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        submitButton.setTypeface(openSansRegular);
        orderIdInput.setTypeface(openSansRegular);
        orderNameInput.setTypeface(openSansRegular);
        orderAmountInput.setTypeface(openSansRegular);

        // onCreate already runs on the UI thread, so runOnUiThread executes this runnable
        // immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no token only the placeholder is offered, so the store check on SEND can
                // never pass.
                if (!token.equals("token")) {
                    loadStores();
                } else {
                    storeNames.add("No Store Selected");
                    ArrayAdapter<String> storeList = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, storeNames);
                    storeList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    storeSpinner.setAdapter(storeList);
                }
            }
        });

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        assert calendarIcon != null;
        // Hands today's date to DatePickerFragment under the keys Year, Month and Day. This
        // activity implements OnDateSetListener, and onDateSet fills the field.
        calendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Bundle bundle = new Bundle();
                bundle.putInt("Year", year);
                bundle.putInt("Month", month);
                bundle.putInt("Day", day);
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.setArguments(bundle);
                newFragment.show(getFragmentManager(), "fragment_date_picker");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    orderId = orderIdInput.getText().toString().trim();
                    orderName = orderNameInput.getText().toString().trim();
                    orderAmount = orderAmountInput.getText().toString().trim();
                    orderDate = orderDateInput.getText().toString().trim();
                    // selectedStore is updated only when the spinner has a selection; otherwise
                    // the value from the previous tap is checked.
                    if (storeSpinner != null && storeSpinner.getSelectedItem() != null) {
                        selectedStore = storeSpinner.getSelectedItem().toString().trim();
                    }
                    // Checks run in this order and only the first failure is reported; the
                    // placeholder counts as no store.
                    if (selectedStore == null || selectedStore.equals("") || selectedStore.equalsIgnoreCase("No Store Selected")) {
                        Toast.makeText(getApplicationContext(), "Please Enter Store Name", Toast.LENGTH_SHORT).show();
                    } else if (orderName == null || orderName.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please Enter Order Name", Toast.LENGTH_SHORT).show();
                    } else if (orderId == null || orderId.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please Enter Order Id", Toast.LENGTH_SHORT).show();
                    } else if (orderAmount == null || orderAmount.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please Enter Order Amount", Toast.LENGTH_SHORT).show();
                    } else if (orderDate == null || orderDate.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please Enter Order Date", Toast.LENGTH_SHORT).show();
                    } else if (NetworkToastHelper.checkNetworkConnection(getApplicationContext(), false)) {
                        submitMissingTransaction(orderId, orderName, orderAmount, orderDate, selectedStore);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.close_icon_setting:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, MainActivity is started first so it takes
        // this screen's place.
        if (isTaskRoot()) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(i, 1);
        }
        // Hides the keyboard for the focused view before finishing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        finish();
    }

    /**
     * Writes a formatted date into the date field; onDateSet calls it.
     */
    public void setOrderDate(String date) {
        orderDateInput.setText(date);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String date = sdf.format(calendar.getTime());
        setOrderDate(date);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
