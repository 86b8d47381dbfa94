/*
 * Lists deals in a RecyclerView from an internal list that starts empty and grows through
 * insertDeal, which inserts and notifies at a given position. Binding copies each deal's title,
 * slug, points and store name into the holder's text views and loads its image. It adds a fixed
 * host prefix when the stored path lacks one. Holders share a statically cached icon font and
 * forward taps to the adapter's listener with their adapter position.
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
import dalnolio.dalnolio.com.models.DealsModel;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.DealViewHolder> {

    /**
     * Static, so every DealsAdapter shares one cache; only the "FONTELLO" key is used, so the font
     * file is read once.
     */
    private static android.support.v4.util.LruCache<String, Typeface> sFontCache = new android.support.v4.util.LruCache<>(12);
    private Context context;
    private OnDealClickListener listener;
    private LayoutInflater inflater;
    private List<DealsModel> deals;

    public DealsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        deals = new ArrayList<>();
        this.context = context;
    }

    @Override
    public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feeds_deals_item_adapter, parent, false);
        return new DealViewHolder(view, this);
    }

    public OnDealClickListener getListener() {
        return this.listener;
    }

    /**
     * position must lie in 0..size or ArrayList.add throws IndexOutOfBoundsException. Example:
     * inserting at 0 into a list of 3 shifts the existing items to 1..3 and notifies one insert at
     * 0.
     */
    public void insertDeal(int position, DealsModel deal) {
        this.deals.add(position, deal);
        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(DealViewHolder holder, int position) {
        // The title fills both the product-name view and the title view.
        holder.setProductName(deals.get(position).getTitle());
        holder.setTitle(deals.get(position).getTitle());
        holder.setSlug(deals.get(position).getTitleSlug());
        holder.setPoints(deals.get(position).getMunafaPoints());
        holder.setStoreName(deals.get(position).getStoreName());

        // A null image path skips the load call entirely.
        if (deals.get(position).getImage() != null) {
            String url = deals.get(position).getImage();
            // URLs that already contain the host prefix are used as they are; bare paths get the
            // prefix and have spaces replaced by %20, so "deal one.jpg" becomes the prefix plus
            // "deal%20one.jpg".
            if (!url.contains("https://images.example/bucket/")) {
                url = "https://images.example/bucket/" + deals.get(position).getImage();
                url = url.replaceAll(" ", "%20");
            }
            AppHelper.loadImage(context, url, holder.imageView);
        }
    }

    public void setListener(OnDealClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only empties the backing list; no change notification is sent from here.
     */
    public void clear() {
        this.deals.clear();
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    public interface OnDealClickListener {
        void onItemClick(DealViewHolder holder, int position);
    }

    public static class DealViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView iconView, titleView, descriptionView, productNameView, slugView, storeNameView;
        private TextView pointsView;
        private DealsAdapter adapter;
        private Typeface iconFont;
        private ImageView imageView;

        public DealViewHolder(View view, DealsAdapter adapter) {
            super(view);

            view.setOnClickListener(this);
            this.adapter = adapter;

            iconFont = sFontCache.get("FONTELLO");
            if (iconFont == null) {
                iconFont = Typeface.createFromAsset(view.getContext().getAssets(), "fontello.ttf");
                sFontCache.put("FONTELLO", iconFont);
            }

            iconView = view.findViewById(R.id.textView64);
            titleView = view.findViewById(R.id.titleName);
            descriptionView = view.findViewById(R.id.productDescription);
            pointsView = view.findViewById(R.id.munafaPoints);
            imageView = view.findViewById(R.id.dealImage);
            productNameView = view.findViewById(R.id.productName);
            slugView = view.findViewById(R.id.titleslug);
            this.storeNameView = view.findViewById(R.id.storeName);
            // Only the icon view gets the icon font; the other text views keep their layout
            // typeface.
            iconView.setTypeface(this.iconFont);
        }

        public CharSequence getSlug() {
            return slugView.getText();
        }

        public void setPoints(CharSequence points) {
            pointsView.setText(points);
        }

        public void setStoreName(String shop) {
            shop = AppHelper.capitalizeWords(shop);

            this.storeNameView.setText(shop);
        }

        public CharSequence getTitle() {
            return titleView.getText();
        }

        public void setProductName(CharSequence title) {
            this.productNameView.setText(title);
        }

        public void setSlug(CharSequence slug) {
            this.slugView.setText(slug);
        }

        public void setTitle(CharSequence title) {
            this.titleView.setText(title);
        }

        @Override
        public void onClick(View v) {
            OnDealClickListener itemListener = adapter.getListener();
            if (itemListener != null) {
                // Passes the adapter position, which may be RecyclerView.NO_POSITION (-1) during a
                // pending update.
                itemListener.onItemClick(this, getAdapterPosition());
            }
        }
    }
}
