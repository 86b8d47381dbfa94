/*
 * Checks that DrawerWebView takes its title from the title extra, loads a page URL built from the
 * name extra, and finishes when the toolbar's up button is pressed.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerWebViewTest extends AppTestBase {

    @Test
    public void showsTheNamedPageUnderItsTitleAndUpLeaves() {
        Intent intent = new Intent(app, DrawerWebView.class).putExtra("name", "munafa-points").putExtra("title", "Munafa Points");
        DrawerWebView activity = Robolectric.buildActivity(DrawerWebView.class, intent).setup().get();

        assertEquals("Munafa Points", activity.getTitle().toString());
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The loaded URL is the site root plus the name extra and a trailing slash.
        assertEquals("https://www.pricehub.example/munafa-points/", shadowOf(webView).getLastLoadedUrl());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The up arrow has no id here, so every ImageButton child of the toolbar is clicked; any
        // other image button in the toolbar would be pressed as well.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();  // the up arrow
            }
        }
        assertTrue(activity.isFinishing());
    }
}
