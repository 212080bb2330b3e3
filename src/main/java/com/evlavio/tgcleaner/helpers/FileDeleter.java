/*
 * Deletes one file synchronously. On success the callback runs before deleteFile returns; on
 * failure only a Toast is shown.
 */
package com.evlavio.tgcleaner.helpers;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;

public class FileDeleter {

    public interface DeleteCallback {
        void onDeleted();
    }

    /**
     * Deletes the file, then calls back. Where it can't be deleted, a Toast says so and there is
     * no callback.
     */
    public void deleteFile(Activity activity, File file, DeleteCallback callback) {
        // File.delete gives false for a missing file or a non-empty folder, so both cases end in
        // the Toast.
        if (file.delete()) {
            callback.onDeleted();
        } else {
            Toast.makeText(activity, "Could not delete " + file.getName(), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
