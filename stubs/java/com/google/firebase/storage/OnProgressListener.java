// Replacement for Firebase Storage: the callback for upload progress (UploadTask.addOnProgressListener).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
