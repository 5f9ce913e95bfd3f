package com.quadalia.android.smp.Utilitys;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadalia.android.smp.Audio;
import com.quadalia.android.smp.PlayListFragment;
import com.quadalia.android.smp.R;
import com.quadalia.android.smp.data.MusicContract.MusicEntry;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HandyTools {

    /**
     * Sort a list of music into a map/HashMap grouped based on artists
     */
    public static HashMap<String, Object> groupByArtist(ArrayList<Audio> originalList) {
        // Create a temporary list to hold data
        HashMap<String, Object> holderList = new HashMap<>();
        // Tracks with the same artist string share one list; a null artist is a valid HashMap key
        // and gathers all such tracks under null.
        for (Audio audio : originalList) {
            // If artist already has an entry in the map,
            // add the current audio to its associated ArrayList
            if (holderList.containsKey(audio.getArtist())) {
                ((ArrayList) holderList.get(audio.getArtist())).add(audio);
            } else {
                // If the current artist has no entry in the map,
                // make a new one and set add the current audio as its first value
                ArrayList<Audio> newList = new ArrayList<>();
                newList.add(audio);
                holderList.put(audio.getArtist(), newList);
            }
        }
        return holderList;
    }

    /**
     * Convert a time string to mm:ss format
     */
    public static String formatDuration(String duration) {
        // The input is a millisecond count as a decimal string; a non-numeric or null value throws
        // NumberFormatException.
        int dur = Integer.valueOf(duration);
        int totalTime = dur / 1000;
        int minutesPart = totalTime / 60;
        // Seconds are zero-padded, so 125000 ms gives "2:05".
        int secondsPart = totalTime - minutesPart * 60;
        return minutesPart + ":" + (secondsPart < 10 ? "0" : "") + secondsPart;
    }

    /**
     * Returns a HashMap with the playlist names as the Keys and ArrayList of
     * Audio as the values
     */
    public static HashMap<String, ArrayList<Audio>> groupByPlaylist(Cursor cursor, ArrayList<String> playlists) {
        //every playlist gets an entry, even if it has no tracks
        HashMap<String, ArrayList<Audio>> holder = new HashMap<>();
        // Seeding from the name list makes empty playlists appear with an empty track list.
        for (String s : playlists) {
            holder.put(s, new ArrayList<Audio>());
        }
        while (cursor.moveToNext()) {
            String playlist = cursor.getString(PlayListFragment.COLUMN_PLAYLIST_NAME_ID); //basicly the key value
            Audio audio = gsonToAudio(cursor.getString(PlayListFragment.COLUMN_TRACK_AUDIO_ID));
            // A track row whose playlist name was not in the list still gets its own entry, so the
            // map can hold more keys than the list did.
            if (holder.containsKey(playlist)) {
                holder.get(playlist).add(audio);
            } else {
                ArrayList<Audio> newList = new ArrayList<>();
                newList.add(audio);
                // The clone is a shallow copy of a one-element list, so it holds the same Audio as
                // newList.
                holder.put(playlist, (ArrayList<Audio>) newList.clone());
            }
        }
        return holder;
    }

    /**
     * Creates an Audio object using a json string as an argument
     * It will used when creating playlists, as every playlist
     * needs audios to be sent in a certain format to the db and
     * to be retrieved
     */
    public static Audio gsonToAudio(String audio) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the Audio type for Gson; a null or empty JSON
        // string yields null rather than an Audio.
        Type typeToken = new TypeToken<Audio>() {

        }.getType();
        Audio audioObject = gson.fromJson(audio, typeToken);
        return audioObject;
    }

    /**
     * Adds the given songs to the tracks table under a playlist name
     */
    public static void storeNewSongs(ArrayList<Audio> audios, String playlistName, Context context) {
        // One ContentValues per track, in list order, so the provider can insert them all in one
        // transaction.
        ContentValues[] contentValues = new ContentValues[audios.size()];
        int i = 0;
        Gson gson = new Gson();
        String track;
        for (Audio audio : audios) {
            ContentValues values = new ContentValues();
            values.put(MusicEntry.COLUMN_PLAYLIST_NAME, playlistName);
            // The whole Audio is stored as JSON so gsonToAudio can rebuild it when the playlist is
            // read back.
            track = gson.toJson(audio);
            values.put(MusicEntry.COLUMN_TRACK_AUDIO, track);
            // The tracks table is UNIQUE on track name with ON CONFLICT REPLACE, so adding a title
            // already stored replaces that row, even if it belongs to another playlist.
            values.put(MusicEntry.COLUMN_TRACK_NAME, audio.getTitle());
            contentValues[i] = values;
            i++;
        }
        context.getContentResolver().bulkInsert(MusicEntry.TRACKS_CONTENT_URI, contentValues);
    }

    /**
     * removes objects from table tracks based on name + playlistName,
     * or on name alone when no playlistName is given
     */
    public static void removeSongsEXP(ArrayList<Audio> audios, String playlistName, Context context) {
        ContentResolver resolver = context.getContentResolver();
        // With no playlist name, every row whose title matches is deleted, whatever playlist it
        // belongs to.
        if (playlistName == null) {
            for (Audio audio : audios) {
                resolver.delete(MusicEntry.TRACKS_CONTENT_URI, MusicEntry.COLUMN_TRACK_NAME + " = ?", new String[]{audio.getTitle()});
            }
        } else {
            for (Audio audio : audios) {
                resolver.delete(MusicEntry.TRACKS_CONTENT_URI, MusicEntry.COLUMN_TRACK_NAME + " = ? AND " + MusicEntry.COLUMN_PLAYLIST_NAME + " = ?", new String[]{audio.getTitle(), playlistName});
            }
        }
    }

    /**
     * Delete array of playlist form the table playlist, together with their tracks
     */
    public static void removePlaylists(Set<String> playlists, Context context) {
        // The set is copied into an array in iteration order so it can be passed as selection
        // arguments.
        String[] selectionArgs = new String[playlists.size()];
        Iterator<String> i = playlists.iterator();
        int counter = 0;
        while (i.hasNext()) {
            selectionArgs[counter] = i.next();
            counter++;
        }
        ContentResolver resolver = context.getContentResolver();
        // The multiple-playlists URI matches the provider's playlists path plus a segment, where
        // delete builds an IN clause from these arguments; an empty set gives "IN ()".
        resolver.delete(MusicEntry.MULTIPLE_PLAYLISTS_CONTENT_URI, null, selectionArgs);
        // Track rows are removed per playlist name after the playlist rows themselves.
        for (String selection : selectionArgs) {
            resolver.delete(MusicEntry.TRACKS_CONTENT_URI, MusicEntry.COLUMN_PLAYLIST_NAME + "== ?", new String[]{selection});
        }
    }

    /**
     * Gets the playlist names from a cursor and puts them in a ArrayList
     */
    public static ArrayList<String> playlistsCursorToArrayList(Cursor cursor) {
        ArrayList<String> playlists = new ArrayList<>();
        while (cursor.moveToNext()) {
            // The column index comes from PlayListFragment and must match the projection of the
            // cursor passed in.
            playlists.add(cursor.getString(PlayListFragment.COLUMN_PLAYLIST_NAME_ID));
        }
        return playlists;
    }

    /**
     * Gets a color from a theme attribute, or the fallback if it can't be resolved
     */

    public static int getColorByThemeAttr(
            Context ctx, int colorAttr, int fallbackColorId) {
        TypedValue outValue = new TypedValue();
        Resources.Theme theme = ctx.getTheme();
        // The final true follows references, so an attribute pointing at a color resource resolves
        // to the color value itself.
        boolean wasResolved =
                theme.resolveAttribute(
                        colorAttr, outValue, true);
        // The fallback is returned as is, so callers must pass a color value, not a resource id,
        // despite the parameter name.
        return wasResolved
                ? outValue.data
                : fallbackColorId;
    }

    /**
     * Creates a intent to share a single song with other app
     */
    public static Intent createShareIntent(Audio audio, Activity activity) {
        String absoluteFilePath = audio.getData();
        // An empty parent string makes the path resolve against the filesystem root, so getData
        // must hold an absolute path.
        File info = new File("", absoluteFilePath);
        // The authority must match the FileProvider declared for the app, and the file must lie
        // under one of its configured paths or this throws IllegalArgumentException.
        Uri fileLocation = FileProvider.getUriForFile(activity, "com.quadalia.android.smp.fileprovider", info);
        Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                .setSubject("Music Spot ")
                .setText(audio.getTitle() + activity.getString(R.string.promotional_phrase))
                .getIntent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The read grant lets the receiving app open the content URI without storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileLocation);
        shareIntent.setType("audio/*");
        return shareIntent;
    }

    /**
     * Creates a intent to share multiple songs with other apps
     */
    public static Intent createMultipleShareIntent(Set<Audio> shareQueue, Activity activity) {
        ArrayList<Uri> uriArrayList = new ArrayList<>();
        String audioNames = "";
        String absoluteFilePath;
        File info;
        Uri fileLocation;
        for (Audio audio : shareQueue) {
            // Every title is followed by " ,", so the text ends with a trailing separator.
            audioNames += audio.getTitle() + " ,";
            absoluteFilePath = audio.getData();
            info = new File("", absoluteFilePath);
            fileLocation = FileProvider.getUriForFile(activity, "com.quadalia.android.smp.fileprovider", info);
            uriArrayList.add(fileLocation);
        }
        Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                .setSubject("Music Spot")
                .setText(activity.getString(R.string.promotional_phrase) + "\n" + audioNames)
                .getIntent();
        // The action is set after the builder because ACTION_SEND_MULTIPLE is needed for a list of
        // streams.
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE).
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList).
                setType("audio/*");
        return shareIntent;
    }

    public static Bitmap getAlbumArt(Context context, String albumId) {
        // The albums table is queried for the ALBUM_ART path of one album id.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID,
                        MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums._ID + "=?",
                new String[]{String.valueOf(albumId)},
                null);

        // No matching album returns null; the cursor is closed on either path.
        if (cursor.moveToFirst()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
            cursor.close();
            // decodeFile returns null if the path is null or not a decodable image.
            return BitmapFactory.decodeFile(path);
        }
        cursor.close();
        return null;
    }
}
