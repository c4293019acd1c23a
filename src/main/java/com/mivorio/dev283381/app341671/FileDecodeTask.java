/*
 * Opens an HTTP connection to the first URI and reads its tags through the inherited readTags,
 * passing -1 as the second argument. The result, or null, goes to the callback on the main thread.
 */
package com.mivorio.dev283381.app341671;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads the tags of a remote file track. */
final class FileDecodeTask extends TrackInfoTask<String, TrackInfo> {
    private final MetadataCallback callback;

    FileDecodeTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uris[0]).openConnection();
            try {
                return readTags(connection.getInputStream(), -1);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Any I/O failure, including a malformed URL, yields null rather than an exception.
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        callback.onMetadata(trackInfo);
    }
}
