// Stand-in for Google sign-in's GoogleSignInApi: getSignInIntent and getSignInResultFromIntent. No
// Google account is
// asked: a result with no data (the user backed out) is not signed in; any other is a sign-in of a
// local account whose server auth code is the EXTRA_SERVER_AUTH_CODE extra of the returned intent,
// or LOCAL_SERVER_AUTH_CODE without it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    public static final String LOCAL_SERVER_AUTH_CODE = "local-auth-code";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null);
        }
        String serverAuthCode = LOCAL_SERVER_AUTH_CODE;
        if (data.getStringExtra(EXTRA_SERVER_AUTH_CODE) != null) {
            serverAuthCode = data.getStringExtra(EXTRA_SERVER_AUTH_CODE);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(serverAuthCode));
    }
}
