// Stand-in for Firebase Auth's FirebaseAuth: holds the one signed-in user of the app's process;
// nobody is signed in until the sign-in stand-in screen (com.firebase.ui.auth) signs a user in.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private static Application application;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /**
     * The signed-in user lasts as long as the app's process: a new Application (as each
     * Robolectric test makes) starts with nobody signed in.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null || application != ActivityThread.currentApplication()) {
            instance = new FirebaseAuth();
            application = ActivityThread.currentApplication();
        }
        return instance;
    }

    /**
     * The signed-in user, or null if nobody has signed in.
     */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Stand-in only: signs in the user of this phone number, as the sign-in stand-in screen does
     * once a number is entered. The uid is "uid" followed by the number's digits.
     */
    public synchronized void signInWithPhoneNumber(String phoneNumber) {
        currentUser = new FirebaseUser("uid" + phoneNumber.replaceAll("[^0-9]", ""), phoneNumber);
    }
}
