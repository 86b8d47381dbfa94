/*
 * These tests run ApiRequests' get and post helpers against the test server. Each call gets its
 * own Recorder, the test waits until any callback field is set, and then it checks what arrived
 * and what the server saw. The cases are a plain GET and POST, a GET whose token is stale and must
 * be refreshed and retried once, and POSTs answered with HTTP 400.
 */
package dalnolio.dalnolio.com.utils;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import dalnolio.dalnolio.com.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApiRequestsTest extends AppTestBase {

    /** Records what reaches each callback. */
    private static class Recorder implements ApiCallback {
        JSONObject object, parsed;
        JSONArray array;
        VolleyError error;

        @Override
        public void onError(VolleyError error) {
            this.error = error;
        }

        @Override
        public void onArrayResponse(JSONArray arr) {
            array = arr;
        }

        @Override
        public void onObjectResponse(JSONObject object) {
            this.object = object;
        }

        @Override
        public void onObjectParsed(JSONObject object) {
            parsed = object;
        }

        Callable<Boolean> done() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // This is true once any callback has run, whether it delivered success or an
                    // error.
                    return object != null || parsed != null || array != null || error != null;
                }
            };
        }
    }

    private String stored(String key) {
        // Mode 0 is MODE_PRIVATE. A key that was never saved gives null.
        return app.getSharedPreferences("UserData", 0).getString(key, null);
    }

    @Test
    public void getAndPostReachTheCallbackWithTheServersJson() throws Exception {
        signIn("asha@example.com", "asha1234");
        Recorder get = new Recorder();
        ApiRequests.getJson("https://api.shop.example/users/101/", stored("newToken"), stored("RefreshToken"), app, get);
        waitFor(get.done());
        assertEquals("asha@example.com", get.object.getString("email"));
        // The test expects the saved token to be sent in the authorization header with the "JWT "
        // prefix.
        assertEquals("JWT " + server.tokenOf("101"), server.lastRequest("GET", "/users/101").header("authorization"));

        Recorder post = new Recorder();
        // Empty tokens are passed for an endpoint that needs no sign-in.
        ApiRequests.postJson("https://api.shop.example/passwordReset/", "", "", app,
                Collections.singletonMap("email", "neha@example.com"), post);
        waitFor(post.done());
        assertEquals("neha@example.com", server.lastRequest("POST", "/passwordReset").json().getString("email"));
        // The POST's answer is expected through onObjectParsed, not onObjectResponse.
        assertTrue(post.parsed.has("message"));
    }

    @Test
    public void aStaleTokenIsRefreshedSavedAndTheCallRetriedOnce() throws Exception {
        signIn("asha@example.com", "asha1234");
        String oldToken = stored("newToken");
        server.markTokenStale("101");
        // The request log is cleared after the token is marked stale, so the count below covers
        // only this call.
        server.clearRequests();
        Recorder list = new Recorder();
        ApiRequests.getJsonArray("https://api.shop.example/users/101/transactions/", oldToken, stored("RefreshToken"), app, list);
        waitFor(list.done());
        assertNull(list.error);
        assertEquals("JWT " + server.tokenOf("101"), stored("newToken"));
        assertNotEquals(oldToken, stored("newToken"));
        // The three requests are the first call rejected for its stale token, the refresh, and the
        // single retry.
        assertEquals(3, server.requests().size());
        // The refresh request, at index 1, is expected to carry no authorization header.
        assertNull(server.requests().get(1).header("authorization"));
        // The retry, at index 2, uses the token that was just saved.
        assertEquals(stored("newToken"), server.requests().get(2).header("authorization"));
    }

    @Test
    public void anErrorStatusReachesOnError() throws Exception {
        Recorder signin = new Recorder();
        Map<String, String> params = new HashMap<>();
        params.put("email", "asha@example.com");
        params.put("password", "wrong");
        // A wrong password is answered with 400. The status reaches onError, and onObjectParsed is
        // never called.
        ApiRequests.postJson("https://api.shop.example/signin/", "", "", app, params, signin);
        waitFor(signin.done());
        assertEquals(400, signin.error.networkResponse.statusCode);
        assertNull(signin.parsed);

        Recorder search = new Recorder();
        // A search naming an index the server does not know is also expected to fail with 400.
        ApiRequests.postJson("https://api.shop.example/search/query", "", "", app,
                Collections.singletonMap("index", "none"), search);
        waitFor(search.done());
        assertEquals(400, search.error.networkResponse.statusCode);
    }
}
