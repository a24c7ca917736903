/*
 * Starts Facebook login as soon as it is created, turns the SDK's single result into one JS event,
 * then closes itself. The callback is registered on a CallbackManager before login starts.
 * onActivityResult hands the login screen's result to that manager, which is how the callback
 * fires. Events go out through FacebookLoginModule's static context.
 */
package com.dalvitra.facebook;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Collections;

/**
 * Has no layout of its own: it signs in with Facebook, sends the outcome to JS and then finishes.
 */
public class FacebookLoginActivity extends AppCompatActivity {

    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackManager = CallbackManager.Factory.create();
        // Registered before logInWithReadPermissions so the result always has a callback to reach.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                //登录成功，把账号发给js
                WritableNativeMap writableMap = new WritableNativeMap();
                writableMap.putString("userId", loginResult.getAccessToken().getUserId());
                writableMap.putString("token", loginResult.getAccessToken().getToken());
                emitAndFinish("fbLoginDone", writableMap);
            }

            @Override
            public void onCancel() {
                // Cancel sends an empty string so JS listeners still receive a payload.
                emitAndFinish("fbLoginCancel", "");
            }

            @Override
            public void onError(FacebookException error) {
                emitAndFinish("fbLoginFailed", error.getMessage());
            }
        });
        // Asks only for the public_profile permission.
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    private void emitAndFinish(String eventName, Object data) {
        // Relies on FacebookLoginModule.reactApplicationContext being set before any result
        // arrives; if it is null, this throws before finish.
        FacebookLoginModule.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, data);
        // Finishing after each outcome keeps the activity from staying on screen with no content.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the callback manager first, or no FacebookCallback method would run.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
