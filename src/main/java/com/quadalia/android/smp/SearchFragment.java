/*
 * Lists the tracks from a given list whose titles contain words of a typed query, ranked by how
 * many words match, and lets the user play one result alone or pause playback. onCreate binds and
 * starts MediaPlayerService. onCreateView shows a loading bar and runs the search on an AsyncTask;
 * on completion it fills the recycler with an ArtistTracksAdapter that reports play and pause taps
 * back here. The clear button cancels a search still running and hands control to the
 * ClearSearchHandler. searchResults is written by the background task and read by onPlay, so play
 * positions index that ranked list.
 */
package com.quadalia.android.smp;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadalia.android.smp.Adapters.ArtistTracksAdapter;
import com.quadalia.android.smp.Utilitys.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SearchFragment extends Fragment implements ArtistTracksAdapter.PauseTrackClickHandler,ArtistTracksAdapter.PlayTrackClickHandler {
    private ArtistTracksAdapter searchTracksAdapter;
    private RecyclerView searchTracksRecycler;
    private FloatingActionButton clearSearchFB;
    private ContentLoadingProgressBar searchLoadingBar;
    private StorageUtil storageUtil;
    /**
     * On restore this is the parent fragment, which must implement ClearSearchHandler or the cast
     * fails.
     */
    private ClearSearchHandler clearSearchHandler;
    private String searchTrack;
    /**
     * Null until onServiceConnected runs; onPlay relies on it.
     */
    private MediaPlayerService mediaPlayerService;
    ArrayList<Audio> audioList;
    /**
     * Filled by the background search; the adapter and onPlay both read this list.
     */
    ArrayList<Audio> searchResults;

    /**
     * The query, the full track list and the clear callback come through this constructor. When
     * the system re-creates the fragment, they are taken back from the saved state and from the
     * browse fragment it sits in.
     */
    public SearchFragment(String searchContent,ArrayList<Audio> audioList,ClearSearchHandler clearSearchHandler){
        this.searchTrack= searchContent;
        this.clearSearchHandler=clearSearchHandler;
        this.audioList=audioList;
    }

    public SearchFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored audio is cleared only on first creation; the service is bound on every
        // creation, a restore included.
        if (savedInstanceState==null){
            storageUtil = new StorageUtil(getContext());
            storageUtil.storeAudio(null);
        }
        //setting up the mediaplayerService instance //
        Intent playerIntent = new Intent(getContext(), MediaPlayerService.class);
        getContext().bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Starting the service as well as binding keeps it running after this fragment unbinds.
        getContext().startService(playerIntent);
        if (savedInstanceState!=null){
            searchTrack=savedInstanceState.getString("searchTrack");
            clearSearchHandler=(ClearSearchHandler) getParentFragment();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the query is saved; the track list and the clear handler are recovered from the
        // parent on restore.
        outState.putString("searchTrack", searchTrack);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_results_layout,container,false);
        // A restored search takes the list that the browse fragment it sits in has loaded by now.
        if (savedInstanceState!=null){
            audioList=BrowseFragment.mostPlayedSongsOrder;
        }
        // The search runs off the main thread; onPostExecute then fills the list on the main
        // thread.
        AsyncTask searchProcess = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                searchResults=searchForThisTrack(searchTrack);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // This fragment serves as both the play and the pause handler.
                searchTracksAdapter=new ArtistTracksAdapter(searchResults,getContext(),getActivity(),SearchFragment.this,SearchFragment.this);
                searchTracksRecycler.setAdapter(searchTracksAdapter);
                showData();

            }
        };
        searchLoadingBar = rootView.findViewById(R.id.search_loading_bar);
        searchTracksRecycler=rootView.findViewById(R.id.search_tracks_recyclerV);
        searchTracksRecycler.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        clearSearchFB=rootView.findViewById(R.id.cancel_search_FBTN);
        clearSearchFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cancelled AsyncTask skips onPostExecute, so no adapter is attached after the
                // search is cleared.
                if (searchProcess.getStatus()!= AsyncTask.Status.FINISHED)
                    searchProcess.cancel(true);
                clearSearchHandler.onClear();
            }
        });
        // The loading bar shows until onPostExecute calls showData.
        hideData();
        searchProcess.execute();
        return rootView;
    }

    /**
     * Implemented by the fragment that hosts the search, which is told when the user clears it.
     */
    interface ClearSearchHandler {
         void onClear();
    }
    @Override
    public void onPlay(int position) {
        // Only the tapped result is queued, so the stored index 0 points at it.
        ArrayList<Audio> audioArrayList = new ArrayList<>();
        audioArrayList.add(searchResults.get(position));
        mediaPlayerService.setSongs(audioArrayList);
        StorageUtil storageUtil1 = new StorageUtil(getContext());
        storageUtil1.storeAudioIndex(0);
        // The action string is the one this code uses to ask for the queued song to play.
        Intent broadcastIntent = new Intent("com.example.android.smp.PlayNewAudio");
        getContext().sendBroadcast(broadcastIntent);
    }
    @Override
    public void onPauseTrack() {
        Intent intent = new Intent(getContext(), MediaPlayerService.class);
        intent.setAction("com.example.android.smp.ACTION_PAUSE");
        // The pause is sent as a service intent with the action ACTION_PAUSE, using request code 0
        // and no flags.
        PendingIntent pendingIntent=PendingIntent.getService(getContext(),0,intent,0);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: query "Love  Song" gives keys "love", "", "song"; "Love Song Remix" scores 2,
     * "Lovely" scores 1 since it contains "love", "Hello" scores 0. Groups are emitted 2 then 1,
     * score 0 is dropped, and tracks keep their audioList order within a group.
     */
    public ArrayList<Audio> searchForThisTrack(String content){
        String searchContent;
        searchContent=content.toLowerCase();
        String[] searchKeys;
        // Repeated spaces produce empty keys. An empty key is contained in every title, so it is
        // not counted.
        searchKeys=searchContent.split(" ");
        HashMap<Integer, ArrayList<Audio>> infosSearch = new HashMap<Integer,ArrayList<Audio>>();
        for (int i=0;i<audioList.size();i++){
            String trackTitle=audioList.get(i).getTitle().toLowerCase();
            int searchCounter=0;
            for (int j=0;j<searchKeys.length;j++){
                String search=searchKeys[j];
                if(!search.isEmpty() && trackTitle.contains(search)){
                    searchCounter++;
                }
            }
            if(infosSearch.containsKey(searchCounter)) {
                infosSearch.get(searchCounter).add(audioList.get(i));
            } else {
                ArrayList<Audio> tempaudios = new ArrayList<Audio>();
                tempaudios.add(audioList.get(i));
                infosSearch.put(searchCounter,(ArrayList<Audio>)tempaudios.clone());
            }
        }
        // The keys are copied because sortWithIndex removes from its argument; removing from the
        // map's own keySet would delete the groups.
        Set<Integer> set = new HashSet<Integer>();
        set.addAll(infosSearch.keySet());
        ArrayList<Integer> order = sortWithIndex(set);
        ArrayList<Audio> finaloutput= new ArrayList<Audio>();
        for (int ord : order){
            // Tracks matching no key are left out of the results.
            if (ord>0) {
                finaloutput.addAll(infosSearch.get(ord));
            }
        }
        return finaloutput;
    }

    /**
     * Sorts descending by repeatedly taking the largest member and removing it, e.g. {0,2,1} gives
     * [2,1,0]. Scores are never below zero, so starting at 0 always finds a member, each pass
     * removes one and the loop ends; an empty set gives an empty list. The set passed in is
     * emptied.
     */
    public ArrayList<Integer> sortWithIndex(Set<Integer> arrayList){
        ArrayList<Integer> indexInfo = new ArrayList<Integer>();
        while (arrayList.size() !=0) {
            int temp=0;
            for (int item:arrayList){
                if (temp<item)
                    temp=item;
            }
            arrayList.remove(temp);
            indexInfo.add(temp);
        }
        return indexInfo;
    }

    /**
     * Receives the service instance once the bind made in onCreate completes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // bound to the service, cast the IBinder and get the MediaPlayerService instance //
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            mediaPlayerService = binder.getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate always bound the connection, so it is unbound whether or not it has reported in.
        getContext().unbindService(serviceConnection);
    }
    /**
     * Shows the loading bar in place of the results.
     */
    public void hideData(){
        searchTracksRecycler.setVisibility(View.GONE);
        searchLoadingBar.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the results in place of the loading bar.
     */
    public void showData(){
        searchLoadingBar.setVisibility(View.GONE);
        searchTracksRecycler.setVisibility(View.VISIBLE);
    }
}
