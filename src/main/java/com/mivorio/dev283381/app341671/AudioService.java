/*
 * Holds one MediaPlayer at a time, recreated for every track: play releases the old player, points
 * the playlist's cursor at the index, sets a data source from assets or a URI and prepares
 * asynchronously, and onPrepared starts playback. Every state change goes through setState, which
 * mirrors it into the playlist, broadcasts it and starts the once-a-second position ticker while
 * playing. Completion asks the playlist for the next track, while errors and STOP release the
 * player. Until setPlaylist supplies a playlist, NEXT, PREVIOUS and START are ignored and PLAY
 * reports an error.
 */
package com.mivorio.dev283381.app341671;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist that a radio screen hands it. Screens bind it with the START
 * action and drive it with the PLAY, PAUSE, STOP, NEXT and PREVIOUS actions; it reports its state,
 * position, track and now-playing text by broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String PREFIX = "com.mivorio.dev283381.app341671.";
    static final String ACTION_START = PREFIX + "audio.action.START";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";

    private final Handler handler = new Handler();
    /**
     * Posted when the state becomes Playing, it broadcasts the position and reposts itself every
     * second; once the state leaves Playing it stops rescheduling.
     */
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (state == PlaybackState.Playing) {
                broadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED")
                        .putExtra(PREFIX + "extra.SEEK_POSITION", getPosition()));
                handler.postDelayed(this, 1000L);
            }
        }
    };
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private boolean autoPlay;
    private int playerType;

    @Override
    public IBinder onBind(Intent intent) {
        // A missing extra keeps the previous player type.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is tolerated; with no action nothing matches and nothing happens.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            // A list without a current track (-1) starts at its first.
            int index = Math.max(intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0), 0);
            // Resuming the same paused track restarts the existing player instead of preparing it
            // again; a different index, or any other state, goes through play.
            if (state == PlaybackState.Paused && playlist != null && AudioItem.isSame(currentItem, playlist.getItem(index))) {
                player.start();
                setState(PlaybackState.Playing);
            } else {
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            // A pause while Preparing is ignored, so the track still starts when preparation ends.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            releasePlayer();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                play(playlist.getCurrentIndex());
            }
        } else if (ACTION_START.equals(action) && autoPlay && playlist != null && state == PlaybackState.Stopped) {
            play(playlist.getCurrentIndex());
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it just to
        // deliver a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /** Starts preparing the track at index; an invalid index reports an error. */
    private void play(int index) {
        // An invalid index leaves the current player and state untouched and only reports an
        // error.
        if (playlist == null || !playlist.isValidIndex(index)) {
            broadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE",
                    getString(R.string.no_track)));
            return;
        }
        // Releasing first broadcasts Stopped if something was active, before Preparing is
        // broadcast for the new track.
        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (currentItem.isAsset()) {
                String folder = playlist.getFolder();
                // Asset paths sit below the playlist's folder: folder "music" and URI "a.mp3" give
                // "music/a.mp3"; an empty folder uses the URI alone.
                AssetFileDescriptor file = getAssets().openFd(folder.length() > 0 ? folder + "/" + currentItem.getUri() : currentItem.getUri());
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // setDataSource has read the descriptor by the time it returns, so it is closed
                // here.
                file.close();
            } else {
                player.setDataSource(currentItem.getUri());
            }
            player.prepareAsync();
            setState(PlaybackState.Preparing);
        } catch (IOException e) {
            // A data-source failure goes through onError, which releases the player and broadcasts
            // the message.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        // These two broadcasts go out even after a failed data source, because currentItem and the
        // index were already set.
        broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED").putExtra(EXTRA_TRACK_INDEX, index));
        broadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED")
                .putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getNowPlayingText()));
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        setState(PlaybackState.Playing);
    }

    /** At a track's end the playlist's repeat and play modes choose the next track, if any. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playlist != null && playlist.next(AdvanceReason.AUTOMATIC)) {
            play(playlist.getCurrentIndex());
        } else {
            releasePlayer();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        String title = currentItem != null ? currentItem.getTitle() : "";
        releasePlayer();
        broadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE",
                getString(R.string.unable_to_play, title)));
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        // The playlist keeps its own copy of the state, so it is updated on every change.
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }
        broadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED").putExtra(PREFIX + "extra.STATE", newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
        if (newState == PlaybackState.Playing) {
            // Removing before posting keeps a single ticker even when Playing is set twice, as on
            // a resume.
            handler.removeCallbacks(positionTicker);
            handler.post(positionTicker);
        }
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /** Stops and frees the player; the current track stays. */
    void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Only a real change is broadcast, so repeated STOP requests stay quiet; currentItem is
        // kept for refreshPlaylist and the now-playing text.
        if (state != PlaybackState.Stopped) {
            setState(PlaybackState.Stopped);
        }
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Points the playlist's cursor and state at the track being played, when it holds it. */
    void refreshPlaylist() {
        if (playlist != null) {
            if (currentItem != null) {
                int index = playlist.indexOfUri(currentItem.getUri());
                // A track missing from the playlist (-1) leaves its cursor where it was, but the
                // state is still copied.
                if (index != -1) {
                    playlist.setCurrentIndex(index);
                }
            }
            playlist.setPlaybackState(state);
        }
    }

    /** Whether a START request plays the current track at once. */
    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    PlaylistMode getPlaylistMode() {
        // Without a playlist the mode reads as SEQUENTIAL.
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    boolean hasCurrentTrack() {
        return currentItem != null;
    }

    /** The current track's title, or "" with none. */
    String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /** Milliseconds into the track, or -1 when nothing is loaded. */
    int getPosition() {
        // While Preparing or Stopped the player has no usable position, so -1 is reported.
        return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused)
                ? player.getCurrentPosition() : -1;
    }

    PlaybackState getState() {
        return state;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isStreaming() {
        // currentItem is set whenever the state is Playing, since play sets it before preparing.
        return isPlaying() && currentItem.getTrackType().isLiveStream();
    }

    /** Preparing, playing or paused. */
    boolean isActive() {
        return state != PlaybackState.Stopped;
    }

    boolean isIdle() {
        return state == PlaybackState.Stopped;
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
