/*
 * The product search of the backend stand-in, in place of the hosted product search that the app's
 * Algolia client asks. It answers one disjunctive-faceting search (as the client library's
 * searchDisjunctiveFacetingAsync would assemble it from several queries) over the product records
 * of stubs/server/data/products.json, for the three indexes the app names: dalnolioNew (relevance),
 * dalnolioNewLow (price ascending) and dalnolioNewHigh (price descending).
 *
 * Request (JSON): index, query, filters, numericFilters [..], page, hitsPerPage,
 * attributesToRetrieve [..], disjunctiveFacets [..], refinements {attribute: [values]}.
 * Answer: hits, nbHits, hitsPerPage, page, nbPages, query, processingTimeMS, disjunctiveFacets.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchEngine {

    private static final List<String> INDEXES = Arrays.asList("dalnolioNew", "dalnolioNewLow", "dalnolioNewHigh");
    private static final String[] SEARCHABLE = {"title", "model_name", "brand_slug", "category"};

    private SearchEngine() {
    }

    /** @throws IllegalArgumentException for an unknown index or a filter it can't parse */
    static JSONObject search(JSONArray records, JSONObject request) throws JSONException {
        final String index = request.optString("index");
        if (!INDEXES.contains(index)) {
            throw new IllegalArgumentException("Index " + index + " does not exist");
        }
        String text = request.optString("query", "");
        final List<String> words = words(text);
        Cond filters = request.optString("filters").trim().isEmpty() ? null : Cond.parse(request.optString("filters"));
        List<Cond> numeric = new ArrayList<>();
        JSONArray numericFilters = request.optJSONArray("numericFilters");
        for (int i = 0; numericFilters != null && i < numericFilters.length(); i++) {
            numeric.add(Cond.parse(numericFilters.getString(i)));
        }
        List<String> disjunctive = strings(request.optJSONArray("disjunctiveFacets"));
        Map<String, List<String>> refinements = new LinkedHashMap<>();
        JSONObject refinementsJson = request.optJSONObject("refinements");
        if (refinementsJson != null) {
            JSONArray names = refinementsJson.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                refinements.put(names.getString(i), strings(refinementsJson.optJSONArray(names.getString(i))));
            }
        }

        // records matching text, filters and numeric filters, in the index's order
        List<JSONObject> base = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            boolean ok = matchesText(record, words) && (filters == null || filters.test(record));
            for (Cond cond : numeric) {
                ok &= cond.test(record);
            }
            if (ok) {
                base.add(record);
            }
        }
        // a stable sort: ties keep the order of the seed data
        Collections.sort(base, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Relevance here is only the number of query words found in the title, with ties
                // kept in seed order, whereas Algolia ranks by its ranking criteria (typos, words,
                // proximity, attribute, exactness, then custom ranking).
                return index.equals("dalnolioNewLow") ? Double.compare(a.optDouble("price"), b.optDouble("price"))
                        : index.equals("dalnolioNewHigh") ? Double.compare(b.optDouble("price"), a.optDouble("price"))
                        : Integer.compare(titleScore(b, words), titleScore(a, words));
            }
        });

        List<JSONObject> main = refine(base, refinements, disjunctive, null);
        int hitsPerPage = request.optInt("hitsPerPage", 20);
        int page = request.optInt("page", 0);
        List<String> attributes = request.has("attributesToRetrieve") ? strings(request.optJSONArray("attributesToRetrieve")) : null;
        JSONArray hits = new JSONArray();
        for (int i = page * hitsPerPage; i < main.size() && i < (page + 1) * hitsPerPage; i++) {
            hits.put(hit(main.get(i), attributes));
        }

        // per disjunctive facet: counts with every refinement except its own
        JSONObject disjunctiveFacets = new JSONObject();
        for (String facet : disjunctive) {
            JSONObject counts = counts(refine(base, refinements, disjunctive, facet), facet);
            if (counts.length() == 0) {
                continue;
            }
            List<String> refined = refinements.get(facet);
            for (int i = 0; refined != null && i < refined.size(); i++) {
                if (!counts.has(refined.get(i))) {
                    counts.put(refined.get(i), 0);
                }
            }
            disjunctiveFacets.put(facet, counts);
        }

        // processingTimeMS is always 1 in this stub, while Algolia reports the time the search
        // actually took.
        return new JSONObject().put("hits", hits).put("nbHits", main.size()).put("hitsPerPage", hitsPerPage)
                .put("page", page).put("nbPages", hitsPerPage == 0 ? 0 : (main.size() + hitsPerPage - 1) / hitsPerPage)
                .put("query", text).put("processingTimeMS", 1).put("disjunctiveFacets", disjunctiveFacets);
    }

    /**
     * Keeps the records that satisfy the refinements: a disjunctive facet's values are ORed, any
     * other facet's values are ANDed; the refinements of {@code skip} are left out.
     */
    private static List<JSONObject> refine(List<JSONObject> records, Map<String, List<String>> refinements,
                                           List<String> disjunctive, String skip) {
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject record : records) {
            boolean ok = true;
            for (Map.Entry<String, List<String>> entry : refinements.entrySet()) {
                if (entry.getKey().equals(skip) || entry.getValue().isEmpty()) {
                    continue;
                }
                boolean any = false;
                boolean all = true;
                for (String value : entry.getValue()) {
                    boolean has = hasValue(record, entry.getKey(), value);
                    any |= has;
                    all &= has;
                }
                ok &= disjunctive.contains(entry.getKey()) ? any : all;
            }
            if (ok) {
                kept.add(record);
            }
        }
        return kept;
    }

    /** {value: count} over the records, counts descending, then values in alphabetical order. */
    private static JSONObject counts(List<JSONObject> records, String facet) throws JSONException {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject record : records) {
            for (String value : values(record, facet)) {
                counts.put(value, counts.containsKey(value) ? counts.get(value) + 1 : 1);
            }
        }
        List<String> keys = new ArrayList<>(counts.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int order = counts.get(b).compareTo(counts.get(a));
                return order != 0 ? order : a.compareTo(b);
            }
        });
        JSONObject json = new JSONObject();
        for (String key : keys) {
            json.put(key, counts.get(key));
        }
        return json;
    }

    private static JSONObject hit(JSONObject record, List<String> attributes) throws JSONException {
        // The hit is the record, cut down to the retrieved attributes, with no _highlightResult,
        // which Algolia adds by default for the highlighted attributes.
        JSONObject hit = new JSONObject(record.toString());
        if (attributes != null && !attributes.contains("*")) {
            JSONArray names = record.names();
            for (int i = 0; i < names.length(); i++) {
                if (!names.getString(i).equals("objectID") && !attributes.contains(names.getString(i))) {
                    hit.remove(names.getString(i));
                }
            }
        }
        return hit;
    }

    // ---- text ----

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** Every query word is a word of a searchable attribute; the last may be a word's prefix. */
    private static boolean matchesText(JSONObject record, List<String> query) {
        // Query words must equal a record word, and only the last may be a prefix; Algolia by
        // default also accepts words within its typo tolerance, which this stub does not.
        List<String> recordWords = new ArrayList<>();
        for (String attribute : SEARCHABLE) {
            recordWords.addAll(words(record.optString(attribute)));
        }
        for (int i = 0; i < query.size(); i++) {
            boolean found = recordWords.contains(query.get(i));
            for (int j = 0; !found && i == query.size() - 1 && j < recordWords.size(); j++) {
                found = recordWords.get(j).startsWith(query.get(i));
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static int titleScore(JSONObject record, List<String> query) {
        List<String> title = words(record.optString("title"));
        int score = 0;
        for (String word : query) {
            score += title.contains(word) ? 1 : 0;
        }
        return score;
    }

    // ---- attribute values ----

    /** The values at a (dotted) attribute as strings; whole numbers without a fraction. */
    static List<String> values(JSONObject record, String attribute) {
        Object value = record;
        for (String part : attribute.split("\\.")) {
            value = value instanceof JSONObject ? ((JSONObject) value).opt(part) : null;
        }
        List<String> values = new ArrayList<>();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                addValue(values, ((JSONArray) value).opt(i));
            }
        } else {
            addValue(values, value);
        }
        return values;
    }

    private static void addValue(List<String> values, Object value) {
        if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())) {
            values.add(String.valueOf(((Number) value).longValue()));
        } else if (value != null && value != JSONObject.NULL && !(value instanceof JSONObject)) {
            values.add(value.toString());
        }
    }

    /** Facet values match without regard to case. */
    static boolean hasValue(JSONObject record, String attribute, String value) {
        for (String v : values(record, attribute)) {
            if (v.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> strings(JSONArray array) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.optString(i));
        }
        return strings;
    }

    /**
     * A filter expression as the app sends it: attribute:value or attribute:"quoted value" joined by
     * AND, or a numeric bound attribute&lt;=number or attribute&gt;=number.
     */
    abstract static class Cond {
        abstract boolean test(JSONObject record);

        static Cond parse(String expression) {
            Parser parser = new Parser(expression);
            Cond cond = parser.and();
            if (parser.pos < parser.tokens.size()) {
                throw new IllegalArgumentException("Invalid filter: unexpected '" + parser.tokens.get(parser.pos)
                        + "' in " + expression);
            }
            return cond;
        }
    }

    private static final class Parser {
        final List<String> tokens = new ArrayList<>();
        final String expression;
        int pos;

        Parser(String expression) {
            this.expression = expression;
            int i = 0;
            while (i < expression.length()) {
                char c = expression.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '"') {
                    int j = expression.indexOf('"', i + 1);
                    if (j < 0) {
                        throw new IllegalArgumentException("Invalid filter: unclosed quote in " + expression);
                    }
                    tokens.add(expression.substring(i + 1, j));
                    i = j + 1;
                } else if (c == ':') {
                    tokens.add(":");
                    i++;
                } else if (c == '<' || c == '>') {
                    tokens.add(expression.substring(i, Math.min(i + 2, expression.length())));
                    i += 2;
                } else {
                    int j = i;
                    while (j < expression.length() && !Character.isWhitespace(expression.charAt(j))
                            && "\":<>".indexOf(expression.charAt(j)) < 0) {
                        j++;
                    }
                    tokens.add(expression.substring(i, j));
                    i = j;
                }
            }
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("Invalid filter: unexpected end of " + expression);
            }
            return tokens.get(pos++);
        }

        /**
         * Terms are joined only by AND; Algolia's OR, NOT and parentheses are not accepted here,
         * and such a filter makes term or parse throw IllegalArgumentException.
         */
        Cond and() {
            final List<Cond> parts = new ArrayList<>();
            parts.add(term());
            while (pos < tokens.size() && tokens.get(pos).equals("AND")) {
                pos++;
                parts.add(term());
            }
            return parts.size() == 1 ? parts.get(0) : new Cond() {
                @Override
                boolean test(JSONObject record) {
                    for (Cond part : parts) {
                        if (!part.test(record)) {
                            return false;
                        }
                    }
                    return true;
                }
            };
        }

        /**
         * Only ':', '<=' and '>=' are accepted after an attribute; Algolia's filters also take
         * '<', '>', '=', '!=' and 'lower TO upper' ranges, which make this stub throw
         * IllegalArgumentException.
         */
        Cond term() {
            final String attribute = next();
            String op = next();
            if (op.equals(":")) {
                final String value = next();
                return new Cond() {
                    @Override
                    boolean test(JSONObject record) {
                        return hasValue(record, attribute, value);
                    }
                };
            }
            if (!op.equals("<=") && !op.equals(">=")) {
                throw new IllegalArgumentException("Invalid filter: expected ':', '<=' or '>=' after " + attribute
                        + " in " + expression);
            }
            final boolean atMost = op.equals("<=");
            final double limit = number(next());
            return new Cond() {
                @Override
                boolean test(JSONObject record) {
                    for (String v : values(record, attribute)) {
                        double d = toDouble(v);
                        if (!Double.isNaN(d) && (atMost ? d <= limit : d >= limit)) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }

        private double number(String token) {
            double d = toDouble(token);
            if (Double.isNaN(d)) {
                throw new IllegalArgumentException("Invalid filter: '" + token + "' is not a number in " + expression);
            }
            return d;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
