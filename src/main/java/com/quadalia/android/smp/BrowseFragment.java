/*
 * Shows the device's music as a horizontal most-played row and a row grouped by artist, with a
 * search box that opens results over the page and chips to delete or share selected tracks.
 * onCreate reads the device's music from MediaStore and merges it by title into the stored
 * most-played order. It then binds and starts MediaPlayerService, and onCreateView wires the views
 * to that shared order. The static mostPlayedSongsOrder list feeds both rows, the search fragment
 * and the delete path, so a deletion edits it in place and rebuilds the artist row. The service
 * reference is set only once the binding connects, and the order is saved again on each pause.
 */
package com.quadalia.android.smp;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.quadalia.android.smp.Adapters.MostPlayedSongsAdapter;
import com.quadalia.android.smp.Adapters.RecyclerView_Adapter;
import com.quadalia.android.smp.Utilitys.HandyTools;
import com.quadalia.android.smp.Utilitys.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the search fragment's clear handler and as the most-played adapter's play and
 * delete-chip handler, so those callbacks land in onClear, onPlayReadySong and onLongClick.
 */
public class BrowseFragment extends Fragment implements SearchFragment.ClearSearchHandler, MostPlayedSongsAdapter.PlayPauseReadySong, MostPlayedSongsAdapter.ToggleDeleteChipHandler {

    // name used for logging and as the playlist name
    static String TAG = "BrowseFragment";
    // most played songs order
    public static ArrayList<Audio> mostPlayedSongsOrder;
    // chips (optional functionalities)
    private Chip deleteChip, shareChip;

    /**
     * Container the search fragment is placed into; it and browseContent are shown one at a time,
     * swapped on submit and swapped back in onClear.
     */
    private FrameLayout searchResultLayout;

    // layout in which this fragment's content is
    private ConstraintLayout browseContent;
    // top search view
    private SearchView tracksSearchView;

    /**
     * Artist row; initRecyclerView gives it a fresh adapter each time it runs.
     */
    public RecyclerView recyclerView;
    private RecyclerView mostPlayedContentRecycler;
    public RecyclerView_Adapter adapter;

    /**
     * Most-played row adapter; it holds the selection that the delete and share chips act on, and
     * its track list is what onPlayReadySong hands to the service and onPause saves.
     */
    private MostPlayedSongsAdapter mostPlayedSongsAdapter;
    private StorageUtil storageUtil;

    private View browseView;
    // search field text
    private String searchTrack;
    /**
     * Result of HandyTools.groupByArtist over mostPlayedSongsOrder, rebuilt by each
     * initRecyclerView call.
     */
    public HashMap<String, Object> tracksByArtist;
    // data
    private ArrayList<Audio> audioList;
    /**
     * Null until onServiceConnected runs; onPlayReadySong and the delete chip call it directly, so
     * they rely on the binding having connected first.
     */
    private MediaPlayerService mediaPlayerService;
    /**
     * Set on each search submit; onClear removes this instance, so it relies on a submit having
     * happened first.
     */
    private SearchFragment searchFragment;
    private SharedPreferences sharedPreferences;
    /**
     * The same intent is used both to bind and to start the service in onCreate.
     */
    private Intent playIntent;

    /**
     * Null when the no-argument constructor was used; it is passed unchanged to each artist
     * adapter.
     */
    private PlayListClickHandler playListClickHandler;
    private MaterialButton goToPremium;

    /**
     * Created anew on every delete-chip click, since an AsyncTask instance can be executed only
     * once.
     */
    private AsyncTask<ArrayList<Audio>, Void, Void> removeSelectedSongsTask;


    /**
     * Starts with an empty list; onCreate replaces it with the merged device list.
     */
    public BrowseFragment(PlayListClickHandler playListClickHandler) {
        this.audioList = new ArrayList<>();
        this.playListClickHandler = playListClickHandler;

    }

    /**
     * The system re-creates the fragment with this one; MainBrowseFragment then puts a new browse
     * fragment, with its handler, in its place.
     */
    public BrowseFragment() {
        this(null);
    }

    /**
     * Connection for the bind made in onCreate and released in onDestroy.
     */
    private ServiceConnection serviceConnection =  new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            // From here on mediaPlayerService is usable; naming the current playlist after TAG
            // lets onPlayReadySong tell whether this page already owns the queue.
            mediaPlayerService = binder.getService();
            mediaPlayerService.setCurrentPlaylistName(TAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // load music from the media store
        loadAudio();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // get most played songs order
        storageUtil = new StorageUtil(getContext());
        // Merge step: stored entries whose title still exists on the device keep their stored
        // order, and device songs missing from the store are appended. Example: stored [A, B],
        // device [B, C]; toRemove starts as [A, B], B matches and leaves it, C is unmatched and
        // appended to give [A, B, C], and removing [A] leaves [B, C].
        mostPlayedSongsOrder = storageUtil.loadMostPlayedSongs();
        // Copy of the stored entries; each one matched by a device title is taken out, so what
        // remains are entries with no device song.
        ArrayList<Audio> toRemove = (ArrayList<Audio>) mostPlayedSongsOrder.clone();
        for (Audio a : audioList) {
            boolean found = false;
            for (Audio m : mostPlayedSongsOrder) {
                // Matching is by title only, so every stored entry sharing a device song's title
                // counts as found.
                if(m.getTitle().equals(a.getTitle())) {
                    toRemove.remove(m);
                    found = true;
                }
            }
            if(!found) {
                mostPlayedSongsOrder.add(a);
            }
        }

        mostPlayedSongsOrder.removeAll(toRemove);
        // From here audioList holds a copy of the merged order rather than the raw MediaStore
        // list.
        audioList = (ArrayList<Audio>) mostPlayedSongsOrder.clone();

        storageUtil = new StorageUtil(getContext());
        // The merged list is written through storeAudio, separately from the most-played order
        // that onPause saves.
        storageUtil.storeAudio(mostPlayedSongsOrder);

        playIntent = new Intent(getContext(), MediaPlayerService.class);
        // Binding gives this fragment the service reference; starting it as well keeps the service
        // running after onDestroy unbinds.
        getContext().bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        getContext().startService(playIntent);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // use the Browse fragment layout
        browseView = inflater.inflate(R.layout.browse_layout, container, false);

        // references
        browseContent = browseView.findViewById(R.id.browse_content);
        searchResultLayout = browseView.findViewById(R.id.search_result);
        tracksSearchView = browseView.findViewById(R.id.tracks_search_view);
        tracksSearchView.setSubmitButtonEnabled(true);
        tracksSearchView.setIconifiedByDefault(true);
        // Tapping anywhere on the box expands it, not only the search icon.
        tracksSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracksSearchView.onActionViewExpanded();
            }
        });
        // Must be found before initRecyclerView, which sets the adapter on it.
        recyclerView = browseView.findViewById(R.id.lounge_music_recycler);
        // build the recyclerview
        initRecyclerView();


        tracksSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // set search term
                searchTrack = tracksSearchView.getQuery().toString();

                // create new instance of the search fragment
                searchFragment = new SearchFragment(searchTrack, mostPlayedSongsOrder, BrowseFragment.this);

                // start transfer, in this fragment's own manager, as the container is in its view
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
                // open the search fragment above
                fragmentTransaction.replace(R.id.search_result, searchFragment);
                // Added to the child back stack so the back button pops this transaction.
                fragmentTransaction.addToBackStack(null);

                fragmentTransaction.commit();

                // update layouts visibility
                browseContent.setVisibility(View.GONE);
                // Browse content and the search container swap visibility here; onClear swaps them
                // back.
                searchResultLayout.setVisibility(View.VISIBLE);
                // this is gonna collapse the query box
                tracksSearchView.clearFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling; a search only runs on
                // submit.
                return false;
            }
        });

        tracksSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracksSearchView.onActionViewExpanded();
            }
        });

        tracksSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView do its default collapse on close.
                return false;
            }
        });

        mostPlayedContentRecycler = browseView.findViewById(R.id.most_played_music_recycler);
        // The adapter works on the shared mostPlayedSongsOrder list and reports back to this
        // fragment through both handler interfaces.
        mostPlayedSongsAdapter = new MostPlayedSongsAdapter(mostPlayedSongsOrder, getContext(), getActivity(), this, this);

        mostPlayedContentRecycler.setAdapter(mostPlayedSongsAdapter);
        mostPlayedContentRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        deleteChip = browseView.findViewById(R.id.chip_delete_tracks);
        // The close icon on either chip ends selection mode: the adapter gets
        // deleteSelectedTracks(false) and both chips hide.
        deleteChip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostPlayedSongsAdapter.deleteSelectedTracks(false);
                deleteChip.setVisibility(View.GONE);
                shareChip.setVisibility(View.GONE);
            }
        });
        // Order of steps: files and MediaStore rows go first, then the shared list, the artist row
        // and the adapter are updated, and last the player is stopped if it was playing one of the
        // deleted files.
        deleteChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mark playlists to update
                PlayListFragment.needToUpdate = true;
                // the item contents get removed as well
                deleteSelectedSongs(mostPlayedSongsAdapter.getToDeleteSongs());
                removeSelectedSongsTask = new AsyncTask<ArrayList<Audio>, Void, Void>() {
                    @Override
                    protected Void doInBackground(ArrayList<Audio>... arrayLists) {
                        // Runs with the same selected list off the main thread, with null as the
                        // second argument.
                        HandyTools.removeSongsEXP(arrayLists[0], null, getContext());
                        return null;
                    }
                };
                // Kept in a local so the playing-track check below uses the same list handed to
                // the task.
                ArrayList<Audio> toDeleteSongs = mostPlayedSongsAdapter.getToDeleteSongs();
                removeSelectedSongsTask.execute(toDeleteSongs);
                // the tracks got deleted, so left out the ones that need to be deleted in this adapters' List
                mostPlayedSongsOrder.removeAll(mostPlayedSongsAdapter.getToDeleteSongs());
                // rebuild the artists recyclerview
                initRecyclerView();

                // let the adapter drop the deleted tracks
                mostPlayedSongsAdapter.deleteSelectedTracks(true);
                // check if the track that was playing at the moment got deleted
                Audio playingTrack = mediaPlayerService.getCurrentSong();
                // No current song means there is nothing to stop.
                if(playingTrack != null)
                    for (Audio a : toDeleteSongs) {
                        // The playing track is matched by its file, the same key used for the
                        // deletion.
                        if (a.getData().equals(playingTrack.getData())) {
                            stopAudio();
                            break;
                        }
                    }

                deleteChip.setVisibility(View.GONE);
                shareChip.setVisibility(View.GONE);
            }
        });
        shareChip = browseView.findViewById(R.id.chip_share_tracks);
        shareChip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostPlayedSongsAdapter.deleteSelectedTracks(false);
                shareChip.setVisibility(View.GONE);
                deleteChip.setVisibility(View.GONE);
            }
        });
        // Sharing goes through the adapter with true and, like delete, leaves selection mode by
        // hiding both chips.
        shareChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostPlayedSongsAdapter.shareSelectedTracks(true);
                shareChip.setVisibility(View.GONE);
                deleteChip.setVisibility(View.GONE);
            }
        });

        // Looked up inside browseContent, so the button sits in the part hidden while search
        // results show.
        goToPremium = browseContent.findViewById(R.id.go_to_premium);
        goToPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the store page through the market scheme; when no app handles that
                    // scheme, ActivityNotFoundException leads to the same page in a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.quadalia.android.musicspot_premium")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.quadalia.android.musicspot_premium")));
                }
            }
        });
        return browseView;
    }

    // initialize the recyclerview of tracks grouped by artist
    public void initRecyclerView(){
        // An empty list gives an empty adapter, so deleting every track clears the artist rows.
        // build artist' sublists
        tracksByArtist = HandyTools.groupByArtist(mostPlayedSongsOrder);
        // instantiate
        adapter = new RecyclerView_Adapter(tracksByArtist,getContext(), playListClickHandler);
        // set adapter items grouped by artist
        recyclerView.setAdapter(adapter);
        // widgets will build a horizontal slide quick access recycler
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    // getting device music files
    private void loadAudio() {
        ContentResolver contentResolver = getContext().getContentResolver();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Only rows flagged as music are kept, sorted by title A to Z.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC"; // order by name

        Cursor cursor = contentResolver.query(uri, null, selection, null, sortOrder);

        // Reset first, so a null or empty cursor leaves an empty list.
        audioList = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Each column is looked up by name on every row, and the duration string goes
                // through HandyTools.formatDuration before it is stored.
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String artist_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                String album_id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String duration = HandyTools.formatDuration(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                audioList.add(new Audio(data, title, album, artist, artist_id, album_id, duration));
            }
        }
        // Closed outside the count check so an empty cursor is released too.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onClear() {
        // Undoes the submit step: removes the current search fragment and shows the browse content
        // again.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(searchFragment);
        fragmentTransaction.commit();

        browseContent.setVisibility(View.VISIBLE);
        searchResultLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPlayReadySong(int songIndex){
        // The service gets the adapter's current tracks as its queue, and index 0 is stored before
        // the play broadcast goes out.
        mediaPlayerService.setSongs(mostPlayedSongsAdapter.getTracks());

        // set current list name
        if(!mediaPlayerService.getCurrentPlaylistName().equals(TAG))
            mediaPlayerService.setCurrentPlaylistName(TAG);

        new StorageUtil(getContext()).storeAudioIndex(0);
        Intent broadcastIntent = new Intent("com.example.android.smp.PlayNewAudio");
        getContext().sendBroadcast(broadcastIntent);

    }

    @Override
    public void onPauseReadySong() {
    }

    /**
     * Sends the stop action to MediaPlayerService through a PendingIntent; a cancelled intent is
     * only printed.
     */
    public void stopAudio(){
        Intent intent = new Intent(getContext(), MediaPlayerService.class);
        intent.setAction("com.example.android.smp.ACTION_STOP");
        PendingIntent pendingIntent =
                PendingIntent.getService(getContext(), 0,
                        intent, 0);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLongClick() {
        // A long press starts selection; both chips appear together, and every chip action hides
        // both.
        deleteChip.setVisibility(View.VISIBLE);
        shareChip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        // Saves the adapter's most-played tracks on each pause, so the next onCreate reads the
        // latest order.
        super.onPause();
        // save most played songs order
        storageUtil.storeMostPlayedSongs(mostPlayedSongsAdapter.getMostPlayedTracks());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate always bound the connection, so it is unbound whether or not it has reported in.
        getContext().unbindService(serviceConnection);
    }


    /**
     * Removes each track's MediaStore row and then its file, matching rows by file path. An empty
     * list does nothing and leaves needToUpdate untouched.
     */
    public void deleteSelectedSongs(ArrayList<Audio> toDeleteTracks) {
        ContentResolver contentResolver = getContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Specify the selection by the song's file, so other files of the same title stay
        String selection = MediaStore.Audio.Media.DATA + " = ?";

        if(toDeleteTracks.size() > 0) {
            PlayListFragment.needToUpdate = true;
            // delete each track from the MediaStore
            for (Audio t : toDeleteTracks) {
                // The path goes in as a selection argument bound to the ? placeholder rather than
                // into the query text.
                String[] selectionArgs = {t.getData()};
                // Delete from MediaStore
                contentResolver.delete(uri, selection, selectionArgs);
                // also delete from hard drive
                String trackData = t.getData();
                // The file on disk is deleted after its row, using the same path.
                File fileToDelete = new File(trackData);
                fileToDelete.delete();
            }
        }
    }

    /**
     * Implemented by the host and passed to each artist adapter; it receives a tag, a track list
     * and an index.
     */
    public interface PlayListClickHandler{
        void onClick(String tag, ArrayList<Audio> list, int index);
    }
}
