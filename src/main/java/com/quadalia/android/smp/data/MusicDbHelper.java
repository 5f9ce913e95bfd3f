/*
 * Creates and upgrades the SQLite database behind the music content provider: a playlists table of
 * unique names and a tracks table holding each track's name, its playlist and its serialized
 * audio.
 */
package com.quadalia.android.smp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "music.db";

    private static final int DATABASE_VERSION =1;

    public MusicDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // ON CONFLICT REPLACE means inserting a playlist name that already exists deletes the old
        // row and adds a new one with a fresh _id.
        final String SQL_CREATE_TABLE_PLAYLISTS = "CREATE TABLE " + MusicContract.MusicEntry.TABLE_PLAYLISTS + " ("+
                MusicContract.MusicEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                MusicContract.MusicEntry.COLUMN_PLAYLIST_NAME + " STRING NOT NULL, " +
                " UNIQUE (" + MusicContract.MusicEntry.COLUMN_PLAYLIST_NAME + ") ON CONFLICT REPLACE);";

        // Track rows are unique on track_name alone, so inserting a title already stored under any
        // playlist replaces that row, and the title ends up under the new playlist.
        final String SQL_CREATE_TABLE_TRACKS = "CREATE TABLE " + MusicContract.MusicEntry.TABLE_TRACKS + " ("+
                MusicContract.MusicEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                MusicContract.MusicEntry.COLUMN_PLAYLIST_NAME + " STRING NOT NULL, "+
                MusicContract.MusicEntry.COLUMN_TRACK_NAME + " STRING NOT NULL, "+
                MusicContract.MusicEntry.COLUMN_TRACK_AUDIO + " STRING NOT NULL, "+

                " UNIQUE (" + MusicContract.MusicEntry.COLUMN_TRACK_NAME + ") ON CONFLICT REPLACE);";
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE_PLAYLISTS);
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE_TRACKS);

    }

    /**
     * Any version change drops both tables and rebuilds them, discarding all stored playlists and
     * tracks.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + MusicContract.MusicEntry.TABLE_PLAYLISTS);
        db.execSQL("DROP TABLE IF EXISTS " + MusicContract.MusicEntry.TABLE_TRACKS);
        onCreate(db);
    }
}
