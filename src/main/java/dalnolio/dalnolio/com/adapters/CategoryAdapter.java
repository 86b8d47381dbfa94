/*
 * RecyclerView adapter that shows each CategoryModel as a row with a name and an icon glyph drawn
 * in the fontello typeface. onCreateViewHolder inflates a row and onBindViewHolder fills it by
 * position. A tap goes from the view holder back through the adapter to the optional
 * OnCategoryClickListener with the row's layout position. The icon typeface is loaded from assets
 * once and kept in a static cache shared by every instance.
 */
package dalnolio.dalnolio.com.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class is the adapter, which provides access to the category data items. It also creates viewholder
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private OnCategoryClickListener itemClickListener;
    private List<CategoryModel> categories;
    /**
     * Taken from the application singleton when the adapter is constructed; onCreateViewHolder
     * fetches it again if it is still null.
     */
    ImageLoader networkHelper = MunafaApplication.getInstance().getNetworkHelper();
    /**
     * Static, so all CategoryAdapter instances share it; it holds at most 12 typefaces, though
     * only the "FONTELLO" entry is stored, which saves reading the font asset again for each row.
     */
    private static android.support.v4.util.LruCache<String, Typeface> fontCache = new android.support.v4.util.LruCache<String, Typeface>(12);
    /**
     * Keeps the caller's list itself, not a copy, so the caller's later edits to it appear on the
     * next bind.
     */
    public CategoryAdapter(List<CategoryModel> cms){
        categories = cms;
    }
    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_category_item, parent, false);
        if(networkHelper==null) {
            networkHelper = MunafaApplication.getInstance().getNetworkHelper();
        }
        return new CategoryViewHolder(v, this);
    }

    public OnCategoryClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder viewHolder, int i) {
        viewHolder.setName(categories.get(i).getCategoryName());
        viewHolder.setNameIcon(categories.get(i).getIcon());

    }

    public void setItemClickListener(OnCategoryClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Copies the given list so that later changes to it do not reach the adapter, then rebinds
     * every row; a null argument throws from addAll.
     */
    public void setCategories(List<CategoryModel> c){
        this.categories = new ArrayList<CategoryModel>();
        this.categories.addAll(c);
        notifyDataSetChanged();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameText;
        private CategoryAdapter adapter;
        private TextView nameIconText;
        private Typeface iconFont;

        public CategoryViewHolder(View itemView, CategoryAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.adapter = adapter;
            // The first holder to run reads fontello.ttf from assets and caches it; every later
            // holder reuses the same Typeface.
            iconFont = fontCache.get("FONTELLO");
            if (iconFont == null) {
                iconFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fontello.ttf");
                fontCache.put("FONTELLO", iconFont);
            }
            nameText = (TextView) itemView.findViewById(R.id.name);
            nameIconText = (TextView) itemView.findViewById(R.id.nameIcon);
            nameIconText.setTypeface(iconFont);

        }
        public CharSequence getName() {
            return nameText.getText();
        }

        public void setNameIcon(String iconname) {
            // Html.fromHtml turns an HTML character reference in the model's icon string into the
            // actual character, which the fontello typeface draws as an icon; toString drops any
            // styling spans.
            nameIconText.setText(Html.fromHtml(iconname).toString());
        }
        public void setName(String n) {
            nameText.setText(n);
        }

        @Override
        public void onClick(View v) {
            final OnCategoryClickListener listener = adapter.getItemClickListener();
            if(listener != null) {
                // getLayoutPosition is the position as currently drawn, which can differ from the
                // adapter's data position while updates are pending.
                listener.onItemClick(this, getLayoutPosition());
            }
        }
    }
    /**
     * Callers implement this to get the tapped holder, whose getName gives the category text, and
     * its position.
     */
    public  static interface OnCategoryClickListener {

        public abstract void onItemClick(CategoryViewHolder viewHolder, int position);

    }
}
