// Stand-in for Facebook's LoginManager: getInstance, registerCallback and logInWithReadPermissions.
// No Facebook screen opens: the login succeeds at once for a local user,
// and the registered callback gets a LoginResult whose access token is LOCAL_ACCESS_TOKEN.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    public static final String LOCAL_ACCESS_TOKEN = "local-facebook-token";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) {
            callback.onSuccess(new LoginResult(new AccessToken(LOCAL_ACCESS_TOKEN)));
        }
    }
}
