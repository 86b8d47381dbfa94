/*
 * Shows a column of filter facets, each row with a title and a count of selected values shown only
 * when nonzero. One row at a time is highlighted through the static selectedPosition. A tap stores
 * the row's layout position there and tells the listener. It then rebinds every row so only that
 * row is white and selected. Rows come in through addItem, which inserts and notifies at the given
 * index.
 */
package dalnolio.dalnolio.com.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.models.FacetItem;

import java.util.LinkedList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    /**
     * Static, so it is shared by every FilterAdapter instance and outlives any one adapter. It
     * starts at row 0 and is changed only by a tap while a listener is set.
     */
    public static int selectedPosition = 0;
    public List<FacetItem> items;
    private OnFilterSelectedListener listener;
    private LayoutInflater inflater;

    public FilterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.items = new LinkedList<>();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.filtermainitem, parent, false);
        return new FilterViewHolder(view, this);
    }

    public OnFilterSelectedListener getListener() {
        return this.listener;
    }

    public FacetItem getItem(int position) {
        return items.get(position);
    }

    public void addItem(int position, FacetItem item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        holder.setTitle(items.get(position).getTitle());

        holder.setCount(items.get(position).getSelectedCount());

        // The else branch covers every other row, setting background #f7f7f7 and not selected;
        // this resets holders recycled from the previously highlighted row.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.itemView.setSelected(true);
        } else if (position != selectedPosition) {
            holder.itemView.setBackgroundColor(Color.parseColor("#f7f7f7"));
            holder.itemView.setSelected(false);
        }
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnFilterSelectedListener {
        void onItemClick(FilterViewHolder holder, int position);
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView countView;


        private FilterAdapter adapter;

        public FilterViewHolder(View view, FilterAdapter adapter) {
            super(view);

            view.setOnClickListener(this);
            this.adapter = adapter;
            view.setClickable(true);
            this.countView = view.findViewById(R.id.selectedcount);
            this.titleView = view.findViewById(R.id.title);
        }

        public CharSequence getTitle() {
            return this.titleView.getText();
        }

        public void setTitle(CharSequence title) {
            this.titleView.setText(title);
        }


        /**
         * Example: a count of 3 shows "3"; a count of 0 hides the view with GONE so it takes no
         * space.
         */
        public void setCount(Integer count) {
            if (!count.equals(0)) {
                this.countView.setText(count + "");
                this.countView.setVisibility(View.VISIBLE);
            } else {
                this.countView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                OnFilterSelectedListener mlistener = adapter.getListener();

                // Remember the clicked row as the selected one
                if (mlistener != null) {
                    // Stored before the listener runs, so the listener already sees the new
                    // selection; with no listener set, a tap changes nothing.
                    selectedPosition = getLayoutPosition();
                    mlistener.onItemClick(this, getLayoutPosition());
                    // A full rebind is needed because both the old and the new highlighted rows
                    // must change color.
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
