/*
 * Shows saved playlists in a horizontal list and the selected playlist's tracks in a vertical
 * list. The user can create, delete and edit playlists, and can play or pause tracks through a
 * bound MediaPlayerService. Two cursor loaders (ids 10 and 11) load playlist names and playlist
 * track rows; once both have delivered, the tracks are grouped into tracksByPlaylist and
 * per-playlist counts are written into the static nbrOfTrackForPlaylist. The device music library
 * is read into the static audioList when the view is created, and edit mode shows that list so
 * tracks can be ticked in or out. Confirming an edit writes the removals and additions on a
 * background task, then re-queries and regroups. Playback calls need the service binding to have
 * reported in, because player is assigned only when the connection arrives.
 */
package com.quadalia.android.smp;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadalia.android.smp.Adapters.EmptyPlaylistAdapter;
import com.quadalia.android.smp.Adapters.PlaylistTracksAdapter;
import com.quadalia.android.smp.Adapters.PlaylistsAdapter;
import com.quadalia.android.smp.Utilitys.HandyTools;
import com.quadalia.android.smp.Utilitys.StorageUtil;
import com.quadalia.android.smp.data.MusicContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Acts as its own create-playlist dialog handler, loader callbacks, playlist click handler and
 * track play/pause handler, so every adapter and dialog event lands in this class.
 */
public class PlayListFragment extends Fragment implements CreatePlaylistDialog.DialogClicksHandler,
        LoaderManager.LoaderCallbacks<Cursor>, PlaylistsAdapter.PlayListClickHandler,
        PlaylistTracksAdapter.PlayPauseTrackClickHandler {

    private String TAG = getClass().getSimpleName();
    private Chip addPlaylist;
    private FloatingActionButton addToPlaylist;
    private Chip removePlaylist;
    /**
     * Assigned only in onServiceConnected, so it stays null until the binding completes; playAudio
     * and entering edit mode call it directly.
     */
    private MediaPlayerService player;
    private Boolean serviceBound = false;
    private View mainView;

    MaterialCardView noPlaylistPlaceHolder;
    RecyclerView playlistRecycler;
    RecyclerView playlistTracksRecycler;
    PlaylistsAdapter playlistsAdapter;
    public static String[] PLAYLIST_MAIN_PROJECTION = {"playlist_name"};
    /**
     * Column order here fixes the three index constants below: 0 is playlist_name, 1 is
     * track_name, 2 is track_audio.
     */
    public static String[] TRACKS_MAIN_PROJECTION = {"playlist_name",
            "track_name", "track_audio"};
    public static int COLUMN_PLAYLIST_NAME_ID = 0;
    public static int COLUMN_TRACK_NAME_ID = 1;
    public static int COLUMN_TRACK_AUDIO_ID = 2;
    private ArrayList<String> playlistsNames;
    /**
     * Static map from playlist name to track count, shared by every instance; filled after both
     * loads, set to 0 on creation and adjusted by the net change when an edit is confirmed.
     */
    public static HashMap<String, Integer> nbrOfTrackForPlaylist = new HashMap<>();
    /**
     * Static library of music files, replaced by loadAudio each time a view is created.
     */
    public static ArrayList<Audio> audioList = new ArrayList<>();
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Bound to MediaPlayerService, cast the IBinder and get the service instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    public Intent playIntent;
    /**
     * Playlist name to its tracks; rebuilt wholesale by HandyTools.groupByPlaylist after loads and
     * after each confirmed edit.
     */
    public HashMap<String, ArrayList<Audio>> tracksByPlaylist;
    /**
     * Static, so the edit mode survives this fragment instance; onPlaylistClick resets it to false
     * whenever a playlist is selected.
     */
    public static boolean addToPlaylistMode = false;
    public PlaylistTracksAdapter playlistTracksAdapter = null;
    public static boolean needToUpdate;
    public AsyncTask addNewSongsTask;
    public AsyncTask deletePlaylitsTask;
    public Cursor allTracks;
    /**
     * Both flags must be true before tracks are grouped; they are cleared after each grouping, so
     * a later reload of only one loader does not regroup until the other one also delivers.
     */
    boolean firstLoadfinished = false;
    boolean secondLoadfinished = false;

    /**
     * Inserts the new name as a single-row bulkInsert, then updates local state directly instead
     * of waiting for the playlists loader. A name already in the list is appended again, while its
     * map entries are reset to 0 and an empty list.
     */
    @Override
    public void onPositive(String userInput) {
        ContentValues values = new ContentValues();
        values.put("playlist_name", userInput);
        ContentValues[] newPlaylistToAdd = {values};
        getContext().getContentResolver().
                bulkInsert(MusicContract.MusicEntry.PLAYLISTS_CONTENT_URI, newPlaylistToAdd);

        nbrOfTrackForPlaylist.put(userInput, 0);
        // An empty list, not a missing entry, so onPlaylistClick still builds a tracks adapter for
        // the new playlist and edit mode can fill it.
        tracksByPlaylist.put(userInput, new ArrayList<Audio>());
        playlistsNames.add(userInput);
        playlistsAdapter.swapPlaylists(playlistsNames);
        // Re-attaching the adapter makes the horizontal list redraw with the appended name.
        playlistRecycler.setAdapter(playlistsAdapter);
        noPlaylistPlaceHolder.setVisibility(View.GONE);

    }

    /**
     * Cancelling the dialog leaves everything unchanged.
     */
    @Override
    public void onNegative() {

    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playIntent = new Intent(getContext(), MediaPlayerService.class);
        // Binding delivers the service instance to serviceConnection; the started state keeps the
        // service running after onDestroy unbinds it.
        getContext().bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        getContext().startService(playIntent);

    }

    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.playlist_layout, container, false);

        addPlaylist = mainView.findViewById(R.id.create_playlist);
        addToPlaylist = mainView.findViewById(R.id.addto_playlist);
        removePlaylist = mainView.findViewById(R.id.delete_playlist);
        noPlaylistPlaceHolder = mainView.findViewById(R.id.no_playlist_placeholder);

        playlistRecycler = mainView.findViewById(R.id.playlist_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        playlistRecycler.setLayoutManager(layoutManager);

        playlistTracksRecycler = mainView.findViewById(R.id.playlist_tracks_recycler);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false);
        playlistTracksRecycler.setLayoutManager(layoutManager2);


        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        playlistTracksRecycler.addItemDecoration(dividerItemDecoration);
        // Placeholder content until a playlist is clicked.
        playlistTracksRecycler.setAdapter(new EmptyPlaylistAdapter(getContext()));

        addPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreatePlaylistDialog dialog1 = new CreatePlaylistDialog
                        (getContext(),
                                getActivity(),
                                PlayListFragment.this,
                                HandyTools.getColorByThemeAttr(getContext(),
                                        R.attr.colorAccent,
                                        R.color.colorAccent));
                dialog1.show(PlayListFragment.this.getChildFragmentManager(), "create playlist dialog");
            }
        });

        removePlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete chip works in two steps: the first click turns on selection mode in
                // the adapter, and the next click deletes whatever was selected.
                if (playlistsAdapter.getDeleteSelctionMode()) {
                    deletePlaylitsTask = new AsyncTask<Set<String>, Void, Void>() {
                        @Override
                        protected Void doInBackground(Set<String>... set) {
                            HandyTools.removePlaylists(set[0], getContext());
                            return null;
                        }
                    };
                    // The selection is copied into a new set, so the background task keeps its own
                    // snapshot while the adapter's selection is finished and reset below.
                    Set[] arr = {new HashSet<>(playlistsAdapter.getPlaylistsToDelete())};
                    deletePlaylitsTask.execute(arr);
                    // Local lists drop the deleted names at once, without waiting for the
                    // background deletion to finish.
                    for (String playListName : playlistsAdapter.getPlaylistsToDelete()) {
                        tracksByPlaylist.remove(playListName);
                        playlistsNames.remove(playListName);
                    }

                    if (playlistsNames.size() == 0) {
                        noPlaylistPlaceHolder.setVisibility(View.VISIBLE);
                    }
                    removePlaylist.setCloseIconVisible(false);
                    playlistsAdapter.setDeleteSelectionMode(false);
                    playlistsAdapter.finishDeleteMode();
                    playlistRecycler.setAdapter(playlistsAdapter);
                } else {
                    // Entering selection mode clears the tracks list and hides the add button, so
                    // no playlist is being viewed or edited while choosing playlists to delete.
                    removePlaylist.setCloseIconVisible(true);
                    playlistTracksRecycler.setAdapter(new EmptyPlaylistAdapter(getContext()));
                    addToPlaylist.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_plus_minus2));
                    addToPlaylist.setVisibility(View.GONE);
                    playlistsAdapter.setDeleteSelectionMode(true);
                }
            }
        });
        // The close icon abandons selection mode without deleting anything.
        removePlaylist.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistsAdapter.setDeleteSelectionMode(false);
                playlistsAdapter.cancelDeleteMode();
                removePlaylist.setChecked(false);
                removePlaylist.setCloseIconVisible(false);
            }
        });


        // Stays hidden and disabled until onPlaylistClick shows it, because editing needs
        // playlistTracksAdapter to exist.
        addToPlaylist.setEnabled(false);
        addToPlaylist.setVisibility(View.GONE);
        addToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When true, the tracks list is showing the whole library for editing, and this
                // click commits the edit; otherwise it enters edit mode.
                if (addToPlaylistMode) {
                    ((FloatingActionButton) v)
                            .setImageDrawable(getResources().getDrawable
                                    (R.drawable.ic_plus_minus2));

                    // Removals are written before additions, both under the adapter's current
                    // playlist name; lists[0] and lists[1] match the order of arr below.
                    addNewSongsTask = new AsyncTask<ArrayList<Audio>, Void, Void>() {
                        @Override
                        protected Void doInBackground(ArrayList<Audio>... lists) {
                            HandyTools.removeSongsEXP(lists[0], playlistTracksAdapter.getPlayListName(),getContext());
                            HandyTools.storeNewSongs(lists[1], playlistTracksAdapter.getPlayListName(),
                                    getContext());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {

                            // Runs on the main thread after the writes, re-querying all track rows
                            // so tracksByPlaylist reflects the stored data before the playlist
                            // view is restored.
                            Cursor cursor = getContext().getContentResolver()
                                    .query(MusicContract.MusicEntry.TRACKS_CONTENT_URI,
                                            TRACKS_MAIN_PROJECTION,
                                            null, null, null);
                            allTracks = cursor;
                            tracksByPlaylist = HandyTools.groupByPlaylist(allTracks, playlistsNames);
                            cursor.close();
                            // addToPlaylistMode is still true here, because the flag is flipped
                            // only after the writes finish; passing true switches the list back to
                            // the playlist's own tracks.
                            updateAllItems(addToPlaylistMode);
                            addToPlaylistMode = !addToPlaylistMode;
                            playlistTracksAdapter.updatePlayListParams();
                        }
                    };
                    ArrayList[] arr = {playlistTracksAdapter.getRemovedTracks(),
                            playlistTracksAdapter.getAddedTracks()};
                    addNewSongsTask.execute(arr);
                    String playlistName = playlistTracksAdapter.getPlayListName();
                    // Net count change computed on the click rather than after the write, e.g. 5
                    // tracks with 3 added and 1 removed become 5 + (3 - 1) = 7.
                    int updatedNbr =
                            nbrOfTrackForPlaylist.get(playlistName) +
                                    (playlistTracksAdapter.getAddedTracks().size() -
                                     playlistTracksAdapter.getRemovedTracks().size());
                    nbrOfTrackForPlaylist.put(playlistName, updatedNbr);
                    playlistsAdapter.notifyDataSetChanged();
                } else {
                    ((FloatingActionButton) v)
                            .setImageDrawable(getResources().getDrawable
                                    (R.drawable.ic_done_black_24dp));
                    // Called with false before the flip, which makes the adapter show the whole
                    // library for ticking tracks.
                    updateAllItems(addToPlaylistMode);
                    addToPlaylistMode = !addToPlaylistMode;
                    // Pauses playback when the playlist being edited is the one the service is
                    // currently playing.
                    if(player.getCurrentPlaylistName().equals(playlistTracksAdapter.getPlayListName())){
                        pauseAudio();
                    }
                }
                // Refreshes the playlist row in both branches, so counts and selection state
                // redraw.
                playlistRecycler.getAdapter().notifyDataSetChanged();

            }
        });
        // Runs a synchronous MediaStore query on the main thread, so audioList is filled before
        // any edit can begin.
        loadAudio();

        // Ids 10 and 11 must match the cases in onCreateLoader and onLoadFinished.
        LoaderManager.getInstance(this).initLoader(10, null, this);
        LoaderManager.getInstance(this).initLoader(11, null, this);
        return mainView;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Id 10 yields playlist names and id 11 yields all playlist track rows; any other id
        // throws.
        switch (id) {
            case 10:
                return new CursorLoader(getContext(),
                        MusicContract.MusicEntry.PLAYLISTS_CONTENT_URI,
                        PLAYLIST_MAIN_PROJECTION,
                        null, null, null);
            case 11:
                return new CursorLoader(getContext(),
                        MusicContract.MusicEntry.TRACKS_CONTENT_URI,
                        TRACKS_MAIN_PROJECTION,
                        null, null, null);
            default:
                throw new RuntimeException("Loader Not Implemented: " + id);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The load order is not fixed; for example, if the tracks (11) arrive first, only
        // secondLoadfinished is set, and grouping waits for the playlists (10).
        int playlistFlag = loader.getId();
        // A null cursor changes no state and does not count toward the two-load gate.
        if (data != null) {
            switch (playlistFlag) {
                case 10:
                    playlistsNames = HandyTools.playlistsCursorToArrayList(data);
                    if (playlistsNames.size() == 0) {
                        noPlaylistPlaceHolder.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built on each playlists load but attached only after
                    // grouping, so clicks cannot arrive before tracksByPlaylist exists.
                    playlistsAdapter = new PlaylistsAdapter(playlistsNames, getContext(), this);
                    firstLoadfinished = true;
                    break;
                default:
                    // The default branch takes id 11 and any other id; the cursor stays owned by
                    // the CursorLoader, so it is kept rather than closed.
                    allTracks = data;
                    secondLoadfinished = true;
            }
            // Group tracks only once both the playlists and the tracks are loaded
            if (firstLoadfinished & secondLoadfinished) {
                tracksByPlaylist = HandyTools.groupByPlaylist(allTracks, playlistsNames);

                // Each grouped playlist's count is overwritten with the size of its list.
                for (HashMap.Entry<String, ArrayList<Audio>> entry : tracksByPlaylist.entrySet()) {
                    String key = entry.getKey();
                    nbrOfTrackForPlaylist.put(key, entry.getValue().size());
                }
                playlistRecycler.setAdapter(playlistsAdapter);
                firstLoadfinished = false;
                secondLoadfinished = false;
            }

        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Reads every MediaStore entry flagged as music, sorted by title ascending, into Audio objects
     * with formatted durations. A null cursor or one with no rows leaves audioList empty.
     */
    private void loadAudio() {
        ContentResolver contentResolver = getContext().getContentResolver();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        Cursor cursor = contentResolver.query(uri, null, selection, null, sortOrder);

        // Assigns a new list instead of clearing the old one, so any holder of the previous
        // reference keeps its old contents.
        audioList = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Column indexes are looked up by name on every row.
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String artist_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                String album_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String duration_s = HandyTools.formatDuration(duration);
                audioList.add(new Audio(data, title, album, artist, artist_id, album_id, duration_s));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Choosing a playlist always leaves edit mode. If the name has no entry, both the tracks view
     * and playlistTracksAdapter keep their previous values, yet the add button is still shown.
     */
    @Override
    public void onPlaylistClick(String playlist) {
        addToPlaylistMode = false;

        if (tracksByPlaylist.get(playlist) != null) {
            ArrayList<Audio> listAudio = tracksByPlaylist.get(playlist);
            // The adapter is built even for an empty playlist, so edit mode has a playlist name
            // and tracks to work with.
            playlistTracksAdapter = new PlaylistTracksAdapter(playlist, listAudio, getContext(), getActivity(),
                    this);

            if (tracksByPlaylist.get(playlist).size() != 0) {
                playlistTracksRecycler.setAdapter(playlistTracksAdapter);
            } else {
                playlistTracksRecycler.setAdapter(new EmptyPlaylistAdapter(getContext()));
            }
        }
        addToPlaylist.setEnabled(true);
        addToPlaylist.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("serviceStatus", serviceBound);
    }

    /**
     * Order matters: the service gets the song list and playlist name first, the index is then
     * stored through StorageUtil, and only then is the broadcast sent to start the new audio.
     */
    public void playAudio(int audioIndex, ArrayList<Audio> songs) {
        StorageUtil storage = new StorageUtil(getContext());
        player.setSongs(songs);
        player.setCurrentPlaylistName(playlistTracksAdapter.getPlayListName());

        //Store the new audioIndex
        storage.storeAudioIndex(audioIndex);
        //Send a broadcast to play the new audio
        Intent broadcastIntent = new Intent("com.example.android.smp.PlayNewAudio");
        getContext().sendBroadcast(broadcastIntent);

    }

    /**
     * Sends the pause action to MediaPlayerService through a PendingIntent with request code 0 and
     * no flags; if the intent has been cancelled, the stack trace is printed.
     */
    public void pauseAudio() {
        Intent intent = new Intent(getContext(), MediaPlayerService.class);
        intent.setAction("com.example.android.smp.ACTION_PAUSE");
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

    @Override
    public void onPlay(int position, ArrayList<Audio> songs) {
        // Forwarded from the tracks adapter's play button, with that adapter's song list.
        playAudio(position, songs);
    }

    @Override
    public void onPauseTrack() {
        // Forwarded from the tracks adapter's pause button.
        pauseAudio();
    }

    /**
     * Callers pass the mode before flipping it: true means leaving edit mode, so the list shows
     * the selected playlist's tracks, or the placeholder when it has none; false shows the whole
     * library in the same adapter.
     */
    public void updateAllItems(boolean updateMode) {
        if (updateMode) {
            playlistTracksAdapter.swapData(tracksByPlaylist.get(playlistTracksAdapter.getPlayListName()));
            if (playlistTracksAdapter.getItemCount() == 0) {
                playlistTracksRecycler.setAdapter(new EmptyPlaylistAdapter(getContext()));
            } else {
                playlistTracksRecycler.setAdapter(playlistTracksAdapter);
            }

        } else {
            playlistTracksAdapter.swapData(audioList);
            playlistTracksRecycler.setAdapter(playlistTracksAdapter);
        }
    }

}
