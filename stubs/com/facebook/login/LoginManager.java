package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK login manager: a login succeeds when the stand-in sign-in
 * service has a profile signed in, and ends as a cancelled sign-in otherwise.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target = callback;
        boolean signedIn = AccessToken.logIn(permissions);
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (signedIn) target.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken(), new HashSet<>(permissions)));
            else target.onCancel();
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
