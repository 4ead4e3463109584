// Stand-in for the Firebase SDK's UploadTask: the result of StorageReference.putFile; its
// TaskSnapshot's download URL is the stored file's file:// address.
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    public class TaskSnapshot {
        private final StorageReference storage;
        private final Uri downloadUrl;
        private final long bytes;

        TaskSnapshot(StorageReference storage, Uri downloadUrl, long bytes) {
            this.storage = storage;
            this.downloadUrl = downloadUrl;
            this.bytes = bytes;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }

    }
}
