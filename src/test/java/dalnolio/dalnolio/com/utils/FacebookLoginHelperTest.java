/*
 * Clicking the Facebook button on the login screen should post the login's access token
 * ("local-facebook-token") to /facebookLogin. It should then save the returned user id 103 and its
 * "JWT " token in the UserData preferences, start MainActivity and finish the login screen.
 */
package dalnolio.dalnolio.com.utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import dalnolio.dalnolio.com.AppTestBase;
import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.activities.LoginActivity;
import dalnolio.dalnolio.com.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FacebookLoginHelperTest extends AppTestBase {

    @Test
    public void facebookSignInExchangesTheTokenForASession() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_fblogin).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("local-facebook-token", server.lastRequest("POST", "/facebookLogin").json().getString("accessToken"));
        assertEquals("103", app.getSharedPreferences("UserData", 0).getString("id", ""));
        assertEquals("JWT " + server.tokenOf("103"), app.getSharedPreferences("UserData", 0).getString("newToken", ""));
        assertTrue(login.isFinishing());
    }
}
