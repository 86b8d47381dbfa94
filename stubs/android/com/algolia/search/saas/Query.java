// Stand-in for Algolia's Query (com.algolia.search.saas.Query), with the setters the app calls (the
// page counts from 0). Setters return the query, as the real ones do.
package com.algolia.search.saas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class Query {

    private String query;
    private Integer hitsPerPage;
    private Integer page;
    private String filters;
    private String numericFilters;
    private String[] attributesToRetrieve;

    public Query() {
    }

    public Query(String query) {
        this.query = query;
    }

    public Query setHitsPerPage(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
        return this;
    }

    public Query setNumericFilters(JSONArray numericFilters) {
        // kept as text, so later changes to the array don't reach this query
        this.numericFilters = numericFilters == null ? null : numericFilters.toString();
        return this;
    }

    public Query setPage(int page) {
        this.page = page;
        return this;
    }

    public Query setFilters(String filters) {
        this.filters = filters;
        return this;
    }

    public Query setQuery(String query) {
        this.query = query;
        return this;
    }

    public Query setAttributesToRetrieve(String... attributes) {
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
