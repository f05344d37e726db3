// Stand-in for Firebase Realtime Database's DatabaseReference: one path of a database that holds no data.
package com.google.firebase.database;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) { this.path = path; }

    /** Answers at once: nothing is stored at this path. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(path, null));
    }
}
