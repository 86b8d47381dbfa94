/*
 * A Scroller that multiplies the duration of each startScroll by a settable factor. A factor of
 * 2.0 doubles every scroll's length in time, and 0.5 halves it.
 */
package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private double durationScale = 1.0;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The int cast truncates: 333 * 1.5 = 499.5 gives 499.
        super.startScroll(startX, startY, dx, dy, (int)(duration * durationScale));
    }
}
