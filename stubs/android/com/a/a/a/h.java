// Stand-in for the hosted product search client's Index: a(query, disjunctiveFacets, refinements,
// handler) = searchDisjunctiveFacetingAsync. The search runs on the backend stand-in: the query is
// read at once (callers change it afterwards), sent as JSON in a POST to <api.host>/search/query on a
// background thread, and the answer (hits, nbHits, hitsPerPage, page, nbPages, disjunctiveFacets), or
// a d when it fails or api.host is unset, is handed to the handler on the main thread.
package com.a.a.a;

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

public class h {

    private final e client;
    private final String indexName;

    h(e client, String indexName) {
        this.client = client;
        this.indexName = indexName;
    }

    public void a(j query, List<String> disjunctiveFacets, Map<String, List<String>> refinements, final f handler) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        final String host = System.getProperty("api.host");
        String request = null;
        d failure = null;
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
            failure = new d("bad query: " + e);
        }
        final String body = request;
        final d queryFailure = failure;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject content = null;
                d error = queryFailure;
                if (error == null && host == null) {
                    error = new d("api.host is not set, so there is no search server");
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
                            error = new d("search failed with HTTP " + status + ": " + text);
                        }
                    } catch (Exception e) {
                        error = new d("search failed: " + e);
                    }
                }
                final JSONObject answer = content;
                final d answerError = error;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.a(answer, answerError);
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
