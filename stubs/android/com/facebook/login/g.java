// Stand-in for Facebook's LoginResult (com.facebook.login.LoginResult): a() = getAccessToken.
package com.facebook.login;

import com.facebook.a;

public class g {

    private final a accessToken;

    g(a accessToken) {
        this.accessToken = accessToken;
    }

    public a a() {
        return accessToken;
    }
}
