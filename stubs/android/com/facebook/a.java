// Stand-in for Facebook's AccessToken (com.facebook.AccessToken): b() = getToken.
package com.facebook;

public class a {

    private final String token;

    public a(String token) {
        this.token = token;
    }

    public String b() {
        return token;
    }
}
