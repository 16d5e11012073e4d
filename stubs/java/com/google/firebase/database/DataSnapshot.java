// Stand-in for the Firebase realtime database's snapshot (see FirebaseDatabase): a copy of the value
// at a path when it was read; getValue maps it onto a class's fields.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {
    private final Gson gson;
    private final JsonElement value;

    DataSnapshot(Gson gson, JsonElement value) {
        this.gson = gson;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : gson.fromJson(value, valueType);
    }
}
