// Stand-in for the Firebase SDK's StorageReference: a path under the storage folder of the app's
// files; putFile copies the bytes read through the app's ContentResolver to that file.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path; // "" at the root, else "a/b/c"

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            if (s.equals(".") || s.equals("..")) throw new IllegalArgumentException("Invalid path: " + pathString);
            sb.append(sb.length() == 0 ? "" : "/").append(s);
        }
        return new StorageReference(storage, sb.toString());
    }

    /** Copies the content at uri to this path; the task fails if it cannot be read or stored. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        File file = new File(storage.rootDir(), path);
        try (InputStream in = storage.getApp().getApplicationContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            task.fail(new StorageException("An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
            return task;
        }
        task.succeed(task.new TaskSnapshot(Uri.fromFile(file)));
        return task;
    }

}
