// Replacement for Firebase Storage: the upload started by StorageReference.putFile. The file is
// copied into the local storage folder in chunks; progress events, success and failure reach
// the listeners on the main thread. The outcome is a real play-services Task.
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * The whole copy runs synchronously in the constructor, on the thread that calls
 * StorageReference.putFile, so the task is already complete when putFile returns; Firebase uploads
 * in the background. This class has no pause, resume or cancel, unlike Firebase's UploadTask, and
 * isCanceled stays false because nothing cancels the source. Progress events are still posted to
 * the main looper, so listeners added right after putFile on the main thread receive them.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    private static final int CHUNK = 64 * 1024;

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();

    /** The state of an upload: how many bytes are stored so far out of how many. */
    public class TaskSnapshot {

        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    UploadTask(File target, Uri uri) {
        try {
            byte[] data = StorageReference.read(uri);
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            File part = new File(dir, target.getName() + ".part");
            try (OutputStream out = new FileOutputStream(part)) {
                for (int done = 0; done < data.length; ) {
                    int n = Math.min(CHUNK, data.length - done);
                    out.write(data, done, n);
                    done += n;
                    postProgress(new TaskSnapshot(done, data.length));
                }
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new TaskSnapshot(data.length, data.length));
        } catch (IOException | RuntimeException e) {
            source.setException(e);
        }
    }

    private void postProgress(final TaskSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(snapshot);
            }
        });
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            Continuation<TaskSnapshot, Task<TContinuationResult>> continuation) {
        return source.getTask().continueWithTask(continuation);
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return source.getTask().getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return source.getTask().isCanceled();
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }
}
