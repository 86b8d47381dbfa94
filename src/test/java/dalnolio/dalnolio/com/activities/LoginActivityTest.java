/*
 * Robolectric tests for the login screen, run against the test backend and the "UserData" shared
 * preferences. typeAndLogin is the one input path: each test builds a fresh activity, fills both
 * fields and clicks login. It then checks field errors, toasts, the next started activity and the
 * requests the server recorded. Server replies come back asynchronously, so any result that
 * depends on them is polled with waitFor instead of asserted right after the click.
 */
package dalnolio.dalnolio.com.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;
import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /**
     * Sets both fields before the click so that validation sees the pair together. Text is set
     * exactly as given, with no trimming, so callers can pass padded or blank values to exercise
     * the checks.
     */
    static void typeAndLogin(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void emailLoginSavesTheSessionRegistersTheInstallAndOpensHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The email has spaces on both sides, and the sign-in body checked below must carry it
        // trimmed.
        typeAndLogin(login, " asha@example.com ", "asha1234");

        // A successful sign-in must start MainActivity and finish the login screen, so back does
        // not return to it.
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("asha@example.com", server.lastRequest("POST", "/signin").json().getString("email"));
        // The stored session holds the token with a "JWT " prefix, the user id "101", and the
        // profile JSON under a key named like the preferences file.
        SharedPreferences prefs = app.getSharedPreferences("UserData", 0);
        assertEquals("JWT " + server.tokenOf("101"), prefs.getString("newToken", ""));
        assertEquals("101", prefs.getString("id", ""));
        assertEquals("Asha", new JSONObject(prefs.getString("UserData", "{}")).getString("firstName"));
        // The install registration only follows the completed sign-in, so it is polled. The
        // condition treats a missing request as not yet arrived.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BackendServer.Received install = server.lastRequest("POST", "/appInstalls");
                return install != null && install.json().optString("email").equals("asha@example.com");
            }
        });
    }

    @Test
    public void badInputIsFlaggedAndAWrongPasswordIsRefused() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = (EditText) login.findViewById(R.id.et_email);
        final EditText password = (EditText) login.findViewById(R.id.et_password);

        // With both fields empty the email error is checked. The password error is only checked
        // once the email is valid, further down, where a single space counts as empty.
        typeAndLogin(login, "", "");
        assertEquals("Field Required", email.getError().toString());
        // An address with nothing after the @ fails the format check. The expected message keeps
        // its trailing space.
        typeAndLogin(login, "asha@", "x");
        assertEquals("Please enter correct email address ", email.getError().toString());
        typeAndLogin(login, "asha@example.com", " ");
        assertEquals("Field Required", password.getError().toString());
        // None of the three invalid entries may reach the server, so no sign-in request has been
        // recorded yet.
        assertNull(server.lastRequest("POST", "/signin"));

        // A well-formed email with a wrong password does reach the server, and the refusal returns
        // asynchronously as a toast.
        typeAndLogin(login, "asha@example.com", "wrong");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Invalid Username / Password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal the password is cleared and the email kept, no screen starts, and no
        // token is written.
        assertEquals("", password.getText().toString());
        assertEquals("asha@example.com", email.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(app.getSharedPreferences("UserData", 0).contains("newToken"));
    }

    @Test
    public void passwordToggleAndCloseGoBackToOnboarding() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = (EditText) login.findViewById(R.id.et_password);
        Button toggle = (Button) login.findViewById(R.id.show_password);

        // Each click switches between visible and masked input and flips the label between "hide"
        // and "show". Two clicks end on the masked class-text-plus-password type.
        toggle.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals("hide", toggle.getText().toString());
        toggle.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertEquals("show", toggle.getText().toString());

        // The close menu item returns to the onboarding screen and finishes the login screen.
        shadowOf(login).clickMenuItem(R.id.close_icon_setting);
        assertEquals(LoginMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
