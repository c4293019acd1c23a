/*
 * Tests pieces outside the screens, without the launcher or StandInServer: AudioService's handling
 * of a track end and of a failing data source, SetRingtoneService copying an asset as the alarm
 * sound, the PodcastPreferences summary and stored value, and ShareActionProvider starting a
 * chosen share target. Playback runs on the media info that RadioHarness registers with
 * ShadowMediaPlayer, so tracks end after looper time, not real time.
 */
package com.mivorio.dev283381.app341671;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** AudioService's track end and error rules, SetRingtoneService, PodcastPreferences and the share provider. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own harness and services.
     */
    private final RadioHarness harness = new RadioHarness();

    private Playlist twoFiles() {
        // Builds a two-track playlist of file sources, titled First and Second, pointing at URIs
        // that RadioHarness registered with ShadowMediaPlayer.
        return new PlaylistBuilder(harness.app).setName("Radio1/files")
                .addTracks(new String[] {RadioHarness.BASE + "/files/first-song.mp3", RadioHarness.BASE + "/files/second-song.mp3"},
                        new String[] {"First", "Second"}, new String[0], new String[] {"file", "file"})
                .build();
    }

    private void play(int index) throws Exception {
        // ACTION_PLAY with a track index goes straight to onStartCommand, bypassing run. The idle
        // lets the zero-delay prepare finish, so playback has started by the time this returns.
        harness.audio.onStartCommand(new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void endTrack() {
        // 61 seconds of looper time passes the 60000 ms duration registered for each file, so one
        // track end fires. The next track would only end at about 120 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void trackEndFollowsRepeatMode() throws Exception {
        Playlist playlist = twoFiles();
        harness.audio.setPlaylist(playlist);
        play(0);
        assertTrue(harness.audio.isPlaying());
        endTrack();
        // In the default repeat mode, the end of track 0 moves on to track 1.
        assertEquals("Second", harness.audio.getCurrentItem().getTitle());
        harness.audio.setRepeatMode(RepeatMode.ONE_TRACK);
        // With ONE_TRACK, the same track starts again instead of advancing.
        endTrack();
        assertEquals("Second", harness.audio.getCurrentItem().getTitle());
        assertTrue(harness.audio.isPlaying());
        harness.audio.setRepeatMode(RepeatMode.OFF);
        // With OFF, the end of the last track stops playback and marks the playlist Stopped, with
        // no wrap back to track 0.
        endTrack();
        assertTrue(harness.audio.isIdle());
        assertEquals(PlaybackState.Stopped, playlist.getPlayerState());
    }

    @Test
    public void unplayableTrackIsReportedByBroadcast() throws Exception {
        String uri = RadioHarness.BASE + "/files/first-song.mp3";
        // The registered IOException makes ShadowMediaPlayer throw when the service sets this URI
        // as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(uri), new IOException("no such file"));
        harness.audio.setPlaylist(twoFiles());
        play(0);
        assertTrue(harness.audio.isIdle());
        List<Intent> sent = shadowOf(harness.app).getBroadcastIntents();
        // The last broadcast is the now-playing text update, so the error is searched for among
        // all broadcasts rather than taken from the end.
        Intent error = sent.get(sent.size() - 1);
        assertEquals("com.mivorio.dev283381.app341671.broadcast.NOW_PLAYING_TEXT_CHANGED", error.getAction());
        boolean reported = false;
        for (Intent intent : sent) {
            // A match needs the ERROR action and a message equal to unable_to_play formatted with
            // the title First.
            reported |= "com.mivorio.dev283381.app341671.broadcast.ERROR".equals(intent.getAction())
                    && harness.app.getString(R.string.unable_to_play, "First")
                            .equals(intent.getStringExtra("com.mivorio.dev283381.app341671.extra.ERROR_MESSAGE"));
        }
        assertTrue(reported);
    }

    @Test
    public void setsAssetAsAlarmSound() throws Exception {
        String prefix = "com.mivorio.dev283381.app341671.SetRingtoneService.";
        harness.app.startService(new Intent(harness.app, SetRingtoneService.class)
                .putExtra(prefix + "AUDIO_ITEM", new AudioItem("intro.mp3", "Intro", "", SourceType.ASSET))
                .putExtra(prefix + "AUDIO_FOLDER", "Radio123546")
                .putExtra(prefix + "RINGTONE_TYPE", RingtoneManager.TYPE_ALARM));
        // run builds the service and calls its onHandleIntent on this thread, so the copy has
        // finished when run returns.
        harness.run();
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(harness.app, RingtoneManager.TYPE_ALARM);
        // A length above 128 bytes shows that the asset's content was written to the file the
        // default alarm URI points at, not an empty file.
        assertTrue(new File(alarm.getPath()).length() > 128);
        List<Intent> sent = shadowOf(harness.app).getBroadcastIntents();
        // The service ends with a RINGTONE_SET broadcast under its prefixed action name.
        assertEquals(prefix + "RINGTONE_SET", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void preferencesShowAndKeepDefaultPlayMode() {
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference mode = (ListPreference) preferences.findPreference("DEFAULT_PLAY_MODE");
        // Before any choice, the summary shows Stream, the label for the current value.
        assertEquals("Stream", mode.getSummary().toString());
        // Setting FILE changes both the summary label and the value that getDefaultPlayMode
        // returns.
        mode.setValue("FILE");
        assertEquals("Download first", mode.getSummary().toString());
        assertEquals(SourceType.FILE, PodcastPreferences.getDefaultPlayMode(preferences));
    }

    @Test
    public void shareProviderOffersAndStartsShareTarget() {
        Radio123546 radio = Robolectric.buildActivity(Radio123546.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.share";
        target.activityInfo.name = "org.example.share.Send";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "org.example.share";
        // One registered resolve info makes the package manager offer exactly this target for the
        // share intent.
        shadowOf(harness.app.getPackageManager()).addResolveInfoForIntent(share, target);

        ShareActionProvider provider = new ShareActionProvider(radio);
        // A separate history file name keeps this test's choice history in its own file.
        provider.setShareHistoryFileName("test_history.xml");
        provider.setShareIntent(share);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        // Idling lets work the provider posted while creating its view finish before the click.
        shadowOf(Looper.getMainLooper()).idle();
        view.h.performClick();
        Intent started = shadowOf(radio).getNextStartedActivity();
        // The started intent must be aimed at the registered target and must still carry the extra
        // text.
        assertEquals(new ComponentName("org.example.share", "org.example.share.Send"), started.getComponent());
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));
    }
}
