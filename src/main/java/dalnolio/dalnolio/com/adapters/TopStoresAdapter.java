/*
 * RecyclerView adapter for the home page's top stores feed: each row shows a store name, link
 * text, a logo loaded when an image URL exists and a "Shop Now" button label. Models are inserted
 * one at a time with addItem, which reports the exact position. A tap goes through the adapter to
 * the optional OnTopStoreClickListener with the row's layout position. The right arrow glyph is
 * drawn with a fontello typeface kept in a static cache shared by all instances.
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
import dalnolio.dalnolio.com.models.TopStoresHomeModel;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for home page top stores feed
 */
public class TopStoresAdapter extends RecyclerView.Adapter<TopStoresAdapter.TopStoreViewHolder>{
    /**
     * Static LRU cache of at most 12 typefaces shared by every TopStoresAdapter; only the fontello
     * typeface is stored.
     */
    private static android.support.v4.util.LruCache<String, Typeface> fontCache = new android.support.v4.util.LruCache<String, Typeface>(12);
    public LayoutInflater inflater;
    private OnTopStoreClickListener itemClickListener;
    private List<TopStoresHomeModel> topStores;
    /**
     * Kept for AppHelper.loadImage during binding.
     */
    private Context context;
    public TopStoresAdapter(Context ctx){
        inflater = LayoutInflater.from(ctx);
        topStores = new ArrayList<>();
        context=ctx;
    }

    @Override
    public int getItemCount() {
        return topStores.size();
    }

    @Override
    public TopStoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.feed_home_topstores, parent, false);
        return new TopStoreViewHolder(view,this);
    }

    public OnTopStoreClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * pos must be from 0 to the current size, or ArrayList.add throws IndexOutOfBoundsException;
     * addItem(0, m) puts m at the top and shifts the other rows down.
     */
    public void addItem(int pos, TopStoresHomeModel model){
        topStores.add(pos,model);
        notifyItemInserted(pos);
    }

    @Override
    public void onBindViewHolder(TopStoreViewHolder viewHolder, int i) {
        viewHolder.setStoreText(topStores.get(i).getStoreName());
        viewHolder.setLinkText(topStores.get(i).getLink());
        // The logo is loaded only when the model has an image URL.
        if(topStores.get(i).getImageUrl()!=null){
            AppHelper.loadImage(context,topStores.get(i).getImageUrl(),viewHolder.storeImage);
        }
    }
    public void setItemClickListener(OnTopStoreClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class TopStoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView storeText;
        private TextView linkText;
        private TextView shopNowButton;
        private TextView pointsText;
        private ImageView storeImage;
        private TopStoresAdapter adapter;

        public TopStoreViewHolder(View itemView, TopStoresAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.adapter = adapter;
            // Local variable, because only the right arrow in this row needs the icon font.
            Typeface iconFont = fontCache.get("FONTELLO");
            if(iconFont == null) {
                iconFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fontello.ttf");
                fontCache.put("FONTELLO", iconFont);
            }
            storeText = (TextView) itemView.findViewById(R.id.homeTopStoreText);
            linkText = (TextView) itemView.findViewById(R.id.homeTopStoreLink);
            pointsText = (TextView) itemView.findViewById(R.id.munafaPoints);
            storeImage = (ImageView) itemView.findViewById(R.id.homeTopStoreImage);
            shopNowButton = (TextView) itemView.findViewById(R.id.homeTopStoreShopNowButton);
            // The label is set in code on every new holder, replacing whatever text the layout
            // defines.
            shopNowButton.setText("Shop Now");
            TextView rightArrow = (TextView) itemView.findViewById(R.id.rightArrow);
            rightArrow.setTypeface(iconFont);
        }


        public CharSequence getStoreText() {
            return storeText.getText();
        }
        public void setStoreText(CharSequence text) {
            storeText.setText(text);

        }
        /**
         * Gives the listener the store link stored in this row's view.
         */
        public CharSequence getLinkText() { return linkText.getText(); }
        public void setLinkText(CharSequence text) {
            linkText.setText(text);
        }

        @Override
        public void onClick(View v) {
            final OnTopStoreClickListener listener = adapter.getItemClickListener();
            if(listener != null) {
                // getLayoutPosition is the position as currently drawn, which can differ from the
                // data position while updates are pending.
                listener.onItemClick(this, getLayoutPosition());
            }
        }
    }
    /**
     * Callers implement this to react to a tapped top-store row, reading getStoreText or
     * getLinkText from the holder.
     */
    public  static interface OnTopStoreClickListener{
        public abstract void onItemClick(TopStoreViewHolder viewHolder, int position);

    }
}
