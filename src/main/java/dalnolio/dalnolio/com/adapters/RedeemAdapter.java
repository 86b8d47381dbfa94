/*
 * Lists redeem options in a RecyclerView, each with a name, a type and an image. Options are added
 * one at a time through insertItem. onBindViewHolder copies the name and type into the holder and
 * loads the image after prefixing the stored path with the storage base URL. A tap goes through
 * the holder to the adapter's current listener, which gets the holder and its layout position, and
 * it can read the name and type back as Strings.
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
import dalnolio.dalnolio.com.models.RedeemModel;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class RedeemAdapter extends RecyclerView.Adapter<RedeemAdapter.RedeemViewHolder> {

    private List<RedeemModel> items;
    private LayoutInflater inflater;
    private Context context;
    private RedeemItemClickListener itemClickListener;

    public static class RedeemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView typeView;
        /**
         * Back reference used on each tap to fetch the listener current at that moment.
         */
        private RedeemAdapter adapter;
        private ImageView imageView;

        public RedeemViewHolder(final View v, final RedeemAdapter redeemAdapter) {
            super(v);
            v.setOnClickListener(this);
            adapter = redeemAdapter;
            imageView=(ImageView)v.findViewById(R.id.redeemImage);
            nameView = (TextView) v.findViewById(R.id.optionName);
            typeView = (TextView) v.findViewById(R.id.optionType);
        }

        /**
         * Both getters convert the view text to a String, so a listener gets plain Strings.
         */
        public String getName() {
            return nameView.getText().toString();
        }

        public void setName(final String name) {
            nameView.setText(name);
        }

        public String getType() {
            return typeView.getText().toString();
        }

        public void setType(final String type) {
            typeView.setText(type);
        }

        @Override
        public void onClick(final View v) {

            final RedeemItemClickListener listener = adapter.getItemClickListener();

            if (listener != null) {
                // Nothing happens if no listener has been set; the index is the position from the
                // last layout pass.
                listener.onItemClick(this, getLayoutPosition());
            }

        }



    }

    public interface RedeemItemClickListener {
        void onItemClick(final RedeemViewHolder view, final int index);
    }


    public RedeemAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.context=context;
    }



    @Override
    public RedeemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {



        final View view = inflater.inflate(R.layout.redeem_item, parent, false);
        return new RedeemViewHolder(view, this);
    }

    public RedeemItemClickListener getItemClickListener(){
        return itemClickListener;
    }



    /**
     * position must be between 0 and the list size, or the insert throws before any notify call.
     */
    public void insertItem(final int position, final RedeemModel data) {
        items.add(position, data);
        notifyItemInserted(position);

    }

    @Override
    public void onBindViewHolder(RedeemViewHolder deal, int position) {

        deal.setName(items.get(position).getName());
        deal.setType(items.get(position).getType());
        // Options with a null image skip the load.
        if(items.get(position).getImage()!= null) {
            String img = items.get(position).getImage();
            // Unlike the brand and deal adapters, the prefix is always added, so the stored image
            // must be a relative path; for example "gift.png" becomes the base URL plus
            // "gift.png".
            img = "https://s3.amazonaws.com/cmbackend/"+img;
            AppHelper.loadImage(context, img, deal.imageView);

        }

    }

    /**
     * Replaces any earlier listener; passing null makes taps do nothing.
     */
    public void setItemClickListener(final RedeemItemClickListener listener){
        this.itemClickListener = listener;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }
}
