// Stand-in for FirebaseUI Auth's AuthUI: builds the Intent that opens the phone sign-in stand-in
// screen (PhoneSignInActivity).
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class AuthUI {

    public static final String PHONE_VERIFICATION_PROVIDER = "phone";

    private static AuthUI instance = new AuthUI(null);

    private final Context context;

    private AuthUI(Context context) {
        this.context = context;
    }

    public static synchronized AuthUI getInstance() {
        return instance;
    }

    /**
     * Stand-in only: FirebaseInitProvider hands over the application's context at start-up.
     */
    public static synchronized void startFresh(Context context) {
        instance = new AuthUI(context.getApplicationContext());
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * A sign-in provider; the stand-in only knows phone sign-in.
     */
    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class Builder {

            public Builder(String providerId) {
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public class SignInIntentBuilder {

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public Intent build() {
            if (context == null) {
                throw new IllegalStateException("FirebaseInitProvider has not started");
            }
            return new Intent(context, PhoneSignInActivity.class);
        }
    }
}
