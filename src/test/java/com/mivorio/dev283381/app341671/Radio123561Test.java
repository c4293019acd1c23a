/*
 * Runs the Radio123561 screen under Robolectric through RadioHarness and checks its expandable
 * list. The list holds four rows, from Live at 0 to Intro at 3. It is saved to
 * Radio123561_playlist.json with a SAVED status, and refresh writes it again. The other tests
 * cover the controls, modes kept in shared preferences, track info for three rows, sharing,
 * caching and menu navigation. Asynchronous outcomes are polled with harness.waitFor, while pause
 * and stop are asserted after one harness.run().
 */
package com.mivorio.dev283381.app341671;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** Radio123561, an expandable list, opened from the launcher and run through the real services. */
@RunWith(RobolectricTestRunner.class)
public class Radio123561Test extends RadioScreenTest<Radio123561> {

    @Before
    public void openFromLauncher() throws Exception {
        harness = new RadioHarness();
        radio = harness.open(Radio123561.class);
        // Setup waits for an adapter holding four rows as well as both service references, so
        // every test starts from the full list.
        harness.waitFor(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 4
                && radio.audioService != null && radio.audioCacheService != null);
    }

    @Test
    public void expandsListThroughManagerSavesAndRefreshes() throws Exception {
        assertEquals("Live", row(0).getTitle());
        assertEquals("Intro", row(3).getTitle());
        // The manager must already report SAVED right after opening, before any refresh.
        assertEquals(PlaylistStatus.SAVED, Radio123561_PlaylistManager.readStatus(radio));
        File saved = radio.getFileStreamPath("Radio123561_playlist.json");
        // Deleting the saved JSON means only the refresh can recreate it. Waiting for the file
        // proves that refresh saves again, and the count confirms four rows.
        assertTrue(saved.delete());
        clickMenu(R.id.refresh);
        harness.waitFor(saved::exists);
        assertEquals(4, radio.getListAdapter().getCount());
    }

    @Test
    public void playsRowsAndFollowsControls() throws Exception {
        shadowOf(radio.getListView()).performItemClick(1);
        harness.waitFor(() -> harness.audio.isPlaying());
        assertEquals("First Song", harness.audio.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());

        radio.findViewById(R.id.pause).performClick();
        harness.run();
        assertTrue(harness.audio.isPaused());
        radio.findViewById(R.id.play).performClick();
        harness.waitFor(() -> harness.audio.isPlaying());

        radio.findViewById(R.id.next).performClick();
        harness.waitFor(() -> harness.audio.isPlaying() && "Second Song".equals(harness.audio.getCurrentItem().getTitle()));
        radio.findViewById(R.id.prev).performClick();
        harness.waitFor(() -> harness.audio.isPlaying() && "First Song".equals(harness.audio.getCurrentItem().getTitle()));

        radio.findViewById(R.id.stop).performClick();
        harness.run();
        assertTrue(harness.audio.isIdle());
        // After stop, the play button is shown again.
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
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
    public void trackInfoForStreamFileAndAsset() throws Exception {
        contextItem(6, 0);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertTrue(radio.trackInfoTitle.endsWith(StandInServer.LIVE_SONG));
        // The stream row's Shoutcast text must hold the listeners line formatted with 3 and 5.
        assertTrue(radio.trackInfoShoutcast.contains(radio.getString(R.string.metadata_current_listeners, 3, 5)));

        // Clearing the flag makes the next wait pass only on the new row's info, not on the
        // earlier result.
        radio.showingTrackInfo = false;
        contextItem(6, 1);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertEquals("2024", radio.trackInfoYear);

        radio.showingTrackInfo = false;
        contextItem(6, 3);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertEquals("Stand-ins", radio.trackInfoAlbum);
    }

    @Test
    public void sharesTrackFromContextMenu() {
        contextItem(4, 0);
        Intent share = shadowOf(radio).getNextStartedActivity();
        // Share text here puts a parenthesised name between the title and the stream URL.
        assertEquals("Listening to Live (Stand-in FM) " + RadioHarness.BASE + "/stream",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadsCancelsAndDeletesCachedTrack() throws Exception {
        // Download and delete act on row 2, and the cancel check then uses row 1.
        String uri = row(2).getUri();
        contextItem(12, 2);
        harness.waitFor(() -> harness.cache.isCached(uri));
        assertTrue(radio.isCached(uri));
        contextItem(19, 2);
        harness.waitFor(() -> !harness.cache.isCached(uri));
        assertFalse(new File(harness.cache.getFilePath(uri)).exists());

        // Row 1 is forced to DOWNLOADING, so context item 13 meets a download in progress and must
        // start a service with the cancel action.
        harness.cache.setStatus(row(1).getUri(), CacheState.DOWNLOADING);
        contextItem(13, 1);
        Intent cancel = shadowOf(radio.getApplication()).getNextStartedService();
        assertEquals("com.mivorio.dev283381.app341671.FileDownloader.action.CANCEL", cancel.getAction());
    }

    @Test
    public void menuGoesToCurrentTrackAndHome() {
        // With nothing played yet, going to the current track can only toast no_current_track.
        // Home, sent through onMenuItemSelected, must open LauncherActivity.
        clickMenu(R.id.goto_current_track);
        assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        radio.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertEquals(LauncherActivity.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
    }
}
