/*
 * Renders the keys and values of a JSON object as a two-column table. addTable parses a JSON
 * string, buildTable turns each key into a row with a semibold label on the left and an expandable
 * value on the right, and the result is appended to mTable. onCreateView must run first, because
 * it sets mTable and loads the two typefaces the rows use.
 */
package dalnolio.dalnolio.com.deals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.AppHelper;
import dalnolio.dalnolio.com.utils.ExpandableTextView;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CompareProductsFragment extends Fragment {

    /**
     * Reassigned for every row, so afterwards they hold the last row's views.
     */
    TextView keyView;
    ExpandableTextView valueView;
    private TableLayout mTable;
    private Typeface semiboldTypeface, regularTypeface;

    /**
     * Returns null on a JSONException, even when some rows were already built.
     */
    TableLayout buildTable(JSONObject json) {
        TableLayout tableLayout=null;
            try {
            tableLayout= new TableLayout(getActivity());
            tableLayout.setColumnShrinkable(4,true);
            tableLayout.setColumnStretchable(4,true);
            // Stretches both cells of each row so that they fill the table width.
            tableLayout.setStretchAllColumns(true);
            TableLayout.LayoutParams params=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 10, 5, 10);
            tableLayout.setLayoutParams(params);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values that are not strings are shown as their text form.
                String value = json.getString(key);
                TableRow tr=new TableRow(getActivity());
                TableRow.LayoutParams cellParams=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                tr.setLayoutParams(cellParams);
                // The margins are set after setLayoutParams on the same object, so they still
                // apply; both cells share these params.
                cellParams.topMargin = 2;
                cellParams.rightMargin = 2;
                keyView = new TextView(getActivity());
                valueView = new ExpandableTextView(getActivity());
                keyView.setTypeface(semiboldTypeface);
                valueView.setTypeface(regularTypeface);
                keyView.setBackgroundColor(Color.WHITE);
                valueView.setBackgroundColor(Color.WHITE);
                keyView.setLayoutParams(cellParams);
                valueView.setLayoutParams(cellParams);
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
                // The key column is a fixed 110 pixels wide; the value width depends on the screen
                // size bucket (370, 250 or 200), and any other bucket leaves it unset.
                keyView.setWidth(110);
                valueView.setSingleLine(false);
                if(AppHelper.getScreenSize(getActivity()).equals("large")){
                    valueView.setWidth(370);
                }else if(AppHelper.getScreenSize(getActivity()).equals("normal")){
                    valueView.setWidth(250);
                }else if(AppHelper.getScreenSize(getActivity()).equals("small")){
                    valueView.setWidth(200);
                }
                keyView.setFocusable(false);
                valueView.setFocusable(false);
                keyView.setText(key);
                valueView.setText(value);
                keyView.setPadding(15, 20, 10, 20);
                valueView.setPadding(15, 20, 10,20);
                tr.addView(keyView);
                tr.addView(valueView);
                tableLayout.addView(tr);
            }
        }catch (JSONException e) {
            e.printStackTrace();
            tableLayout = null;
        }
        return tableLayout;
    }

    /**
     * Each call adds one more table below the earlier ones; invalid JSON is printed and nothing is
     * added.
     */
    public void addTable(String tableString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(tableString);
            TableLayout containerLayout = new TableLayout(getActivity());
            TableLayout.LayoutParams param = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            containerLayout.setOrientation(LinearLayout.VERTICAL);
            containerLayout.setLayoutParams(param);
            containerLayout.addView(buildTable(jsonObject));
            mTable.addView(containerLayout);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.compareproducts_fragment, container, false);
        // The typefaces are loaded from assets each time the view is created, without caching.
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(),"OpenSans-Regular_0.ttf");
        semiboldTypeface =  Typeface.createFromAsset(getActivity().getAssets(),"OpenSans-Semibold_0.ttf");
        mTable = (TableLayout) view.findViewById(R.id.layout);

        return view;
    }
}
