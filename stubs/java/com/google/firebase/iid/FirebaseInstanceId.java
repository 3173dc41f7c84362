// Stand-in for Firebase Instance ID (not served to this build). With no Firebase service there is
// no registration, so the token stays unavailable (null), as it is before registration completes.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The registration token, or null while none has been issued. */
    public String getToken() {
        return token;
    }
}
