package dalnolio.dalnolio.com.deals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalnolio.dalnolio.com.R;

/**
 * The landing page of one main category, hosted by MainCategoryActivity, which passes the
 * category slug in the "Category" argument. For now its page is empty.
 */
public class MainCategoryFragment extends Fragment {

    public MainCategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_category, container, false);
    }
}
