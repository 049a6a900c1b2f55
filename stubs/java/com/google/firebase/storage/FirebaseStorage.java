// Stand-in for the Firebase Storage client (com.google.firebase.storage), which no registry here serves and
// which needs Google's servers: the stored files are those of the folder <stubs.dir>/storage (system property
// stubs.dir, default "stubs"), which the stand-in server of stubs/ serves under https://firebasestorage.googleapis.com/.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        return new File(System.getProperty("stubs.dir", "stubs"), "storage");
    }
}
