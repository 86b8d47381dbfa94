/*
 * Tests ReferralActivity under Robolectric against the test backend in server. The first test
 * covers a signed-in user: the referral code and text that the load returns, the share chooser,
 * the clipboard copy and the terms dialog. The second covers a signed-out user and then a load
 * that fails. Sign-in state is set before each activity is built. waitForText then polls a view
 * until the asynchronous answer has filled it, and only after that are the request or texts
 * asserted.
 */
package dalnolio.dalnolio.com.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ReferralActivityTest extends AppTestBase {

    /**
     * Expected referralStartText after a load that does not succeed. The second test waits for
     * exactly this string, line break included.
     */
    private static final String PAUSED = "This Campaign is Paused for now.\nWe will let you know when it starts again.";

    /**
     * Rereads the view on every poll, so the condition turns true only once the background answer
     * has been written into that view. Because the match is exact, partial text keeps it waiting.
     */
    private void waitForText(final ReferralActivity referral, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) referral.findViewById(id)).getText().toString());
            }
        });
    }

    @Test
    public void showsTheCodeAndTextsAndSharesCopiesAndShowsTheTerms() throws Exception {
        signIn("asha@example.com", "asha1234");
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        waitForText(referral, R.id.referralCode, "ASHA101");
        // The referral POST names the signed-in account in its JSON as user; 101 is also the user
        // sent with claims in ReportMissingActivityTest.
        assertEquals("101", server.lastRequest("POST", "/referrals").json().getString("user"));
        assertEquals("Invite your friends and earn 100 Munafa Points when they make their first purchase.",
                ((TextView) referral.findViewById(R.id.referralStartText)).getText().toString());

        referral.findViewById(R.id.referralShare).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser that wraps the real send intent, so text and subject are read
        // from its EXTRA_INTENT rather than from the chooser.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Get 50 Munafa Points when you join with my code ASHA101. Download the app: "
                + "https://invite.rewards-app.example/share", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Let's Shop Together: Get 50 Reward Points in your Account!", share.getStringExtra(Intent.EXTRA_SUBJECT));

        referral.findViewById(R.id.referralCopy).performClick();
        // The clipboard holds only the bare code, while the toast wraps it in a sentence.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ASHA101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Referral Code ASHA101 Copied", ShadowToast.getTextOfLatestToast());

        referral.findViewById(R.id.referralTermsCondition).performClick();
        // The terms show in a support AlertDialog. Only the opening of its message is checked, so
        // longer terms text keeps passing.
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertTrue(((TextView) terms.findViewById(android.R.id.message)).getText().toString()
                .startsWith("1. Your friend must sign up with your referral code."));
    }

    @Test
    public void signedOutShowsAToastAndAFailedLoadShowsThePausedMessage() throws Exception {
        // With nobody signed in the screen only toasts, and the assertNull below confirms no
        // referral request went out.
        Robolectric.buildActivity(ReferralActivity.class).setup();
        assertEquals("You need to Login to access this feature", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("POST", "/referrals"));

        // Stored credentials for a user id the backend does not answer for make the load fail, so
        // the screen shows PAUSED and leaves the code empty.
        AppHelper.saveUserData("unknown-token", "unknown-refresh", "999", "{}", app);
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        waitForText(referral, R.id.referralStartText, PAUSED);
        assertEquals("", ((TextView) referral.findViewById(R.id.referralCode)).getText().toString());
    }
}
