package dalnolio.dalnolio.com.utils;

import android.app.Application;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomFontTextViewTest {

    @Test
    public void labelsUseTheBundledFont() {
        CustomFontTextView view = new CustomFontTextView(RuntimeEnvironment.getApplication());
        assertNotNull(view.getTypeface());
        assertNotSame(Typeface.DEFAULT, view.getTypeface());
    }
}
