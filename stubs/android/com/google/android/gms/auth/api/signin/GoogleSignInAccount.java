// Stand-in for Google sign-in's GoogleSignInAccount: getServerAuthCode.
package com.google.android.gms.auth.api.signin;

/**
 * Carries only the server auth code, while the real account also gives email, id and name.
 */
public class GoogleSignInAccount {

    private final String serverAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
