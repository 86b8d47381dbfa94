/*
 * Shows store logos with names in a RecyclerView. Items are added one at a time with insertItem;
 * rows are inflated in onCreateViewHolder and filled in bindItem, which turns relative image paths
 * into full bucket URLs before loading. Row taps go from the holder through the adapter to the
 * listener set with setClickListener, if any.
 */
package dalnolio.dalnolio.com.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.models.StoresModel;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class StoresAdapter extends RecyclerView.Adapter<StoresAdapter.StoreViewHolder> {
    /**
     * Backing list; its order is the display order.
     */
    private List<StoresModel> items;
    private StoreItemListener clickListener;
    private LayoutInflater inflater;
    private Context context;

    public StoresAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feed_deal_store_image, parent, false);
        return new StoreViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public StoreItemListener getClickListener() {
        return clickListener;
    }

    /**
     * Position must lie in 0..size or List.add throws IndexOutOfBoundsException;
     * notifyItemInserted updates just that row.
     */
    public void insertItem(int position, StoresModel item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    // Fills the holder's views from the model at the given position; relative image paths get the bucket prefix
    public void bindItem(StoreViewHolder holder, int position) {
        holder.setProductName(items.get(position).getName());

        // A row with a null image URL leaves the image view untouched, so a recycled holder keeps
        // its last image.
        if (items.get(position).getImageUrl() != null) {
            String amazonImage;
            // The check is a substring test. A value lacking the bucket prefix gets it prepended,
            // e.g. logos/x.png becomes the prefix followed by logos/x.png, while a value
            // containing it is used unchanged.
            if(!items.get(position).getImageUrl().contains("https://s3.amazonaws.com/app-assets/"))
                amazonImage = "https://s3.amazonaws.com/app-assets/"+items.get(position).getImageUrl();
            else
                amazonImage = items.get(position).getImageUrl();

            AppHelper.loadImage(context, amazonImage,holder.dealImage);
        }

    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(StoreItemListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public static class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView productNameText, descriptionText ;
        private ImageView dealImage;
        private StoresAdapter adapter;

        /**
         * Holders are created by onCreateViewHolder, which passes the adapter so clicks can read
         * its current listener.
         */
        public StoreViewHolder(View itemView, StoresAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.adapter = adapter;

            // Getting Ids from views
            descriptionText = (TextView) itemView.findViewById(R.id.productDescription);
            dealImage = (ImageView) itemView.findViewById(R.id.dealImage);
            productNameText = (TextView) itemView.findViewById(R.id.productName);

        }

        public CharSequence getProductName() {
            return productNameText.getText();
        }

        public void setProductName(CharSequence productName){
            productNameText.setText(productName);
        }

         @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while an update is pending, and the
            // listener receives that value as is. Nothing happens while no listener is set.
            if (adapter.getClickListener() != null) adapter.getClickListener().onItemClick(this, getAdapterPosition());
        }

    }

    /**
     * Implemented by the owner of the list; it receives the tapped holder and its adapter
     * position.
     */
    public interface StoreItemListener {
        void onItemClick(StoreViewHolder holder, int position);
    }


}
