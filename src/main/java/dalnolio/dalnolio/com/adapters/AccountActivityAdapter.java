/*
 * Shows recent account transactions as rows in a RecyclerView. Callers add rows one at a time
 * through insertItem, which stores the model at the given index and reports that single slot as
 * new. RecyclerView then calls onCreateViewHolder to inflate a row, and onBindViewHolder to copy
 * the model's status, reference id, store name, date and points into that row's text views. Every
 * holder shares one static font cache, so the asset font is read from disk on first use and then
 * reused by later rows.
 */
package dalnolio.dalnolio.com.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.models.AccountActivityRecentTranModel;

import java.util.ArrayList;
import java.util.List;

public class AccountActivityAdapter extends RecyclerView.Adapter<AccountActivityAdapter.AccountActivityViewHolder> {

    // a table to hold the typeface glyphs we have in cache
    private static LruCache<String, Typeface> typefaceCache =
            new LruCache<String, Typeface>(12);
    /**
     * Built once from the constructor's context and reused for every row that is inflated.
     */
    public LayoutInflater inflater;
    /**
     * Backing list whose indexes are the adapter positions; getItemCount reports its size.
     */
    private List<AccountActivityRecentTranModel> models;

    // class constructor
    public AccountActivityAdapter(Context context){
        this.inflater= LayoutInflater.from(context);
        models=new ArrayList<>();
    }



    @Override
    public AccountActivityViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the XML layout params are applied.
        final View view = inflater.inflate(R.layout.account_activity_list, parent, false);
        return new AccountActivityViewHolder(view, this);
    }



    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * position must be between 0 and the current size, or ArrayList throws before anything is
     * notified; notifying just this slot shifts later rows instead of rebinding them all.
     */
    public void insertItem(final int position, final AccountActivityRecentTranModel data){
        models.add(position, data);
        notifyItemInserted(position);

    }

    @Override
    public void onBindViewHolder(final AccountActivityViewHolder accountActivityViewHolder, final int position){
        // Each field is read from the model at this position, so position must be a valid index
        // into models.
        accountActivityViewHolder.setStatus(models.get(position).getStatus());
        accountActivityViewHolder.setReferenceId(models.get(position).getReferenceId());
        accountActivityViewHolder.setStoreName(models.get(position).getStoreName());
        accountActivityViewHolder.setDate(models.get(position).getDate());
        accountActivityViewHolder.setPoints(models.get(position).getPoints());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public static class AccountActivityViewHolder extends RecyclerView.ViewHolder {

        private AccountActivityAdapter adapter;
        private TextView statusView;
        private TextView referenceIdView;
        private TextView storeNameView;
        private TextView dateView;
        private TextView pointsView;
        private TextView iconView;
        private TextView orderIdView;
        private Typeface typeface;


        public AccountActivityViewHolder(final View v, final AccountActivityAdapter accountActivityAdapter) {
            super(v);
            adapter=accountActivityAdapter;
            // Look up the shared font first; on a miss, load it from assets and cache it so later
            // holders skip the file read.
            typeface = typefaceCache.get("FONTELLO");
            if (typeface == null) {
                typeface = Typeface.createFromAsset(v.getContext()
                        .getAssets(), "fontello.ttf");
                typefaceCache.put("FONTELLO", typeface);
            }
            statusView=(TextView)v.findViewById(R.id.approvedPendingTextView);
            referenceIdView=(TextView)v.findViewById(R.id.accountReferenceId);
            storeNameView=(TextView)v.findViewById(R.id.storeName);
            dateView=(TextView)v.findViewById(R.id.approvedDate);
            pointsView=(TextView)v.findViewById(R.id.accountMunafaPoints);
            iconView=(TextView)v.findViewById(R.id.accountIconMunafa);
            orderIdView=(TextView)v.findViewById(R.id.orderIdTitle);
            // The order id label is hidden on every row this adapter creates.
            orderIdView.setVisibility(View.GONE);
            iconView.setTypeface(typeface);
        }

        /**
         * PENDING, CANCELLED and PROCESSING get the pending background, and any other value, for
         * example APPROVED, gets the approved one; the match is case-sensitive and status must not
         * be null.
         */
        public void setStatus(final CharSequence status){
            if(status.equals("PENDING") || status.equals("CANCELLED") || status.equals("PROCESSING")) {
                statusView.setBackgroundResource(R.drawable.shape_pending);
                statusView.setText(status);
            }
            else{
                statusView.setBackgroundResource(R.drawable.shape_approved);
                statusView.setText(status);
            }
        }

        public void setReferenceId(final CharSequence referenceId){
            referenceIdView.setText(referenceId);
        }

        public void setStoreName(final CharSequence storeName){
            storeNameView.setText(storeName);
        }

        public void setDate(final CharSequence date){
            dateView.setText(date);
        }

        public void setPoints(final CharSequence points){
            pointsView.setText(points);
        }
    }

}
