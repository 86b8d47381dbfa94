// Stand-in for the hosted product search client's Query: new j() / new j(text); a(int) = hits per
// page, a(JSONArray) = numeric filters, b(int) = page (from 0), b(String) = filters, c(String) =
// query text, c(String...) = attributes to retrieve. Setters return the query, as the real ones do.
package com.a.a.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class j {

    private String query;
    private Integer hitsPerPage;
    private Integer page;
    private String filters;
    private String numericFilters;
    private String[] attributesToRetrieve;

    public j() {
    }

    public j(String query) {
        this.query = query;
    }

    public j a(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
        return this;
    }

    public j a(JSONArray numericFilters) {
        // kept as text, so later changes to the array don't reach this query
        this.numericFilters = numericFilters == null ? null : numericFilters.toString();
        return this;
    }

    public j b(int page) {
        this.page = page;
        return this;
    }

    public j b(String filters) {
        this.filters = filters;
        return this;
    }

    public j c(String query) {
        this.query = query;
        return this;
    }

    public j c(String... attributes) {
        this.attributesToRetrieve = attributes == null ? null : attributes.clone();
        return this;
    }

    /** The query's parameters as the backend stand-in reads them. */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("query", query);
        json.putOpt("hitsPerPage", hitsPerPage);
        json.putOpt("page", page);
        json.putOpt("filters", filters);
        json.putOpt("numericFilters", numericFilters == null ? null : new JSONArray(numericFilters));
        json.putOpt("attributesToRetrieve", attributesToRetrieve == null ? null : new JSONArray(Arrays.asList(attributesToRetrieve)));
        return json;
    }
}
