/*
 * Tests the forgotten-password flow on Robolectric activities against the test server in the base
 * class. The login screen asks for an OTP, the OTP screen checks the code, and the new-password
 * screen posts the password; the test then signs in with that password. Each screen is built from
 * the intent the previous one started, so the email and token extras carry the data from step to
 * step. A second test opens the last screen directly with a code the server never issued.
 */
package dalnolio.dalnolio.com.activities;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SetNewPasswordTest extends AppTestBase {

    /**
     * Polls through waitFor until the latest toast's text equals text, for toasts that follow a
     * server reply rather than appearing at once.
     */
    private void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void resetThroughTheOtpSetsAPasswordThatSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("asha@example.com");
        // The link acts on the email typed above, and the started intent must carry it as the
        // email extra.
        login.findViewById(R.id.tv_forgetpassword).performClick();
        Intent toOtp = nextStarted();
        assertEquals(EnterOtpActivity.class.getName(), toOtp.getComponent().getClassName());
        assertEquals("asha@example.com", toOtp.getStringExtra("email"));
        assertEquals("OTP has been sent to asha@example.com", ShadowToast.getTextOfLatestToast());

        EnterOtpActivity otpScreen = Robolectric.buildActivity(EnterOtpActivity.class, toOtp).setup().get();
        ((EditText) otpScreen.findViewById(R.id.inputOtp)).setText(server.otpFor("asha@example.com"));
        otpScreen.findViewById(R.id.verifyOtp).performClick();
        Intent toNewPassword = nextStarted();
        assertEquals(SetNewPassword.class.getName(), toNewPassword.getComponent().getClassName());
        // The verified OTP moves on as the token extra, which the next screen sends along with the
        // new password.
        assertEquals(server.otpFor("asha@example.com"), toNewPassword.getStringExtra("token"));
        assertEquals("asha@example.com", toNewPassword.getStringExtra("email"));

        SetNewPassword newPassword = Robolectric.buildActivity(SetNewPassword.class, toNewPassword).setup().get();
        EditText passwordField = (EditText) newPassword.findViewById(R.id.et_password);
        // With the field empty the click only sets an error; the null lastRequest below proves
        // nothing was sent.
        newPassword.findViewById(R.id.btn_setPassword).performClick();
        assertEquals("Field Required", passwordField.getError().toString());
        assertNull(server.lastRequest("POST", "/setNewPassword"));
        passwordField.setText("fresh5678");
        newPassword.findViewById(R.id.btn_setPassword).performClick();
        // On success the screen starts the login screen and finishes itself.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(newPassword.isFinishing());
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
        assertEquals("fresh5678", server.lastRequest("POST", "/setNewPassword").json().getString("password"));

        // A fresh login screen proves the new password works, while the old password asha1234 must
        // now be refused by the server.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.typeAndLogin(again, "asha@example.com", "fresh5678");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(server.signIn("asha@example.com", "asha1234"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        // 999999 is not a token the server issued for this email, so the change is refused and the
        // old password still signs in.
        Intent intent = new Intent(app, SetNewPassword.class).putExtra("token", "999999").putExtra("email", "asha@example.com");
        SetNewPassword newPassword = Robolectric.buildActivity(SetNewPassword.class, intent).setup().get();
        ((EditText) newPassword.findViewById(R.id.et_password)).setText("fresh5678");
        newPassword.findViewById(R.id.btn_setPassword).performClick();
        waitForToast("Invalid OTP");
        assertNotNull(server.signIn("asha@example.com", "asha1234"));
    }
}
