/*
 * An AppCompat edit text that swaps in a font loaded from the app's assets each time it is
 * attached to a window, skipping the layout editor preview.
 */
package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEditTextFont extends AppCompatEditText {

    /**
     * Created once on first use and then reused by every instance, so the asset file is read only
     * on the first attach.
     */
    private static Typeface typeface;

    public CustomEditTextFont(Context context) {
        super(context);
    }

    public CustomEditTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditTextFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private static Typeface loadTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf"
            );
        }
        return typeface;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {

            setTypeface(loadTypeface(getContext()));
        }
    }
}
