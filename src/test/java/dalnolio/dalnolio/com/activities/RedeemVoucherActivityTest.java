/*
 * Robolectric tests for the voucher code screen, which checks a code with the test server and
 * credits points for a valid one. apply types a code and presses the button. answerTo also clears
 * earlier toasts and waits for the one that answers the code. The tests cover the signed-out
 * refusal, an empty code, each kind of unusable code, and a valid code that is credited once and
 * raises the balance on the redeem screen.
 */
package dalnolio.dalnolio.com.activities;

import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.MunafaApplication;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RedeemVoucherActivityTest extends AppTestBase {

    @Test
    public void eachCodeThatCanNotBeCreditedShowsItsMessage() throws Exception {
        // Signed out, the refusal toast is asserted straight after the tap, with no wait.
        RedeemVoucherActivity signedOut = Robolectric.buildActivity(RedeemVoucherActivity.class).setup().get();
        apply(signedOut, "WELCOME50");
        assertEquals("You need to Login to access this feature", ShadowToast.getTextOfLatestToast());

        signIn("rohan@example.com", "rohan1234");
        RedeemVoucherActivity activity = Robolectric.buildActivity(RedeemVoucherActivity.class).setup().get();
        // An empty code sets a field error and makes no lookup request.
        apply(activity, "");
        assertEquals("Field Required", ((EditText) activity.findViewById(R.id.voucherCode)).getError().toString());
        assertNull(server.lastRequest("GET", "/vouchers"));

        // Each unusable code gets its own message. No credit is posted and the screen stays open.
        assertEquals("This Voucher code is not valid.", answerTo(activity, "NOSUCHCODE"));
        assertEquals("This voucher code has already been used.", answerTo(activity, "USED50"));
        assertEquals("This promotion is currently paused.", answerTo(activity, "FESTIVE100"));
        assertNull(server.lastRequest("POST", "/addPromo"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aValidCodeIsCreditedOnce() throws Exception {
        signIn("rohan@example.com", "rohan1234");
        final RedeemVoucherActivity activity = Robolectric.buildActivity(RedeemVoucherActivity.class).setup().get();
        // whether the dialog is still up once the code is checked and the credit is on its way
        final Boolean[] dialogUpAfterCheck = new Boolean[1];
        // The listener hears each request the app's queue finishes. When the voucher lookup
        // finishes, it records whether the latest dialog is still showing. The one-element array
        // lets the anonymous listener pass that value out; it stays null if the lookup never
        // finishes.
        MunafaApplication.getInstance().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("/vouchers/")) {
                    dialogUpAfterCheck[0] = ShadowDialog.getLatestDialog().isShowing();
                }
            }
        });
        apply(activity, "WELCOME50");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The toast reports the 50 points this voucher is worth.
        assertEquals("Successfully added 50 Munafa Points.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogUpAfterCheck[0]);
        JSONObject body = server.lastRequest("POST", "/addPromo").json();
        // The credit body links the promotion configuration "7" and voucher "v1" to the user's
        // email, already approved and typed as a voucher.
        assertEquals("7", body.getString("promotionalConfiguration"));
        assertEquals("v1", body.getString("voucherId"));
        assertEquals("rohan@example.com", body.getString("email"));
        assertEquals("approved", body.getString("status"));
        assertEquals("voucher", body.getString("type"));
        // User 102 had 80 points, so the 50-point credit brings the approved total to 130.
        assertEquals(130, server.user("102").getInt("pointsApproved"));

        // The same code on a fresh screen is now refused as used, so it is credited only once. The
        // redeem screen then shows the new 130 balance.
        RedeemVoucherActivity again = Robolectric.buildActivity(RedeemVoucherActivity.class).setup().get();
        assertEquals("This voucher code has already been used.", answerTo(again, "WELCOME50"));
        final RedeemActivity balance = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RedeemActivityTest.points(balance).equals("130");
            }
        });
    }

    /**
     * Only types and taps. Callers wait for any asynchronous answer themselves.
     */
    private static void apply(RedeemVoucherActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.voucherCode)).setText(code);
        activity.findViewById(R.id.voucherCodeBtn).performClick();
    }

    /** Applies the code and waits for the toast that answers it. */
    private String answerTo(RedeemVoucherActivity activity, String code) throws Exception {
        // Resetting first keeps an earlier toast from being taken as this code's answer.
        ShadowToast.reset();
        apply(activity, code);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }
}
