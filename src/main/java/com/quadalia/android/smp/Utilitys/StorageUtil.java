/*
 * Saves and restores playback state in one private SharedPreferences file: the current song list
 * and the most-played list are serialized to JSON with Gson under their own keys, and the position
 * within the list is stored as an int. Each method opens the preferences itself, so the methods
 * can be called in any order.
 */
package com.quadalia.android.smp.Utilitys;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadalia.android.smp.Audio;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StorageUtil {
    /**
     * Name of the preferences file that every method opens; data saved under one name is not
     * visible under another.
     */
    private final String STORAGE=" com.example.android.smp.STORAGE";
    /**
     * Reassigned on every call, so it only holds whatever the most recent call opened.
     */
    private SharedPreferences preferences;
    private Context context;

    public StorageUtil(Context context) {
        this.context=context;
    }

    public void storeAudio(ArrayList<Audio> arrayList){
        // All keys share one preference file, which clearCachedAudioPlaylist wipes entirely.
        preferences=context.getSharedPreferences
                (STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        Gson gson=new Gson();
        String json=gson.toJson(arrayList);
        editor.putString("audioArrayList",json);
        // apply() writes to disk in the background but updates the in-memory copy at once, so a
        // load right after this sees the new list.
        editor.apply();
    }
    public void storeMostPlayedSongs(ArrayList<Audio> arrayList){
        preferences=context.getSharedPreferences
                (STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        Gson gson=new Gson();
        String json=gson.toJson(arrayList);
        editor.putString("mostPlayedSongs",json);
        editor.apply();
    }

    /**
     * loads the most recently opened set of songs
     */
    public ArrayList<Audio> loadAudio(){
        preferences=context.getSharedPreferences
                (STORAGE,Context.MODE_PRIVATE);
        Gson gson=new Gson();
        String json=preferences.getString("audioArrayList",null);
        Type type = new TypeToken<ArrayList<Audio>>() {}.getType();
        // When no list has been saved the JSON is null and Gson returns null, so callers get null
        // here rather than an empty list.
        ArrayList<Audio> audioArrayList = gson.fromJson(json, type);
        return audioArrayList;
    }
    public ArrayList<Audio> loadMostPlayedSongs(){
        preferences=context.getSharedPreferences
                (STORAGE,Context.MODE_PRIVATE);
        Gson gson=new Gson();
        String json=preferences.getString("mostPlayedSongs",null);
        // Unlike loadAudio, a missing entry gives an empty list.
        if (json==null){
            return new ArrayList<>();
        }
        Type type = new TypeToken<ArrayList<Audio>>() {}.getType();
        ArrayList<Audio> audioArrayList = gson.fromJson(json, type);
        return audioArrayList;
    }
    public void storeAudioIndex(int index){
        preferences=context.getSharedPreferences
                (STORAGE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putInt("audioIndex",index);
        editor.apply();

    }

    public int loadAudioIndex(){
        preferences=context.getSharedPreferences
                (STORAGE,Context.MODE_PRIVATE);
        // -1 means no index has been stored yet, or the file has been cleared.
        return preferences.getInt("audioIndex",-1);
    }

    /**
     * removes cached song list
     */
    public void clearCachedAudioPlaylist() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit() writes synchronously before returning, unlike the apply() calls in the store
        // methods.
        editor.commit();
    }
}
