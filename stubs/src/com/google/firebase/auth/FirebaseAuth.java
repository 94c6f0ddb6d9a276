// Stand-in for Firebase Auth's FirebaseAuth: holds the one signed-in user of the app's process;
// nobody is signed in until the sign-in stand-in screen (com.firebase.ui.auth) signs a user in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Stand-in only: signs out. FirebaseInitProvider calls it when a new application starts.
     */
    public static synchronized void startFresh() {
        instance = new FirebaseAuth();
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
