// Stand-in for FirebaseUI Auth's IdpResponse: reads back the result Intent of the phone sign-in
// stand-in screen.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    static final String EXTRA_PHONE_NUMBER = "com.firebase.ui.auth.PHONE_NUMBER";

    private IdpResponse() {
    }

    /**
     * The response in a result Intent of PhoneSignInActivity, or null when there is none (the
     * user backed out).
     */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA_PHONE_NUMBER)) {
            return null;
        }
        return new IdpResponse();
    }

    /**
     * The stand-in screen only returns a response for a successful sign-in, so there is never an
     * error: -1.
     */
    public int getErrorCode() {
        return -1;
    }
}
