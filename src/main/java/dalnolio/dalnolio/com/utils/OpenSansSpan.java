package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

/**
 * Class to set the view span for texts of the given Spannable
 */
public class OpenSansSpan extends MetricAffectingSpan {

    /**
     * Cache shared across spans, keyed by name, holding at most 12 typefaces.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);
    private Typeface typeface;

    /**
     * Constructor for Span
     * @param context context to use for creating the font typeface
     * @param name cache key for the font
     */
    public OpenSansSpan(Context context, String name) {
        typeface = typefaceCache.get(name);

        if (typeface == null) {
            // The format string has no placeholder, so every name loads the same font file; the
            // name only decides the cache key.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                    String.format("OpenSans-Regular_0.ttf", name));

            // Cache the loaded ttf font
            typefaceCache.put(name, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint p) {
        p.setTypeface(typeface);
        // Subpixel positioning is applied for both drawing and measuring, so the measured width
        // matches the drawn text.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);

        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
