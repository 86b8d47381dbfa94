/*
 * Part of the backend stand-in (BackendServer): the calls of one area of screens; a route answers
 * null for a request that is not its own.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

interface Routes {
    BackendServer.Reply route(BackendServer server, BackendServer.Received r, String[] seg, JSONObject me,
                              JSONObject body) throws JSONException;
}
