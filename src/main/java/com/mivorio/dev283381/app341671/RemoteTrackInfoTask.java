/*
 * Fetches a stream server's status page in the background, strips the markup and hands the parsed
 * StreamMetadata to a listener.
 */
package com.mivorio.dev283381.app341671;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Looks up a live stream's station metadata from /7.html on the stream's server. */
final class RemoteTrackInfoTask extends TrackInfoTask<String, StreamMetadata> {
    private final MetadataListener listener;

    RemoteTrackInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... uris) {
        try {
            // Resolving "/7.html" against the stream URL keeps its scheme, host and port but
            // replaces the path; for example, path /stream on port 8000 becomes /7.html on port
            // 8000. Only uris[0] is used.
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(uris[0]), "/7.html").openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    page.write(buffer, 0, count);
                }
                // The bytes are decoded as ISO-8859-1 and every tag is removed, so only the page's
                // text reaches parse.
                String text = page.toString("ISO-8859-1").replaceAll("<[^>]*>", "");
                return StreamMetadata.parse(text.trim());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A network or read failure yields the shared empty instance, which the listeners
            // shown treat as no metadata.
            return StreamMetadata.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        listener.onMetadata(metadata);
    }
}
