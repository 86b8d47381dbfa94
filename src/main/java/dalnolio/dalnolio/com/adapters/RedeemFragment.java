/*
 * Fragment whose whole view is the inflated redeem layout, not attached to the container here so
 * that the fragment manager adds it itself.
 */
package dalnolio.dalnolio.com.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalnolio.dalnolio.com.R;

public class RedeemFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.redeem_main_layout, container, false);
    }
}
