/*
 * Supplies three tab pages by index: 0 the compare page, 1 the deals page and 2 the redeem page.
 */
package dalnolio.dalnolio.com.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class TabsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0: fragment = new CompareFragment();break;
            case 1: fragment = new DealsFragment();break;
            case 2: fragment = new RedeemFragment();break;
        }
        return fragment;
    }
    @Override
    public int getCount() {
        return 3;
    }
}
