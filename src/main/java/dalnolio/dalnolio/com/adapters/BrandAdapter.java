/*
 * Lists stores as brand tiles in a RecyclerView, each showing a name and a query text and, when
 * the model has one, a logo. Rows are added through insertItem. onBindViewHolder copies the
 * model's query and name into the holder and loads the logo. A tap goes from the holder to the
 * adapter's current listener, which receives the holder, so it can read the bound query and name
 * back from the views, together with the adapter position.
 */
package dalnolio.dalnolio.com.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.models.StoresModel;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {

    private List<StoresModel> brands;
    private LayoutInflater inflater;
    private BrandItemClickListener itemClickListener;
    private Context context;

    public static class BrandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView logoView;
        private TextView queryView;
        /**
         * Back reference used on each tap to fetch the adapter's current listener, so a listener
         * set after the holders were created is still called.
         */
        private BrandAdapter adapter;

        public BrandViewHolder(final View v, final BrandAdapter brandAdapter) {
            super(v);

            v.setOnClickListener(this);
            adapter = brandAdapter;
            logoView = (ImageView) v.findViewById(R.id.dealImage);
            queryView = (TextView) v.findViewById(R.id.brandQuery);
            nameView = (TextView) v.findViewById(R.id.brandName);

        }

        /**
         * Reads the text back from the view, so callers get whatever onBindViewHolder last set for
         * this row.
         */
        public CharSequence getQuery() {
            return queryView.getText();
        }

        public void setQuery(final CharSequence query) {
            queryView.setText(query);
        }

        public CharSequence getName() {
            return nameView.getText();
        }

        public void setName(final CharSequence name) {
            nameView.setText(name);
        }

        @Override
        public void onClick(final View v) {

            // The listener stays null until setItemClickListener is called, and taps before that
            // are ignored.
            final BrandItemClickListener listener = adapter.getItemClickListener();

            if (listener != null) {
                // getAdapterPosition takes pending adapter changes into account and can be
                // RecyclerView.NO_POSITION if the item was removed before the next layout.
                listener.onItemClick(this, getAdapterPosition());
            }

        }

    }

    public interface BrandItemClickListener {
        void onItemClick(final BrandViewHolder view, final int index);
    }


    public BrandAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.brands = new ArrayList<>();
        this.context=context;
    }

    @Override
    public BrandAdapter.BrandViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = inflater.inflate(R.layout.brand_item, parent, false);
        return new BrandViewHolder(view, this);
    }

    public BrandItemClickListener getItemClickListener() {
        return itemClickListener;
    }


    /**
     * position must be between 0 and the list size; only the new slot is notified.
     */
    public void insertItem(final int position, final StoresModel data) {
        brands.add(position, data);
        notifyItemInserted(position);

    }

    @Override
    public void onBindViewHolder(BrandViewHolder brand, int position) {

        brand.setQuery(brands.get(position).getQuery());
        brand.setName(brands.get(position).getName());
        // Models with a null image skip the image load entirely.
        if (brands.get(position).getImage() != null) {
            String img = brands.get(position).getImage();
            // Relative paths get the storage base URL prefixed, while values already containing it
            // are left as they are; for example "logo.png" becomes the base URL plus "logo.png".
            if (!img.contains("https://s3.amazonaws.com/cmbackend/")){
                img = "https://s3.amazonaws.com/cmbackend/"+img;
            }
            AppHelper.loadImage(context, img, brand.logoView);
        }

    }

    public void setItemClickListener(final BrandItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }
}
