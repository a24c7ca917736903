// Stand-in for the Facebook login SDK (sign-in): routes activity results to the sign-in callback.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * The stand-in signs in without a screen of its own, so no activity result belongs to it.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
