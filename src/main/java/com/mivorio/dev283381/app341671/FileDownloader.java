/*
 * Background downloader for the cache, driven by intents from AudioCacheService. Each intent is
 * handled on IntentService's single worker thread, so downloads run one at a time in arrival
 * order. A cancel intent is noted at once by onStartCommand on the main thread; the download loop
 * reads that note through the shared synchronized set. Every outcome goes back as a broadcast
 * intent that echoes the source URI, target path and autoplay flag, and an error broadcast adds a
 * message. Bytes are written to a temp file, and the file is renamed to the target only once it is
 * complete.
 */
package com.mivorio.dev283381.app341671;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads one http(s) URI per intent, one after another, into the temp path next to the target
 * path, and moves the finished file to the target path. Reports DOWNLOADING when it starts on a
 * URI, then DOWNLOADED, CANCELLED or ERROR.
 */
public final class FileDownloader extends IntentService {
    // Same values as the private constants of AudioCacheService that name these.
    private static final String ACTION_CANCEL = "com.mivorio.dev283381.app341671.FileDownloader.action.CANCEL";
    private static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev283381.app341671.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev283381.app341671.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_OVERWRITE = "com.mivorio.dev283381.app341671.extra.OVERWRITE";

    /**
     * Timeouts in milliseconds: 15 s to connect and 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /** URIs whose running download is to stop */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The name given to super is used for the IntentService's worker thread.
     */
    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The queue waits for the running download, so a cancel is noted here, where the download
        // loop sees it at once.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (fromUri != null) {
                // The set is synchronized because this runs on the main thread while the worker
                // thread removes entries in its loop.
                cancelled.add(fromUri);
            }
        }
        // The cancel intent is still queued as well, so the worker reaches it later in
        // onHandleIntent and clears any mark that was left.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        // An intent without a source URI is dropped with no broadcast at all.
        if (fromUri == null) {
            return;
        }
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // A download the cancel was meant for has ended by now.
            cancelled.remove(fromUri);
            return;
        }
        String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
        // A null or empty target is reported as ERROR before DOWNLOADING has been sent.
        if (toPath == null || toPath.length() == 0) {
            broadcastError(fromUri, toPath, autoplay, "No target path for " + fromUri);
            return;
        }
        // DOWNLOADING goes out before the overwrite check, so a kept existing file still reports
        // DOWNLOADING and then DOWNLOADED.
        broadcast(AudioCacheService.DOWNLOADER_BROADCAST_DOWNLOADING, fromUri, toPath, autoplay);

        File file = new File(toPath);
        if (!intent.getBooleanExtra(EXTRA_OVERWRITE, false) && file.exists()) {
            // Without overwrite an existing file is kept and counts as downloaded.
            broadcast(AudioCacheService.DOWNLOADER_BROADCAST_DOWNLOADED, fromUri, toPath, autoplay);
            return;
        }
        // The body is read into toPath plus TEMP_SUFFIX, so toPath receives the file only after
        // the whole body has been read.
        File temp = new File(toPath + AudioCacheMap.TEMP_SUFFIX);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            URL url = new URL(fromUri);
            String protocol = url.getProtocol();
            // new URL above already throws MalformedURLException, an IOException, for strings it
            // cannot parse; that case ends in the catch below. Here only parsed non-http(s)
            // schemes are rejected.
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                broadcastError(fromUri, toPath, autoplay, "Not an http(s) URL: " + fromUri);
                return;
            }
            connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            // Only 2xx codes pass: 200/100 is 2, while 304/100 is 3 and 404/100 is 4.
            if (code / 100 != 2) {
                broadcastError(fromUri, toPath, autoplay, "HTTP " + code + " for " + fromUri);
                return;
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
            if (type != null && unacceptable != null) {
                // The header is lower-cased with Locale.US, and each listed type is matched as a
                // prefix. So the entries must be lower case, and "text/html" also rejects
                // "text/html; charset=utf-8".
                String mimeType = type.toLowerCase(Locale.US);
                for (String bad : unacceptable) {
                    if (mimeType.startsWith(bad)) {
                        broadcastError(fromUri, toPath, autoplay, "Unacceptable content type " + type + " for " + fromUri);
                        return;
                    }
                }
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // The check runs once per buffer read, so a cancel takes effect after at most one
                // more 8192-byte read. remove also uses up the mark, so it cannot cancel a later
                // download of the same URI.
                if (cancelled.remove(fromUri)) {
                    // The stream is closed before the partial temp file is deleted; out is set to
                    // null so the finally block does not close it again.
                    out.close();
                    out = null;
                    temp.delete();
                    broadcast(AudioCacheService.DOWNLOADER_BROADCAST_CANCELLED, fromUri, toPath, autoplay);
                    return;
                }
                out.write(buffer, 0, count);
            }
            // The stream is closed before the rename, so every byte is in the temp file when it
            // moves.
            out.close();
            out = null;
            // renameTo signals failure by returning false instead of throwing, so the temp file is
            // removed and ERROR is reported by hand.
            if (!temp.renameTo(file)) {
                temp.delete();
                broadcastError(fromUri, toPath, autoplay, "Could not move the download to " + toPath);
                return;
            }
            broadcast(AudioCacheService.DOWNLOADER_BROADCAST_DOWNLOADED, fromUri, toPath, autoplay);
        } catch (IOException e) {
            // Any I/O failure, timeouts included, drops the partial temp file before ERROR is
            // sent.
            temp.delete();
            broadcastError(fromUri, toPath, autoplay, e.toString());
        } finally {
            // out is still non-null only on paths that did not close it themselves. Failures while
            // closing are ignored, because the outcome has already been broadcast.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void broadcast(String action, String fromUri, String toPath, boolean autoplay) {
        sendBroadcast(createBroadcast(action, fromUri, toPath, autoplay));
    }

    private void broadcastError(String fromUri, String toPath, boolean autoplay, String message) {
        Intent intent = createBroadcast(AudioCacheService.DOWNLOADER_BROADCAST_ERROR, fromUri, toPath, autoplay);
        intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }

    private Intent createBroadcast(String action, String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent(action);
        // Every result carries CATEGORY_DEFAULT and the same three extras, so each broadcast names
        // the request it answers.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
        intent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
        intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
        return intent;
    }
}
