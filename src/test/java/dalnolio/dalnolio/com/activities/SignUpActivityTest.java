/*
 * Tests sign-up on Robolectric against the test server. A filled form posts to /signup with the
 * referral code saved earlier, and the returned token and user data are stored in the UserData
 * preferences. The saved code is then cleared, the main screen opens, and an install report
 * carrying the same code and email follows. A second test walks the field checks one at a time,
 * then signs up with an email the server already knows and expects only the server's message.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;
import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpActivityTest extends AppTestBase {

    /**
     * Overwrites all four fields and presses sign up, so each call is one complete submit attempt.
     */
    private static void fill(SignUpActivity signUp, String name, String email, String password, String phone) {
        ((EditText) signUp.findViewById(R.id.et_name)).setText(name);
        ((EditText) signUp.findViewById(R.id.et_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.et_password)).setText(password);
        ((EditText) signUp.findViewById(R.id.et_phone)).setText(phone);
        signUp.findViewById(R.id.btn_signup).performClick();
    }

    @Test
    public void signUpWithTheSavedReferralCodeSignsTheNewUserIn() throws Exception {
        // The code is stored before the screen opens so that the sign-up request can pick it up.
        AppHelper.saveReferCode("ASHA101", app);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fill(signUp, "Kiran", "kiran@example.com", "kiran1234", "9000000001");

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        JSONObject sent = server.lastRequest("POST", "/signup").json();
        assertEquals("ASHA101", sent.getString("referralCode"));
        assertEquals("Kiran", sent.getString("firstName"));
        assertEquals("9000000001", sent.getString("phoneNo"));
        SharedPreferences prefs = app.getSharedPreferences("UserData", 0);
        String id = prefs.getString("id", "");
        // The stored token is the server's token for the new id with a JWT prefix.
        assertEquals("JWT " + server.tokenOf(id), prefs.getString("newToken", ""));
        assertEquals("Kiran", new JSONObject(prefs.getString("UserData", "{}")).getString("firstName"));
        // Code ASHA101 is recorded at the server as referredBy 101.
        assertEquals("101", server.user(id).getString("referredBy"));
        // Once used, the saved code is cleared to an empty string.
        assertEquals("", AppHelper.getReferCode(app));
        assertTrue(signUp.isFinishing());
        // The install report arrives after the screen has moved on, so the test polls for a
        // request that carries both the code and the email.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BackendServer.Received install = server.lastRequest("POST", "/appInstalls");
                return install != null && install.json().optString("referralCode").equals("ASHA101")
                        && install.json().optString("email").equals("kiran@example.com");
            }
        });
        assertEquals(OneSignal.LOCAL_REGISTRATION_ID, server.lastRequest("POST", "/appInstalls").json().getString("registrationId"));
        assertNotNull(server.signIn("kiran@example.com", "kiran1234"));
    }

    @Test
    public void badInputIsFlaggedAndATakenEmailShowsTheServersMessage() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // A single space is flagged as missing, just like an empty field.
        fill(signUp, " ", "kiran@example.com", "kiran1234", "9000000001");
        assertEquals("Field Required", ((EditText) signUp.findViewById(R.id.et_name)).getError().toString());
        // kiran@ has no domain, so it is rejected; the expected message ends with a space and must
        // match exactly.
        fill(signUp, "Kiran", "kiran@", "kiran1234", "9000000001");
        assertEquals("Please enter correct email address ", ((EditText) signUp.findViewById(R.id.et_email)).getError().toString());
        fill(signUp, "Kiran", "kiran@example.com", "", "9000000001");
        assertEquals("Field Required", ((EditText) signUp.findViewById(R.id.et_password)).getError().toString());
        fill(signUp, "Kiran", "kiran@example.com", "kiran1234", "");
        assertEquals("Field Required", ((EditText) signUp.findViewById(R.id.et_phone)).getError().toString());
        // None of the four bad forms reached the server.
        assertNull(server.lastRequest("POST", "/signup"));

        fill(signUp, "Asha", "asha@example.com", "other1234", "9000000001");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "This email is already registered.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After that failure no screen starts and no token is stored.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", app.getSharedPreferences("UserData", 0).getString("newToken", ""));
    }
}
