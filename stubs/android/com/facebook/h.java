// Stand-in for Facebook's FacebookException (com.facebook.FacebookException).
package com.facebook;

public class h extends RuntimeException {

    public h(String message) {
        super(message);
    }
}
