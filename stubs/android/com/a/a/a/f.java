// Stand-in for the hosted product search client's CompletionHandler: a(content, error) =
// requestCompleted, called on the main thread with the answer or with an error.
package com.a.a.a;

import org.json.JSONObject;

public interface f {

    void a(JSONObject content, d error);
}
