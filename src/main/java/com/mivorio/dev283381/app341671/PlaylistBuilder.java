/*
 * Collects a playlist's fields and tracks and produces a Playlist in build. Tracks come from
 * setTracks or from four parallel string arrays, given directly or through resource ids. An entry
 * whose type maps to SourceType.PLAYLIST is fetched over HTTP as an M3U list, and that list's
 * entries replace it. A volatile state, shared with cancel, moves from PENDING to RUNNING on the
 * first addTracks. FAILED or CANCELLED stop the loops and make build return null. Setters and
 * addTracks must come before build.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. Track arrays are added entry by entry; an entry of type "playlist" is a
 * remote M3U list that is fetched and expanded into its tracks, so that form runs off the main
 * thread (the playlist managers). A failed fetch makes build return null.
 */
final class PlaylistBuilder {
    private String id;
    private String name;
    private String description = "";
    private String type = "";
    private String image = "";
    private String owner = "";
    private PlaylistSource source = PlaylistSource.AUTOMATIC;
    private PlaylistMode mode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * Volatile so that a cancel from another thread is seen by the loops in addTracks and
     * readList, which check it on every entry and every line.
     */
    private volatile TaskState state = TaskState.PENDING;

    PlaylistBuilder(Context context) {
    }

    PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The playlist's key, "folder/name"; it is also its id unless one was given. */
    PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistBuilder setType(String type) {
        this.type = type;
        return this;
    }

    PlaylistBuilder setImage(String image) {
        this.image = image;
        return this;
    }

    PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    PlaylistBuilder setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        this.mode = mode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setTracks(List<AudioItem> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        return this;
    }

    /** Adds the tracks of a radio's four R.array.*_track_* arrays. */
    PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId,
            int typesResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
    }

    /**
     * Adds one track for each file, with the title, description and type of the same index (empty
     * when an array is shorter); playlist entries are replaced by the tracks they list.
     */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only the first call moves PENDING to RUNNING. After build sets FINISHED, or after a
        // failure or a cancel, the loop condition is false at once and later calls add nothing.
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
        // The files array sets the count, and the other arrays may be shorter. A failed fetch also
        // stops the remaining entries: if entry 2 of 5 fails, entries 3 to 5 are skipped and the
        // state stays FAILED.
        for (int i = 0; i < files.length && state == TaskState.RUNNING; i++) {
            String title = i < titles.length ? titles[i] : "";
            String description = i < descriptions.length ? descriptions[i] : "";
            SourceType trackType = SourceType.fromName(i < types.length ? types[i] : "");
            // The playlist entry's own title is dropped, and its description is passed on to every
            // track of the fetched list.
            if (trackType == SourceType.PLAYLIST) {
                try {
                    readList(files[i], description);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The failure is recorded rather than thrown, so the caller sees it only as a
                    // null from build. Tracks already added stay in the builder's list.
                    state = TaskState.FAILED;
                }
            } else {
                tracks.add(new AudioItem(files[i], title, description, trackType));
            }
        }
        return this;
    }

    /**
     * Reads an M3U list: "#EXTINF:seconds,Artist - Title" names the entry after it, and a length
     * of -1 marks a live stream.
     */
    private void readList(String url, String description) throws IOException {
        // The cast needs an http or https URL for the entry.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The text is read as UTF-8, whatever the server declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String info = null;
            String line;
            // Cancel is checked on every line, so a cancelled fetch stops early and keeps the
            // tracks read so far.
            while ((line = reader.readLine()) != null && state == TaskState.RUNNING) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    // Drops the 8 characters of "#EXTINF:", so "#EXTINF:-1,Band - Song" leaves
                    // "-1,Band - Song".
                    info = line.substring(8);
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    String title = line;
                    String artist = "";
                    SourceType trackType = SourceType.FILE;
                    if (info != null) {
                        int comma = info.indexOf(',');
                        // Trace: info "-1,Band - Song" gives comma 2 and title "Band - Song". The
                        // length "-1" makes it STREAM. Then dash 4 splits it into artist "Band"
                        // and title "Song". Info "180" has no comma, so the title stays the entry
                        // line.
                        title = comma >= 0 ? info.substring(comma + 1).trim() : title;
                        if (comma >= 0 && info.substring(0, comma).trim().equals("-1")) {
                            trackType = SourceType.STREAM;
                        }
                        int dash = title.indexOf(" - ");
                        // The test is dash > 0, so a title that begins with " - " stays whole and
                        // the artist stays empty.
                        if (dash > 0) {
                            artist = title.substring(0, dash);
                            title = title.substring(dash + 3);
                        }
                    }
                    // A relative entry is resolved against the list's own URL, so a bare file name
                    // lands beside the list file. An absolute entry is kept as it is.
                    AudioItem item = new AudioItem(new URL(new URL(url), line).toString(), title, description, trackType);
                    item.artist = artist;
                    tracks.add(item);
                    // Cleared so that an #EXTINF line applies only to the one entry after it.
                    info = null;
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Null when cancelled or when a playlist entry could not be read. */
    Playlist build() {
        // After a failure or a cancel, every build returns null and leaves the state as it is.
        if (state == TaskState.CANCELLED || state == TaskState.FAILED) {
            return null;
        }
        // FINISHED is set before the playlist is assembled, so later addTracks calls add nothing.
        // A second build still gives a new Playlist with the same tracks.
        state = TaskState.FINISHED;
        // Each of id and name stands in for the other when it is missing. If both are null, both
        // stay null.
        Playlist playlist = new Playlist(id != null ? id : name, name != null ? name : id);
        playlist.description = description;
        playlist.type = type;
        playlist.image = image;
        playlist.owner = owner;
        playlist.source = source;
        // The builder's tracks are copied into the new playlist's own list, so the builder's list
        // is not handed over.
        playlist.items.addAll(tracks);
        playlist.setPlaylistMode(mode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
