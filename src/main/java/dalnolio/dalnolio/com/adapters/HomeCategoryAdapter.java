/*
 * Feeds a RecyclerView of home-page categories, each showing a name and an image loaded from the
 * item's URL. Items start empty and arrive through insertItem, which inserts at an index and
 * notifies the change. Each holder takes the icon font from a static cache, creating it from
 * assets on first use. Holders forward taps to the adapter's listener with their layout position.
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

import java.util.ArrayList;
import java.util.List;

public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.HomeCategoryViewHolder> {

    /**
     * Static and keyed only by "FONTELLO", so the typeface is read from assets once per process
     * for all holders of this adapter.
     */
    private static android.support.v4.util.LruCache<String, Typeface> fontCache = new android.support.v4.util.LruCache<>(12);
    private OnHomeCategoryClickListener listener;
    private LayoutInflater inflater;
    private List<ElectronicsModel> items;
    private Context context;

    public HomeCategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;


    }

    @Override
    public HomeCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.home_page_category_item, parent, false);
        return new HomeCategoryViewHolder(view, this);
    }

    public OnHomeCategoryClickListener getListener() {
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
    public void onBindViewHolder(HomeCategoryViewHolder holder, int position) {
        holder.setText(items.get(position).getName());

        // Items with a null image make no load call.
        if (items.get(position).getImage() != null) {
            // The image is expected as a full URL; only spaces are encoded, so "a b.png" becomes
            // "a%20b.png", and no host prefix is added.
            String url = items.get(position).getImage().replaceAll(" ", "%20");

            AppHelper.loadImage(context, url, holder.imageView);

        }

    }

    public void setListener(OnHomeCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnHomeCategoryClickListener {
        void onItemClick(HomeCategoryViewHolder holder, int position);
    }

    public static class HomeCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Typeface iconFont;
        private ImageView imageView;
        private TextView textView;
        private HomeCategoryAdapter adapter;

        public HomeCategoryViewHolder(View view, HomeCategoryAdapter adapter) {
            super(view);

            view.setOnClickListener(this);
            this.adapter = adapter;

            iconFont = fontCache.get("FONTELLO");
            if (iconFont == null) {
                iconFont = Typeface.createFromAsset(view.getContext().getAssets(), "fontello.ttf");
                fontCache.put("FONTELLO", iconFont);
            }

            imageView = view.findViewById(R.id.categoryImage);
            textView = view.findViewById(R.id.categoryText);

        }

        /**
         * Returns the shown name as a String, so a click listener can read back the bound category
         * name.
         */
        public String getText() {
            return textView.getText().toString();
        }

        public void setText(CharSequence text) {
            this.textView.setText(text);
        }

        @Override
        public void onClick(View v) {
            OnHomeCategoryClickListener itemListener = adapter.getListener();
            if (itemListener != null) {
                // getLayoutPosition gives the position as currently drawn, which can differ from
                // the adapter position while an update is still pending.
                itemListener.onItemClick(this, getLayoutPosition());
            }
        }
    }
}
