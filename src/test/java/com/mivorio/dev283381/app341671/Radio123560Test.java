/*
 * Runs the Radio123560 screen under Robolectric through RadioHarness and checks a fixed three-row
 * list. The tests cover its rows, the play and pause controls, playback order, modes kept in
 * shared preferences, track info for a stream and a file, sharing, caching and menu navigation.
 * Asynchronous outcomes are polled with harness.waitFor. Pause and stop are asserted after one
 * harness.run().
 */
package com.mivorio.dev283381.app341671;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** Radio123560, a fixed list, opened from the launcher and run through the real services. */
@RunWith(RobolectricTestRunner.class)
public class Radio123560Test extends RadioScreenTest<Radio123560> {

    @Before
    public void openFromLauncher() throws Exception {
        harness = new RadioHarness();
        radio = harness.open(Radio123560.class);
        // Both service references must be set before any test acts, so setup waits on them.
        harness.waitFor(() -> radio.audioService != null && radio.audioCacheService != null);
    }

    @Test
    public void buildsFixedListWithoutRefresh() {
        assertEquals(3, radio.getListAdapter().getCount());
        assertEquals("Live", row(0).getTitle());
        assertEquals("Second Song", row(2).getTitle());
        RoboMenu menu = new RoboMenu(radio);
        // The options menu is built into a fresh RoboMenu. Finding no refresh item there shows
        // that this fixed list offers no reload.
        radio.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNull(menu.findItem(R.id.refresh));
    }

    @Test
    public void playsRowsAndFollowsControls() throws Exception {
        shadowOf(radio.getListView()).performItemClick(1);
        harness.waitFor(() -> harness.audio.isPlaying());
        assertEquals("First Song", harness.audio.getCurrentItem().getTitle());
        // While playing, the pause button is visible. After pausing, the play button is, so the
        // controls follow the audio state.
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());

        radio.findViewById(R.id.pause).performClick();
        harness.run();
        assertTrue(harness.audio.isPaused());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());

        radio.findViewById(R.id.play).performClick();
        harness.waitFor(() -> harness.audio.isPlaying());
        radio.findViewById(R.id.next).performClick();
        harness.waitFor(() -> harness.audio.isPlaying() && "Second Song".equals(harness.audio.getCurrentItem().getTitle()));
        radio.findViewById(R.id.prev).performClick();
        harness.waitFor(() -> harness.audio.isPlaying() && "First Song".equals(harness.audio.getCurrentItem().getTitle()));

        radio.findViewById(R.id.stop).performClick();
        harness.run();
        assertTrue(harness.audio.isIdle());
    }

    @Test
    public void playButtonStartsTheFirstTrack() throws Exception {
        // With no row chosen, the play button starts from row 0, the Live item.
        radio.findViewById(R.id.play).performClick();
        harness.waitFor(() -> harness.audio.isPlaying());
        assertEquals("Live", harness.audio.getCurrentItem().getTitle());
    }

    @Test
    public void shuffleAndRepeatAreKeptInPreferences() {
        // Modes are read back from the preferences file named after AudioActivity. There,
        // REPEAT_MODE and PLAYLIST_MODE hold enum names as strings.
        SharedPreferences prefs = radio.getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", 0);
        radio.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        clickMenu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
        // shuffle_mode_off must store SEQUENTIAL, undoing the shuffle click above.
        clickMenu(R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
    }

    @Test
    public void trackInfoForStreamAndFile() throws Exception {
        contextItem(6, 0);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertTrue(radio.trackInfoTitle.endsWith(StandInServer.LIVE_SONG));
        // Stream info on this screen carries the bitrate line formatted with 128.
        assertTrue(radio.trackInfoShoutcast.contains(radio.getString(R.string.metadata_bitrate, 128)));

        // Clearing the flag makes the next wait pass only on row 2's info, not on row 0's earlier
        // result.
        radio.showingTrackInfo = false;
        contextItem(6, 2);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertEquals("Stand-in Band", radio.trackInfoArtist);
        // For a file row, the description holds the row's own URI.
        assertEquals(row(2).getUri(), radio.trackInfoDescription);
    }

    @Test
    public void sharesTrackFromContextMenu() {
        contextItem(4, 0);
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share text is "Listening to", the title, a space, and the stream URL built from
        // RadioHarness.BASE.
        assertEquals("Listening to Live " + RadioHarness.BASE + "/stream", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadsCancelsAndDeletesCachedTrack() throws Exception {
        String uri = row(1).getUri();
        contextItem(12, 1);
        harness.waitFor(() -> harness.cache.isCached(uri));
        assertTrue(radio.isCached(uri));
        contextItem(19, 1);
        harness.waitFor(() -> !harness.cache.isCached(uri));
        assertFalse(new File(harness.cache.getFilePath(uri)).exists());

        String other = row(2).getUri();
        // Row 2 is forced to DOWNLOADING, so context item 13 meets a download in progress and must
        // start a service with the cancel action.
        harness.cache.setStatus(other, CacheState.DOWNLOADING);
        contextItem(13, 2);
        Intent cancel = shadowOf(radio.getApplication()).getNextStartedService();
        assertEquals("com.mivorio.dev283381.app341671.FileDownloader.action.CANCEL", cancel.getAction());
    }

    @Test
    public void menuGoesToCurrentTrackAndHome() {
        clickMenu(R.id.goto_current_track);
        // With nothing played yet, going to the current track can only toast no_current_track.
        assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        RoboMenuItem home = new RoboMenuItem(android.R.id.home);
        // Home is sent through onMenuItemSelected for the options panel and must still open
        // LauncherActivity.
        radio.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, home);
        assertEquals(LauncherActivity.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
    }
}
