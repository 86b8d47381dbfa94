package dalnolio.dalnolio.com.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of the system's default typefaces with a font from the assets.
 */
public class FontUtils {

    /**
     * Sets the static Typeface field with the given name (for example "MONOSPACE") to the asset
     * font, so every view using that typeface shows the asset font. Failures are only logged.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
