/*
 * RecyclerView adapter for slab rows, each with a title, an optional percentage block and an
 * optional description. Models are added one at a time with addItem. Binding hides the percentage
 * block or the description whenever the model's string is empty and shows it otherwise. The
 * fontello typeface for the points icon comes from a static cache shared by all instances.
 */
package dalnolio.dalnolio.com.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.models.SlabsModel;

import java.util.ArrayList;
import java.util.List;

public class SlabsAdapter extends RecyclerView.Adapter<SlabsAdapter.SlabsViewHolder>{
    /**
     * Static LRU cache of at most 12 typefaces, shared by every SlabsAdapter; only the fontello
     * typeface is stored, so the asset is read once.
     */
    private static android.support.v4.util.LruCache<String, Typeface> fontCache = new android.support.v4.util.LruCache<String, Typeface>(12);
    public LayoutInflater inflater;
    private List<SlabsModel> slabs;
    public SlabsAdapter(Context ctx){
        inflater = LayoutInflater.from(ctx);
        slabs = new ArrayList<>();
    }

    @Override
    public SlabsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.slabsitem, parent, false);
        return new SlabsViewHolder(view, this);
    }

    /**
     * pos must be from 0 to the current size, or ArrayList.add throws IndexOutOfBoundsException.
     */
    public void addItem(int pos, SlabsModel model){
        slabs.add(pos, model);
        notifyItemInserted(pos);
    }
    @Override
    public void onBindViewHolder(SlabsViewHolder viewHolder, int i) {
        viewHolder.setDescription(slabs.get(i).getDescription());
        viewHolder.setPercentage(slabs.get(i).getPercentage());
        viewHolder.setTitle(slabs.get(i).getTitle());
    }
    @Override
    public int getItemCount() {
        return slabs.size();
    }

    /**
     * Declared as an inner, non-static class, so each holder also keeps an implicit reference to
     * its enclosing adapter besides the explicit field.
     */
    public class SlabsViewHolder extends RecyclerView.ViewHolder{
        private TextView descriptionText;
        private TextView percentageText;
        private TextView titleText;
        private TextView munafaPointText;
        private SlabsAdapter adapter;
        private Typeface iconFont;
        private LinearLayout percentageLayout;

        public SlabsViewHolder(View itemView, SlabsAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            iconFont = fontCache.get("FONTELLO");
            if (iconFont == null) {
                iconFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fontello.ttf");
                fontCache.put("FONTELLO", iconFont);
            }
            titleText = (TextView) itemView.findViewById(R.id.title);
            percentageText = (TextView)itemView.findViewById(R.id.percentage);
            munafaPointText = (TextView)itemView.findViewById(R.id.textViewMunafaPoint);
            // The points label is drawn with the icon font, so its text is shown as a glyph.
            munafaPointText.setTypeface(iconFont);
            descriptionText = (TextView)itemView.findViewById(R.id.description);
            percentageLayout = (LinearLayout) itemView.findViewById(R.id.percentageLayout);
        }

        public void setTitle(String title){
            titleText.setText(title);
        }

        /**
         * An empty string hides both the text and its surrounding layout, while "5%" shows both
         * with that text; a null percentage throws NullPointerException from equals.
         */
        public void setPercentage(String percentage) {
            if(percentage.equals(""))
            {
                percentageText.setVisibility(View.GONE);
                percentageLayout.setVisibility(View.GONE);
            }
            else{
                // Setting VISIBLE again is needed because a recycled row may still have the GONE
                // state from an earlier item with no percentage.
                percentageText.setVisibility(View.VISIBLE);
                percentageLayout.setVisibility(View.VISIBLE);
                percentageText.setText(percentage);
            }

        }

        public void setDescription(String description) {
            // Same rule as setPercentage: empty hides the view, anything else makes it visible
            // again, and null throws NullPointerException.
            if(description.equals(""))
            {
                descriptionText.setVisibility(View.GONE);
            }
            else{
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(description);
            }

        }
    }
}
