// Stand-in for Algolia's search Client (com.algolia.search.saas.Client), with the members the app
// calls: the timeouts (ms) and getIndex. Its hosted service can't be had here; the index sends each
// search to the backend stand-in at the api.host system property (see Index).
package com.algolia.search.saas;

public class Client {

    int connectTimeout = 2000;
    int readTimeout = 30000;

    public Client(String appId, String apiKey) {
        // the backend stand-in needs no credentials
    }

    public void setConnectTimeout(int milliseconds) {
        connectTimeout = milliseconds;
    }

    public void setReadTimeout(int milliseconds) {
        readTimeout = milliseconds;
    }

    public Index getIndex(String indexName) {
        return new Index(this, indexName);
    }
}
