/*
 * Feeds a RecyclerView of home-page products, each card showing name, title, store, points, a
 * grouped price and an image. Items start empty and are added through insertItem, which inserts at
 * an index and notifies. Binding copies model fields into the holder through its setters. The
 * holder applies a statically cached icon font to its icon and rupee views. Taps go to the
 * adapter's listener with the holder's layout position.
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
import dalnolio.dalnolio.com.models.ElectronicsModel;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeProductAdapter extends RecyclerView.Adapter<HomeProductAdapter.HomeProductViewHolder> {

    /**
     * Static per adapter class and keyed only by "FONTELLO", so the font file is read once and
     * reused by every holder.
     */
    private static android.support.v4.util.LruCache<String, Typeface> fontCache = new android.support.v4.util.LruCache<>(12);
    private OnHomeProductClickListener listener;
    private LayoutInflater inflater;
    private List<ElectronicsModel> items;
    private Context context;

    public HomeProductAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public HomeProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_products_item, parent, false);
        return new HomeProductViewHolder(view, this);
    }

    public OnHomeProductClickListener getListener() {
        return this.listener;
    }

    /**
     * position must be within 0..size or ArrayList.add throws IndexOutOfBoundsException.
     */
    public void insertItem(int position, ElectronicsModel item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(HomeProductViewHolder holder, int position) {
        // The product name fills both the product-name view and, a few lines below, the
        // description view.
        holder.setProductName(items.get(position).getName());

        holder.setTitle(items.get(position).getTitle());

        holder.setDescription(items.get(position).getName());

        holder.setSlug(items.get(position).getTitleSlug());

        holder.setPoints(items.get(position).getMunafaPoints());

        holder.setStoreName(items.get(position).getStoreName());

        holder.setPrice(items.get(position).getPrice());

        // The image path is passed unchanged, with no host prefix and no space encoding, unlike
        // DealsAdapter and HomeCategoryAdapter.
        if (items.get(position).getImage() != null) {
            String url = items.get(position).getImage();

            AppHelper.loadImage(context, url, holder.imageView);

        }

    }

    public void setListener(OnHomeProductClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnHomeProductClickListener {
        void onItemClick(HomeProductViewHolder holder, int position);
    }

    /**
     * Holds the views of one product card; onBindViewHolder fills them through the setters, and
     * the getters let a click listener read back the bound slug, title and store name.
     */
    public static class HomeProductViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {

        public Typeface iconFont;
        private TextView titleView, productNameView, descriptionView, slugView, storeNameView;
        private TextView pointsView, iconView, rupeesView, priceView;
        private HomeProductAdapter adapter;
        private ImageView imageView;

        public HomeProductViewHolder(View view, HomeProductAdapter adapter) {
            super(view);

            view.setOnClickListener(this);
            this.adapter = adapter;

            iconFont = fontCache.get("FONTELLO");
            if (iconFont == null) {
                iconFont = Typeface.createFromAsset(view.getContext().getAssets(), "fontello.ttf");
                fontCache.put("FONTELLO", iconFont);
            }

            rupeesView = (TextView) view.findViewById(R.id.txtRupeesIcon);
            priceView = (TextView) view.findViewById(R.id.txtViewPrice);
            iconView = view.findViewById(R.id.textView64);
            descriptionView = view.findViewById(R.id.productDescription);
            pointsView = view.findViewById(R.id.munafaPoints);
            imageView = view.findViewById(R.id.dealImage);
            slugView = view.findViewById(R.id.titleslug);
            this.titleView = view.findViewById(R.id.titleName);
            this.productNameView = view.findViewById(R.id.productName);
            this.storeNameView = view.findViewById(R.id.storeName);
            iconView.setTypeface(this.iconFont);
            // The rupee view's text is rendered with the icon font's glyphs, like the icon view
            // above.
            rupeesView.setTypeface(this.iconFont);

        }

        public CharSequence getStoreName() {
            return this.storeNameView.getText();
        }

        public void setDescription(CharSequence description) {
            descriptionView.setText(description);
        }

        public void setPrice(Integer price) {
            // Formats with US grouping, so 1234567 shows as "1,234,567"; no decimals appear since
            // the price is an Integer.
            priceView.setText(NumberFormat.getNumberInstance(Locale.US).format(price));
        }

        public void setStoreName(String shop) {
            this.storeNameView.setText(shop);
        }

        public CharSequence getSlug() {
            return slugView.getText();
        }

        public void setProductName(CharSequence title) {
            this.productNameView.setText(title);
        }

        public CharSequence getTitle() {
            return titleView.getText();
        }

        public void setPoints(CharSequence points) {
            pointsView.setText(points);
        }

        public void setSlug(CharSequence slug) {
            this.slugView.setText(slug);
        }

        public void setTitle(CharSequence title) {
            this.titleView.setText(title);
            // Visibility is set on every bind, so a title view hidden by the layout becomes
            // visible once bound.
            this.titleView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onClick(View v) {
            OnHomeProductClickListener itemListener = adapter.getListener();
            if (itemListener != null) {
                // Uses the layout position, the row as currently drawn, which can differ from the
                // adapter position until pending updates are laid out.
                itemListener.onItemClick(this, getLayoutPosition());
            }
        }
    }


}
