// Stand-in for the Firebase realtime database's error (see FirebaseDatabase); the in-memory tree has
// no access rules, so nothing cancels a read and nothing makes one.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
