// Stand-in for the Firebase realtime database, which these machines cannot reach: one in-memory
// tree of JSON values for the whole process, read and written through DatabaseReference.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Gson gson = new Gson();
    private final JsonObject root = new JsonObject();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * A write through the root reference stores the value under an empty key instead of replacing
     * the whole tree, as Firebase would.
     */
    synchronized void write(String path, Object value) {
        JsonObject node = root;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof JsonObject)) {
                node.add(keys[i], new JsonObject());
            }
            node = node.getAsJsonObject(keys[i]);
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.add(keys[keys.length - 1], gson.toJsonTree(value));
        }
    }

    synchronized JsonElement read(String path) {
        JsonElement node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(key) : null;
        }
        return node == null ? null : node.deepCopy();
    }
}
