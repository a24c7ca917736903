// Stand-in for the Facebook login SDK (sign-in): a sign-in error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
