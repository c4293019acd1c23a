/*
 * One-shot AsyncTask: only the first path passed to execute is checked, and the Boolean result
 * goes to CachedFileCallback.onFileChecked.
 */
package com.mivorio.dev283381.app341671;

import android.os.AsyncTask;

import java.io.File;

/**
 * Checks off the main thread whether the file at the given path exists, then hands the answer to
 * the callback on the main thread.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {
    final CachedFileCallback callback;

    FileCheckTask(CachedFileCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // File.exists is blocking disk I/O, which is why it runs in the background.
        return Boolean.valueOf(new File(paths[0]).exists());
    }

    @Override
    protected void onPostExecute(Boolean exists) {
        callback.onFileChecked(exists.booleanValue());
    }
}
