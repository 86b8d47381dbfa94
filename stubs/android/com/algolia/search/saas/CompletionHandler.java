// Stand-in for Algolia's CompletionHandler (com.algolia.search.saas.CompletionHandler):
// requestCompleted is called on the main thread with the answer or with an error.
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {

    void requestCompleted(JSONObject content, AlgoliaException error);
}
