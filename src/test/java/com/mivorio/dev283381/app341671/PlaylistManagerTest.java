/*
 * Feeds intents straight to Radio123546_PlaylistManager.onHandleIntent and reads back the last
 * broadcast's action and the manager's status. The current playlist is static, so each test sets
 * it first, then checks which report a LOAD, SAVE or EXPAND produces and which PlaylistStatus it
 * leaves.
 */
package com.mivorio.dev283381.app341671;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Radio123546_PlaylistManager's LOAD, EXPAND and SAVE outcomes. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Actions are this prefix plus action.X, and reports come back as this prefix plus
     * broadcast.X.
     */
    private static final String PREFIX = "com.mivorio.dev283381.app341671.Radio123546.PlaylistManager.";
    private static final String EXTRA = "com.mivorio.dev283381.app341671.PlaylistManager.extra.";
    private final Radio123546_PlaylistManager manager = Robolectric.setupService(Radio123546_PlaylistManager.class);

    private String handle(Intent intent) {
        manager.onHandleIntent(intent);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Broadcasts pile up over a test, so only the newest counts;
        // "...PlaylistManager.broadcast.PLAYLIST_SAVED" gives PLAYLIST_SAVED.
        return sent.get(sent.size() - 1).getAction().substring(PREFIX.length() + "broadcast.".length());
    }

    /**
     * As the test below shows, a file older than maxAge milliseconds loads as STALE.
     */
    private Intent load(long maxAge) {
        return new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", "manager.json")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    @Test
    public void loadTellsFreshStaleAndMissingFiles() throws Exception {
        // No file exists yet, so the first load reports NOT_LOADED with status NOT_FOUND.
        assertEquals("PLAYLIST_NOT_LOADED", handle(load(1000)));
        assertEquals(PlaylistStatus.NOT_FOUND, Radio123546_PlaylistManager.getStatus(manager));

        Radio123546_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("Radio123546/x", "x").build());
        assertEquals("PLAYLIST_SAVED", handle(new Intent(PREFIX + "action.SAVE").putExtra(EXTRA + "FILENAME", "manager.json")));
        // Clearing the playlist makes the next load's result come only from the saved file.
        Radio123546_PlaylistManager.setCurrentPlaylist(null);

        assertEquals("PLAYLIST_LOADED", handle(load(60000)));
        assertEquals(PlaylistStatus.FRESH, Radio123546_PlaylistManager.getStatus(manager));
        assertEquals("Radio123546/x", Radio123546_PlaylistManager.getCurrentPlaylist().getId());

        // After 5 ms the file is older than a 1 ms limit, so the load is refused as STALE.
        Thread.sleep(5);
        assertEquals("PLAYLIST_NOT_LOADED", handle(load(1)));
        assertEquals(PlaylistStatus.STALE, Radio123546_PlaylistManager.getStatus(manager));
    }

    @Test
    public void saveAndExpandWithoutPlaylistReportErrors() {
        Radio123546_PlaylistManager.setCurrentPlaylist(null);
        // SAVE with no current playlist reports ERROR instead of writing a file.
        assertEquals("ERROR", handle(new Intent(PREFIX + "action.SAVE").putExtra(EXTRA + "FILENAME", "manager.json")));
        assertEquals(PlaylistStatus.ERROR_SAVING, Radio123546_PlaylistManager.getStatus(manager));

        assertEquals("ERROR", handle(new Intent(PREFIX + "action.EXPAND")));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio123546_PlaylistManager.getStatus(manager));
    }

    @Test
    public void brokenFileEndsTheLoadAsError() throws Exception {
        // A file that exists but isn't JSON gives ERROR_LOADING, not NOT_FOUND.
        java.io.FileOutputStream out = manager.openFileOutput("manager.json", 0);
        out.write("not json".getBytes("UTF-8"));
        out.close();
        assertEquals("PLAYLIST_NOT_LOADED", handle(load(60000)));
        assertEquals(PlaylistStatus.ERROR_LOADING, Radio123546_PlaylistManager.getStatus(manager));
    }

    @Test
    public void cancelEndsALaterExpandWithOneReport() {
        Radio123546_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("Radio123546/x", "x").build());
        // CANCEL goes through onStartCommand, not onHandleIntent, and the later expand ends
        // cancelled; the count of 1 shows CANCEL sends no broadcast of its own.
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        assertEquals("ERROR", handle(new Intent(PREFIX + "action.EXPAND")));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio123546_PlaylistManager.getStatus(manager));
    }

    @Test
    public void cancelEndsLaterLoadsAsCancelled() {
        Radio123546_PlaylistManager.setCurrentPlaylist(null);
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        // A cancelled load reports ERROR rather than PLAYLIST_NOT_LOADED and sets no playlist.
        assertEquals("ERROR", handle(load(1000)));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Radio123546_PlaylistManager.getStatus(manager));
        assertNull(Radio123546_PlaylistManager.getCurrentPlaylist());
    }
}
