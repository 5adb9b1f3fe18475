/* Stand-in for Firebase Cloud Messaging (push service; not served on Maven Central): the instance id.
 * It hands out a token made once (a random id) and kept until deleteInstanceId, after which a new one is
 * made; the app registers that token with its own server. There is no Firebase server here. */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }

    public synchronized void deleteInstanceId() throws IOException {
        mToken = null;
    }
}
