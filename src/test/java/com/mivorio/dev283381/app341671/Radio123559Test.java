/*
 * Drives the Radio123559 screen under Robolectric through RadioHarness on a three-row list. Tests
 * click rows, buttons, menu entries and context items, then check the audio and cache objects, the
 * playlist, the track-info fields and the started intents. Here row 0 is titled Live and is
 * reached by prev from First Song. Track info is read for all three rows, and the screen's cache
 * check is an instance call.
 */
package com.mivorio.dev283381.app341671;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** Radio123559 opened from the launcher: a fixed list with an asset, its jobs run through the real services. */
@RunWith(RobolectricTestRunner.class)
public class Radio123559Test extends RadioScreenTest<Radio123559> {

    @Before
    public void openFromLauncher() throws Exception {
        harness = new RadioHarness();
        radio = harness.open(Radio123559.class);
        // Setup waits until both the audio service and audioCacheService references are set, since
        // every test drives one of them.
        harness.waitFor(() -> radio.audioService != null && radio.audioCacheService != null);
    }

    @Test
    public void buildsListAndFollowsControls() throws Exception {
        assertEquals(3, radio.getListAdapter().getCount());
        shadowOf(radio.getListView()).performItemClick(1);
        harness.waitFor(() -> harness.audio.isPlaying());
        assertEquals("First Song", harness.audio.getCurrentItem().getTitle());
        radio.findViewById(R.id.pause).performClick();
        harness.run();
        assertTrue(harness.audio.isPaused());
        radio.findViewById(R.id.play).performClick();
        harness.waitFor(() -> harness.audio.isPlaying());
        radio.findViewById(R.id.prev).performClick();
        // Prev from row 1's First Song must reach Live and keep playing. Next then returns to
        // First Song.
        harness.waitFor(() -> "Live".equals(harness.audio.getCurrentItem().getTitle()) && harness.audio.isPlaying());
        radio.findViewById(R.id.next).performClick();
        harness.waitFor(() -> "First Song".equals(harness.audio.getCurrentItem().getTitle()) && harness.audio.isPlaying());
        radio.findViewById(R.id.stop).performClick();
        harness.run();
        assertTrue(harness.audio.isIdle());
    }

    @Test
    public void shuffleAndRepeat() {
        // One click on each indicator box gives SHUFFLE and ONE_TRACK. The repeat_mode_all menu
        // entry then moves the repeat mode on to ALL_TRACKS.
        radio.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
        clickMenu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
    }

    @Test
    public void trackInfoForStreamFileAndAsset() throws Exception {
        contextItem(6, 0);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertTrue(radio.trackInfoTitle.endsWith(StandInServer.LIVE_SONG));
        // The stream row's Shoutcast text must hold the listeners line formatted with 3 and 5.
        assertTrue(radio.trackInfoShoutcast.contains(radio.getString(R.string.metadata_current_listeners, 3, 5)));
        // Each clear of showingTrackInfo makes the following wait hold out for the new row's info
        // rather than pass on the previous one.
        radio.showingTrackInfo = false;
        contextItem(6, 1);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertEquals("Stand-in Band", radio.trackInfoArtist);
        radio.showingTrackInfo = false;
        contextItem(6, 2);
        harness.waitFor(() -> radio.showingTrackInfo);
        assertEquals("Stand-ins", radio.trackInfoAlbum);
        assertEquals("2023", radio.trackInfoYear);
    }

    @Test
    public void sharesDownloadsCancelsAndDeletes() throws Exception {
        contextItem(4, 1);
        assertEquals("Listening to First Song", shadowOf(radio).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        String uri = radio.playlist.getUri(1);
        contextItem(12, 1);
        // isCached is called on the screen instance here. Both it and the harness cache must
        // report the row 1 file.
        harness.waitFor(() -> harness.cache.isCached(uri) && radio.isCached(uri));
        contextItem(19, 1);
        harness.waitFor(() -> !harness.cache.isCached(uri));
        assertFalse(new File(harness.cache.getFilePath(uri)).exists());
        // The same row 1 URI, just deleted, is set to DOWNLOADING. Context item 13 on row 1 must
        // then start the FileDownloader cancel action.
        harness.cache.setStatus(uri, CacheState.DOWNLOADING);
        contextItem(13, 1);
        assertEquals("com.mivorio.dev283381.app341671.FileDownloader.action.CANCEL",
                shadowOf(radio.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void menuGoesToCurrentTrackAndHome() {
        // With nothing played yet, going to the current track can only toast no_current_track. The
        // home item must then open LauncherActivity.
        clickMenu(R.id.goto_current_track);
        assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        assertTrue(ActionBarHelper.handleMenuItem(radio,
                new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(android.R.id.home))));
        assertEquals(LauncherActivity.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
    }
}
