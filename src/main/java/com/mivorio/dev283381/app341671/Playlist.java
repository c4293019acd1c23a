/*
 * Holds a radio's tracks together with a cursor into them, a play order, a repeat mode and the
 * last player state. next and previous move the cursor under the play and repeat modes, while
 * setCurrentIndex keeps it either -1 or a valid index. Callers read the tracks through a copy from
 * getTracks. isSameAs compares identity, while isSamePlaylist compares the key. Nothing here is
 * synchronized.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A radio's list of tracks with its cursor, play order, repeat mode and the player's state for it.
 * Its key is "folder/name": the folder is where its asset tracks lie.
 */
final class Playlist {
    /**
     * One generator is shared by every playlist for shuffle.
     */
    private static final Random RANDOM = new Random();

    final String id;
    final String name;
    String description = "";
    String type = "";
    String image = "";
    String owner = "";
    PlaylistSource source = PlaylistSource.AUTOMATIC;
    final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means no current track. next and previous write this field directly rather than through
     * setCurrentIndex.
     */
    private int currentIndex = -1;
    private PlaylistMode mode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playerState = PlaybackState.Stopped;

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * True when an entry of the track arrays is a remote playlist, so that the list has to be
     * expanded by the playlist manager before it can be shown.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        String[] files = resources.getStringArray(filesResId);
        // Only pairs present in both arrays are checked, and any extra entries in the longer array
        // are ignored. A PLAYLIST entry with an empty file name does not count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (SourceType.fromName(types[i]) == SourceType.PLAYLIST && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Comparisons keep no state between calls, so there is nothing to prepare. */
    static void prepareComparison() {
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getDescription() {
        return description;
    }

    String getType() {
        return type;
    }

    String getImage() {
        return image;
    }

    List<AudioItem> getTracks() {
        // Returns a copy, so changes to the result never reach this list.
        return new ArrayList<AudioItem>(items);
    }

    /** The part of the key before its first '/', or "" for a key without one. */
    String getFolder() {
        int slash = id.indexOf('/');
        // slash > 0 also returns "" for a key that starts with '/'. For "rock/Best" the result is
        // "rock".
        return slash > 0 ? id.substring(0, slash) : "";
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Null for an index outside the list. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    /** The first track with this URI, or -1. */
    int indexOfUri(String uri) {
        // The search runs in list order and compares with equals. For URIs a, b, a, the call
        // indexOfUri("a") returns 0.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    /** An index outside the list clears the cursor to -1. */
    void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    boolean isCurrentIndex(int index) {
        // Checking -1 first means a cleared cursor never counts as current, even when asked about
        // index -1.
        return index != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    PlaylistMode getPlaylistMode() {
        return mode;
    }

    void setPlaylistMode(PlaylistMode mode) {
        this.mode = mode;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    PlaybackState getPlayerState() {
        return playerState;
    }

    void setPlaybackState(PlaybackState state) {
        playerState = state;
    }

    /**
     * Moves the cursor to the next track and tells whether there is one. At the end of a track one
     * track repeats it; at the end of the list only repeat all starts over. Shuffle picks another
     * track at random.
     */
    boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // Only an automatic advance repeats the track under ONE_TRACK; any other reason moves on.
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // A list with a single item skips shuffle and falls through to the sequential steps.
        if (mode == PlaylistMode.SHUFFLE && items.size() > 1) {
            int next = RANDOM.nextInt(items.size() - 1);
            // The draw covers size-1 slots and skips over the cursor, so shuffle never picks the
            // same track twice in a row. With 4 items and the cursor at 1, draws 0, 1 and 2 map to
            // 0, 2 and 3.
            currentIndex = next >= currentIndex ? next + 1 : next;
            return true;
        }
        // Sequential step: from a cursor of -1 this lands on 0.
        if (currentIndex + 1 < items.size()) {
            currentIndex++;
            return true;
        }
        // At the last track only ALL_TRACKS wraps to 0. Otherwise the cursor stays where it is and
        // false is returned.
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
            return true;
        }
        return false;
    }

    /** Moves the cursor back one track; from the first track only repeat all goes to the last. */
    boolean previous() {
        // previous ignores shuffle and always steps back in list order.
        if (currentIndex > 0) {
            currentIndex--;
            return true;
        }
        // Reached from a cursor of 0 or -1, and both wrap to the last index under ALL_TRACKS.
        if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
            currentIndex = items.size() - 1;
            return true;
        }
        return false;
    }

    /** The same object. */
    boolean isSameAs(Playlist other) {
        return this == other;
    }

    /** The same list, maybe another copy of it: both have the same key. */
    boolean isSamePlaylist(Playlist other) {
        // Only the keys are compared, so two copies with different track lists still match.
        return other != null && id.equals(other.id);
    }
}
