/*
 * Lists account transactions in a RecyclerView. Items are added one at a time with insertItem;
 * each row is inflated in onCreateViewHolder and filled from the model list in bindItem. The
 * holder caches its text views, sets a rupee icon font taken from a static per-class cache, and
 * picks a status badge background from the status text. Rows have no click handling.
 */
package dalnolio.dalnolio.com.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.models.AccountActivityMissingTranModel;

import java.util.ArrayList;
import java.util.List;

public class MissingTranAdapter extends RecyclerView.Adapter<MissingTranAdapter.MissingTranViewHolder>{
    private List<AccountActivityMissingTranModel> items;
    public LayoutInflater inflater;
    /**
     * Shared by every holder of this class. Only the FONTELLO key is stored, so the font asset is
     * read once while the entry stays cached.
     */
    private static android.support.v4.util.LruCache<String, Typeface> fontCache = new android.support.v4.util.LruCache<String, Typeface>(12);

    public MissingTranAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    @Override
    public MissingTranViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.account_activity_missing_list, parent, false);
        return new MissingTranViewHolder(view, this);
    }

    /**
     * Position must lie in 0..size or List.add throws IndexOutOfBoundsException;
     * notifyItemInserted updates just that row.
     */
    public void insertItem(int position, AccountActivityMissingTranModel item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(MissingTranViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Each model getter is handed to the matching holder setter. Status and amount must not be
     * null, since setStatus calls equals on its value and setAmount calls toString on its value.
     */
    public void bindItem(MissingTranViewHolder holder, int position) {
        holder.setOrderId(items.get(position).getOrderId());
        holder.setStatus(items.get(position).getStatus());
        holder.setAmount(items.get(position).getAmount());
        holder.setAccountReferenceId(items.get(position).getReferenceId());
        holder.setStoreName(items.get(position).getStoreName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class MissingTranViewHolder extends RecyclerView.ViewHolder {
        private MissingTranAdapter adapter;
        private TextView orderIdText, accountReferenceIdText,storeNameText;
        private TextView statusText, amountText;
        private TextView rupeeIcon;
        private Typeface typeface;

        public MissingTranViewHolder(View itemView, final MissingTranAdapter adapter) {
            super(itemView);
            this.adapter = adapter;

            // Font Cache for icons
            typeface = fontCache.get("FONTELLO");
            // The Typeface is created only on a cache miss, e.g. for the first holder ever built.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fontello.ttf");
                fontCache.put("FONTELLO", typeface);
            }

            // Getting Ids from views
            storeNameText = (TextView) itemView.findViewById(R.id.storeName);
            orderIdText = (TextView) itemView.findViewById(R.id.orderId);
            accountReferenceIdText = (TextView) itemView.findViewById(R.id.accountReferenceId);
            amountText = (TextView) itemView.findViewById(R.id.accountAmount);
            statusText = (TextView) itemView.findViewById(R.id.approvedPendingTextView);
            rupeeIcon = (TextView) itemView.findViewById(R.id.accountRupeeIcon);

            // Only the rupee icon uses the icon font.
            rupeeIcon.setTypeface(typeface);

        }

        public void setOrderId(CharSequence orderId){
            orderIdText.setText(orderId);
        }

        /**
         * PENDING, CANCELLED, PROCESSING and REJECTED get the pending badge; any other status,
         * including an unknown one, gets the approved badge. Matching is exact and case-sensitive,
         * so "pending" shows as approved. Both branches set the background, so a recycled row
         * never keeps the previous badge.
         */
        public void setStatus(CharSequence status) {
            if(status.equals("PENDING") || status.equals("CANCELLED") || status.equals("PROCESSING") || status.equals("REJECTED")){
                statusText.setBackgroundResource(R.drawable.shape_pending);
                statusText.setText(status);
            }else{
                statusText.setBackgroundResource(R.drawable.shape_approved);
                statusText.setText(status);
            }
        }

        public void setAmount(CharSequence amount){
            // A null amount throws NullPointerException here.
            amountText.setText(amount.toString());
        }

        public void setAccountReferenceId(CharSequence accountReferenceId) {
            accountReferenceIdText.setText(accountReferenceId);
        }

        public void setStoreName(CharSequence storeName){
            storeNameText.setText(storeName);
        }
    }
}
