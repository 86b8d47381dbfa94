package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * The home banner pager: while it is attached to a window it moves to the next page every few
 * seconds, back to the first after the last, with a slowed-down slide.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int SCROLL_INTERVAL = 4000;
    private static final double SCROLL_DURATION_SCALE = 4.0;

    private Handler handler = new Handler();

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Pagers with fewer than two pages stay where they are.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            handler.postDelayed(scrollTask, SCROLL_INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        setScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller();
    }

    /**
     * ViewPager keeps its Scroller in a private field, so the DurationScroller is put there by
     * reflection, with ViewPager's own interpolator; on failure the normal speed stays.
     */
    private void setScroller() {
        try {
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            DurationScroller scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scroller.setDurationScale(SCROLL_DURATION_SCALE);
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, SCROLL_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
