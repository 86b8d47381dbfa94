/*
 * Launches MainActivity against the "apprater" preferences to check when the rate-us dialog
 * appears and what each button leaves behind. Each launch adds one to launch_count, and the dialog
 * shows once the count reaches 5. Rate now and never set dontshowagain. Not now and close empty
 * the file, so counting starts again from zero.
 */
package dalnolio.dalnolio.com.utils;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rate-us dialog as the home screen's launches bring it up. */
public class RateUsDialogTest extends AppTestBase {

    private void launchHome() {
        // setup runs create, start and resume, and the launch is counted during that.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void showsFromTheFifthLaunch() {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        launchHome();
        // The first launch from an empty file counts 1 and shows nothing.
        assertEquals(1, rater.getLong("launch_count", 0));
        rater.edit().putLong("launch_count", 3).commit();
        // 3 + 1 = 4, which is still below the threshold, so no dialog appears.
        launchHome();
        assertNull(ShadowDialog.getLatestDialog());

        // This fifth launch brings the count to 5 and shows the dialog.
        launchHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateUsDialog);
        assertTrue(dialog.isShowing());
        assertEquals(5, rater.getLong("launch_count", 0));
    }

    @Test
    public void rateNowAndNeverStopItNotNowAndCloseStartTheCountAgain() throws Exception {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        for (int button : new int[]{R.id.rateNowBtn, R.id.neverShowBtn, R.id.notNowBtn, R.id.closeLayout}) {
            // Each round starts at 4, so the launch makes 5 and shows the dialog. clear drops the
            // dontshowagain flag that the previous round may have set.
            rater.edit().clear().putLong("launch_count", 4).commit();
            launchHome();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            if (button == R.id.rateNowBtn || button == R.id.neverShowBtn) {
                assertTrue(rater.getBoolean("dontshowagain", false));
            } else {
                // An empty file means launch_count was removed too, so the next launch counts from
                // zero again.
                assertTrue(rater.getAll().isEmpty());
            }
            if (button == R.id.rateNowBtn) {
                // Rate now also opens the app's store page.
                Intent store = nextStarted();
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals("market://details?id=dalnolio.dalnolio.com", store.getDataString());
            }
        }
        // after "never", further launches stay quiet
        rater.edit().clear().putLong("launch_count", 9).putBoolean("dontshowagain", true).commit();
        Dialog last = ShadowDialog.getLatestDialog();
        launchHome();
        // With dontshowagain set, no new dialog is created. The launch also leaves launch_count at
        // 9, so counting stops as well.
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals(9, rater.getLong("launch_count", 0));
    }
}
