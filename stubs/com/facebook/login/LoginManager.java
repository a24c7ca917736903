// Stand-in for the Facebook login SDK (sign-in): signs in the account a test set, else the sign-in is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * There is no Facebook app or account here: the outcome, on the main thread, is the account a
     * test set through AccessToken.setCurrentAccessToken, else a cancelled sign-in.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken account = AccessToken.getCurrentAccessToken();
            if (target == null) {
                return;
            }
            if (account != null) {
                target.onSuccess(new LoginResult(account));
            } else {
                target.onCancel();
            }
        });
    }
}
