/*
 * Wraps a Google Drive client so that file creation, listing and reading run as Play services
 * Tasks, plus one helper that builds a document-picker intent and one that reads a picked document
 * through a ContentResolver. Every Task-returning method submits its work to the same
 * single-thread executor, so those calls run off the caller's thread and one after another in
 * submission order. Failures surface as a failed Task: IOExceptions thrown inside a lambda,
 * including the explicit null-result and empty-cursor checks, reach whoever listens to that Task.
 */
package an.osintsev.allcoinrus;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveServiceHelper {
    /**
     * One worker thread shared by all Task methods, so a slow Drive call delays every later call
     * made through this helper.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;


    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    public Task<String> createFile(final String myName, String myMimeType) {
        // Creates an empty file under the user's Drive root; the Task's result is the new file's
        // ID, or a failure if the response was null.
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList("root"))
                    .setMimeType(myMimeType)
                    .setName(myName);

            File googleFile = mDriveService.files().create(metadata).execute();
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return googleFile.getId();
        });
    }

    public Intent createFilePickerIntent(String myMimeType) {
        // Builds the picker intent on the calling thread without touching Drive; the Uri such a
        // picker returns is the kind openFileUsingStorageAccessFramework reads.
        Intent pickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickerIntent.setType(myMimeType);

        return pickerIntent;
    }

    public Task<Void> createsaveFile(final String name, final String body, final String mimeType) {
        // Unlike createFile, sets no parent and uploads body as content of the given MIME type in
        // the same create request; the Task carries no value, only success or failure.
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setName(name);

            ByteArrayContent contentStream = ByteArrayContent.fromString(mimeType, body);

            mDriveService.files().create(metadata, contentStream).execute();

            return null;
        });
    }

    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(
            ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {

            String name;
            // The display name comes from the first cursor row; a null or empty cursor fails the
            // Task before any content is read.
            try (Cursor metadata = contentResolver.query(uri, null, null, null, null)) {
                if (metadata == null || !metadata.moveToFirst()) {
                    throw new IOException("Empty cursor returned for file.");
                }

                name = metadata.getString(metadata.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }

            String content;
            try (InputStream inputStream = contentResolver.openInputStream(uri);
                 BufferedReader reader =
                         new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine drops each line ending and the loop adds \r\n after every line, so
                // "a\nb" becomes "a\r\nb\r\n", with a trailing break even when the source had
                // none.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append("\r\n");
                }
                content = stringBuilder.toString();
            }

            return Pair.create(name, content);
        });}

            public Task<FileList> queryFiles()
            {
                // Runs one list request over the "drive" space with no query or page token, so the
                // Task holds the first page the service returns.
                return Tasks.call(mExecutor, () -> mDriveService.files().list().setSpaces("drive").execute());

            }

            public Task<Pair<String, String>> readFile (String fileId){
                return Tasks.call(mExecutor, () -> {

                    // Two requests per call: this one fetches metadata for the name, the next
                    // streams the file's bytes, decoded with the platform's default charset.
                    com.google.api.services.drive.model.File metadata = mDriveService.files().get(fileId).execute();
                    String name = metadata.getName();

                    String content;
                    try (InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream();
                         BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;

                        // Lines are appended with no separator, so "a\nb" reads back as "ab";
                        // openFileUsingStorageAccessFramework instead keeps a \r\n after each
                        // line.
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        content = stringBuilder.toString();
                    }

                    return Pair.create(name, content);
                });
            }
        }
