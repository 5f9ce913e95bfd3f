/*
 * Plays a list of Audio tracks by index on one lazily created MediaPlayer. A receiver registered
 * in onCreate answers BROADCAST_PLAY_NEW_AUDIO by reading the index through StorageUtil, loading
 * the stored list when none was set, and calling playTrack. Start intents carrying the ACTION_
 * constants resume, pause, skip or stop, and onCompletion picks the next track from the repeat and
 * shuffle flags. Each change of track or play state goes out as one of PlayFragment's broadcasts,
 * while bound clients use LocalBinder to set the list and read position, duration and modes.
 * shuffleMode and repeatMode are static, but repeatAll belongs to each instance.
 */
package com.quadalia.android.smp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.quadalia.android.smp.Utilitys.StorageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the song list it is handed, from the index that StorageUtil stored, when
 * MainActivity.BROADCAST_PLAY_NEW_AUDIO arrives, obeys the actions sent to it as start intents and
 * tells PlayFragment of every change through its three broadcasts.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * onStartCommand matches these strings with equals, so senders must use the constants.
     */
    public static final String ACTION_PLAY = "com.example.android.smp.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.example.android.smp.ACTION_PAUSE";
    public static final String ACTION_NEXT = "com.example.android.smp.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "com.example.android.smp.ACTION_PREVIOUS";
    public static final String ACTION_STOP = "com.example.android.smp.ACTION_STOP";

    /**
     * Static, so the static setters work before any service exists and the values outlast one
     * instance; repeatAll starts false again with each new instance.
     */
    private static boolean shuffleMode = false;
    // Repeat on: with repeatAll the list wraps to its first track, without it one track repeats.
    private static boolean repeatMode = false;
    private boolean repeatAll = false;

    private final IBinder iBinder = new LocalBinder();
    private final Random random = new Random();
    private MediaPlayer mediaPlayer;
    /**
     * True only after a successful prepare and start. It guards the mediaPlayer calls in
     * onStartCommand and in the position and duration getters, because mediaPlayer stays null
     * until the first playTrack.
     */
    private boolean launched = false;
    private ArrayList<Audio> songs;
    /**
     * -1 until the first playTrack.
     */
    private int audioIndex = -1;
    private Audio activeAudio;
    /**
     * Only stored and returned here; clients set it.
     */
    private String currentPlaylistName = "";

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StorageUtil storage = new StorageUtil(getApplicationContext());
            // The stored list is played where none was handed over.
            if (songs == null) {
                songs = storage.loadAudio();
            }
            int index = storage.loadAudioIndex();
            // Nothing plays when no list could be loaded or the stored index is negative.
            if (songs != null && index >= 0) {
                playTrack(index);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(playNewAudio, new IntentFilter(MainActivity.BROADCAST_PLAY_NEW_AUDIO));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent becomes "", and String.valueOf turns a null action into "null", so neither
        // matches any action.
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        // Play, next and previous need launched, since the player and list are only set up once a
        // track has played; pause needs isPlaying, so pausing an already paused player does
        // nothing.
        if (action.equals(ACTION_PLAY) && launched) {
            mediaPlayer.start();
            sendBroadcast(new Intent(PlayFragment.UPDATE_PLAY_FRAGMENT_ACTION_PLAY_PAUSE));
        } else if (action.equals(ACTION_PAUSE) && isPlaying()) {
            mediaPlayer.pause();
            sendBroadcast(new Intent(PlayFragment.UPDATE_PLAY_FRAGMENT_ACTION_PLAY_PAUSE));
        } else if (action.equals(ACTION_NEXT) && launched) {
            int next = nextIndex();
            if (next >= 0) {
                playTrack(next);
            }
        } else if (action.equals(ACTION_PREVIOUS) && launched) {
            // Previous wraps and ignores shuffle and repeat: with two songs at index 0 it plays
            // index 1.
            playTrack(audioIndex > 0 ? audioIndex - 1 : songs.size() - 1);
        } else if (action.equals(ACTION_STOP)) {
            if (launched) {
                mediaPlayer.stop();
                launched = false;
                sendBroadcast(new Intent(PlayFragment.UPDATE_PLAY_FRAGMENT_ACTION_PLAY_PAUSE));
            }
            // Stop ends the service even when nothing was launched; onDestroy then releases the
            // player and announces it.
            stopSelf();
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private void playTrack(int index) {
        audioIndex = index;
        activeAudio = songs.get(index);
        // The player is created once and reused, and its completion listener is set only at
        // creation.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
        }
        // reset returns the player to idle, so setDataSource accepts the new path whatever state
        // it was in.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(activeAudio.getData());
            // prepare blocks until the file is ready. On IOException launched turns false and no
            // broadcast goes out, but audioIndex and activeAudio already name the failed track.
            mediaPlayer.prepare();
        } catch (IOException e) {
            launched = false;
            e.printStackTrace();
            return;
        }
        mediaPlayer.start();
        launched = true;
        sendBroadcast(new Intent(PlayFragment.UPDATE_PLAY_FRAGMENT_ACTION_NEXT_PREVIOUS));
    }

    /**
     * The track after the current one: a random other one in shuffle, the first after the last
     * with repeat all, else the next one, or -1 at the list's end.
     */
    private int nextIndex() {
        // nextInt(n-1) gives 0..n-2, and values at or above the current index move up one, so the
        // current track is skipped. For example, with n=3 and audioIndex 1, 0 stays 0 and 1
        // becomes 2. Shuffle never returns -1 and ignores repeatAll, and a single song falls
        // through to the steps below.
        if (shuffleMode && songs.size() > 1) {
            int other = random.nextInt(songs.size() - 1);
            return other >= audioIndex ? other + 1 : other;
        }
        // Without shuffle, two songs at index 1 give 0 with repeatAll and -1 without it.
        if (audioIndex < songs.size() - 1) {
            return audioIndex + 1;
        }
        return repeatAll ? 0 : -1;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only repeat-one replays the same index; repeatAll wraps even with repeatMode off,
        // because nextIndex reads only repeatAll. On -1 the player stays launched, and the
        // PLAY_PAUSE broadcast tells the page that playback stopped.
        int next = repeatMode && !repeatAll ? audioIndex : nextIndex();
        if (next >= 0) {
            playTrack(next);
        } else {
            sendBroadcast(new Intent(PlayFragment.UPDATE_PLAY_FRAGMENT_ACTION_PLAY_PAUSE));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver made in onCreate.
        unregisterReceiver(playNewAudio);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        launched = false;
        sendBroadcast(new Intent(PlayFragment.UPDATE_PLAY_FRAGMENT_SERVICE_DESTROYED));
    }

    /**
     * The list is held as passed, not copied, and audioIndex is not reset; the new list is first
     * used at the next broadcast, skip or completion.
     */
    public void setSongs(ArrayList<Audio> songs) {
        this.songs = songs;
    }

    public void setCurrentPlaylistName(String currentPlaylistName) {
        this.currentPlaylistName = currentPlaylistName;
    }

    public String getCurrentPlaylistName() {
        return currentPlaylistName;
    }

    /**
     * getTrackInfos returns the same value; it stays set after the list ends or a track fails to
     * load.
     */
    public Audio getCurrentSong() {
        return activeAudio;
    }

    public Audio getTrackInfos() {
        return activeAudio;
    }

    public boolean isMediaPlayerlaunched() {
        return launched;
    }

    public boolean isPlaying() {
        // launched is tested first, so a null player is never called.
        return launched && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return launched ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getTrackDuration() {
        return launched ? mediaPlayer.getDuration() : 0;
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    /**
     * Seconds become milliseconds and are capped at the duration: at 213000 of 215000, forward(5)
     * seeks to 215000.
     */
    public void forward(int seconds) {
        if (launched) {
            seekTo(Math.min(getCurrentPosition() + seconds * 1000, getTrackDuration()));
        }
    }

    /**
     * Floored at zero: at 3000 ms, backward(5) seeks to 0.
     */
    public void backward(int seconds) {
        if (launched) {
            seekTo(Math.max(getCurrentPosition() - seconds * 1000, 0));
        }
    }

    public int getSessionId() {
        // -1 until the first track has been played.
        return mediaPlayer == null ? -1 : mediaPlayer.getAudioSessionId();
    }

    public boolean getShuffleMode() {
        return shuffleMode;
    }

    public static void setShuffleMode(boolean shuffleMode) {
        MediaPlayerService.shuffleMode = shuffleMode;
    }

    public boolean getRepeatMode() {
        return repeatMode;
    }

    public static void setRepeatMode(boolean repeatMode) {
        MediaPlayerService.repeatMode = repeatMode;
    }

    public boolean isRepeatAll() {
        return repeatAll;
    }

    public void setRepeatAll(boolean repeatAll) {
        this.repeatAll = repeatAll;
    }
}
