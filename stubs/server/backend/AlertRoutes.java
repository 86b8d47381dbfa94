/*
 * Part of the backend stand-in (BackendServer): calls of price-drop alert creation: POST
 * /priceAlerts with slug, productName, productUrl, price and targetPrice. The alert is stored for
 * the signed-in user (with the user's email and phone) as PENDING, so that GET
 * /users/<id>/priceAlerts lists it.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

class AlertRoutes implements Routes {

    @Override
    public BackendServer.Reply route(BackendServer server, BackendServer.Received r, String[] seg, JSONObject me,
                                     JSONObject body) throws JSONException {
        if (!seg[0].equals("priceAlerts") || seg.length != 1 || !r.method.equals("POST")) {
            return null;
        }
        if (me == null) {
            return BackendServer.unauthorized();
        }
        String slug = body.optString("slug").trim();
        String target = body.optString("targetPrice").trim();
        if (slug.isEmpty()) {
            return BackendServer.error(400, "slug is required.");
        }
        if (!target.matches("\\d+(\\.\\d+)?") || Double.parseDouble(target) <= 0) {
            return BackendServer.error(400, "Enter a valid target price.");
        }
        JSONObject alert = new JSONObject().put("id", "pa" + server.nextId++).put("user", me.optString("id"))
                .put("slug", slug).put("productName", body.optString("productName"))
                .put("productUrl", body.optString("productUrl")).put("price", body.optString("price"))
                .put("targetPrice", target).put("status", "PENDING")
                .put("email", me.optString("email")).put("mobile", me.optString("phoneNo"));
        server.priceAlerts.put(alert);
        return BackendServer.json(201, new JSONObject().put("code", "CREATED").put("id", alert.getString("id")));
    }
}
