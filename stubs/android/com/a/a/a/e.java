// Stand-in for the hosted product search client's Client: new e(appId, apiKey), a(int) = connect
// timeout, b(int) = read timeout (ms), b(String) = the index of that name. Its hosted service
// can't be had here; the index sends each search to the backend stand-in at the api.host system
// property (see h).
package com.a.a.a;

public class e {

    int connectTimeout = 2000;
    int readTimeout = 30000;

    public e(String appId, String apiKey) {
        // the backend stand-in needs no credentials
    }

    public void a(int milliseconds) {
        connectTimeout = milliseconds;
    }

    public void b(int milliseconds) {
        readTimeout = milliseconds;
    }

    public h b(String indexName) {
        return new h(this, indexName);
    }
}
