package backend;

import org.json.JSONException;
import org.json.JSONObject;

/** Calls of sign-up, new password and the social sign-in exchange. */
class AccountRoutes implements Routes {

    @Override
    public BackendServer.Reply route(BackendServer server, BackendServer.Received r, String[] seg, JSONObject me,
                                     JSONObject body) throws JSONException {
        return null;
    }
}
