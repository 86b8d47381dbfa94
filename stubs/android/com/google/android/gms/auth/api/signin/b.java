// Stand-in for Google sign-in's GoogleSignInResult (com.google.android.gms.auth.api.signin.GoogleSignInResult):
// c() = isSuccess, b() = getSignInAccount.
package com.google.android.gms.auth.api.signin;

public class b {

    private final GoogleSignInAccount account;

    b(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean c() {
        return account != null;
    }

    public GoogleSignInAccount b() {
        return account;
    }
}
