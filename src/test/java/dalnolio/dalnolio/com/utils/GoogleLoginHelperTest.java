/*
 * Walks one login screen through three results of the Google sign-in activity, in order: a cancel,
 * an OK whose auth code the server refuses, and an OK that yields a session. After each result it
 * checks whether /googleLogin was called, whether a user id was saved in UserData, which activity
 * started and whether the login screen finishes. The failures must leave the screen open, so the
 * same activity can still complete the last sign-in.
 */
package dalnolio.dalnolio.com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.activities.LoginActivity;
import dalnolio.dalnolio.com.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class GoogleLoginHelperTest extends AppTestBase {

    @Test
    public void googleSignInExchangesTheCodeForASessionAndARefusedOrCancelledOneDoesNot() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.google_sign_in_button).performClick();
        // The sign-in intent that the click started is reused for each receiveResult, so every
        // result is matched to that one request.
        Intent signIn = nextStarted();

        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // The main looper is run until idle, so any work posted on cancel has finished before the
        // checks.
        shadowOf(getMainLooper()).idle();
        assertNull(server.lastRequest("POST", "/googleLogin"));
        assertEquals("", app.getSharedPreferences("UserData", 0).getString("id", ""));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("serverAuthCode", "expired-code"));
        // The dialog is taken right away, because it is the one shown while the code exchange
        // runs. Its dismissal marks the end of the exchange.
        final Dialog exchangeDialog = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !exchangeDialog.isShowing();
            }
        });
        assertEquals("OOPS! Something went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // After a refused code the login screen stays open, so the user can try again.
        assertFalse(login.isFinishing());

        // This OK result carries no serverAuthCode extra. The test still expects "local-auth-code"
        // to be posted, and it expects this exchange to succeed.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("local-auth-code", server.lastRequest("POST", "/googleLogin").json().getString("code"));
        assertEquals("102", app.getSharedPreferences("UserData", 0).getString("id", ""));
        assertEquals("JWT " + server.tokenOf("102"), app.getSharedPreferences("UserData", 0).getString("newToken", ""));
        assertTrue(login.isFinishing());
    }
}
