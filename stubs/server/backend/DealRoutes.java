/*
 * Part of the backend stand-in (BackendServer): calls of deal lists, deal pages, deal categories
 * and stores, over the seed data in deals.json, dealsCategories.json and dealsStores.json: GET
 * deals (optionally ?store=, ?category= or ?tag=) lists deal cards; GET deals/SLUG answers {"deal":
 * {...}, "similarDeals": [cards]}; GET dealCategories, stores and directStores (the stores that
 * have deals) list those.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * Answers GET calls over three arrays read once at construction; other methods and unknown paths
 * give null. Store, category and tag filters compare names through key, which ignores case,
 * ampersand spelling and punctuation. List replies trim each deal to CARD_FIELDS through card,
 * while the single-deal reply returns the full stored object.
 */
class DealRoutes implements Routes {

    /**
     * A field missing from a deal gives null from opt, and org.json's put with null leaves the key
     * out of the card.
     */
    private static final String[] CARD_FIELDS = {"slug", "title", "store", "smallImageUrl", "payout"};

    private final JSONArray deals, categories, stores;

    DealRoutes() {
        try {
            deals = new JSONArray(BackendServer.read("deals.json"));
            categories = new JSONArray(BackendServer.read("dealsCategories.json"));
            stores = new JSONArray(BackendServer.read("dealsStores.json"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad seed data in " + BackendServer.DATA_DIR, e);
        }
    }

    @Override
    public BackendServer.Reply route(BackendServer server, BackendServer.Received r, String[] seg, JSONObject me,
                                     JSONObject body) throws JSONException {
        if (!r.method.equals("GET")) {
            return null;
        }
        switch (seg[0]) {
            case "deals":
                if (seg.length == 1) {
                    JSONArray found = new JSONArray();
                    for (int i = 0; i < deals.length(); i++) {
                        JSONObject deal = deals.getJSONObject(i);
                        // An absent query parameter passes its test; every one that is given must
                        // match, so ?store=X&tag=Y needs both.
                        if (matches(r.param("store"), deal.optString("store"))
                                && contains(r.param("category"), deal.optJSONArray("categories"))
                                && contains(r.param("tag"), deal.optJSONArray("tags"))) {
                            found.put(card(deal));
                        }
                    }
                    return BackendServer.json(200, found);
                }
                if (seg.length == 2) {
                    JSONObject deal = null;
                    // The slug is compared exactly, not through key, and the loop stops at the
                    // first match.
                    for (int i = 0; i < deals.length() && deal == null; i++) {
                        if (deals.getJSONObject(i).optString("slug").equals(seg[1])) {
                            deal = deals.getJSONObject(i);
                        }
                    }
                    if (deal == null) {
                        return BackendServer.error(404, "Not found.");
                    }
                    // similar deals: the others that share a category with it
                    JSONArray similar = new JSONArray();
                    for (int i = 0; i < deals.length(); i++) {
                        JSONObject other = deals.getJSONObject(i);
                        // A deal with no categories shares none, so its similarDeals is empty.
                        JSONArray cats = deal.optJSONArray("categories");
                        boolean shared = false;
                        for (int c = 0; cats != null && c < cats.length(); c++) {
                            shared |= contains(cats.optString(c), other.optJSONArray("categories"));
                        }
                        // Identity comparison skips only the deal itself; another entry with the
                        // same slug would still be listed.
                        if (other != deal && shared) {
                            similar.put(card(other));
                        }
                    }
                    return BackendServer.json(200, new JSONObject().put("deal", deal).put("similarDeals", similar));
                }
                // Paths with three or more segments under deals fall through to the null at the
                // end.
                break;
            case "dealCategories":
                return BackendServer.json(200, categories);
            case "stores":
                return BackendServer.json(200, stores);
            case "directStores":
                JSONArray withDeals = new JSONArray();
                // Stores keep their seed order, and the break lists each store at most once,
                // however many deals it has.
                for (int i = 0; i < stores.length(); i++) {
                    for (int d = 0; d < deals.length(); d++) {
                        if (matches(stores.getJSONObject(i).optString("name"), deals.getJSONObject(d).optString("store"))) {
                            withDeals.put(stores.getJSONObject(i));
                            break;
                        }
                    }
                }
                return BackendServer.json(200, withDeals);
            default:
                break;
        }
        return null;
    }

    private static JSONObject card(JSONObject deal) throws JSONException {
        JSONObject card = new JSONObject();
        for (String field : CARD_FIELDS) {
            card.put(field, deal.opt(field));
        }
        return card;
    }

    /** True when wanted is null or names the value ("Food & Grocery", "food-and-grocery", "food & grocery" alike). */
    private static boolean matches(String wanted, String value) {
        return wanted == null || key(wanted).equals(key(value));
    }

    private static boolean contains(String wanted, JSONArray values) {
        // No filter passes even a deal with no array; a filter given against a missing array
        // fails.
        if (wanted == null) {
            return true;
        }
        for (int i = 0; values != null && i < values.length(); i++) {
            if (matches(wanted, values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static String key(String name) {
        // "  Food & Grocery! " becomes "food  and  grocery!", then "food-and-grocery-", and
        // stripping the edge hyphen gives "food-and-grocery".
        return name.trim().toLowerCase(Locale.ROOT).replace("&", " and ").replaceAll("[^a-z0-9]+", "-")
                .replaceAll("^-|-$", "");
    }
}
