/*
 * Drives the now-playing screen for MediaPlayerService. onCreate binds to and starts the service.
 * When the connection arrives with a launched player, onServiceConnected copies its track,
 * duration, modes and audio session into the views and registers three broadcast receivers.
 * Buttons and the seekbar act on the service either directly through the bound instance and its
 * static mode setters, or by sending action intents through PendingIntents. The receivers redraw
 * the screen on pause or resume, on a track change and when the service goes away, while a
 * self-reposting runnable polls the position once a second. onDestroy unbinds if still bound,
 * releases the visualizer and unregisters the receivers only if they were registered.
 */
package com.quadalia.android.smp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gauravk.audiovisualizer.visualizer.CircleLineVisualizer;
import com.quadalia.android.smp.Utilitys.HandyTools;

public class PlayFragment extends Fragment {

    static String TAG = PlayFragment.class.getSimpleName();

    /**
     * Action strings of the three broadcasts that registerUpdateFragmentReceiver listens for;
     * whatever sends them must use exactly these values.
     */
    public static String UPDATE_PLAY_FRAGMENT_ACTION_PLAY_PAUSE = "com.example.android.smp.PlayFragment.update_play_Fragment";
    public static String UPDATE_PLAY_FRAGMENT_ACTION_NEXT_PREVIOUS = "com.example.android.smp.PlayFragment.update_play_Fragment_next_previous";
    public static String UPDATE_PLAY_FRAGMENT_SERVICE_DESTROYED = "com.example.android.smp.PlayFragment.update_play_Fragment_service_destroyed";

    /**
     * Null until onServiceConnected sets it. Most click handlers call it without a null check, so
     * they rely on the connection having arrived first.
     */
    private MediaPlayerService player;
    /**
     * Set on connection and cleared on disconnection or by the service-destroyed receiver. It
     * gates the unbind in onDestroy and the work in playAudio.
     */
    private boolean serviceBound = false;
    /**
     * Becomes true only after the three receivers are registered, so onDestroy never unregisters
     * receivers that were never registered.
     */
    private boolean musicControlsRegistred = false;

    private AppCompatImageButton returnToPreviousButton;
    private AppCompatImageButton playButton;
    private AppCompatImageButton skipToNextButton;
    private AppCompatImageButton shuffleButton;
    private AppCompatImageButton repeatButton;
    private SeekBar playSeekbar;
    private CircleLineVisualizer mVisualizer;

    /**
     * Both handlers take the looper of the thread that constructs the fragment. The seekbar
     * updater is first posted on playSeekBarHandler and re-posts itself on mSeekbarUpdateHandler,
     * so stopping it needs a removal on the handler that currently holds it.
     */
    private Handler playSeekBarHandler = new Handler();
    private Handler mSeekbarUpdateHandler = new Handler();

    private Toolbar playToolbar;
    private AppCompatImageButton backward5sButton;
    private AppCompatImageButton forward5sButton;

    private AppCompatTextView currentTrackPositionTextView;
    private AppCompatTextView currentTrackDurationTextView;
    private AppCompatTextView trackNameTextView;
    private AppCompatTextView artistNameTextView;

    private  Context context;
    /**
     * A non-null context here makes onCreate skip its fallback to the host activity. The same
     * context is later used to bind, register and unregister.
     */
    public PlayFragment(Context context,GoBackHandler handler){
        this.context = context;
        goBackHandler = handler;

    }

    /**
     * The system re-creates the page with this one; onCreate then takes the host activity as both
     * the context and the handler, as MyAdapter hands them.
     */
    public PlayFragment() {
    }

    public void setGobackHandler(GoBackHandler gobackHandler){
        this.goBackHandler = gobackHandler;
    }

    /**
     * The toolbar's navigation click calls goBack.
     */
    interface GoBackHandler{
        void goBack();
    }

    /**
     * Refreshes the seekbar and position text once a second from getCurrentPosition. It keeps
     * re-posting only while the player reports itself launched and does not check whether it is
     * playing, so pausing relies on a removeCallbacks elsewhere.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            if (player.isMediaPlayerlaunched()){
                playSeekbar.setProgress(player.getCurrentPosition());
                currentTrackPositionTextView.setText(HandyTools.formatDuration(String.valueOf(player.getCurrentPosition())));
                mSeekbarUpdateHandler.postDelayed(this, 1000);
            }
        }
    };

    public GoBackHandler goBackHandler;

    /**
     * Local copy of the play state. It is refreshed from the service on connection and on
     * play/pause broadcasts, and flipped directly by the play button.
     */
    private boolean playing = false;
    /**
     * Stays 0 until the service reports a duration, so onCreateView first shows "0" in both time
     * fields.
     */
    private int trackDuration = 0;
    private String trackName = "";
    private String artistName = "";
    private Audio track;
    private Intent playIntent = null;
    private boolean audioSessionAffected = false;

    /**
     * Registers on the stored context, so the unregisters in onDestroy must use that same context.
     * It is called only from onServiceConnected, and only when the player is launched.
     */
    private void registerUpdateFragmentReceiver(){
        IntentFilter filter_play_pause = new IntentFilter(UPDATE_PLAY_FRAGMENT_ACTION_PLAY_PAUSE);
        context.registerReceiver(updatePlayFragment_play_pause_Receiver,filter_play_pause);
        IntentFilter filter_next_previous = new IntentFilter(UPDATE_PLAY_FRAGMENT_ACTION_NEXT_PREVIOUS);
        context.registerReceiver(updatePlayFragment_next_previous_Receiver,filter_next_previous);
        IntentFilter filter_service_destroyed = new IntentFilter(UPDATE_PLAY_FRAGMENT_SERVICE_DESTROYED);
        context.registerReceiver(updatePlayFragment_service_destroyed_Receiver,filter_service_destroyed);
    }

    /*
    * BroadcastReceiver to handle state changes*/
    private BroadcastReceiver updatePlayFragment_play_pause_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads every field from the service instead of trusting the local playing flag,
            // because the change may have come from outside this screen.
            playing = player.isPlaying();
            trackDuration = player.getTrackDuration();
            track = player.getTrackInfos();
            trackName = track.getTitle();
            artistName = track.getArtist();

            currentTrackPositionTextView.setText(HandyTools.formatDuration(String.valueOf(player.getCurrentPosition())));
            currentTrackDurationTextView.setText(HandyTools.formatDuration(String.valueOf(trackDuration)));
            trackNameTextView.setText(trackName);
            artistNameTextView.setText(artistName);

            if(playing){
                // Make sure the progress runs
                playSeekBarHandler.postDelayed(mUpdateSeekbar,0);
            }
            else{
                // Removing from mSeekbarUpdateHandler cancels the updater's pending re-post, which
                // freezes the position display while paused.
                mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            }
            updatePlayState(context);
        }
    };
    private BroadcastReceiver updatePlayFragment_next_previous_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The updater is removed from both handlers: it is first posted on playSeekBarHandler
            // and re-posts itself on mSeekbarUpdateHandler, and a removal only cancels callbacks
            // queued on that same handler. The delayed task below starts it once again.
            playSeekBarHandler.removeCallbacks(mUpdateSeekbar);
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);


            // The new track's duration is shown as text at once, but the seekbar maximum is set
            // only from the second read in the delayed task below.
            trackDuration = player.getTrackDuration();
            track = player.getTrackInfos();
            trackName = track.getTitle();
            artistName = track.getArtist();

            currentTrackPositionTextView.setText(HandyTools.formatDuration(String.valueOf(player.getCurrentPosition())));
            currentTrackDurationTextView.setText(HandyTools.formatDuration(String.valueOf(trackDuration)));
            trackNameTextView.setText(trackName);
            artistNameTextView.setText(artistName);

            // One second later the duration is read again and set as the seekbar maximum, and only
            // then is the updater restarted. Until then the bar keeps the old maximum.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    trackDuration = player.getTrackDuration();
                    playSeekbar.setMax(trackDuration);
                    // Make sure the progress runs
                    playSeekBarHandler.postDelayed(mUpdateSeekbar,0);
                }
            }, 1000);


            // Sets playing to true without asking the service, so the button shows pause after
            // every track change.
            playing = true;
            updatePlayState(context);
        }
    };

    private BroadcastReceiver updatePlayFragment_service_destroyed_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only playSeekBarHandler is cleared here. A re-post already queued on
            // mSeekbarUpdateHandler still runs once, and then stops itself once the player is no
            // longer launched.
            playSeekBarHandler.removeCallbacks(mUpdateSeekbar);

            playSeekbar.setProgress(0);

            // These literal texts are shown in place of formatDuration output.
            currentTrackPositionTextView.setText("0.0");
            currentTrackDurationTextView.setText("0.0");

            trackNameTextView.setText("");
            artistNameTextView.setText("");

            playing = false;
            updatePlayState(context);


            // Clearing serviceBound right after the unbind keeps onDestroy from unbinding a second
            // time. musicControlsRegistred stays true, so the receivers are still unregistered
            // there.
            context.unbindService(serviceConnection);
            serviceBound = false;
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the no-argument constructor, context is null and the activity is used. The cast
        // throws ClassCastException if that activity does not implement GoBackHandler.
        if (context == null) {
            context = getActivity();
            goBackHandler = (GoBackHandler) getActivity();
        }

        // Binding with BIND_AUTO_CREATE creates the service if needed. startService also makes it
        // a started service, so it keeps running after this fragment unbinds.
        playIntent = new Intent(getContext(), MediaPlayerService.class);
        context.bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        context.startService(playIntent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.play_layout_exp, container, false);
        playToolbar = view.findViewById(R.id.play_toolbar);

        playToolbar.setNavigationIcon(this.getContext().getDrawable(R.drawable.ic_go_back_24dp_play_fragment));

        playToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackHandler.goBack();
            }
        });

        mVisualizer = view.findViewById(R.id.blast);

        playButton = view.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until the player is launched. The icon is switched before the
                // intent is sent, and playing is flipped afterward, so the next click sends the
                // opposite action.
                if (player.isMediaPlayerlaunched()) {
                    if (playing) {
                        playButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_play_arrow_blue_42dp));
                        pauseAudio();
                    } else {

                        playButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_pause_blue_24dp));
                        playAudio();

                    }
                    playing = !playing;
                }
            }
        });

        skipToNextButton = view.findViewById(R.id.next_song_button);
        skipToNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.isMediaPlayerlaunched()) {
                    skipToNext();

                }
            }
        });

        returnToPreviousButton = view.findViewById(R.id.previous_song_button);
        returnToPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.isMediaPlayerlaunched()) {
                    returnToPrevieous();

                }
            }
        });


        shuffleButton = view.findViewById(R.id.shuffle_song_button);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current mode is read from the bound instance but written through the static
                // setter. The icon is set here rather than from a broadcast.
                if (player.getShuffleMode()) {
                    MediaPlayerService.setShuffleMode(false);
                    shuffleButton.setImageResource(R.drawable.ic_shuffle);
                } else {

                    MediaPlayerService.setShuffleMode(true);
                    shuffleButton.setImageResource(R.drawable.ic_shuffle_activated);

                }
            }
        });

        repeatButton = view.findViewById(R.id.repeat_songs_button);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles through three states. From off, setRepeatMode(true) gives repeat-one.
                // From repeat-one, setRepeatAll(true) gives repeat-all, with repeat mode still on.
                // From repeat-all, both are cleared, which returns to off. Example: three clicks
                // from off show the one, activated and plain repeat icons.
                if (player.getRepeatMode()) {
                    if (player.isRepeatAll()) {
                        MediaPlayerService.setRepeatMode(false);
                        player.setRepeatAll(false);
                        repeatButton.setImageResource(R.drawable.ic_repeat);
                    } else {
                        player.setRepeatAll(true);
                        repeatButton.setImageResource(R.drawable.ic_repeat_activated);
                    }

                } else {
                    MediaPlayerService.setRepeatMode(true);
                    repeatButton.setImageResource(R.drawable.ic_repeat_one_24dp);

                }
            }
        });

        playSeekbar = view.findViewById(R.id.play_seekBar);
        playSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The updater's own setProgress calls arrive with fromUser
                // false, so they never feed back into seekTo.
                if (fromUser && player.isMediaPlayerlaunched()) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        forward5sButton = view.findViewById(R.id.forward_5s);
        forward5sButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.forward(5);
            }
        });

        backward5sButton = view.findViewById(R.id.backward_5s);
        backward5sButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.backward(5);
            }
        });


        currentTrackPositionTextView = view.findViewById(R.id.music_current_position);
        // Before the connection fills them, both time fields show the raw duration value
        // unformatted.
        currentTrackPositionTextView.setText(String.valueOf(trackDuration));

        currentTrackDurationTextView = view.findViewById(R.id.track_duration);
        currentTrackDurationTextView.setText(String.valueOf(trackDuration));

        trackNameTextView = view.findViewById(R.id.track_name);
        trackNameTextView.setText(trackName);

        artistNameTextView = view.findViewById(R.id.artist_name);
        artistNameTextView.setText(artistName);

        return view;
    }

    /**
     * Does nothing until the service is bound and the player is set. PendingIntent.getService
     * starts the service with the ACTION_PLAY intent, and the updater is started right after the
     * send, without waiting for playback to begin.
     */
    public void playAudio() {
        if (serviceBound && player != null) {
            Intent intent = new Intent(getContext(), MediaPlayerService.class);
            intent.setAction("com.example.android.smp.ACTION_PLAY");
            // Request code 0 is shared with the other actions. Intents with different actions
            // still match different PendingIntents, so each action keeps its own.
            PendingIntent pending_intent = PendingIntent.getService(getContext(), 0, intent, 0);

            try {
                pending_intent.send();
                playSeekBarHandler.postDelayed(mUpdateSeekbar, 0);
            } catch (PendingIntent.CanceledException e) {
                // If the send was cancelled, any re-post the updater had queued is dropped, so the
                // position stops moving.
                mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                e.printStackTrace();
            }

        }
    }

    /**
     * Unlike playAudio, this does not check serviceBound. Only the updater's re-post on
     * mSeekbarUpdateHandler is cancelled.
     */
    public void pauseAudio() {
        Intent intent = new Intent(getContext(), MediaPlayerService.class);
        intent.setAction("com.example.android.smp.ACTION_PAUSE");
        PendingIntent pending_intent = PendingIntent.getService(getContext(), 0, intent, 0);
        try {
            pending_intent.send();
        } catch (PendingIntent.CanceledException e) {

            e.printStackTrace();
        }

        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    /**
     * Changes no view. Within this class, the next/previous receiver is what refreshes the track
     * details.
     */
    public void skipToNext() {
        Intent intent = new Intent(getContext(), MediaPlayerService.class);
        intent.setAction("com.example.android.smp.ACTION_NEXT");
        PendingIntent pending_intent = PendingIntent.getService(getContext(), 0, intent, 0);
        try {
            pending_intent.send();
        } catch (PendingIntent.CanceledException e) {

            e.printStackTrace();
        }
    }

    public void returnToPrevieous() {
        Intent intent = new Intent(getContext(), MediaPlayerService.class);
        intent.setAction("com.example.android.smp.ACTION_PREVIOUS");
        PendingIntent pending_intent = PendingIntent.getService(getContext(), 0, intent, 0);
        try {
            pending_intent.send();
        } catch (PendingIntent.CanceledException e) {

            e.printStackTrace();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast works only for the service's local binder, which is why the service is
            // bound in-process.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) iBinder;
            player = binder.getService();
            serviceBound = true;


            // If the player has not been launched, nothing else happens. The receivers are not
            // registered, so this fragment will not hear later broadcasts. The views filled below
            // are set in onCreateView, so this block expects that to have run first.
            if (player.isMediaPlayerlaunched()) {
                playing = player.isPlaying();
                trackDuration = player.getTrackDuration();
                track = player.getTrackInfos();
                trackName = track.getTitle();
                artistName = track.getArtist();

                currentTrackPositionTextView.setText(HandyTools.formatDuration(String.valueOf(player.getCurrentPosition())));
                currentTrackDurationTextView.setText(HandyTools.formatDuration(String.valueOf(trackDuration)));
                trackNameTextView.setText(trackName);
                artistNameTextView.setText(artistName);
                updateRepeatbutton(getActivity(), player.getRepeatMode(), player.isRepeatAll());
                updateShufflebutton(getActivity(), player.getShuffleMode());

                playSeekbar.setMax(trackDuration);
                // -1 is kept as "no session", and the visualizer is attached only to a real
                // session id.
                audioSessionId = player.getSessionId();
                if (audioSessionId != -1){
                    mVisualizer.setAudioSessionId(audioSessionId);
                }
                if(playing){
                    // Make sure the progress runs
                    playSeekBarHandler.postDelayed(mUpdateSeekbar,0);
                }
                else{
                    mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
                }

                registerUpdateFragmentReceiver();
                updatePlayState(getContext());
                musicControlsRegistred = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; the player reference is kept.
            serviceBound = false;
        }
    };

    private int audioSessionId = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the unbind waits for serviceBound, which the service-destroyed broadcast clears
        // after unbinding itself; the receivers and the visualizer are released either way.
        if (serviceBound) {
            context.unbindService(serviceConnection);
        }

        // Released unconditionally, even when no audio session was ever attached.
        mVisualizer.release();
        if(musicControlsRegistred) {
            context.unregisterReceiver(updatePlayFragment_next_previous_Receiver);
            context.unregisterReceiver(updatePlayFragment_play_pause_Receiver);
            context.unregisterReceiver(updatePlayFragment_service_destroyed_Receiver);
        }

        // Cancels a pending re-post so the updater does not keep touching this fragment's views
        // after it is destroyed.
        mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
    }

    public void updatePlayState(Context context) {
        if (playing) {
            playButton.setImageResource(R.drawable.ic_pause_blue_24dp);
        } else {
            playButton.setImageResource(R.drawable.ic_play_arrow_blue_42dp);
        }
    }

    public void updateShufflebutton(Context context, boolean shuffleMode) {
        if (shuffleMode) {
            shuffleButton.setImageResource(R.drawable.ic_shuffle_activated);
        } else {
            shuffleButton.setImageResource(R.drawable.ic_shuffle);
        }
    }

    /**
     * Repeat-all shows over repeat-one, as the repeat button's cycle turns repeat-all on with the
     * repeat mode already on.
     */
    public void updateRepeatbutton(Context context, boolean repeatOneTrackmode, boolean repeatAllmode) {
        // Called on connection with the service's repeat mode and repeat-all flag. The three icons
        // match the three states the repeat button cycles through.
        if (repeatAllmode) {
            repeatButton.setImageResource(R.drawable.ic_repeat_activated);
        } else if (repeatOneTrackmode) {
            repeatButton.setImageResource(R.drawable.ic_repeat_one_24dp);
        } else {
            repeatButton.setImageResource(R.drawable.ic_repeat);
        }
    }

}
