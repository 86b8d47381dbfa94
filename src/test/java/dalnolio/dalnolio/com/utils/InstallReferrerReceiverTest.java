/*
 * Sends the install-referrer broadcast to the app's own package and checks what its receiver does
 * with the referrer text. The referral code is saved in both tests. The campaign is posted to
 * /appInstalls in the test whose referrer has utm fields, and no such post is made in the one
 * without them.
 */
package dalnolio.dalnolio.com.utils;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class InstallReferrerReceiverTest extends AppTestBase {

    private void broadcast(String referrer) {
        // setPackage makes the broadcast explicit, so only this app's receivers get it.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
    }

    @Test
    public void aReferrerSavesTheReferralCodeAndReportsTheCampaign() throws Exception {
        // The referrer is percent-encoded: %3D is "=" and %26 is "&". It decodes to
        // utm_source=newsletter, utm_medium=email, utm_campaign=diwali and referral_code=ASHA50.
        broadcast("utm_source%3Dnewsletter%26utm_medium%3Demail%26utm_campaign%3Ddiwali%26referral_code%3DASHA50");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastRequest("POST", "/appInstalls") != null;
            }
        });
        assertEquals("ASHA50", AppHelper.getReferCode(app));
        JSONObject install = server.lastRequest("POST", "/appInstalls").json();
        assertEquals("newsletter", install.getString("installSource"));
        assertEquals("diwali", install.getString("installCampaign"));
        // The device id is expected to be "test-device", the id the test setup gives.
        assertEquals("test-device", install.getString("deviceID"));
    }

    @Test
    public void aReferrerWithoutCampaignOnlySavesTheCode() throws Exception {
        // This referrer is not encoded and has only the referral code.
        broadcast("referral_code=NEHA10");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "NEHA10".equals(AppHelper.getReferCode(app));
            }
        });
        // An absence cannot be waited for, so the test sleeps 300 ms to give any post time to
        // arrive before it asserts that none did.
        Thread.sleep(300);
        assertNull(server.lastRequest("POST", "/appInstalls"));
    }
}
