/*
 * Wraps Volley JSON and string requests for the app's REST calls and adds one recovery path for an
 * expired access token. Each authenticated method sends a single request with the caller's token
 * in an authorization header. If the reply is HTTP 400 and its JSON body has data.required equal
 * to "refreshToken" (in any case), the method sends a GET to the same url carrying the refresh
 * token. It then passes the returned token to AppHelper.saveNewToken and resends the original
 * request once, with "JWT <token>" as authorization. Success reaches the ApiCallback through
 * onObjectResponse, onObjectParsed or onArrayResponse, depending on the method, and other failures
 * mostly end in onError. The class keeps no fields, so each call works only from its captured
 * parameters and the queue reached through MunafaApplication.getInstance().
 */
package dalnolio.dalnolio.com.utils;

import android.content.Context;

import dalnolio.dalnolio.com.MunafaApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static helpers. Each call builds its own Volley requests and anonymous listeners, so
 * no instance is needed and no state carries from one call to the next.
 */
public class ApiRequests{

    /**
     * Sends a GET with token as the authorization header and delivers the parsed object to
     * onObjectResponse. The JsonObjectRequest constructor picks GET because the body argument is
     * null. On a 400 reply that asks for a refresh, it runs the token exchange and resends the GET
     * once. token must not be null, because getHeaders calls equals on it. refreshToken must not
     * be null once a refresh starts. context is used only to pass to AppHelper.saveNewToken.
     */
    public static void getJson(final String url, final String token,final String refreshToken, final Context context, final ApiCallback callback){

        // The request and every parameter are final because the anonymous listener and header
        // classes below capture them, and Java lets inner classes capture only final or
        // effectively final locals.
        final com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An exception thrown by the callback is caught and printed here. It does not
                // leave the listener and is not turned into a call to onError.
                try {

                    callback.onObjectResponse(response);

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Only errors that carry an HTTP reply with a body can be inspected. Timeouts,
                // lost connections and replies without data skip to the else branch and go
                // straight to onError.
                if(error.networkResponse!=null&&error.networkResponse.data!=null){
                    // Only status 400 is examined for a refresh request. Any other status, such as
                    // 401 or 500, falls to default and is reported unchanged.
                    switch(error.networkResponse.statusCode){
                        case 400:// the server may ask for a token refresh
                            try {

                                // The body is read as UTF-8 text and must be a JSON object. If it
                                // is not, the exception is printed and the first error goes to
                                // onError.
                                String responseBody = new String( error.networkResponse.data, "utf-8");

                                JSONObject errorObject = new JSONObject(responseBody);

                                // optJSONObject yields null when "data" is missing or is not an
                                // object. The next line then throws, and the catch below prints
                                // it and reports the first error.
                                JSONObject jsonData = errorObject.optJSONObject("data");
                                String isRequired = jsonData.optString("required");

                                // optString gives an empty string when "required" is missing,
                                // which fails this comparison and reports the original 400. The
                                // match ignores case, so "REFRESHTOKEN" also starts the refresh.
                                if(isRequired!=null&&isRequired.equalsIgnoreCase("refreshToken")) {

                                    //request a new token using the refresh token
                                    com.android.volley.toolbox.JsonObjectRequest tokenRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
                                        // The token reply is read as a JSON object with a "token"
                                        // member. This exchange goes to the same url as the failed
                                        // request, with the refresh token as its only header and
                                        // no body, so it is a GET.
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            // If anything in this block throws, the exception is
                                            // printed and no callback method is called for this
                                            // request.
                                            try {

                                                // When the reply has no "token" key, optString gives
                                                // an empty string. saveNewToken still receives it,
                                                // and the retry below is sent without an
                                                // authorization header.
                                                String newToken = response.optString("token");
                                                if(newToken!=null) {
                                                    // The new token is handed to AppHelper.saveNewToken,
                                                    // with the caller's context, before the retry is
                                                    // built and queued.
                                                    AppHelper.saveNewToken(newToken, context);
                                                    //retry the original request with the new token
                                                    com.android.volley.toolbox.JsonObjectRequest finalRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
                                                        // The retry reports success through
                                                        // onObjectResponse, like the first request, but
                                                        // without the try/catch. An exception from the
                                                        // callback therefore propagates out of this
                                                        // listener.
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            callback.onObjectResponse(response);
                                                        }
                                                    }, new com.android.volley.Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(com.android.volley.VolleyError error) {

                                                            // A failed retry reports its own VolleyError, not
                                                            // the original 400, and starts no further refresh.
                                                            // One call thus sends at most three distinct
                                                            // requests: the first one, the token exchange and
                                                            // the retry.
                                                            callback.onError(error);

                                                        }
                                                    }) {
                                                        @Override
                                                        public Map<String, String> getHeaders() {

                                                            Map<String, String> headers = new HashMap<String, String>();
                                                            // Unlike the first request, the new token gets the
                                                            // "JWT " prefix, so a token "abc" is sent as "JWT
                                                            // abc". An empty token leaves the header map empty.
                                                            if (!newToken.equals("")) {
                                                                headers.put("authorization", "JWT " + newToken);
                                                            }
                                                            return headers;
                                                        }
                                                    };
                                                    // The retry uses the same timeout and retry settings
                                                    // as the first request.
                                                    finalRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                                    // Queuing happens inside the token listener, so the
                                                    // retry is sent only after the token reply has
                                                    // arrived and been saved.
                                                    MunafaApplication.getInstance().addToRequestQueue(finalRequest);

                                                }else{
                                                    //return first request error...
                                                    callback.onError(error);
                                                }

                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(com.android.volley.VolleyError error) {
                                            // If the token exchange itself fails, the caller
                                            // receives that request's VolleyError, not the
                                            // original 400.
                                            callback.onError(error);
                                        }
                                    }) {
                                        @Override
                                        public Map<String, String> getHeaders() {

                                            Map<String, String> headers = new HashMap<String, String>();
                                            // The refresh token is sent trimmed of surrounding
                                            // whitespace, in a header named "refreshToken". An
                                            // empty value adds no header.
                                            if (!refreshToken.equals("")) {
                                                headers.put("refreshToken", refreshToken.trim());
                                            }
                                            return headers;
                                        }
                                    };
                                    tokenRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                    // The token exchange is queued from inside the first request's
                                    // error listener, so it starts only after that request has
                                    // finished with a 400.
                                    MunafaApplication.getInstance().addToRequestQueue(tokenRequest);

                                }else{
                                    //return first error...
                                    callback.onError(error);
                                }

                            }catch(Exception e){
                                // Any failure while reading the 400 body falls back to reporting
                                // the original error, so the caller still gets one onError for the
                                // first request.
                                e.printStackTrace();
                                callback.onError(error);
                            }
                            break;

                        default:
                            callback.onError(error);
                            break;
                    }
                }else{
                    callback.onError(error);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The caller's token is sent exactly as passed, with no scheme prefix added. An
                // empty string sends no authorization header.
                if (!token.equals("")) {
                    headers.put("authorization", token);
                }
                return headers;
            }
        };
        // The policy gives an initial timeout of 10000 ms, one retry and a multiplier of 1f.
        // Volley adds timeout × multiplier on each retry, so the second attempt waits 10000 +
        // 10000 × 1 = 20000 ms.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
        // The method returns right after queuing. Results arrive only through the listeners, never
        // as a return value.
        MunafaApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * POSTs params as a JSON object body and reports the reply through onObjectParsed rather than
     * onObjectResponse. A non-null body makes the JsonObjectRequest constructor choose POST. The
     * refresh flow follows getJson, except that the retry is again a POST and rebuilds the JSON
     * body from params. Because the map holds only strings, every value in the body is a JSON
     * string.
     */
    public static void postJson(final String url, final String token,final String refreshToken, final Context context, final Map<String, String> params, final ApiCallback callback){

        // This try covers only building and queuing the request. The listeners run after this
        // method has returned, so exceptions raised inside them are not caught here.
        try{
            // new JSONObject(params) turns each entry into a string member, so a map with qty=3
            // becomes {"qty":"3"}, not a number.
            final com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(url, new JSONObject(params), new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        // Success goes to onObjectParsed here, while getJson uses
                        // onObjectResponse. A caller that uses both methods needs the matching
                        // callback method for each.
                        callback.onObjectParsed(response);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // The classification matches getJson: only a 400 with a readable body can lead
                    // to a refresh, and everything else is reported as is.
                    if(error.networkResponse!=null&&error.networkResponse.data!=null){
                        switch(error.networkResponse.statusCode){
                            case 400:// the server may ask for a token refresh
                                try {

                                    String responseBody = new String( error.networkResponse.data, "utf-8");

                                    JSONObject errorObject = new JSONObject(responseBody);

                                    JSONObject jsonData = errorObject.optJSONObject("data");
                                    String isRequired = jsonData.optString("required");

                                    // Any "required" value other than "refreshToken" reports the
                                    // original 400 without contacting the server again.
                                    if(isRequired!=null&&isRequired.equalsIgnoreCase("refreshToken")) {

                                        //request a new token using the refresh token
                                        com.android.volley.toolbox.JsonObjectRequest tokenRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
                                            // The token exchange has a null body and so is a GET,
                                            // even though the request being refreshed is a POST.
                                            // params are not sent with it.
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {

                                                    String newToken = response.optString("token");
                                                    if(newToken!=null) {
                                                        AppHelper.saveNewToken(newToken, context);
                                                        //retry the original request with the new token
                                                        com.android.volley.toolbox.JsonObjectRequest finalRequest = new com.android.volley.toolbox.JsonObjectRequest(url, new JSONObject(params), new com.android.volley.Response.Listener<JSONObject>() {
                                                            // The retry is a new request whose JSONObject is
                                                            // built again from the same params map at this
                                                            // point, so it reflects the map's contents when the
                                                            // token reply arrives.
                                                            @Override
                                                            public void onResponse(JSONObject response) {
                                                                // Unlike the first request's listener, this one has
                                                                // no try/catch around onObjectParsed.
                                                                callback.onObjectParsed(response);
                                                            }
                                                        }, new com.android.volley.Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(com.android.volley.VolleyError error) {

                                                                callback.onError(error);

                                                            }
                                                        }) {
                                                            @Override
                                                            public Map<String, String> getHeaders() {

                                                                Map<String, String> headers = new HashMap<String, String>();
                                                                // The same "JWT " prefix rule as in getJson applies
                                                                // here. The caller's original token value is not
                                                                // reused for the retry.
                                                                if (!newToken.equals("")) {
                                                                    headers.put("authorization", "JWT " + newToken);
                                                                }
                                                                return headers;
                                                            }
                                                        };
                                                        finalRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                                        MunafaApplication.getInstance().addToRequestQueue(finalRequest);

                                                    }else{
                                                        //return first request error...
                                                        callback.onError(error);
                                                    }

                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new com.android.volley.Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                                // A failed token exchange reports its own error, and
                                                // neither the original POST nor the retry is
                                                // attempted again.
                                                callback.onError(error);
                                            }
                                        }) {
                                            @Override
                                            public Map<String, String> getHeaders() {

                                                Map<String, String> headers = new HashMap<String, String>();
                                                if (!refreshToken.equals("")) {
                                                    // trim() drops surrounding whitespace, so " r1 " is
                                                    // sent as "r1". In postJson the first request never
                                                    // carries this header.
                                                    headers.put("refreshToken", refreshToken.trim());
                                                }
                                                return headers;
                                            }
                                        };
                                        tokenRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                        // Because it is queued only from the first request's 400
                                        // branch, each call creates at most one token exchange.
                                        MunafaApplication.getInstance().addToRequestQueue(tokenRequest);

                                    }else{
                                        //return first error...
                                        callback.onError(error);
                                    }

                                }catch(Exception e){
                                    e.printStackTrace();
                                    // A parsing failure of the 400 body still produces one onError
                                    // carrying the original error.
                                    callback.onError(error);
                                }
                                break;

                            default:
                                callback.onError(error);
                                break;
                        }
                    }else{
                        // Errors without an HTTP reply, such as a timeout on the policy's second
                        // attempt, are reported here.
                        callback.onError(error);
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    if (!token.equals("")) {
                        // The token goes out unchanged. params travel only in the JSON body, never
                        // as headers.
                        headers.put("authorization", token);
                    }
                    return headers;
                }
            };
            // It uses the same settings as every other request in this class: 10000 ms initial
            // timeout and one retry.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
            MunafaApplication.getInstance().addToRequestQueue(request);
        }catch(Exception e){
            // Only exceptions from building or queuing land here. They are printed, and the
            // callback receives no call.
            e.printStackTrace();
        }

    }

    /**
     * POSTs params as a JSON body with no headers and no refresh flow. Every error, whatever its
     * status, goes straight to onError, and success goes to onObjectParsed. There is no try/catch,
     * so an exception while building or queuing reaches the caller, and one thrown by
     * onObjectParsed leaves the listener uncaught.
     */
    public static void postJsonNoAuth(String url,Map<String, String> params, final ApiCallback callback){

        // There is no getHeaders override, so Volley's default headers apply and no token is sent.
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(url, new JSONObject(params), new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onObjectParsed(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(error);
            }
        });
        // With no refresh path, this request and the policy's one retry are all that is sent.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
        MunafaApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends params through getParams() and reports the raw string reply to showMessage. Errors go to
     * handleResponse. userToken must not be null.
     */
    public static void postTextWithToken(String url,final String userToken, final Map<String, String> params, final ResponseCallback callback){

        // A StringRequest with an explicit POST method. The reply body is passed on as raw text
        // without JSON parsing, so a JSON reply reaches showMessage as an unparsed string.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,url,new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.showMessage(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.handleResponse(error);
            }
        }) {
            // Volley form-encodes the map returned here as the request body instead of sending
            // JSON. A map holding a=1 and b=x y becomes a=1&b=x+y, in the map's iteration order.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // All three headers depend on a non-empty userToken, so an empty token sends the
                // request with no headers at all. The token gets the "Token " prefix, so "abc" is
                // sent as "Token abc".
                if(!userToken.equals("")){
                    headers.put("authorization", "Token "+userToken);
                    headers.put("api",  "json");
                    headers.put("token", "API_TOKEN_PLACEHOLDER");
                }
                return headers;
            }
        };
        // There is no refresh path here, so a 400 is handled like any other error.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
        MunafaApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Runs the same GET and refresh flow as getJson, with one difference in headers: the refresh
     * token is also sent on the first request and on the retry, alongside the authorization value.
     * As in getJson, token must not be null, and the parsed reply goes to onObjectResponse.
     */
    public static void getJsonWithRefresh(final String url, final String token,final String refreshToken , final Context context,final ApiCallback callback){

        final com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    callback.onObjectResponse(response);

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                if(error.networkResponse!=null&&error.networkResponse.data!=null){
                    switch(error.networkResponse.statusCode){
                        case 400:// the server may ask for a token refresh
                            try {

                                String responseBody = new String( error.networkResponse.data, "utf-8");

                                JSONObject errorObject = new JSONObject(responseBody);

                                JSONObject jsonData = errorObject.optJSONObject("data");
                                String isRequired = jsonData.optString("required");

                                if(isRequired!=null&&isRequired.equalsIgnoreCase("refreshToken")) {

                                    //request a new token using the refresh token
                                    com.android.volley.toolbox.JsonObjectRequest tokenRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
                                        // The token exchange itself sends only the trimmed refresh
                                        // token, as in getJson, with no authorization header.
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {

                                                String newToken = response.optString("token");
                                                if(newToken!=null) {
                                                    AppHelper.saveNewToken(newToken, context);
                                                    //retry the original request with the new token
                                                    com.android.volley.toolbox.JsonObjectRequest finalRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            callback.onObjectResponse(response);
                                                        }
                                                    }, new com.android.volley.Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(com.android.volley.VolleyError error) {

                                                            callback.onError(error);

                                                        }
                                                    }) {
                                                        @Override
                                                        public Map<String, String> getHeaders() {

                                                            Map<String, String> headers = new HashMap<String, String>();
                                                            // Both headers are added only when newToken is
                                                            // non-empty. Here the refresh token is the caller's
                                                            // value without trim(), while the token exchange
                                                            // sends it trimmed, so " r1 " goes out as " r1 "
                                                            // here and as "r1" there.
                                                            if (!newToken.equals("")) {
                                                                headers.put("authorization", "JWT " + newToken);
                                                                headers.put("refreshToken", refreshToken);

                                                            }
                                                            return headers;
                                                        }
                                                    };
                                                    finalRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                                    MunafaApplication.getInstance().addToRequestQueue(finalRequest);

                                                }else{
                                                    //return first request error...
                                                    callback.onError(error);
                                                }

                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(com.android.volley.VolleyError error) {
                                            callback.onError(error);
                                        }
                                    }) {
                                        @Override
                                        public Map<String, String> getHeaders() {

                                            Map<String, String> headers = new HashMap<String, String>();
                                            if (!refreshToken.equals("")) {
                                                headers.put("refreshToken", refreshToken.trim());
                                            }
                                            return headers;
                                        }
                                    };
                                    tokenRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                    MunafaApplication.getInstance().addToRequestQueue(tokenRequest);

                                }else{
                                    //return first error...
                                    callback.onError(error);
                                }

                            }catch(Exception e){
                                e.printStackTrace();
                                callback.onError(error);
                            }
                            break;

                        default:
                            callback.onError(error);
                            break;
                    }
                }else{
                    callback.onError(error);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // With a non-empty token, both headers go out on the first request. With an empty
                // token neither is sent, even when refreshToken has a value. A null refreshToken
                // is put into the map as is.
                if (!token.equals("")) {
                    headers.put("authorization", token);
                    headers.put("refreshToken", refreshToken);

                }
                return headers;
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
        MunafaApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Same refresh flow as postJson, but the requests are sent as PUT. The retry is sent as PUT
     * too, so both go out alike.
     */
    public static void putJsonWithRefresh(final String url, final String token,final String refreshToken, final Context context, final Map<String, String> params, final ApiCallback callback){

        try{
            // The explicit PUT method overrides the constructor's default choice, which would be
            // POST for a non-null body.
            final com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.PUT,url, new JSONObject(params), new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        callback.onObjectParsed(response);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    if(error.networkResponse!=null&&error.networkResponse.data!=null){
                        switch(error.networkResponse.statusCode){
                            case 400:// the server may ask for a token refresh
                                try {

                                    String responseBody = new String( error.networkResponse.data, "utf-8");

                                    JSONObject errorObject = new JSONObject(responseBody);

                                    JSONObject jsonData = errorObject.optJSONObject("data");
                                    String isRequired = jsonData.optString("required");

                                    if(isRequired!=null&&isRequired.equalsIgnoreCase("refreshToken")) {

                                        //request a new token using the refresh token
                                        com.android.volley.toolbox.JsonObjectRequest tokenRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
                                            // The token exchange is a GET with no body, whatever
                                            // the method of the request being refreshed.
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {

                                                    String newToken = response.optString("token");
                                                    if(newToken!=null) {
                                                        AppHelper.saveNewToken(newToken, context);
                                                        //retry the original request with the new token
                                                        com.android.volley.toolbox.JsonObjectRequest finalRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.PUT,url, new JSONObject(params), new com.android.volley.Response.Listener<JSONObject>() {
                                                            // The retry rebuilds the PUT body from params and
                                                            // reports through onObjectParsed, as the first
                                                            // request does. It has no try/catch around the
                                                            // callback.
                                                            @Override
                                                            public void onResponse(JSONObject response) {
                                                                callback.onObjectParsed(response);
                                                            }
                                                        }, new com.android.volley.Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(com.android.volley.VolleyError error) {

                                                                callback.onError(error);

                                                            }
                                                        }) {
                                                            @Override
                                                            public Map<String, String> getHeaders() {

                                                                Map<String, String> headers = new HashMap<String, String>();
                                                                if (!newToken.equals("")) {
                                                                    headers.put("authorization", "JWT " + newToken);
                                                                }
                                                                return headers;
                                                            }
                                                        };
                                                        finalRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                                        MunafaApplication.getInstance().addToRequestQueue(finalRequest);

                                                    }else{
                                                        //return first request error...
                                                        callback.onError(error);
                                                    }

                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new com.android.volley.Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                                callback.onError(error);
                                            }
                                        }) {
                                            @Override
                                            public Map<String, String> getHeaders() {

                                                Map<String, String> headers = new HashMap<String, String>();
                                                if (!refreshToken.equals("")) {
                                                    headers.put("refreshToken", refreshToken.trim());
                                                }
                                                return headers;
                                            }
                                        };
                                        tokenRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                        MunafaApplication.getInstance().addToRequestQueue(tokenRequest);

                                    }else{
                                        //return first error...
                                        callback.onError(error);
                                    }

                                }catch(Exception e){
                                    e.printStackTrace();
                                    callback.onError(error);
                                }
                                break;

                            default:
                                callback.onError(error);
                                break;
                        }
                    }else{
                        callback.onError(error);
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    // The first PUT sends the caller's token unchanged. Only the retry adds the
                    // "JWT " prefix.
                    if (!token.equals("")) {
                        headers.put("authorization", token);
                    }
                    return headers;
                }
            };
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
            MunafaApplication.getInstance().addToRequestQueue(request);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * GETs a JSON array and reports it to onArrayResponse. The refresh flow matches getJson, but
     * the 400 body is still parsed as an object, and the token exchange is a JsonObjectRequest
     * because the token reply is an object. Only the first request and the retry expect arrays, so
     * a reply that does not parse as an array is reported through the error listener.
     */
    public static void getJsonArray(final String url, final String token,final String refreshToken, final Context context, final ApiCallback callback){

        // A JsonArrayRequest built from only a url and listeners is a GET with no body.
        final com.android.volley.toolbox.JsonArrayRequest request = new com.android.volley.toolbox.JsonArrayRequest(url, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {

                    callback.onArrayResponse(response);

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                if(error.networkResponse!=null&&error.networkResponse.data!=null){
                    switch(error.networkResponse.statusCode){
                        case 400:// the server may ask for a token refresh
                            try {

                                String responseBody = new String( error.networkResponse.data, "utf-8");

                                JSONObject errorObject = new JSONObject(responseBody);

                                JSONObject jsonData = errorObject.optJSONObject("data");
                                String isRequired = jsonData.optString("required");

                                if(isRequired!=null&&isRequired.equalsIgnoreCase("refreshToken")) {

                                    //request a new token using the refresh token
                                    com.android.volley.toolbox.JsonObjectRequest tokenRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
                                        // This exchange reads an object with a "token" member,
                                        // unlike the array endpoint it refreshes.
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {

                                                String newToken = response.optString("token");
                                                if(newToken!=null) {
                                                    AppHelper.saveNewToken(newToken, context);

                                                    //retry the original request with the new token
                                                    com.android.volley.toolbox.JsonArrayRequest finalRequest = new com.android.volley.toolbox.JsonArrayRequest(url, new com.android.volley.Response.Listener<JSONArray>() {
                                                        // Unlike the retries in the object methods, this
                                                        // listener wraps the callback in a try/catch,
                                                        // matching the first request.
                                                        @Override
                                                        public void onResponse(JSONArray response) {
                                                            try{
                                                                callback.onArrayResponse(response);
                                                            }catch(Exception e){
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, new com.android.volley.Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(com.android.volley.VolleyError error) {

                                                            callback.onError(error);

                                                        }
                                                    }) {
                                                        @Override
                                                        public Map<String, String> getHeaders() {

                                                            Map<String, String> headers = new HashMap<String, String>();
                                                            if (!newToken.equals("")) {
                                                                headers.put("authorization", "JWT " + newToken);
                                                            }
                                                            return headers;
                                                        }
                                                    };
                                                    finalRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                                    MunafaApplication.getInstance().addToRequestQueue(finalRequest);

                                                }else{
                                                    //return first request error...
                                                    callback.onError(error);
                                                }

                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(com.android.volley.VolleyError error) {
                                            callback.onError(error);
                                        }
                                    }) {
                                        @Override
                                        public Map<String, String> getHeaders() {

                                            Map<String, String> headers = new HashMap<String, String>();
                                            if (!refreshToken.equals("")) {
                                                headers.put("refreshToken", refreshToken.trim());
                                            }
                                            return headers;
                                        }
                                    };
                                    tokenRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                    MunafaApplication.getInstance().addToRequestQueue(tokenRequest);

                                }else{
                                    //return first error...
                                    callback.onError(error);
                                }

                            }catch(Exception e){
                                e.printStackTrace();
                                callback.onError(error);
                            }
                            break;

                        default:
                            callback.onError(error);
                            break;
                    }
                }else{
                    callback.onError(error);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                if (!token.equals("")) {
                    headers.put("authorization", token);
                }
                return headers;
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
        MunafaApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Same refresh flow as postJson, but both the first request and the retry are sent as DELETE.
     */
    public static void deleteJson(final String url, final String token,final String refreshToken, final Context context, final Map<String, String> params, final ApiCallback callback){

        try{
            // The body built from params is attached to the DELETE, and the retry attaches it
            // again.
            final com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.DELETE, url, new JSONObject(params), new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        callback.onObjectParsed(response);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    if(error.networkResponse!=null&&error.networkResponse.data!=null){
                        switch(error.networkResponse.statusCode){
                            case 400:// the server may ask for a token refresh
                                try {

                                    String responseBody = new String( error.networkResponse.data, "utf-8");

                                    JSONObject errorObject = new JSONObject(responseBody);

                                    JSONObject jsonData = errorObject.optJSONObject("data");
                                    String isRequired = jsonData.optString("required");

                                    if(isRequired!=null&&isRequired.equalsIgnoreCase("refreshToken")) {

                                        //request a new token using the refresh token
                                        com.android.volley.toolbox.JsonObjectRequest tokenRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
                                            // Only the retry repeats the DELETE. The token
                                            // exchange is a plain GET to the same url.
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {

                                                    String newToken = response.optString("token");
                                                    if(newToken!=null) {
                                                        AppHelper.saveNewToken(newToken, context);
                                                        //retry the original request with the new token
                                                        com.android.volley.toolbox.JsonObjectRequest finalRequest = new com.android.volley.toolbox.JsonObjectRequest(com.android.volley.Request.Method.DELETE, url, new JSONObject(params), new com.android.volley.Response.Listener<JSONObject>() {
                                                            @Override
                                                            public void onResponse(JSONObject response) {
                                                                callback.onObjectParsed(response);
                                                            }
                                                        }, new com.android.volley.Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(com.android.volley.VolleyError error) {

                                                                callback.onError(error);

                                                            }
                                                        }) {
                                                            @Override
                                                            public Map<String, String> getHeaders() {

                                                                Map<String, String> headers = new HashMap<String, String>();
                                                                if (!newToken.equals("")) {
                                                                    headers.put("authorization", "JWT " + newToken);
                                                                }
                                                                return headers;
                                                            }
                                                        };
                                                        finalRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                                        MunafaApplication.getInstance().addToRequestQueue(finalRequest);

                                                    }else{
                                                        //return first request error...
                                                        callback.onError(error);
                                                    }

                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new com.android.volley.Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                                callback.onError(error);
                                            }
                                        }) {
                                            @Override
                                            public Map<String, String> getHeaders() {

                                                Map<String, String> headers = new HashMap<String, String>();
                                                if (!refreshToken.equals("")) {
                                                    headers.put("refreshToken", refreshToken.trim());
                                                }
                                                return headers;
                                            }
                                        };
                                        tokenRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
                                        MunafaApplication.getInstance().addToRequestQueue(tokenRequest);

                                    }else{
                                        //return first error...
                                        callback.onError(error);
                                    }

                                }catch(Exception e){
                                    e.printStackTrace();
                                    callback.onError(error);
                                }
                                break;

                            default:
                                callback.onError(error);
                                break;
                        }
                    }else{
                        callback.onError(error);
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    if (!token.equals("")) {
                        headers.put("authorization", token);
                    }
                    return headers;
                }
            };
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 1, 1f));
            MunafaApplication.getInstance().addToRequestQueue(request);
        }catch(Exception e){
            // An exception while building the request, such as one from converting params, is
            // printed here, and the callback gets no call.
            e.printStackTrace();
        }

    }
}
