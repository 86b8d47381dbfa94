// Stand-in for Facebook's LoginManager (com.facebook.login.LoginManager): a() = getInstance,
// a(CallbackManager, FacebookCallback<LoginResult>) = registerCallback, a(Activity, Collection) =
// logInWithReadPermissions. No Facebook screen opens: the login succeeds at once for a local user,
// and the registered callback gets a LoginResult whose access token is LOCAL_ACCESS_TOKEN.
package com.facebook.login;

import android.app.Activity;

import com.facebook.a;
import com.facebook.d;

import java.util.Collection;

public class f {

    public static final String LOCAL_ACCESS_TOKEN = "local-facebook-token";

    private static f instance;

    private com.facebook.f<g> callback;

    public static synchronized f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    public void a(d callbackManager, com.facebook.f<g> callback) {
        this.callback = callback;
    }

    public void a(Activity activity, Collection<String> permissions) {
        if (callback != null) {
            callback.a(new g(new a(LOCAL_ACCESS_TOKEN)));
        }
    }
}
