// Stand-in for Google sign-in's Auth (com.google.android.gms.auth.api.Auth):
// f = GOOGLE_SIGN_IN_API, k = GoogleSignInApi.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class a {

    public static final Api<GoogleSignInOptions> f = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi k = new GoogleSignInApi();
}
