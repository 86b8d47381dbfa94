/*
 * Fragment whose whole view is the inflated deals main layout, with no further setup.
 */
package dalnolio.dalnolio.com.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalnolio.dalnolio.com.R;

public class DealsFragment extends Fragment {
    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.deals_main_layout, container, false);
    }
}
