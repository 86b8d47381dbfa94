/*
 * Shows categories in a RecyclerView, each card showing a name, an icon glyph drawn with an icon
 * font, and a background color from the model. Holders load the icon font once into a static cache
 * shared by every holder of this adapter. They route taps back through the adapter's listener with
 * the holder's adapter position.
 */
package dalnolio.dalnolio.com.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.models.CategoryModel;

import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {

    /**
     * Only the key "FONTELLO" is ever stored, so with capacity 12 the typeface is never evicted
     * and is read from assets once per process.
     */
    private static android.support.v4.util.LruCache<String, Typeface> fontCache = new android.support.v4.util.LruCache<>(12);
    private List<CategoryModel> items;
    private OnCategoryClickListener listener;


    public CategoryAdapter2(List<CategoryModel> items) {
        this.items = items;

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_home_category, parent, false);
        return new CategoryViewHolder(view, this);
    }

    public OnCategoryClickListener getListener() {
        return this.listener;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        CategoryModel item = items.get(position);
        holder.nameView.setText(item.getName());

        // The icon string goes through Html.fromHtml so an HTML entity becomes the single
        // character that the icon font renders as a glyph.
        holder.iconView.setText(Html.fromHtml(item.getIcon()).toString());
        // Color.parseColor throws IllegalArgumentException unless the model's color is a form such
        // as "#RRGGBB" or a named color.
        holder.cardView.setCardBackgroundColor(Color.parseColor(item.getColor()));
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnCategoryClickListener {
        void onItemClick(CategoryViewHolder vh, int position);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;
        public TextView iconView;
        CardView cardView;
        private CategoryAdapter2 adapter;
        private Typeface iconFont;

        public CategoryViewHolder(View view, CategoryAdapter2 adapter) {
            super(view);

            itemView.setOnClickListener(this);
            this.adapter = adapter;
            nameView = (TextView) view.findViewById(R.id.nameText);
            iconView = (TextView) view.findViewById(R.id.iconText);

            iconFont = fontCache.get("FONTELLO");
            if (iconFont == null) {
                iconFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fontello.ttf");
                fontCache.put("FONTELLO", iconFont);
            }

            iconView.setTypeface(iconFont);
            cardView = view.findViewById(R.id.layout);
        }


        public CharSequence getName() {
            return nameView.getText();
        }

        @Override
        public void onClick(View v) {
            OnCategoryClickListener itemListener = adapter.getListener();
            if (itemListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending; the listener receives that value unchanged.
                itemListener.onItemClick(this, getAdapterPosition());
            }
        }
    }


}
