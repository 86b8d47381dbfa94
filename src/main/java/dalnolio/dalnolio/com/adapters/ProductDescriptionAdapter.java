/*
 * RecyclerView adapter that shows product description texts, one per row, added through addItem
 * with a per-position insert notification. Each row layout also has a key TextView, which the view
 * holder hides at creation, so only the description is visible.
 */
package dalnolio.dalnolio.com.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.models.ProductDescriptionModel;

import java.util.ArrayList;
import java.util.List;

public class ProductDescriptionAdapter extends RecyclerView.Adapter<ProductDescriptionAdapter.ProductDescriptionViewHolder>{

    public LayoutInflater inflater;
    private List<ProductDescriptionModel> descriptions;
    public ProductDescriptionAdapter(Context ctx){
        inflater = LayoutInflater.from(ctx);
        descriptions = new ArrayList<>();
    }

    @Override
    public ProductDescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.product_description_item, parent, false);
        return new ProductDescriptionViewHolder(view, this);
    }

    /**
     * pos must be from 0 to the current size, or ArrayList.add throws IndexOutOfBoundsException.
     */
    public void addItem(int pos, ProductDescriptionModel model){
        descriptions.add(pos, model);
        notifyItemInserted(pos);
    }
    @Override
    public void onBindViewHolder(ProductDescriptionViewHolder viewHolder, int i) {
        viewHolder.setDescription(descriptions.get(i).getDescription());
    }
    @Override
    public int getItemCount() {
        return descriptions.size();
    }

    public static class ProductDescriptionViewHolder extends RecyclerView.ViewHolder{
        TextView keyText;
        TextView descriptionText;
        private ProductDescriptionAdapter adapter;
        public ProductDescriptionViewHolder(View itemView, ProductDescriptionAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            keyText = (TextView) itemView.findViewById(R.id.key);
            // Hidden once when the holder is built; nothing here makes it visible again, so
            // recycled rows stay keyless.
            keyText.setVisibility(View.GONE);
            descriptionText = (TextView)itemView.findViewById(R.id.description);
        }

        /**
         * Takes a CharSequence, so styled text such as Spanned keeps its styling in the TextView.
         */
        public void setDescription(CharSequence description) {
            descriptionText.setText(description);
        }
    }
}
