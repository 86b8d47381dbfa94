/*
 * Shows deals as feed cards in a RecyclerView, each with a title, product name, points, store name
 * and an image. Deals are added one at a time through insertItem. onBindViewHolder copies the
 * model at that position into the holder and loads the image after prefixing relative paths with
 * the storage base URL. Each holder applies a font loaded once from assets to its icon view
 * through a static cache. Taps go through the holder to the adapter's current listener together
 * with the row's layout position.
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
import dalnolio.dalnolio.com.models.DealsModel;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class DealsAdapter2 extends RecyclerView.Adapter<DealsAdapter2.DealsViewHolder> {

    // a table to hold the typeface glyphs we have in cache
    private static LruCache<String, Typeface> typefaceCache =
            new LruCache<String, Typeface>(12);

    /**
     * Backing list whose indexes are the adapter positions; it is only grown through insertItem.
     */
    private List<DealsModel> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Stays null until setItemClickListener is called; it is read again on every tap rather than
     * copied into the holders.
     */
    private DealsItemClickListener itemClickListener;

    public static class DealsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private DealsAdapter2 adapter;
        private ImageView dealImageView;
        private TextView productNameView;
        private TextView storeNameView;
        private TextView pointsView;
        private TextView titleView;
        private TextView iconView;
        private Typeface typeface;

        public DealsViewHolder(final View v, final DealsAdapter2 dealsAdapter) {
            super(v);
            v.setOnClickListener(this);
            adapter = dealsAdapter;
            // Look up the shared font first; on a miss, load it from assets once and cache it for
            // every later holder of this adapter class.
            typeface = typefaceCache.get("FONTELLO");
            if (typeface == null) {
                typeface = Typeface.createFromAsset(v.getContext()
                        .getAssets(), "fontello.ttf");
                typefaceCache.put("FONTELLO", typeface);
            }

            titleView = (TextView) v.findViewById(R.id.titleName);
            iconView = (TextView) v.findViewById(R.id.textView64);
            pointsView = (TextView) v.findViewById(R.id.munafaPoints);
            dealImageView = (ImageView) v.findViewById(R.id.dealImage);
            productNameView = (TextView) v.findViewById(R.id.productName);
            storeNameView = (TextView) v.findViewById(R.id.storeName);
            // The icon view uses the asset font so its text renders as that font's glyph.
            iconView.setTypeface(typeface);

        }

        /**
         * The getters read the text back from the views, so a listener can get the bound values
         * from the holder it is passed.
         */
        public CharSequence getStoreName() {
            return storeNameView.getText();
        }

        public void setPoints(final CharSequence points) {
            pointsView.setText(points);
        }

        /**
         * Takes a String rather than a CharSequence, so the model's store name must be a String.
         */
        public void setStoreName(final String storeName) {
            storeNameView.setText(storeName);
        }

        public CharSequence getProductName() {


            return productNameView.getText();
        }

        public void setProductName(final CharSequence productName) {
            productNameView.setText(productName);
        }

        public CharSequence getTitle() {

            return titleView.getText();
        }

        public void setProductLabel(final CharSequence productLabel) {
            productNameView.setText(productLabel);
        }

        public void setTitle(final CharSequence title) {

            titleView.setText(title);
        }

        @Override
        public void onClick(final View v) {

            final DealsItemClickListener listener = adapter.getItemClickListener();

            if (listener != null) {
                // getLayoutPosition is the position as of the last layout pass, which can differ
                // from the adapter position while updates are pending.
                listener.onItemClick(this, getLayoutPosition());
            }

        }


    }

    public interface DealsItemClickListener {
        void onItemClick(final DealsViewHolder view, final int index);
    }


    public DealsAdapter2(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.context = context;
    }


    @Override
    public DealsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {


        final View view = inflater.inflate(R.layout.feed_deals_item, parent, false);
        return new DealsViewHolder(view, this);
    }

    public DealsItemClickListener getItemClickListener() {
        return itemClickListener;
    }


    /**
     * position must be between 0 and the list size, or ArrayList throws IndexOutOfBoundsException
     * before the notify call.
     */
    public void insertItem(final int position, final DealsModel data) {
        items.add(position, data);
        notifyItemInserted(position);

    }

    @Override
    public void onBindViewHolder(DealsViewHolder deal, int position) {

        // setProductLabel and setProductName write the same view, so the product name set just
        // below is what the row finally shows.
        deal.setProductLabel(items.get(position).getTitle());


        deal.setTitle(items.get(position).getTitle());
        deal.setProductName(items.get(position).getProductName());
        deal.setPoints(items.get(position).getPoints());
        deal.setStoreName(items.get(position).getStoreName());

        // A null image skips the load entirely.
        if (items.get(position).getImage() != null) {
            String img = items.get(position).getImage();
            // Relative paths get the base URL prefixed and full URLs are kept; for example
            // "deal.jpg" becomes the base URL plus "deal.jpg".
            if (!img.contains("https://s3.amazonaws.com/cmbackend/")) {
                img = "https://s3.amazonaws.com/cmbackend/" + img;
            }
            AppHelper.loadImage(context, img, deal.dealImageView);

        }
    }

    /**
     * Replaces any earlier listener; passing null stops taps from being reported.
     */
    public void setItemClickListener(final DealsItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
