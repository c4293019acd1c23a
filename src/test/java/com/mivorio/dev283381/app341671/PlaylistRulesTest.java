/*
 * Exercises Playlist's cursor moves under each repeat and shuffle mode, its index and identity
 * checks, and a save-and-load round trip through PlaylistStorage in the app's private files.
 * Playlists come from list, so each test starts with fresh tracks built the same way.
 */
package com.mivorio.dev283381.app341671;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** The playlist's cursor, play order and repeat rules, and its JSON storage. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Track i gets a URI ending in i and the title t plus i, one addTracks call per track; the id
     * Radio1/list gives the folder Radio1 checked below.
     */
    private static Playlist list(int size) {
        PlaylistBuilder builder = new PlaylistBuilder("Radio1/list", "list");
        for (int i = 0; i < size; i++) {
            builder.addTracks(new String[] {"http://localhost/" + i}, new String[] {"t" + i}, new String[] {""}, new String[] {"file"});
        }
        return builder.build();
    }

    @Test
    public void nextAndPreviousFollowRepeatMode() {
        Playlist playlist = list(3);
        // At the last of three tracks with repeat off, a manual next fails and the cursor stays at
        // 2.
        playlist.setCurrentIndex(2);
        assertFalse(playlist.next(AdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
        // ALL_TRACKS wraps both ways: 2 goes to 0, and previous from 0 returns to 2.
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(playlist.next(AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());

        // ONE_TRACK repeats only on an AUTOMATIC advance; a MANUAL next at the end still fails.
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(playlist.next(AdvanceReason.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());
        assertFalse(playlist.next(AdvanceReason.MANUAL));

        playlist.setRepeatMode(RepeatMode.OFF);
        playlist.setCurrentIndex(0);
        assertFalse(playlist.previous());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleNeverRepeatsTheCurrentTrack() {
        Playlist playlist = list(3);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.setCurrentIndex(1);
        // With three tracks, twenty shuffled steps must each land on an index other than the one
        // before.
        for (int i = 0; i < 20; i++) {
            int before = playlist.getCurrentIndex();
            assertTrue(playlist.next(AdvanceReason.MANUAL));
            assertNotEquals(before, playlist.getCurrentIndex());
        }
    }

    @Test
    public void indexRulesAndIdentity() {
        Playlist playlist = list(2);
        // Index 5 on a two-track list reads back as -1, for which getItem gives null and
        // isCurrentIndex false.
        playlist.setCurrentIndex(5);
        assertEquals(-1, playlist.getCurrentIndex());
        assertNull(playlist.getItem(-1));
        assertFalse(playlist.isCurrentIndex(-1));
        assertEquals("Radio1", playlist.getFolder());
        Playlist copy = list(2);
        // Two lists built alike count as the same playlist but are not isSameAs each other.
        assertTrue(playlist.isSamePlaylist(copy));
        assertFalse(playlist.isSameAs(copy));
    }

    @Test
    public void storageKeepsTracksAndRejectsOtherFiles() throws Exception {
        Playlist playlist = list(2);
        new PlaylistStorage(playlist).save(context, "rules.json");
        PlaylistStorage storage = new PlaylistStorage();
        storage.load(context, "rules.json");
        assertFalse(storage.isFailed());
        Playlist loaded = storage.getPlaylist(context);
        assertTrue(loaded.isSamePlaylist(playlist));
        assertEquals("t1", loaded.getItem(1).getTitle());
        assertTrue(System.currentTimeMillis() - storage.timestamp < 60000);

        try (FileOutputStream out = context.openFileOutput("broken.json", 0)) {
            out.write("not json".getBytes("UTF-8"));
        }
        storage = new PlaylistStorage();
        storage.load(context, "broken.json");
        // Unparsable content is reported through isFailed, while a missing file throws
        // FileNotFoundException from load.
        assertTrue(storage.isFailed());
        try {
            new PlaylistStorage().load(context, "missing.json");
            throw new AssertionError("loaded a missing file");
        } catch (FileNotFoundException expected) {
        }
    }
}
