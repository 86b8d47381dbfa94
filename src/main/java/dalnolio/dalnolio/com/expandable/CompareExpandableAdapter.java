/*
 * Adapts a list of group names and a map from each name to its child strings for an
 * ExpandableListView. Children are found by looking up the group's name, not its position, in the
 * map. Group headers are drawn bold while expanded and normal while collapsed, and child text is
 * shown capitalized in grey.
 */
package dalnolio.dalnolio.com.expandable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.AppHelper;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class CompareExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LinkedList<String> groupNames;
    /**
     * Every name in groupNames needs an entry here, or getChild and getChildrenCount fail on the
     * null lookup.
     */
    private LinkedHashMap<String,LinkedList<String>> childItems ;
    private Typeface headerTypeface;

    /**
     * Keeps the given list and map themselves, so later changes to them show up the next time the
     * adapter is queried; the header typeface is loaded once per adapter.
     */
    public CompareExpandableAdapter(Context context, LinkedList<String> groupNames,
                             LinkedHashMap<String, LinkedList<String>> childItems) {
        this.context = context;
        this.groupNames = groupNames;
        this.childItems = childItems;
        headerTypeface = Typeface.createFromAsset(
                context.getAssets(), "OpenSans-Regular_0.ttf");
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Looks up the child list by group name, so duplicate group names share one child list.
        return this.childItems.get(groupNames.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which hasStableIds reports as unstable.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        // Inflates only when there is no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.compare_expand_list_item, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        // Capitalization applies only to what is displayed; getChild still returns the raw string.
        txtListChild.setText(AppHelper.capitalizeWords(childText));
        txtListChild.setTextColor(Color.parseColor("#666666"));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childItems.get(groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.compare_expandlist_group, null);
        }

        TextView txtListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);

        // The style is set on every bind, because a recycled header may come from a group in the
        // other state.
        if (isExpanded) {
            txtListHeader.setTypeface(headerTypeface, Typeface.BOLD);
        } else {
            txtListHeader.setTypeface(headerTypeface, Typeface.NORMAL);
        }

        txtListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
