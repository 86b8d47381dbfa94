// Stand-in for Google sign-in's GoogleSignInAccount (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
// h() = getServerAuthCode.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String serverAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String h() {
        return serverAuthCode;
    }
}
