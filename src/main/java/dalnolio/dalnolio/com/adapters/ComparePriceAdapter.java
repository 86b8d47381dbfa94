/*
 * RecyclerView adapter that lists price offers from different stores for comparison: store name,
 * price with US digit grouping, cashback, a group id text and a store logo loaded through
 * AppHelper. Rows are inserted one at a time with addItem, which reports the exact position so
 * only that row is added. A tap on a row goes through the adapter's optional listener with
 * getAdapterPosition. The icon typeface for the rupee sign and arrow comes from a static cache
 * shared by all instances.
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
import dalnolio.dalnolio.com.models.ComparePriceModel;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ComparePriceAdapter extends RecyclerView.Adapter<ComparePriceAdapter.ComparePriceViewHolder>{
    private static android.support.v4.util.LruCache<String, Typeface> fontCache = new android.support.v4.util.LruCache<String, Typeface>(12);
    public LayoutInflater inflater;
    private OnComparePriceClickListener itemClickListener;
    private List<ComparePriceModel> prices;
    /**
     * Kept for AppHelper.loadImage during binding.
     */
    private Context context;
    public ComparePriceAdapter(Context ctx){
        inflater = LayoutInflater.from(ctx);
        prices = new ArrayList<>();
        context=ctx;
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    @Override
    public ComparePriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.compare_price_item, parent, false);
        return new ComparePriceViewHolder(view,this);
    }

    public OnComparePriceClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * pos must be from 0 to the current size, or ArrayList.add throws IndexOutOfBoundsException;
     * inserting at 0 into three rows shifts them to positions 1 to 3.
     */
    public void addItem(int pos, ComparePriceModel model){
        prices.add(pos, model);
        notifyItemInserted(pos);
    }

    @Override
    public void onBindViewHolder(ComparePriceViewHolder viewHolder, int i) {
        viewHolder.setStoreName( prices.get(i).getStoreName());
        viewHolder.setPrice(prices.get(i).getPrice());
        viewHolder.setCashback(prices.get(i).getCashback());
        viewHolder.setGroupId(prices.get(i).getGroupId());
        // Loads the logo on every bind, so a recycled row is always given the current store's
        // image URL.
        AppHelper.loadImage(context,prices.get(i).getImageUrl(),viewHolder.storeImage);
    }
    public void setItemClickListener(OnComparePriceClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ComparePriceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView rupeeIcon;
        private TextView storeNameText;
        private TextView priceText;
        private TextView cashbackText;
        private TextView arrowIcon;
        private TextView buyNowButton;
        /**
         * getGroupId reads the id back from this view, so the holder passed to the click listener
         * carries the offer's group id.
         */
        private TextView groupIdText;
        private ImageView storeImage;
        private ComparePriceAdapter adapter;
        private Typeface iconFont;

        public ComparePriceViewHolder(View itemView, ComparePriceAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.adapter = adapter;
            iconFont = fontCache.get("FONTELLO");
            if (iconFont == null) {
                iconFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fontello.ttf");
                fontCache.put("FONTELLO", iconFont);
            }
            rupeeIcon = (TextView) itemView.findViewById(R.id.compareRupeeIcon);
            arrowIcon = (TextView) itemView.findViewById(R.id.imageView9);
            storeNameText = (TextView) itemView.findViewById(R.id.storename);
            priceText = (TextView) itemView.findViewById(R.id.price);
            cashbackText = (TextView) itemView.findViewById(R.id.cashback);
            buyNowButton = (TextView) itemView.findViewById(R.id.buynow);
            groupIdText = (TextView) itemView.findViewById(R.id.compareGroupId);
            storeImage = (ImageView) itemView.findViewById(R.id.compare_store_image);
            // Both icon views need the fontello typeface, because their text is icon glyphs rather
            // than letters.
            arrowIcon.setTypeface(iconFont);
            rupeeIcon.setTypeface(iconFont);
        }

        public CharSequence getStoreName() {
            return storeNameText.getText();
        }
        public void setStoreName(CharSequence text) {
            storeNameText.setText(text);
        }
        public void setCashback(Integer cashback) {
            // String concatenation turns 50 into "50", and a null cashback into the text "null".
            cashbackText.setText(cashback+"");
        }

        public void setGroupId(String s) {
            groupIdText.setText(s);
        }public CharSequence getGroupId() { return groupIdText.getText(); }
        public void setPrice(Integer price) {
            // Locale.US grouping turns 12500 into "12,500"; a null price is not a Number and makes
            // format throw IllegalArgumentException.
            priceText.setText(NumberFormat.getNumberInstance(Locale.US).format(price));
        }

        @Override
        public void onClick(View v) {
            final OnComparePriceClickListener listener = adapter.getItemClickListener();
            if(listener != null) {
                // getAdapterPosition takes pending adapter changes into account and is NO_POSITION
                // (-1) when the item has been removed, and the listener receives that value as it
                // is.
                listener.onItemClick(this, getAdapterPosition());
            }
        }
    }
    public  static interface OnComparePriceClickListener{
        public abstract void onItemClick(ComparePriceViewHolder viewHolder, int position);

    }
}
