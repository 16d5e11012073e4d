// Stand-in for Firebase Authentication, which these machines cannot reach: signing in with a custom
// token succeeds for any token that is not empty (nothing here checks it) and fails for an empty one.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("no custom token"));
        }
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }
}
