// Stand-in for Algolia's Index (com.algolia.search.saas.Index): searchDisjunctiveFacetingAsync. The search runs on the backend stand-in: the query is
// read at once (callers change it afterwards), sent as JSON in a POST to <api.host>/search/query on a
// background thread, and the answer (hits, nbHits, hitsPerPage, page, nbPages, disjunctiveFacets), or
// an AlgoliaException when it fails or api.host is unset, is handed to the handler on the main thread.
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class Index {

    private final Client client;
    private final String indexName;

    Index(Client client, String indexName) {
        this.client = client;
        this.indexName = indexName;
    }

    /**
     * This stub method returns nothing, so a search cannot be cancelled. Algolia's Android client
     * returns a Request object for it.
     */
    public void searchDisjunctiveFacetingAsync(Query query, List<String> disjunctiveFacets, Map<String, List<String>> refinements, final CompletionHandler handler) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        final String host = System.getProperty("api.host");
        String request = null;
        AlgoliaException failure = null;
        try {
            JSONObject refinementsJson = new JSONObject();
            if (refinements != null) {
                for (Map.Entry<String, List<String>> entry : refinements.entrySet()) {
                    refinementsJson.put(entry.getKey(), new JSONArray(entry.getValue()));
                }
            }
            request = query.toJson().put("index", indexName)
                    .put("disjunctiveFacets", disjunctiveFacets == null ? new JSONArray() : new JSONArray(disjunctiveFacets))
                    .put("refinements", refinementsJson).toString();
        } catch (Exception e) {
            failure = new AlgoliaException("bad query: " + e);
        }
        final String body = request;
        final AlgoliaException queryFailure = failure;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject content = null;
                AlgoliaException error = queryFailure;
                if (error == null && host == null) {
                    error = new AlgoliaException("api.host is not set, so there is no search server");
                } else if (error == null) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(host + "/search/query").openConnection();
                        connection.setConnectTimeout(client.connectTimeout);
                        connection.setReadTimeout(client.readTimeout);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                        int status = connection.getResponseCode();
                        String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                        if (status == 200) {
                            content = new JSONObject(text);
                        } else {
                            error = new AlgoliaException("search failed with HTTP " + status + ": " + text);
                        }
                    } catch (Exception e) {
                        error = new AlgoliaException("search failed: " + e);
                    }
                }
                final JSONObject answer = content;
                final AlgoliaException answerError = error;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.requestCompleted(answer, answerError);
                    }
                });
            }
        }, "search " + indexName).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
