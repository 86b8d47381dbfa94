/*
 * Shows electronics products as feed cards in a RecyclerView, each with a title, product name,
 * description, slug, points, a formatted price, a store name and an image. Items are added through
 * insertItem and removed in bulk with clearItems. onBindViewHolder copies the model into the
 * holder, formatting the price with US digit grouping and escaping spaces in the image URL before
 * loading it. A font loaded once from assets through a static cache is applied to two icon views.
 * Taps go through the holder to the adapter's current listener.
 */
package dalnolio.dalnolio.com.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.models.ElectronicsModel;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ElectronicsAdapter2 extends RecyclerView.Adapter<ElectronicsAdapter2.ElectronicsViewHolder> {

    // a table to hold the typeface glyphs we have in cache
    private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);

    private List<ElectronicsModel> items;
    private LayoutInflater inflater;
    private Context context;
    private ElectronicsItemClickListener itemClickListener;

    public static class ElectronicsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ElectronicsAdapter2 adapter;
        private ImageView dealImageView;
        /**
         * Public, unlike the other fields; it holds the shared cached font instance.
         */
        public Typeface typeface;
        private TextView productNameView;
        private TextView storeNameView;
        private TextView priceView;
        private TextView pointsView;
        private TextView titleView;
        private TextView descriptionView;
        private TextView rupeesIconView;
        private TextView iconView;
        /**
         * Holds the model's slug in a view so a listener can read it back through getSlug from the
         * tapped holder.
         */
        private TextView slugView;

        public ElectronicsViewHolder(final View v, final ElectronicsAdapter2 electronicsAdapter) {
            super(v);
            v.setOnClickListener(this);
            adapter = electronicsAdapter;
            // Look up the shared font first; on a miss, load it from assets once and cache it.
            typeface = typefaceCache.get("FONTELLO");
            if (typeface == null) {
                typeface = Typeface.createFromAsset(v.getContext()
                        .getAssets(), "fontello.ttf");
                typefaceCache.put("FONTELLO", typeface);
            }
            rupeesIconView = (TextView) v.findViewById(R.id.txtRupeesIcon);
            priceView = (TextView) v.findViewById(R.id.txtViewPrice);
            iconView = (TextView) v.findViewById(R.id.textView64);
            descriptionView = (TextView) v.findViewById(R.id.productDescription);
            pointsView = (TextView) v.findViewById(R.id.munafaPoints);
            dealImageView = (ImageView) v.findViewById(R.id.dealImage);
            slugView=(TextView)v.findViewById(R.id.titleslug);

            titleView = (TextView) v.findViewById(R.id.titleName);
            productNameView = (TextView) v.findViewById(R.id.productName);
            storeNameView = (TextView) v.findViewById(R.id.storeName);
            // Both the generic icon and the currency icon use the asset font to render their
            // glyphs.
            iconView.setTypeface(typeface);
            rupeesIconView.setTypeface(typeface);
        }

        public CharSequence getSlug(){
            return slugView.getText();
        }

        public void setDescription(final CharSequence description) {
            descriptionView.setText(description);
        }

        /**
         * Uses US grouping, so 1234567 is shown as "1,234,567"; price must not be null, since
         * NumberFormat rejects a null value.
         */
        public void setPrice(final Integer price) {
            priceView.setText(NumberFormat.getNumberInstance(Locale.US).format(price));
        }

        public void setStoreName(final String storeName) {
            storeNameView.setText(storeName);
        }

        public CharSequence getTitle() {

            return titleView.getText();
        }

        public void setProductName(final CharSequence productName) {
            productNameView.setText(productName);
        }

        public void setPoints(final CharSequence points) {
            pointsView.setText(points);
        }

        public void setSlug(final CharSequence slug) {
            slugView.setText(slug);
        }

        public void setTitle(final CharSequence title) {
            titleView.setText(title);
            // The title view is made visible on every bind, whatever its visibility in the layout.
            titleView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(final View v) {

            final ElectronicsItemClickListener listener = adapter.getItemClickListener();

            if (listener != null) {
                // getLayoutPosition is the position from the last layout pass and may lag behind
                // pending adapter updates.
                listener.onItemClick(this, getLayoutPosition());
            }

        }


    }

    public interface ElectronicsItemClickListener {
        void onItemClick(final ElectronicsViewHolder view, final int index);
    }


    public ElectronicsAdapter2(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.context = context;
    }


    @Override
    public ElectronicsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = inflater.inflate(R.layout.feed_electronis_items, parent, false);
        return new ElectronicsViewHolder(view, this);
    }

    public ElectronicsItemClickListener getItemClickListener() {
        return itemClickListener;
    }


    /**
     * position must be between 0 and the list size; only the inserted slot is notified.
     */
    public void insertItem(final int position, final ElectronicsModel data) {
        items.add(position, data);
        notifyItemInserted(position);

    }

    @Override
    public void onBindViewHolder(ElectronicsViewHolder electronics, int position) {

        electronics.setProductName(items.get(position).getProductName());
        electronics.setTitle(items.get(position).getTitle());
        // The description view is filled with the product name, because the model has no separate
        // description field read here.
        electronics.setDescription(items.get(position).getProductName());
        electronics.setSlug(items.get(position).getSlug());
        electronics.setPoints(items.get(position).getPoints());
        electronics.setPrice(items.get(position).getPrice());
        electronics.setStoreName(items.get(position).getStoreName());


        if (items.get(position).getImage() != null) {
            String img = items.get(position).getImage();
            // Spaces become %20, so "img/tv 55.jpg" becomes "img/tv%2055.jpg"; no base URL is
            // added, so the stored image must already be a full URL.
            img = img.replaceAll(" ", "%20");
            AppHelper.loadImage(context, img, electronics.dealImageView);

        }
    }

    public void setItemClickListener(final ElectronicsItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Empties the backing list only; it sends no change notification itself.
     */
    public void clearItems(){
        items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
