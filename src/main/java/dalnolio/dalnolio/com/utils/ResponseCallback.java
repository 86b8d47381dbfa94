package dalnolio.dalnolio.com.utils;

/**
 * Interface to give response of Interface back to the caller
 */
public interface ResponseCallback {
    void showMessage(String msg);

    /**
     * The response type is passed through as it is, for the caller to read.
     */
    void handleResponse(com.android.volley.VolleyError response);
}
