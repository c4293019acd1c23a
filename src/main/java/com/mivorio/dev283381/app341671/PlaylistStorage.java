/*
 * Turns a Playlist into one JSON object, and back. The object holds a timestamp, id, name,
 * description, type, image and a tracks array. load reads the whole file into memory before
 * parsing, and its read loop stops as soon as the volatile state leaves RUNNING. save stamps the
 * current time, writes the object privately and marks FINISHED. A loaded playlist replaces the one
 * given to the constructor, and getPlaylist returns whichever one is held.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a playlist as JSON in the app's files folder. timestamp is when the file was
 * saved; a file that is not such JSON leaves the storage failed.
 */
final class PlaylistStorage {
    /**
     * Package-visible and volatile. load and save set it to RUNNING on entry, so the next call
     * overwrites an earlier FAILED or CANCELLED.
     */
    volatile TaskState state = TaskState.PENDING;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis on save and from the file
     * on load. It stays zero until one of them sets it.
     */
    long timestamp;
    private Playlist playlist;

    PlaylistStorage() {
    }

    PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Throws FileNotFoundException when there is no such file. */
    void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Reads in 8 KB chunks. If state leaves RUNNING during the read, parsing is skipped
            // and state, timestamp and playlist keep their values.
            while (state == TaskState.RUNNING && (count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            if (state == TaskState.RUNNING) {
                // getLong, getString and getJSONArray throw JSONException for a missing key. So a
                // file without timestamp, id, name or tracks fails the load, as does a track
                // without uri or type.
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                timestamp = json.getLong("timestamp");
                playlist = read(json);
                state = TaskState.FINISHED;
            }
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.FAILED;
        } finally {
            // The stream is closed on every path, including a thrown IOException.
            in.close();
        }
    }

    /** The playlist that was loaded, or null when none was. */
    Playlist getPlaylist(Context context) {
        return playlist;
    }

    private static Playlist read(JSONObject json) throws JSONException {
        Playlist loaded = new Playlist(json.getString("id"), json.getString("name"));
        // optString gives "" for a missing key, so these fields are never null after a load.
        loaded.description = json.optString("description");
        loaded.type = json.optString("type");
        loaded.image = json.optString("image");
        JSONArray tracks = json.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            AudioItem item = new AudioItem(track.getString("uri"), track.optString("title"),
                    track.optString("description"), SourceType.valueOf(track.getString("type")));
            item.artist = track.optString("artist");
            item.album = track.optString("album");
            item.year = track.optString("year");
            loaded.items.add(item);
        }
        return loaded;
    }

    void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            JSONObject out = new JSONObject();
            // Stamped before the JSON is built, so the field holds the new time even if writing
            // then fails.
            timestamp = System.currentTimeMillis();
            out.put("timestamp", timestamp);
            out.put("id", playlist.getId());
            out.put("name", playlist.getName());
            out.put("description", playlist.getDescription());
            out.put("type", playlist.getType());
            out.put("image", playlist.getImage());
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                // Writes the same keys that read expects, including artist, album and year. The
                // playlist's owner, source and modes are not written.
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getTrackType().name())
                        .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
            }
            out.put("tracks", tracks);
            // MODE_PRIVATE replaces any existing file of that name, and only this app can read it.
            OutputStream file = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                file.write(out.toString().getBytes("UTF-8"));
            } finally {
                file.close();
            }
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            // Every put runs before the file is opened, so a JSON error leaves the old file as it
            // was. The error is wrapped so that callers handle a single exception type.
            throw new IOException(e);
        }
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
