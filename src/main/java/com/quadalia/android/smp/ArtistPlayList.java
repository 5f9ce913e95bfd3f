/*
 * Shows one artist's tracks in a vertical list under the artist's name and image, and hands
 * playback to MediaPlayerService. onCreate both binds and starts the service, and onDestroy
 * unbinds it. A play tap gives the bound service this fragment's whole track list, stores the
 * tapped position through StorageUtil and sends BROADCAST_PLAY_NEW_AUDIO, which the service's
 * receiver turns into playback. A pause tap reaches the service as an ACTION_PAUSE start intent,
 * and the back control calls the GobackHandler passed at construction.
 */
package com.quadalia.android.smp;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalia.android.smp.Adapters.ArtistTracksAdapter;
import com.quadalia.android.smp.Adapters.RecyclerView_Adapter;
import com.quadalia.android.smp.Utilitys.StorageUtil;

import java.util.ArrayList;

/**
 * One artist's songs, shown in place of the browse list: the artist's name and image, the tracks
 * with play/pause and share, and a back control.
 */
public class ArtistPlayList extends Fragment implements ArtistTracksAdapter.PlayTrackClickHandler, ArtistTracksAdapter.PauseTrackClickHandler {

    private String artist;
    private ArrayList<Audio> tracks;
    private GobackHandler goBackHandler;
    /**
     * A position in RecyclerView_Adapter.albumsImages, read in onCreateView; an index outside that
     * list makes get throw there.
     */
    private int imageIndex;
    private MediaPlayerService mediaPlayerService;

    /**
     * The values are kept only in these fields; the no-argument constructor below leaves the
     * references null and imageIndex at 0.
     */
    public ArtistPlayList(String artist, ArrayList<Audio> tracks, GobackHandler goBackHandler, int imageIndex) {
        this.artist = artist;
        this.tracks = tracks;
        this.goBackHandler = goBackHandler;
        this.imageIndex = imageIndex;
    }

    public ArtistPlayList() {
    }

    /**
     * mediaPlayerService stays null until onServiceConnected runs, so onPlay relies on the binding
     * having reported in before any track is tapped.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mediaPlayerService = ((MediaPlayerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent playerIntent = new Intent(getContext(), MediaPlayerService.class);
        // BIND_AUTO_CREATE creates the service if needed, and the added startService keeps it
        // running on its own, so the unbind in onDestroy does not end playback.
        getContext().bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        getContext().startService(playerIntent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.artist_play_list, container, false);
        ((AppCompatTextView) rootView.findViewById(R.id.artist_name)).setText(artist);
        ((AppCompatImageView) rootView.findViewById(R.id.artist_image)).setImageResource(RecyclerView_Adapter.albumsImages.get(imageIndex));
        RecyclerView tracksRecycler = rootView.findViewById(R.id.artist_tracks_recycler);
        tracksRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // This fragment is passed twice, as both the play and the pause click handler.
        tracksRecycler.setAdapter(new ArtistTracksAdapter(tracks, getContext(), getActivity(), this, this));
        rootView.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackHandler.onGoBack();
            }
        });
        return rootView;
    }

    @Override
    public void onPlay(int position) {
        // The whole list goes to the service, so the artist's next songs follow the tapped one.
        mediaPlayerService.setSongs(tracks);
        // The list is set and the index stored before the broadcast, because the service's
        // receiver reads both when it arrives; with songs already set it skips loading the stored
        // list.
        new StorageUtil(getContext()).storeAudioIndex(position);
        getContext().sendBroadcast(new Intent(MainActivity.BROADCAST_PLAY_NEW_AUDIO));
    }

    @Override
    public void onPauseTrack() {
        Intent intent = new Intent(getContext(), MediaPlayerService.class);
        intent.setAction(MediaPlayerService.ACTION_PAUSE);
        // The intent goes out as a start command, so it reaches the ACTION_PAUSE branch of
        // onStartCommand, which pauses only when something is playing; a cancelled PendingIntent
        // is only printed.
        PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, intent, 0);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate always bound the connection, so it is unbound whether or not it has reported in.
        getContext().unbindService(serviceConnection);
    }

    /**
     * Implemented by whoever creates the fragment and called from the go_back click.
     */
    public interface GobackHandler {
        void onGoBack();
    }
}
