/*
 * Covers Radio123572, which, like Radio123570, gets its rows through a playlist manager that saves
 * them to Radio123572_playlist.json, but keeps its cache binding in a field named cacheService.
 * Setup waits for four rows and for that binding. The tests then check the saved status and
 * refresh, playback from a row, the stored modes, track info, sharing and caching. Service intents
 * only take effect when harness.run or harness.waitFor delivers them.
 */
package com.mivorio.dev283381.app341671;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** Radio123572, an expandable list, opened from the launcher and run through the real services. */
@RunWith(RobolectricTestRunner.class)
public class Radio123572Test extends RadioScreenTest<Radio123572> {

    @Before
    public void openFromLauncher() throws Exception {
        harness = new RadioHarness();
        radio = harness.open(Radio123572.class);
        // The wait includes cacheService because the download test calls into the cache right
        // after setup, and the list being ready does not show that this binding exists.
        harness.waitFor(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 4
                && radio.cacheService != null);
    }

    @Test
    public void expandsListThroughManagerAndRefreshes() throws Exception {
        assertEquals("Live", row(0).getTitle());
        assertEquals("Intro", row(3).getTitle());
        // readStatus reports SAVED before anything is touched, so the first load has already
        // written the file.
        assertEquals(PlaylistStatus.SAVED, Radio123572_PlaylistManager.readStatus(radio));
        File saved = radio.getFileStreamPath("Radio123572_playlist.json");
        // The delete must return true, which also proves the file existed. The wait below then
        // only succeeds once refresh writes a new file.
        assertTrue(saved.delete());
        clickMenu(R.id.refresh);
        harness.waitFor(saved::exists);
        // After the refresh the adapter still holds the same four rows.
        assertEquals(4, radio.getListAdapter().getCount());
    }

    @Test
    public void playsFromRowAndControls() throws Exception {
        // Row 1 is First Song. The pause button appears once it plays.
        shadowOf(radio.getListView()).performItemClick(1);
        harness.waitFor(() -> harness.audio.isPlaying());
        assertEquals("First Song", harness.audio.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
        radio.findViewById(R.id.pause).performClick();
        // A single run delivers the pause; there is no background work to wait for.
        harness.run();
        assertTrue(harness.audio.isPaused());
        radio.findViewById(R.id.next).performClick();
        harness.waitFor(() -> harness.audio.isPlaying());
        assertEquals("Second Song", harness.audio.getCurrentItem().getTitle());
        radio.findViewById(R.id.prev).performClick();
        harness.waitFor(() -> harness.audio.isPlaying());
        assertEquals("First Song", harness.audio.getCurrentItem().getTitle());
        radio.findViewById(R.id.stop).performClick();
        harness.run();
        assertTrue(harness.audio.isIdle());
        // Play after stop restarts First Song, the track that was current when playback stopped.
        radio.findViewById(R.id.play).performClick();
        harness.waitFor(() -> harness.audio.isPlaying());
        assertEquals("First Song", harness.audio.getCurrentItem().getTitle());
    }

    @Test
    public void shuffleAndRepeatAreKeptInPreferences() {
        // Modes are stored in the file shared by all radio screens, named after AudioActivity's
        // full class name.
        SharedPreferences prefs = radio.getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", 0);
        radio.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        clickMenu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
        clickMenu(R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
    }

    @Test
    public void trackInfoForStreamAndFile() throws Exception {
        contextItem(6, 0);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertTrue(radio.trackInfoTitle.endsWith(StandInServer.LIVE_SONG));
        assertTrue(radio.trackInfoShoutcast.contains(radio.getString(R.string.metadata_bitrate, 128)));

        // The flag is reset so the second wait sees the row 1 result, not the row 0 one.
        radio.showingTrackInfo = false;
        contextItem(6, 1);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertEquals("Stand-in Band", radio.trackInfoArtist);
        assertEquals("2024", radio.trackInfoYear);
    }

    @Test
    public void sharesDownloadsAndDeletes() throws Exception {
        contextItem(4, 0);
        Intent share = shadowOf(radio).getNextStartedActivity();
        // Here the station name follows the title in parentheses, then comes the stream URL.
        assertEquals("Listening to Live (Stand-in FM) " + RadioHarness.BASE + "/stream",
                share.getStringExtra(Intent.EXTRA_TEXT));

        String uri = row(1).getUri();
        // This screen downloads with context group 11, where the fixed-list screens use 12. It
        // deletes with 19 like the others.
        contextItem(11, 1);
        harness.waitFor(() -> harness.cache.isCached(uri));
        // Once the service reports the URI as cached, radio.isCached must agree.
        assertTrue(radio.isCached(uri));
        contextItem(19, 1);
        harness.waitFor(() -> !harness.cache.isCached(uri));
        // The file at the cache's path has to be gone, not just marked as removed.
        assertFalse(new File(harness.cache.getFilePath(uri)).exists());
    }

    @Test
    public void menuGoesToCurrentTrackAndHome() {
        clickMenu(R.id.goto_current_track);
        assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        assertTrue(radio.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(
                new RoboMenuItem(android.R.id.home))));
        assertEquals(LauncherActivity.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
    }
}
