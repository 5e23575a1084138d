// Replacement for Firebase's DatabaseReference: one node of the in-memory tree. setValue writes
// at once; a single-value listener hears the node's value on the main looper, as the server
// answers later.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // No key check: the real client rejects '.', '#', '$', '[' and ']'.
        return new DatabaseReference(database, path + "/" + pathString);
    }

    private String[] names() {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    /** Replaces this node with the object's tree; null removes it. */
    public void setValue(Object value) {
        synchronized (database.root) {
            String[] names = names();
            JsonObject parent = database.root;
            for (int i = 0; i < names.length - 1; i++) {
                JsonElement next = parent.get(names[i]);
                if (next == null || !next.isJsonObject()) {
                    next = new JsonObject();
                    parent.add(names[i], next);
                }
                parent = next.getAsJsonObject();
            }
            if (value == null) parent.remove(names[names.length - 1]);
            else parent.add(names[names.length - 1], new Gson().toJsonTree(value));
        }
    }

    private JsonElement read() {
        synchronized (database.root) {
            JsonElement node = database.root;
            for (String name : names()) {
                if (node == null || !node.isJsonObject()) return null;
                node = node.getAsJsonObject().get(name);
            }
            return node == null ? null : node.deepCopy();
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // onCancelled is never called here.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(read())));
    }
}
