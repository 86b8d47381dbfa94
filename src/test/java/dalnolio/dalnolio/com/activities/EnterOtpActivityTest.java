/*
 * Checks the refusal paths of EnterOtpActivity. An empty code is rejected locally with no /verify
 * request, and resend asks the server for a new code and names the email in a toast. A wrong code
 * is rejected with the input cleared and the screen left open. waitForToast compares only against
 * the latest toast, so a toast replaced before the check would not be seen.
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
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class EnterOtpActivityTest extends AppTestBase {

    private void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void anEmptyOrWrongCodeIsRefusedAndResendIssuesANewOne() throws Exception {
        Intent intent = new Intent(app, EnterOtpActivity.class).putExtra("email", "rohan@example.com");
        EnterOtpActivity otpScreen = Robolectric.buildActivity(EnterOtpActivity.class, intent).setup().get();
        EditText input = (EditText) otpScreen.findViewById(R.id.inputOtp);

        // Nothing has been typed yet, so verify must stop before any network call.
        otpScreen.findViewById(R.id.verifyOtp).performClick();
        assertEquals("OTP Required", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("POST", "/verify"));

        otpScreen.findViewById(R.id.resendCode).performClick();
        waitForToast("OTP has been sent to rohan@example.com");
        // otpFor reads the code the server issued for this email, so the wrong code can be chosen
        // against it.
        String otp = server.otpFor("rohan@example.com");
        assertNotNull(otp);

        // Picks a code that differs from the issued one: "111111" if the server issued "000000",
        // otherwise "000000".
        input.setText(otp.equals("000000") ? "111111" : "000000");
        otpScreen.findViewById(R.id.verifyOtp).performClick();
        waitForToast("Invalid OTP");
        // A wrong code clears the field, starts no next screen and keeps the activity open.
        assertEquals("", input.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(otpScreen.isFinishing());
    }
}
