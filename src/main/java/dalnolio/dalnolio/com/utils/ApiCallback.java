/*
 * Callbacks through which a request hands back a Volley error, a JSON array, a JSON object or a
 * parsed JSON object.
 */
package dalnolio.dalnolio.com.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ApiCallback {
    void onError(com.android.volley.VolleyError error);
    void onArrayResponse(JSONArray response);
    void onObjectResponse(JSONObject response);
    void onObjectParsed(JSONObject response);
}
