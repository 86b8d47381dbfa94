/*
 * Shows one list of account activity for the signed-in user: reward credits, purchase
 * transactions, redemptions, missing-transaction claims or price alerts. Which list it shows
 * depends on the "Category" argument. onCreateView reads the session from shared preferences and
 * binds a fresh adapter to the single RecyclerView. If the device is online and a real token is
 * stored, it calls the matching fetch method. Each fetch method shows a blocking progress dialog
 * and requests a JSON array from the REST API. It then turns each element into a row model,
 * appends it to that category's adapter, and toggles between the list and a "no results" view. The
 * list views, dialog and session fields are all set up in onCreateView, so no fetch may run before
 * it.
 */
package dalnolio.dalnolio.com.deals;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.adapters.AccountActivityAdapter;
import dalnolio.dalnolio.com.adapters.MissingTranAdapter;
import dalnolio.dalnolio.com.adapters.PriceDropAdapter;
import dalnolio.dalnolio.com.models.AccountActivityMissingTranModel;
import dalnolio.dalnolio.com.models.AccountActivityRecentTranModel;
import dalnolio.dalnolio.com.models.AccountModel;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance uses exactly one of the five adapter fields, the one created by the matching
 * branch in onCreateView; the other four stay null for the fragment's lifetime.
 */
public class TransactionsFragment extends Fragment {
    private RecyclerView recyclerView;
    private AccountActivityAdapter rewardsAdapter;
    private AccountActivityAdapter transactionsAdapter;
    private AccountActivityAdapter redemptionsAdapter;
    private MissingTranAdapter missingTransactionsAdapter;
    private PriceDropAdapter priceAlertsAdapter;
    /**
     * Shown at the start of every fetch and dismissed both in the success path and in onError, so
     * the screen is blocked only while a request is in flight.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the "UserData" preferences in onCreateView; userId is placed in every request
     * path, and token and refreshToken are passed with every request.
     */
    private String userId, token, refreshToken;
    /**
     * Shares one screen slot with recyclerView: each response hides one and shows the other
     * depending on whether the returned array has any elements.
     */
    private TextView noResultsView;

    /**
     * Loads reward credits into rewardsAdapter, newest first; only called when the category is
     * "All Rewards", because rewardsAdapter is created only there.
     */
    public void fetchPromotionalTransactions() {
        try {
            // Guarded separately so that a failure to show the dialog does not stop the request
            // below from being sent.
            AppHelper.showDialog(progressDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The space in "date desc" is URL-encoded as %20, asking the server to sort by date in
        // descending order.
        String url = "https://api.cashback-portal.example/users/"+userId+"/promotionalTransactions/?sort=date%20desc";

        // Only onArrayResponse and onError do any work here; the object callbacks are left empty
        // because this endpoint is read as an array.
        ApiRequests.getJsonArray(url, token, refreshToken , getActivity(), new ApiCallback() {
            @Override
            public void onObjectResponse(JSONObject response) {

            }

            @Override
            public void onArrayResponse(JSONArray response) {
                try {
                    // A null or empty array hides the list and shows the "no results" text, and
                    // nothing is added to the adapter.
                    if (response!=null && response.length() > 0) {
                        noResultsView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject item = (JSONObject) response.get(i);
                            String date = item.optString("date", "");
                            // An empty value or the literal text "null" counts as no date and is
                            // passed through unchanged; any other value is cut to its first ten
                            // characters, the calendar-date part.
                            if (date == null || date.equalsIgnoreCase("") || date.equalsIgnoreCase("null")) {
                            } else {
                                date = date.substring(0, 10);
                            }
                            String description = item.optString("description");
                            String munafaPoints = item.optString("munafaPoints");
                            String referenceId = item.optString("referenceID");
                            String status = item.optString("status");
                            assert status != null;
                            // Arguments go in the order reference id, status, description, date,
                            // points; the status is upper-cased, so "pending" is shown as
                            // "PENDING".
                            AccountActivityRecentTranModel model = new AccountActivityRecentTranModel(referenceId, status.toUpperCase(), description, date, munafaPoints);
                            // Inserting at the current item count appends to the end, so the rows
                            // keep the server's newest-first order.
                            rewardsAdapter.insertItem(rewardsAdapter.getItemCount(), model);
                        }
                        // Redraws once after the whole array has been added instead of once per
                        // row.
                        rewardsAdapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noResultsView.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If an element fails to parse, the rows added before it stay in the adapter,
                    // the loop stops and the dialog is dismissed.
                    AppHelper.dismissDialog(progressDialog);
                }
                AppHelper.dismissDialog(progressDialog);
            }

            @Override
            public void onObjectParsed(JSONObject object) {

            }

            @Override
            public void onError(VolleyError error) {
                AppHelper.dismissDialog(progressDialog);
                // A network or HTTP failure leaves the list untouched and shows only a short
                // toast, unless the screen was left and there is no activity to show it on.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Loads purchase transactions into transactionsAdapter, sorted by order date from newest to
     * oldest; called only for the "All Transactions" category.
     */
    public void fetchTransactions() {
        try {
            AppHelper.showDialog(progressDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.cashback-portal.example/users/"+userId+"/transactions/?sort=orderDate%20desc";

        ApiRequests.getJsonArray(url, token, refreshToken , getActivity(), new ApiCallback() {
            @Override
            public void onObjectResponse(JSONObject response) {

            }

            @Override
            public void onArrayResponse(JSONArray response) {
                try {
                    if (response!=null && response.length() > 0) {
                        noResultsView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject item = (JSONObject) response.get(i);
                            // With no default given, optString yields an empty string when the key
                            // is absent, so the length check below never sees null.
                            String orderDate = item.optString("orderDate");
                            if (orderDate.length() > 10) {
                                // Cuts the order timestamp to its first ten characters, the
                                // calendar-date part; a missing, empty or null date is kept as is.
                                orderDate = orderDate.substring(0, 10);
                            }
                            String approvedAmount = item.optString("approvedAmountToGive");
                            String currentStatus = item.optString("currentStatus");
                            String confirmedAmount = item.optString("approvedAmountToGive");
                            String pendingAmount = item.optString("pendingAmountToGive");
                            String merchantName = item.optString("merchantName");
                            String orderId = item.optString("orderID");
                            assert currentStatus != null;
                            // The amount shown depends on the status, compared without regard to
                            // case. "Pending" and "cancelled" orders show pendingAmountToGive;
                            // "confirmed" and any other status show approvedAmountToGive. For
                            // example, an order with status "Cancelled" becomes a row with status
                            // "CANCELLED" and its pending amount.
                            if (currentStatus.equalsIgnoreCase("pending") || currentStatus.equalsIgnoreCase("cancelled")) {
                                AccountActivityRecentTranModel model = new AccountActivityRecentTranModel(orderId, currentStatus.toUpperCase(), merchantName, orderDate, pendingAmount);
                                transactionsAdapter.insertItem(transactionsAdapter.getItemCount(), model);
                            } else if (currentStatus.equalsIgnoreCase("confirmed")) {
                                AccountActivityRecentTranModel model = new AccountActivityRecentTranModel(orderId, currentStatus.toUpperCase(), merchantName, orderDate, confirmedAmount);
                                transactionsAdapter.insertItem(transactionsAdapter.getItemCount(), model);
                            } else {
                                AccountActivityRecentTranModel model = new AccountActivityRecentTranModel(orderId, currentStatus.toUpperCase(), merchantName, orderDate, approvedAmount);
                                transactionsAdapter.insertItem(transactionsAdapter.getItemCount(), model);
                            }
                        }
                        // One full redraw after all rows are appended, as in the other fetch
                        // methods.
                        transactionsAdapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noResultsView.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelper.dismissDialog(progressDialog);
                }
                AppHelper.dismissDialog(progressDialog);

            }

            @Override
            public void onObjectParsed(JSONObject object) {

            }

            @Override
            public void onError(VolleyError error) {
                AppHelper.dismissDialog(progressDialog);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Loads point redemptions into redemptionsAdapter, newest first; called only for the "All
     * Redemptions" category.
     */
    public void fetchRedemptions() {
        try {
            AppHelper.showDialog(progressDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.cashback-portal.example/users/"+userId+"/redemptions/?sort=date%20desc";

        ApiRequests.getJsonArray(url, token, refreshToken , getActivity(), new ApiCallback() {

            @Override
            public void onObjectResponse(JSONObject response) {

            }

            @Override
            public void onArrayResponse(JSONArray response) {
                try {
                    if (response!=null && response.length() > 0) {
                        noResultsView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject item = (JSONObject) response.get(i);
                            String referenceId = item.optString("referenceID");
                            // Redemptions report their state under "currentStatus", not "status"
                            // as rewards do.
                            String status = item.optString("currentStatus");
                            String date = item.optString("date");
                            if (date.length() > 10) {
                                // Cuts the redemption timestamp to its first ten characters, the
                                // calendar-date part; a missing, empty or null date is kept as is.
                                date = date.substring(0, 10);
                            }
                            String munafaPoints = item.optString("munafaPoints");
                            String optionName = item.optString("optionName");
                            // The redemption option's name fills the description column of the
                            // shared row model.
                            AccountActivityRecentTranModel model = new AccountActivityRecentTranModel(referenceId, status.toUpperCase(), optionName, date, munafaPoints);
                            redemptionsAdapter.insertItem(redemptionsAdapter.getItemCount(), model);
                        }
                        redemptionsAdapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noResultsView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelper.dismissDialog(progressDialog);
                }

                AppHelper.dismissDialog(progressDialog);

            }

            @Override
            public void onObjectParsed(JSONObject object) {

            }

            @Override
            public void onError(VolleyError error) {
                AppHelper.dismissDialog(progressDialog);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Loads the user's missing-transaction claims into missingTransactionsAdapter, newest order
     * date first; called only for the "Customer Support" category.
     */
    public void fetchMissingTransactions() {
        try {
            AppHelper.showDialog(progressDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "https://api.cashback-portal.example/users/" + userId + "/missingTransactions/?sort=orderDate%20desc";
        ApiRequests.getJsonArray(url, token, refreshToken, getActivity(), new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                // A failure leaves any existing rows as they are and shows only a toast, skipped
                // when the fragment no longer has an activity.
                AppHelper.dismissDialog(progressDialog);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onArrayResponse(JSONArray response) {
                try {
                    if (response!=null && response.length() > 0) {
                        noResultsView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject item = (JSONObject) response.get(i);
                            String orderID = item.optString("orderID");
                            String status = item.optString("status");
                            String orderAmount = item.optString("orderAmount");
                            String orderNumber = item.optString("orderName");
                            String platformName = item.optString("orderStore");
                            // The JSON keys "orderName" and "orderStore" fill the orderNumber and
                            // platformName slots of the row model; the status is upper-cased as in
                            // the other lists.
                            AccountActivityMissingTranModel model = new AccountActivityMissingTranModel(orderID, status.toUpperCase(), orderAmount, orderNumber, platformName);
                            missingTransactionsAdapter.insertItem(missingTransactionsAdapter.getItemCount(), model);
                        }
                        missingTransactionsAdapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noResultsView.setVisibility(View.VISIBLE);
                    }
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
            public void onObjectParsed(JSONObject object) {

            }
        });

    }

    /**
     * Loads the user's price alerts into priceAlertsAdapter; reached from the final else branch of
     * onCreateView, so it serves any category not matched before it.
     */
    public void fetchPriceAlerts() {
        try {
            AppHelper.showDialog(progressDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No sort parameter is sent, so the rows appear in whatever order the server returns them.
        String url = "https://api.cashback-portal.example/users/" + userId + "/priceAlerts/";
        ApiRequests.getJsonArray(url, token, refreshToken, getActivity(), new ApiCallback() {
            @Override
            public void onObjectResponse(JSONObject response) {

            }

            @Override
            public void onArrayResponse(JSONArray response) {
                try {
                    if (response!=null && response.length() > 0) {
                        noResultsView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject item = (JSONObject) response.get(i);
                            String slug = item.optString("slug");
                            String productName = item.optString("productName");
                            String status = item.optString("status");
                            // Compared without regard to case, so "done" or "DONE" is shown as
                            // "HIT"; every other status is only upper-cased below.
                            if (status.equalsIgnoreCase("DONE")) {
                                status = "HIT";
                            }
                            String productPrice = item.optString("targetPrice");
                            String email = item.optString("email");
                            String mobile = item.optString("mobile");
                            String alertId = item.optString("id");
                            // Seven fields are passed in the order email, slug, product name,
                            // mobile, alert id, status, target price.
                            AccountModel model = new AccountModel(email, slug, productName, mobile, alertId, status.toUpperCase(), productPrice);
                            priceAlertsAdapter.insertItem(priceAlertsAdapter.getItemCount(), model);
                        }
                        priceAlertsAdapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noResultsView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelper.dismissDialog(progressDialog);
                }
                AppHelper.dismissDialog(progressDialog);
            }

            @Override
            public void onObjectParsed(JSONObject object) {

            }

            @Override
            public void onError(VolleyError error) {
                AppHelper.dismissDialog(progressDialog);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Builds the view and wires the dialog, session values and list. It then picks one category,
     * creates that category's adapter and starts its fetch. Loading begins only if the network
     * check passes and a token other than the default "token" was read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout must contain views with the ids noResultsFound and recyclerView,
        // since both are looked up below and used by every fetch.
        View rootView = inflater.inflate(R.layout.transaction_fragment, container, false);

        // Created before any fetch runs, because every fetch method shows this dialog immediately;
        // setCancelable(false) keeps the back button from dismissing it mid-request.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        // Each key falls back to a fixed literal when missing; for the token that literal is
        // "token", which the branches below test to decide whether to load anything.
        SharedPreferences preferences = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        token = preferences.getString("newToken", "token");
        userId = preferences.getString("id", "id");
        refreshToken = preferences.getString("RefreshToken", "RefreshToken");

        // The fragment must be created with an arguments bundle holding "Category"; the value is
        // matched against fixed names without regard to case.
        String category = getArguments().getString("Category");

        noResultsView = (TextView)rootView.findViewById(R.id.noResultsFound);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        // A vertical, non-reversed layout, so the first row in the adapter appears at the top.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // A stored token equal to the default "token" means no user is logged in
        assert category != null;
        // Only one branch runs per fragment, so only one adapter field is ever set.
        if (category.equalsIgnoreCase("All Rewards")) {
            rewardsAdapter = new AccountActivityAdapter(getActivity());
            recyclerView.setAdapter(rewardsAdapter);
            // When the check fails nothing is requested, and neither the list nor the "no results"
            // text is changed.
            boolean check = NetworkToastHelper.checkNetworkConnection(getActivity(), false);
            if (check) {
                if (!token.equals("token"))
                    fetchPromotionalTransactions();
                else
                    noResultsView.setVisibility(View.VISIBLE);
            }
        } else if (category.equalsIgnoreCase("All Transactions")) {
            transactionsAdapter = new AccountActivityAdapter(getActivity());
            recyclerView.setAdapter(transactionsAdapter);
            boolean check = NetworkToastHelper.checkNetworkConnection(getActivity(), false);
            if (check){
                if(!token.equals("token"))
                    fetchTransactions();
                else
                    noResultsView.setVisibility(View.VISIBLE);
            }

        } else if (category.equalsIgnoreCase("All Redemptions")) {
            redemptionsAdapter = new AccountActivityAdapter(getActivity());
            recyclerView.setAdapter(redemptionsAdapter);
            boolean check = NetworkToastHelper.checkNetworkConnection(getActivity(), false);
            if (check) {
                if(!token.equals("token"))
                    fetchRedemptions();
                else
                    noResultsView.setVisibility(View.VISIBLE);
            }
        } else if (category.equalsIgnoreCase("Customer Support")) {
            missingTransactionsAdapter = new MissingTranAdapter(getActivity());
            recyclerView.setAdapter(missingTransactionsAdapter);
            boolean check = NetworkToastHelper.checkNetworkConnection(getActivity(), false);
            if (check) {
                if(!token.equals("token"))
                    fetchMissingTransactions();
                else
                    noResultsView.setVisibility(View.VISIBLE);
            }
        } else {
            // The fallback branch: any category other than the four names above, including
            // misspellings, shows price alerts.
            priceAlertsAdapter = new PriceDropAdapter(getActivity());
            recyclerView.setAdapter(priceAlertsAdapter);
            boolean check = NetworkToastHelper.checkNetworkConnection(getActivity(), false);
            if (check) {
                // The price-alert list is emptied and redrawn before loading, so only rows from
                // this request are shown.
                priceAlertsAdapter.clear();
                priceAlertsAdapter.notifyDataSetChanged();
                if(!token.equals("token"))
                    fetchPriceAlerts();
                else {
                    noResultsView.setVisibility(View.VISIBLE);
                }

            }
        }

        // The fetch started above finishes asynchronously and fills the list after this view has
        // been returned.
        return rootView;
    }

}
