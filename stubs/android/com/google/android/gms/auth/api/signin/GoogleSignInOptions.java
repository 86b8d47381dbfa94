// Stand-in for Google sign-in's GoogleSignInOptions (com.google.android.gms.auth.api.signin.GoogleSignInOptions):
// d_3 = DEFAULT_SIGN_IN; GoogleSignInOptions.a = Builder with a(String) = requestServerAuthCode,
// b() = requestEmail, d() = build. The local sign-in needs none of the options.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions d_3 = new GoogleSignInOptions();

    public static final class a {

        public a(GoogleSignInOptions options) {
        }

        public a a(String serverClientId) {
            return this;
        }

        public a b() {
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
