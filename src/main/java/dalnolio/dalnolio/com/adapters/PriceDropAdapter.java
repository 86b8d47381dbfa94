/*
 * Shows the user's price drop alerts in a RecyclerView and lets each row be edited, deleted or
 * opened for comparison. bindItem fills a row from the model list and attaches click listeners.
 * Edit unlocks the price field, while save locks it again and sends the new target price with
 * updatePriceAlert. Delete asks for confirmation, then calls deletePriceAlert and drops the row
 * locally, and tapping the model name starts the comparison screen. Both network calls use the
 * access and refresh tokens read from shared preferences when the adapter is built, and they share
 * one progress dialog that their callbacks dismiss.
 */
package dalnolio.dalnolio.com.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.activities.CompareSingleActivity;
import dalnolio.dalnolio.com.models.AccountModel;
import dalnolio.dalnolio.com.utils.ApiCallback;
import dalnolio.dalnolio.com.utils.ApiRequests;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.NetworkToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceDropAdapter extends RecyclerView.Adapter<PriceDropAdapter.PriceDropViewHolder> {

    /**
     * Backing list. Positions from getAdapterPosition index into it, and the delete action removes
     * from it directly.
     */
    private List<AccountModel> items;
    public LayoutInflater inflater;
    Context context;
    /**
     * One modal dialog shared by the update and delete calls. It is not cancellable, so it stays
     * up until a callback dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Read once in the constructor, so values stored later are not seen by this adapter. When a
     * key is missing, the placeholder default string is used in its place.
     */
    private String token,refreshToken;
    /**
     * Product id of the last alert saved or deleted; each such action overwrites it, across all
     * rows.
     */
    String selectedId;
    /**
     * Latest text typed into any row's price field, written by the text watcher.
     */
    String price;

    public PriceDropAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        SharedPreferences sharedpreferences = context.getSharedPreferences("UserData",
                Context.MODE_PRIVATE);
        token = sharedpreferences.getString("newToken", "token");
        refreshToken = sharedpreferences.getString("RefreshToken","refreshToken");
    }


        public PriceDropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.account_pricedropalertlayout, parent, false);
        return new PriceDropViewHolder(view, this);
    }

    /**
     * Empties the list and redraws everything, e.g. before reloading the whole list.
     */
    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Position must lie in 0..size or List.add throws IndexOutOfBoundsException.
     */
    public void insertItem(int position, AccountModel item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(PriceDropViewHolder holder, int position) {
        bindItem(holder, position);
    }

    // Fills the holder's views and wires the edit, save, delete and open actions
    public void bindItem(final PriceDropViewHolder holder, final int position) {
        holder.setModelName(items.get(holder.getAdapterPosition()).getModelName());
        holder.setStatus(items.get(holder.getAdapterPosition()).getStatus());
        holder.setPrice(items.get(holder.getAdapterPosition()).getTargetPrice());
        holder.setProductId(items.get(holder.getAdapterPosition()).getProductId());
        holder.setCategory(items.get(holder.getAdapterPosition()).getCategory());
        holder.setGroupId(items.get(holder.getAdapterPosition()).getGroupId());
        holder.setEmail(items.get(holder.getAdapterPosition()).getEmail());
        holder.setMobile(items.get(holder.getAdapterPosition()).getMobile());
        // A recycled row may still be in edit mode for another alert, so it starts out of it.
        holder.priceEditText.setEnabled(false);
        holder.priceEditText.setFocusable(false);
        holder.editButton.setVisibility(View.VISIBLE);
        holder.saveButton.setVisibility(View.GONE);

        // Listeners are set on each bind and replace the previous ones, so a recycled row acts on
        // its current item. They look up the item by adapter position at click time, not by the
        // position bound here.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the helper reports no connection, the click is ignored.
                if(NetworkToastHelper.checkNetworkConnection(context,false)){
                    // Out-of-stock alerts cannot be edited; their edit button is made unclickable
                    // instead. The check reads the status view's text, which setStatus wrote.
                    if (!holder.statusText.getText().equals("OUTOFSTOCK")) {
                        holder.priceEditText.setEnabled(true);
                        holder.priceEditText.setFocusable(true);
                        holder.priceEditText.requestFocus();
                        holder.priceEditText.setCursorVisible(true);
                        holder.priceEditText.setFocusableInTouchMode(true);
                        // The number input class brings up a digit keyboard without decimal point
                        // or minus sign.
                        holder.priceEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        holder.editButton.setVisibility(View.GONE);
                        holder.saveButton.setVisibility(View.VISIBLE);
                    }else{
                        holder.editButton.setClickable(false);
                    }
                }

            }

        });


        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(NetworkToastHelper.checkNetworkConnection(context,false)) {

                    // Blank or whitespace-only input is rejected with a toast, and the row stays
                    // in edit mode.
                    if(holder.priceEditText.getText().toString().trim().equals("")){
                        Toast.makeText(context, "Please Enter Correct Price", Toast.LENGTH_SHORT).show();
                    } else{
                        // The row returns to read-only before the request is sent, without waiting
                        // for the server's answer. On failure the field still shows the new value.
                        holder.priceEditText.setEnabled(false);
                        holder.priceEditText.setFocusable(false);
                        selectedId = items.get(holder.getAdapterPosition()).getProductId();
                        holder.editButton.setVisibility(View.VISIBLE);
                        holder.saveButton.setVisibility(View.GONE);
                        // Sends the trimmed text of this row's field.
                        updatePriceAlert(selectedId, holder.priceEditText.getText().toString().trim());
                    }


                }

            }

        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing changes until the user confirms in this dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        context);
                alert.setTitle("Confirm Deletion");
                alert.setMessage("Are you sure you want to delete this?");

                // Set a positive button and its click listener on alert dialog
                alert.setPositiveButton("DELETE",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Offline confirmations are ignored and the row is kept.
                        if(NetworkToastHelper.checkNetworkConnection(context,false)) {
                            // Any exception is only logged, such as IndexOutOfBoundsException from
                            // a position of -1 while the row is leaving. If the get throws, no
                            // request is sent.
                            try {
                                // The id is read before the row is removed, since removal shifts
                                // the positions of later rows.
                                selectedId = items.get(holder.getAdapterPosition()).getProductId();
                                deletePriceAlert(selectedId);
                                // The row is removed as soon as the request is sent, without
                                // waiting for the server's reply, and the whole list is redrawn.
                                items.remove(holder.getAdapterPosition());
                                notifyDataSetChanged();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Set a negative button and its click listener on alert dialog
                alert.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // Display the alert dialog on app interface
                alert.show();
            }
        });

        // OnClick to Compare Single
        holder.modelNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkToastHelper.checkNetworkConnection(context, false)) {
                    // Out-of-stock alerts show a toast instead of opening the comparison.
                    if (!holder.statusText.getText().equals("OUTOFSTOCK")) {
                        String compareId = items.get(holder.getAdapterPosition()).getGroupId();
                        // The group id goes under the TitleSlug key and the model name under
                        // Label.
                        Intent compareIntent = new Intent(context, CompareSingleActivity.class);
                        compareIntent.putExtra("TitleSlug", compareId);
                        compareIntent.putExtra("Label", items.get(holder.getAdapterPosition()).getModelName());
                        context.startActivity(compareIntent);
                    }else{
                        Toast.makeText(context, "This Product is Out Of Stock", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        holder.priceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke builds a fresh array sized to the list, fills only this row's
                // slot and copies it to price. A row without a valid position throws; the
                // exception is caught and logged, and price is left unchanged.
                String[] mCurrentEditTextValues = new String[items.size()];
                try {
                    mCurrentEditTextValues[holder.getAdapterPosition()] = s.toString();
                    price = mCurrentEditTextValues[holder.getAdapterPosition()];
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner (non-static) class, so each holder also keeps a reference to its outer adapter. Its
     * package-private fields let bindItem reach the views directly.
     */
    public class PriceDropViewHolder extends RecyclerView.ViewHolder {
        private PriceDropAdapter adapter;
        TextView modelNameText, statusText ,productIdText,categoryText,groupIdText,emailText,mobileText;
        EditText priceEditText;
        LinearLayout deleteButton,editButton,saveButton;

        public PriceDropViewHolder(View itemView,final PriceDropAdapter adapter) {
            super(itemView);
            this.adapter = adapter;


            modelNameText = (TextView) itemView.findViewById(R.id.modelName);
            priceEditText = (EditText) itemView.findViewById(R.id.priceEditText);
            statusText = (TextView) itemView.findViewById(R.id.approvedPendingTextView);
            productIdText = (TextView) itemView.findViewById(R.id.productId);
            categoryText = (TextView) itemView.findViewById(R.id.priceDropCategory);
            groupIdText = (TextView) itemView.findViewById(R.id.priceDropGroupId);
            emailText = (TextView) itemView.findViewById(R.id.priceDropEmailId);
            mobileText = (TextView) itemView.findViewById(R.id.mobile_numberPrice);
            editButton = (LinearLayout) itemView.findViewById(R.id.priceDropEditBtn);
            saveButton = (LinearLayout) itemView.findViewById(R.id.priceDropSaveBtn);
            deleteButton = (LinearLayout) itemView.findViewById(R.id.userAccDeleteBtn);
        }

        public void setModelName(CharSequence modelName) {
            modelNameText.setText(modelName);
        }

        public void setPrice(CharSequence price){
            priceEditText.setText(price);
        }

        public void setProductId(CharSequence productId){
            productIdText.setText(productId);
        }

        /**
         * PENDING and OUTOFSTOCK get the pending badge and HIT the approved one. For any other
         * status the background is left as it was, so a recycled row may keep the previous row's
         * badge. The text is set in every case.
         */
        public void setStatus(CharSequence status) {
            if(status.equals("PENDING") || status.equals("OUTOFSTOCK")){
                statusText.setBackgroundResource(R.drawable.shape_pending);
            }else if(status.equals("HIT")){
                statusText.setBackgroundResource(R.drawable.shape_approved);
            }
            statusText.setText(status);
        }

        public void setCategory(CharSequence category){
            categoryText.setText(category);
        }

        public void setGroupId(CharSequence groupId){
            groupIdText.setText(groupId);
        }

        public void setEmail(CharSequence email){
            emailText.setText(email);
        }

        public void setMobile(CharSequence mobile){
            mobileText.setText(mobile);
        }


    }

    /**
     * Shows the progress dialog, then sends a PUT to the alert's URL, built from the product id,
     * with the access and refresh tokens. The body's only field is targetPrice. Only onError and
     * onObjectParsed dismiss the dialog and report by toast; the other two callbacks do nothing.
     */
    private void updatePriceAlert(String selectedId,final String price) {
        try {
            progressDialog.setMessage("Loading...");
            AppHelper.showDialog(progressDialog);
            String url = "https://api.pricealerts.example/priceAlerts/" + selectedId + "/";
            HashMap<String,String> bodyParam = new HashMap<>();
            bodyParam.put("targetPrice",price);
            ApiRequests.putJsonWithRefresh(url, token,refreshToken, context,bodyParam, new ApiCallback() {
                @Override
                public void onArrayResponse(JSONArray response) {

                }

                @Override
                public void onObjectResponse(JSONObject response) {

                }

                @Override
                public void onError(com.android.volley.VolleyError error) {
                    AppHelper.dismissDialog(progressDialog);
                    Toast.makeText(context, "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onObjectParsed(JSONObject object) {
                    AppHelper.dismissDialog(progressDialog);
                    try{
                        Toast.makeText(context, "Details successfully edited", Toast.LENGTH_LONG).show();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes an alert through a DELETE with an empty body and the same URL as an update; the result
     * is reported only as a toast.
     */
    public void deletePriceAlert(String selectedId) {
        try {
            progressDialog.setMessage("Loading...");
            AppHelper.showDialog(progressDialog);
            String url = "https://api.pricealerts.example/priceAlerts/" + selectedId + "/";
            HashMap<String,String> bodyParam = new HashMap<>();
            ApiRequests.deleteJson(url, token, refreshToken,context,bodyParam, new ApiCallback() {
                @Override
                public void onArrayResponse(JSONArray response) {

                }

                @Override
                public void onObjectResponse(JSONObject response) {

                }

                @Override
                public void onError(com.android.volley.VolleyError error) {
                    // Whichever of these two callbacks fires dismisses the shared dialog; by then
                    // the row is already gone from the list, whatever the outcome.
                    AppHelper.dismissDialog(progressDialog);
                    Toast.makeText(context, "OOPS! Something went wrong", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onObjectParsed(JSONObject object) {
                    AppHelper.dismissDialog(progressDialog);
                    try {
                        Toast.makeText(context, "Details deleted successfully", Toast.LENGTH_LONG).show();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
