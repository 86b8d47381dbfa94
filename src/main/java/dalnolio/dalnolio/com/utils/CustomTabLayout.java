/*
 * A design-library tab layout whose tabs, when built from a pager adapter, show each page title in
 * a font loaded from the assets.
 */
package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomTabLayout extends android.support.design.widget.TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        // Loaded once per call and shared by every tab built below.
        Typeface mTypeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular_0.ttf");
        // Clearing first keeps tab i at child index i of the strip, which the lookup below depends
        // on.
        removeAllTabs();
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);

        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)));

            // change the font of the tab's text view once the tab has been added
            View tabView = ((ViewGroup) slidingTabStrip.getChildAt(i)).getChildAt(1);
            ((AppCompatTextView) tabView).setTypeface(mTypeface);
        }
    }
}
