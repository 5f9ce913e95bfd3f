package com.quadalia.android.smp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * hosts every browse fragment
 */

public class MainBrowseFragment extends Fragment implements BrowseFragment.PlayListClickHandler,
        ArtistPlayList.GobackHandler{

    /**
     * Holds the browse list and the artist song list in one container, swapping them in place so
     * the pager keeps a single page for both.
     */
    static String TAG = "MainBrowseFragment";

    private BrowseFragment browseFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.main_browse_fragment, container, false);

        browseFragment = new BrowseFragment(this);

        //inflate the browse fragment, in this page's own fragment manager, as its container is in
        //this page's view
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment,browseFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        return view;
    }

    @Override
    public void onClick(String artist, ArrayList<Audio> audioList, int position) {
        // Replaces the browse list with the chosen artist's songs, passing the clicked position
        // through.
        ArtistPlayList playList = new ArtistPlayList(artist,audioList,this,position);
        //show the list of songs
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment,playList);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();


    }

    @Override
    public void onGoBack() {
        //the artist's songs came on the back stack above the browse fragment: popping them puts
        //the same browse fragment back, and the stack does not grow
        getChildFragmentManager().popBackStack();
    }
}
