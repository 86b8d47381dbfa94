/*
 * Fragment whose onCreateView only inflates compare_main_layout into the container without
 * attaching it, leaving that to the fragment manager.
 */
package dalnolio.dalnolio.com.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalnolio.dalnolio.com.R;

/**
 * Container for price compare fragment
 */
public class CompareFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.compare_main_layout, container, false);
    }
}
