/*
 * RecyclerView adapter that lists stores as rows with a name, points, link text and a logo that
 * AppHelper loads when an image URL is present. A tap goes through the adapter to the optional
 * OnStoreClickListener with the row's layout position. The listener can then read the name or link
 * back from the view holder. The constructor's list is used directly, while setStores replaces it
 * with a copy and rebinds every row.
 */
package dalnolio.dalnolio.com.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.models.CategoryModel;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> {
    private static android.support.v4.util.LruCache<String, Typeface> fontCache = new android.support.v4.util.LruCache<String, Typeface>(12);
    private List<CategoryModel> stores;
    private OnStoreClickListener itemClickListener;
    private Context context;
    /**
     * stores ends up pointing at the caller's list, so that list's later changes show up after a
     * notify call.
     */
    public StoreAdapter(List<CategoryModel> store,Context ctx){
        stores = new ArrayList<CategoryModel>();
        stores = store;
        context=ctx;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_store_item, parent, false);
        return new StoreViewHolder(v, this);
    }

    public OnStoreClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void onBindViewHolder(StoreViewHolder viewHolder, int i) {

        viewHolder.setName(stores.get(i).getStoreName());
        viewHolder.setPoints(stores.get(i).getPoints());
        viewHolder.setLink(stores.get(i).getLink());
        // The logo is loaded only when the model has an image URL.
        if(stores.get(i).getImageUrl()!=null){
            AppHelper.loadImage(context,stores.get(i).getImageUrl(),viewHolder.storeImage);
        }

    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    public void setItemClickListener(OnStoreClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Copies the given list so that later changes to it do not reach the adapter, then rebinds
     * every row; a null argument throws from addAll.
     */
    public void setStores(List<CategoryModel> s){
        this.stores = new ArrayList<CategoryModel>();
        this.stores.addAll(s);
        notifyDataSetChanged();
    }

    public static class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView linkText;
        private TextView pointsText;
        private TextView nameText;
        private StoreAdapter adapter;
        private Typeface iconFont;
        private TextView munafaIcon;
        private ImageView storeImage;

        public StoreViewHolder(View itemView, StoreAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.adapter = adapter;
            // Static font cache, so the fontello asset is read only by the first holder created by
            // any StoreAdapter.
            iconFont = fontCache.get("FONTELLO");
            if(iconFont == null) {
                iconFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fontello.ttf");
                fontCache.put("FONTELLO", iconFont);
            }
            nameText = (TextView) itemView.findViewById(R.id.storeName);
            pointsText = (TextView) itemView.findViewById(R.id.munafaPoints);
            storeImage = (ImageView) itemView.findViewById(R.id.storeImage);
            munafaIcon = (TextView) itemView.findViewById(R.id.iconMunafa);
            // The link is kept in a view so the click listener can read it back through getLink.
            linkText = (TextView)itemView.findViewById(R.id.storeLink);
            munafaIcon.setTypeface(iconFont);

        }
        public CharSequence getName() {
            return nameText.getText();
        }

        public void setPoints(CharSequence points) {
            pointsText.setText(points);
        }
        public void setLink(String text) {
            linkText.setText(text);
        }
        public CharSequence getLink() { return linkText.getText(); }

        public void setName(CharSequence n) {
            nameText.setText(n);
        }

        @Override
        public void onClick(View v) {
            final OnStoreClickListener listener = adapter.getItemClickListener();
            if(listener != null) {
                // getLayoutPosition is the position as currently drawn, which can differ from the
                // data position while updates are pending.
                listener.onStoreClick(this, getLayoutPosition());
            }
        }
    }
    /**
     * Callers implement this to get the tapped holder, through which getName and getLink are
     * available, and its position.
     */
    public  static interface OnStoreClickListener{
        public abstract void onStoreClick(StoreViewHolder viewHolder, int position);

    }
}
