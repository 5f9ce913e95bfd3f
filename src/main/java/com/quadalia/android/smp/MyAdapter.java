/*
 * Supplies MainActivity's pager with its four pages, creating a new fragment for a position
 * whenever one is requested: the browse host, the playlist, the play page wired to the activity's
 * go-back handler, and a Profile page. Because it extends FragmentStatePagerAdapter,
 * getItemPosition decides which live pages are dropped and rebuilt after MainActivity calls
 * notifyDataSetChanged.
 */
package com.quadalia.android.smp;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;

public class MyAdapter extends FragmentStatePagerAdapter {


    private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    private PlayFragment.GoBackHandler goBackHandler;
    private Context context;

    public MyAdapter(FragmentManager fm,PlayFragment.GoBackHandler goBackHandler, Context context) {
        super(fm);
        this.goBackHandler = goBackHandler;
        this.context = context;

    }

    //recreate the playlist page when it needs an update,
    //and the play page every time
    @Override
    public int getItemPosition(@NonNull Object object) {

        // PlayListFragment.needToUpdate is cleared as it is read, so one notify rebuilds the
        // playlist page only once. The play page is rebuilt on every notify.
        if(object instanceof PlayListFragment && PlayListFragment.needToUpdate){
            PlayListFragment.needToUpdate = false;
            return POSITION_NONE;
        } else if(object instanceof PlayFragment){
            return POSITION_NONE;
        }

        return POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        return MainActivity.NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        switch(position){
            case 0:
                fragment = new MainBrowseFragment();
                break;
            case 1:
                fragment = new PlayListFragment();
                break;
            case 2:
                fragment = new PlayFragment(context, goBackHandler);
                break;

            case 3:
                fragment = new Profile();
                break;
        }
        return fragment;
    }


}
