/*
 * Robolectric tests for the onboarding screen: a three-page slide pager with dot indicators, login
 * and signup buttons, a refer-code dialog, and back handling. Each test builds a fresh activity
 * and inspects the results of its actions: page fragments, the drawables behind the dots, started
 * intents, the hits recorded in Tracker.sentHits, and the code kept by AppHelper. The main looper
 * is idled after pager and dialog actions so that posted work has run before the assertions.
 */
package dalnolio.dalnolio.com.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import com.google.android.gms.analytics.Tracker;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.adapters.CompareFragment;
import dalnolio.dalnolio.com.adapters.DealsFragment;
import dalnolio.dalnolio.com.adapters.RedeemFragment;
import dalnolio.dalnolio.com.utils.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginMainActivityTest extends AppTestBase {

    @Test
    public void threeSlidesWithTheDotFollowingThePage() {
        LoginMainActivity screen = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        Class<?>[] slides = {CompareFragment.class, DealsFragment.class, RedeemFragment.class};
        int[] dots = {R.id.txtView1, R.id.txtView2, R.id.txtView3};
        // The order 0, 1, 2, 0 visits every slide and then goes back to the first. This shows the
        // dots follow moves in both directions, not just the first display.
        for (int page : new int[]{0, 1, 2, 0}) {
            pager.setCurrentItem(page);
            // Page fragments and the page-change callback run from the main looper, so it is idled
            // before checking them.
            shadowOf(Looper.getMainLooper()).idle();
            // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
            // page fragment, which lets the test find the fragment at the current position.
            assertTrue(slides[page].isInstance(screen.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)));
            // Only the dot for the current page uses the red circle. On page 1, for example,
            // txtView2 is red while txtView1 and txtView3 keep the plain circle.
            for (int dot = 0; dot < 3; dot++) {
                assertEquals(dot == page ? R.drawable.circle_cellshape_red : R.drawable.circle_cellshape,
                        shadowOf(screen.findViewById(dots[dot]).getBackground()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void loginAndSignupOpenTheirScreens() throws Exception {
        LoginMainActivity screen = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        screen.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The latest tracker hit must carry the button name as its event label under the "&el"
        // key.
        Map<String, String> hit = Tracker.sentHits.get(Tracker.sentHits.size() - 1);
        assertEquals("Login Button", hit.get("&el"));

        // A new screen is built because the first one finished after the login tap.
        screen = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        screen.findViewById(R.id.signup_btn).performClick();
        assertEquals(SignUpActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        hit = Tracker.sentHits.get(Tracker.sentHits.size() - 1);
        assertEquals("Signup Button", hit.get("&el"));
    }

    @Test
    public void referCodeIsSavedAndLeadsToSignupButAnEmptyOneDoesNothing() throws Exception {
        // A code saved beforehand must prefill the dialog's field.
        AppHelper.saveReferCode("OLD10", app);
        LoginMainActivity screen = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        screen.findViewById(R.id.haveReferCode).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = (EditText) dialog.findViewById(R.id.referEditText);
        assertEquals("OLD10", code.getText().toString());
        // Clearing the field and confirming must do nothing. No screen starts, the onboarding
        // screen stays, and the saved "OLD10" is not overwritten with an empty code.
        code.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertEquals("OLD10", AppHelper.getReferCode(app));

        // A non-empty code replaces the stored one, opens signup with a reward toast, and finishes
        // the onboarding screen.
        screen.findViewById(R.id.haveReferCode).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.referEditText)).setText("FRIEND50");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignUpActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("FRIEND50", AppHelper.getReferCode(app));
        assertEquals("Proceed to Signup to avail your reward", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backLeavesTheApp() {
        final LoginMainActivity screen = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // The back press is passed to assertLeavesApp as the action whose effect it checks.
        assertLeavesApp(screen, new Runnable() {
            @Override
            public void run() {
                screen.onBackPressed();
            }
        });
    }
}
