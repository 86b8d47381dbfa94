/*
 * Same as the regular custom text view but with a semibold font file, applied in every constructor
 * outside the layout editor preview.
 */
package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomFontTextViewBold extends AppCompatTextView {


    public CustomFontTextViewBold(Context context) {
        super(context);
        applyFont();
    }

    public CustomFontTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomFontTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        if (!this.isInEditMode()) {
            // A new Typeface is read from the asset for each instance; nothing is shared between
            // views.
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
                    "OpenSans-Semibold_0.ttf");
            setTypeface(myTypeface);
        }
    }
}
