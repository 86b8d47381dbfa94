/*
 * Part of the backend stand-in (BackendServer): calls of the home feed and the drawer's web pages.
 * GET homeFeed answers data/homeFeed.json with each product row's objectIDs replaced by those
 * products (the fields the home product cards read). The drawer's web pages are site pages that the
 * WebView loads itself; no call reaches this server for them.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

class HomeRoutes implements Routes {

    @Override
    public BackendServer.Reply route(BackendServer server, BackendServer.Received r, String[] seg, JSONObject me,
                                     JSONObject body) throws JSONException {
        if (seg[0].equals("homeFeed") && seg.length == 1 && r.method.equals("GET")) {
            return BackendServer.json(200, feed(server));
        }
        return null;
    }

    private static JSONObject feed(BackendServer server) throws JSONException {
        JSONObject feed;
        try {
            feed = new JSONObject(BackendServer.read("homeFeed.json"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JSONArray rows = feed.getJSONArray("productRows");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray ids = rows.getJSONObject(i).getJSONArray("products");
            JSONArray products = new JSONArray();
            for (int j = 0; j < ids.length(); j++) {
                JSONObject product = product(server.products, ids.getString(j));
                products.put(new JSONObject().put("objectID", product.getString("objectID"))
                        .put("title", product.getString("title")).put("slug", product.getString("slug"))
                        .put("image_url", product.getString("image_url"))
                        .put("price", product.getInt("price")).put("cashback", product.get("cashback"))
                        .put("store_name", product.getString("store_name")));
            }
            rows.getJSONObject(i).put("products", products);
        }
        return feed;
    }

    private static JSONObject product(JSONArray products, String objectID) {
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product.optString("objectID").equals(objectID)) {
                return product;
            }
        }
        throw new IllegalStateException("homeFeed.json names unknown product " + objectID);
    }
}
