package backend;

import org.json.JSONException;
import org.json.JSONObject;

/** Calls of deal lists, deal pages, deal categories and stores. */
class DealRoutes implements Routes {

    @Override
    public BackendServer.Reply route(BackendServer server, BackendServer.Received r, String[] seg, JSONObject me,
                                     JSONObject body) throws JSONException {
        return null;
    }
}
