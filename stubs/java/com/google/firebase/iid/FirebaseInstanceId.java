/*
 * Stand-in for firebase-iid's FirebaseInstanceId (a messaging service that can't be had here): it
 * keeps one made-up token for this device until it is deleted.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token, or null before one has been made. */
    public synchronized String getToken() {
        return token;
    }

    /** Makes a token if there is none. */
    public synchronized Result getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return new Result(token);
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }

    /** The finished getInstanceId call. */
    public static final class Result {

        private final String token;

        Result(String token) {
            this.token = token;
        }

        public Result getResult() {
            return this;
        }

        public String getToken() {
            return token;
        }
    }
}
