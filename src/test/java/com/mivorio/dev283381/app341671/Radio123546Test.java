/*
 * Opens Radio123546 through RadioHarness, whose audio and cache sides the tests inspect, and waits
 * in setup until the list holds four rows. Row 0 is the live stream Live, row 1 is First Song,
 * next from it plays Second Song, and row 3 is Intro. Each test acts on a view, menu item or
 * context item, waits on harness state, then checks views, fields, preferences or started intents.
 */
package com.mivorio.dev283381.app341671;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** Radio123546 opened from the launcher, its jobs run through the real services and manager. */
@RunWith(RobolectricTestRunner.class)
public class Radio123546Test extends RadioScreenTest<Radio123546> {

    @Before
    public void openFromLauncher() throws Exception {
        harness = new RadioHarness();
        radio = harness.open(Radio123546.class);
        // Counting four rows waits for the expanded list, not just an attached adapter.
        harness.waitFor(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 4);
    }

    @Test
    public void expandsListThroughManagerAndSavesIt() throws Exception {
        assertEquals("Live", row(0).getTitle());
        assertEquals("First Song", row(1).getTitle());
        assertEquals("Intro", row(3).getTitle());
        // Setup's load already ended in SAVED and wrote the JSON file named after the screen.
        assertEquals(PlaylistStatus.SAVED, Radio123546_PlaylistManager.getStatus(radio));
        assertTrue(radio.getFileStreamPath("Radio123546_playlist.json").exists());

        File saved = radio.getFileStreamPath("Radio123546_playlist.json");
        assertTrue(saved.delete());
        clickMenu(R.id.refresh);
        // The file only comes back if refresh expands and saves again, which is what this wait
        // checks.
        harness.waitFor(saved::exists);
        assertEquals(4, radio.getListAdapter().getCount());
    }

    @Test
    public void playsTappedTrackAndFollowsControls() throws Exception {
        ListView list = radio.getListView();
        // Tapping row 1 must start First Song; while it plays, pause shows and play is GONE.
        shadowOf(list).performItemClick(1);
        harness.waitFor(() -> harness.audio.isPlaying());
        assertEquals("First Song", harness.audio.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());

        radio.findViewById(R.id.pause).performClick();
        harness.run();
        assertTrue(harness.audio.isPaused());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());

        // next moves from First Song to Second Song and prev goes back, each awaited until
        // playing.
        radio.findViewById(R.id.next).performClick();
        harness.waitFor(() -> harness.audio.isPlaying());
        assertEquals("Second Song", harness.audio.getCurrentItem().getTitle());

        radio.findViewById(R.id.prev).performClick();
        harness.waitFor(() -> harness.audio.isPlaying());
        assertEquals("First Song", harness.audio.getCurrentItem().getTitle());

        // Stop leaves the audio side idle and brings back the play button.
        radio.findViewById(R.id.stop).performClick();
        harness.run();
        assertTrue(harness.audio.isIdle());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void playButtonStartsTheListsCurrentTrack() throws Exception {
        // With no row tapped, play starts the list's current track, here the live stream at row 0.
        radio.findViewById(R.id.play).performClick();
        harness.waitFor(() -> harness.audio.isPlaying());
        assertTrue(harness.audio.getCurrentItem().getTrackType().isLiveStream());
        assertEquals("Live", ((android.widget.TextView) radio.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void shuffleAndRepeatAreKeptInPreferences() {
        // Modes are kept in a preferences file named after AudioActivity, not after this screen;
        // Radio123547Test reads the same file.
        SharedPreferences prefs = radio.getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", 0);
        // One shuffle tap stores SHUFFLE and sets it on radioPlaylist; one repeat tap stores
        // ONE_TRACK.
        radio.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals(PlaylistMode.SHUFFLE, radio.radioPlaylist.getPlaylistMode());
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        // Menu items set a mode outright instead of stepping: repeat_mode_all gives ALL_TRACKS,
        // shuffle_mode_off gives SEQUENTIAL.
        clickMenu(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        assertEquals(RepeatMode.ALL_TRACKS, radio.radioPlaylist.getRepeatMode());
        clickMenu(R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
    }

    @Test
    public void shuffleAndRepeatBoxesCycleBackToOff() {
        SharedPreferences prefs = radio.getSharedPreferences("com.mivorio.dev283381.app341671.AudioActivity", 0);
        // Shuffle has two states, so two taps return to SEQUENTIAL; repeat has three, OFF to
        // ONE_TRACK to ALL_TRACKS and back to OFF.
        radio.findViewById(R.id.indicator_shuffle_box).performClick();
        radio.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SEQUENTIAL, radio.radioPlaylist.getPlaylistMode());
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.OFF, radio.radioPlaylist.getRepeatMode());
    }

    @Test
    public void timeBlinksOnlyWhilePaused() throws Exception {
        shadowOf(radio.getListView()).performItemClick(1);
        harness.waitFor(() -> harness.audio.isPlaying());
        View time = radio.findViewById(R.id.time_current);
        // After 500 ms on the main looper the current time stays VISIBLE while playing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());

        radio.findViewById(R.id.pause).performClick();
        harness.run();
        // Paused, the same 500 ms leaves it INVISIBLE; playing again restores VISIBLE.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());

        radio.findViewById(R.id.play).performClick();
        harness.waitFor(() -> harness.audio.isPlaying());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void streamTrackInfoShowsStationStatus() throws Exception {
        // Context item 6 on the live row; the wait on showingTrackInfo covers the background
        // lookup.
        contextItem(6, 0);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertTrue(radio.trackTitle.endsWith(StandInServer.LIVE_SONG));
        // Expected lines are built from the same format resources, so the check is on the numbers
        // 3, 5 and 128, not the wording.
        assertTrue(radio.trackShoutcast.contains(radio.getString(R.string.metadata_current_listeners, 3, 5)));
        assertTrue(radio.trackShoutcast.contains(radio.getString(R.string.metadata_bitrate, 128)));
    }

    @Test
    public void fileAndAssetTrackInfoShowTags() throws Exception {
        contextItem(6, 1);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertEquals("Stand-in Band", radio.trackArtist);
        assertEquals("2024", radio.trackYear);

        // The flag is cleared by hand so the next wait sees the row 3 result, not the one already
        // shown.
        radio.showingTrackInfo = false;
        contextItem(6, 3);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertEquals("Stand-ins", radio.trackAlbum);
        assertEquals("2023", radio.trackYear);
    }

    @Test
    public void sharesTrackFromContextMenu() {
        // Context item 4 on row 0 sends ACTION_SEND whose text joins the title, the station name
        // in parentheses and the stream URI.
        contextItem(4, 0);
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Live (Stand-in FM) " + RadioHarness.BASE + "/stream",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadsAndDeletesCachedTrack() throws Exception {
        String uri = row(1).getUri();
        // Waits for the bound cache service before using context items that reach it.
        harness.waitFor(() -> radio.cacheService != null);
        // Item 12 on row 1 downloads: the harness cache, the file on disk and radio.isCached must
        // all agree.
        contextItem(12, 1);
        harness.waitFor(() -> harness.cache.isCached(uri));
        assertTrue(new File(harness.cache.getFilePath(uri)).exists());
        assertTrue(radio.isCached(uri));

        // Item 19 undoes it: the cache entry and the file are both gone.
        contextItem(19, 1);
        harness.waitFor(() -> !harness.cache.isCached(uri));
        assertFalse(new File(harness.cache.getFilePath(uri)).exists());
    }

    @Test
    public void cancelsRunningDownload() throws Exception {
        String uri = row(2).getUri();
        harness.waitFor(() -> radio.cacheService != null);
        // Marking the URI DOWNLOADING by hand gives item 13 a running download without a real
        // transfer.
        harness.cache.setStatus(uri, CacheState.DOWNLOADING);
        contextItem(13, 2);
        // The cancel goes out as a started service intent with the FileDownloader CANCEL action
        // and the URI in EXTRA_FROM_URI.
        Intent cancel = shadowOf(radio.getApplication()).getNextStartedService();
        assertEquals("com.mivorio.dev283381.app341671.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(uri, cancel.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
    }

    @Test
    public void menuGoesToCurrentTrackHomeAndPreferences() {
        // Nothing plays yet, so goto_current_track only shows the no_current_track toast.
        clickMenu(R.id.goto_current_track);
        assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        RoboMenuItem home = new RoboMenuItem(android.R.id.home);
        // The home id goes through ActionBarHelper.handleMenuItem wrapped in a MenuItemWrapper,
        // which must report it handled and start LauncherActivity.
        assertTrue(ActionBarHelper.handleMenuItem(radio, new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(home)));
        assertEquals(LauncherActivity.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());

        clickMenu(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
    }
}
