/*
 * Shows a list of electronics deals in a RecyclerView. Rows are added one at a time with
 * insertItem; each row is inflated once in onCreateViewHolder and refilled from the model list in
 * bindItem as it scrolls into view. The view holder caches its child views and gives two icon
 * labels a font loaded from an asset, shared through a static cache across all holders. A row tap
 * goes from the holder back through the adapter to whatever listener was set with
 * setClickListener, if any.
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

public class ElectronicsAdapter extends RecyclerView.Adapter<ElectronicsAdapter.ElectronicsViewHolder> {
    /**
     * Backing list; its order is the display order and getItemCount reports its size. Only
     * insertItem adds to it.
     */
    private List<ElectronicsModel> items;
    private ElectronicsItemListener clickListener;
    private LayoutInflater inflater;
    /**
     * Kept so bindItem can pass it to the image loader.
     */
    private Context context;
    /**
     * Static, so one cache serves every adapter instance and holder in the process. Only the
     * single key FONTELLO is ever stored, so this class never comes near the capacity of 12.
     */
    private static android.support.v4.util.LruCache<String, Typeface> typefaceCache = new android.support.v4.util.LruCache<String, Typeface>(12);


    public ElectronicsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public ElectronicsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feed_electronis_items, parent, false);
        return new ElectronicsViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ElectronicsViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public ElectronicsItemListener getClickListener() {
        return clickListener;
    }

    /**
     * Position must lie in 0..size inclusive or List.add throws IndexOutOfBoundsException. For
     * example, inserting at 2 into a three-item list shifts the old items from index 2 down by
     * one, and notifyItemInserted animates only that row instead of rebinding all.
     */
    public void insertItem(int position, ElectronicsModel item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    // Fills the holder's views from the model at the given position
    public void bindItem(ElectronicsViewHolder holder, int position) {
        holder.setProductName(items.get(position).getProductName());
        holder.setTitleName(items.get(position).getTitleName());
        holder.setDescription(items.get(position).getProductName());
        holder.setSlug(items.get(position).getTitleSlug());
        holder.setMunafaPoints(items.get(position).getMunafaPoints());
        holder.setPrice(items.get(position).getPrice());
        holder.setStoreName(items.get(position).getStoreName());

        // Rows without an image URL leave the image view untouched here, so a recycled holder
        // keeps whatever image it last showed.
        if (items.get(position).getImageUrl() != null) {
            // Spaces are percent-encoded before loading, e.g. "a b.jpg" becomes "a%20b.jpg"; every
            // other character passes unchanged.
            AppHelper.loadImage(context, items.get(position).getImageUrl().replaceAll(" ", "%20"),holder.dealImage);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(ElectronicsItemListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public static class ElectronicsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView productNameText, descriptionText ,slugText,titleNameText,munafaPointsText,priceText,storeNameText;
        private TextView rupeeIcon,iconText;
        private ImageView dealImage;
        public Typeface typeface;
        private ElectronicsAdapter adapter;


        /**
         * Holders are created by onCreateViewHolder, which passes the owning adapter. Clicks read
         * the adapter's listener at click time rather than the one present when the row was made.
         */
        public ElectronicsViewHolder(View itemView, ElectronicsAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.adapter = adapter;


            // Font Cache for icons
            typeface = typefaceCache.get("FONTELLO");
            // The first holder built pays for reading the font asset; later holders reuse the
            // cached Typeface.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fontello.ttf");
                typefaceCache.put("FONTELLO", typeface);
            }

            // Getting Ids from views
            rupeeIcon = (TextView)itemView.findViewById(R.id.txtRupeesIcon);
            priceText = (TextView)itemView.findViewById(R.id.txtViewPrice);
            iconText = (TextView)itemView.findViewById(R.id.textView64);
            descriptionText = (TextView) itemView.findViewById(R.id.productDescription);
            munafaPointsText = (TextView)itemView.findViewById(R.id.munafaPoints);
            dealImage = (ImageView) itemView.findViewById(R.id.dealImage);
            slugText = (TextView)itemView.findViewById(R.id.titleslug);
            titleNameText = (TextView)itemView.findViewById(R.id.titleName);
            productNameText = (TextView) itemView.findViewById(R.id.productName);
            storeNameText = (TextView)itemView.findViewById(R.id.storeName);


            // Only the two icon labels use the icon font; the text fields keep the layout's font.
            iconText.setTypeface(typeface);
            rupeeIcon.setTypeface(typeface);
        }

        public CharSequence getSlugText() {
            return slugText.getText();
        }

        public void setDescription(CharSequence description) {
            descriptionText.setText(description);
        }

        /**
         * Formats with grouping separators, e.g. 1234567 shows as 1,234,567. The fixed US locale
         * keeps the comma separator whatever the device language.
         */
        public void setPrice(Integer priceAmount){
            Locale locale = new Locale("en", "US");
            NumberFormat currencyFormatter = NumberFormat.getNumberInstance(locale);
            priceText.setText(currencyFormatter.format(priceAmount));
        }

        public void setStoreName(String storeName){
            storeNameText.setText(storeName);
        }

        public CharSequence getTitleName() {
            return titleNameText.getText();
        }

        public void setProductName(CharSequence productName) {
            productNameText.setText(productName);
        }

        public void setMunafaPoints(CharSequence munafaPoints) {
            munafaPointsText.setText(munafaPoints);
        }

        public void setSlug(CharSequence slug){
            slugText.setText(slug);
        }

        public void setTitleName(CharSequence titleName) {
            titleNameText.setText(titleName);
            // Made visible on every bind, so any earlier hide on a recycled row is undone.
            titleNameText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Uses the layout position, the row's place as currently drawn. Nothing happens while
            // no listener is set.
            if (adapter.getClickListener() != null) adapter.getClickListener().onItemClick(this, getLayoutPosition());
        }

    }

    /**
     * Implemented by the screen that owns the list to react to row taps; it receives the tapped
     * holder and its layout position.
     */
    public interface ElectronicsItemListener {
        void onItemClick(ElectronicsViewHolder holder, int position);
    }


}
