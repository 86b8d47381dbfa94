package dalnolio.dalnolio.com.activities;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import dalnolio.dalnolio.com.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SplashScreenActivityTest extends AppTestBase {

    @Test
    public void signedOutStartGoesToOnboardingAfterTheVersionCheck() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(server.lastRequest("POST", "/appInstalls"));
        assertEquals("test-device", server.lastRequest("POST", "/appInstalls").json().getString("deviceID"));
    }
}
