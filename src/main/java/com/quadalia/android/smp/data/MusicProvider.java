/*
 * Serves the playlists and tracks tables to the rest of the app through content URIs under one
 * authority. A UriMatcher maps each incoming URI to a code, and query, bulkInsert and delete
 * switch on that code to pick the table and build the WHERE clause. Single inserts, updates and
 * type lookups are refused by throwing. Each change that touches at least one row notifies
 * observers of the request URI, and query registers its cursor on that same URI, so open cursors
 * see the change. The helper created in onCreate is shared by every operation and closed in
 * shutdown.
 */
package com.quadalia.android.smp.data;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class MusicProvider extends ContentProvider {

    private MusicDbHelper mOpenHelper;

    public static final int PLAYLISTS = 100;
    public static final int TRACKS = 101;
    public static final int CODE_WITH_TRACK = 102;
    public static final int CODE_WITH_PLAYLIST = 103;
    /**
     * Built once when the class loads; every operation matches against it.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    public static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(MusicContract.CONTENT_AUTHORITY, MusicContract.PATH_PLAYLISTS, PLAYLISTS);
        matcher.addURI(MusicContract.CONTENT_AUTHORITY, MusicContract.PATH_TRACKS, TRACKS);
        matcher.addURI(MusicContract.CONTENT_AUTHORITY, MusicContract.PATH_TRACKS + "/*", CODE_WITH_TRACK);
        matcher.addURI(MusicContract.CONTENT_AUTHORITY, MusicContract.PATH_PLAYLISTS + "/*", CODE_WITH_PLAYLIST);
        return matcher;
    }

    public boolean onCreate() {
        mOpenHelper = new MusicDbHelper(getContext());
        return true;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsInserted = 0;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case PLAYLISTS:
                // The whole batch runs in one transaction; endTransaction in finally rolls
                // everything back if an exception escapes before setTransactionSuccessful.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(MusicContract.MusicEntry.TABLE_PLAYLISTS, null, value);
                        // insert returns -1 for a row that fails, such as one missing a NOT NULL
                        // column; that row is not counted, but the rest of the batch still
                        // commits.
                        if (_id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Only notify when something was written, so observers are not woken by a batch
                // that added nothing.
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                //returns number of table rows modified
                return rowsInserted;
            case TRACKS:
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(MusicContract.MusicEntry.TABLE_TRACKS, null, value);
                        if (_id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rowsInserted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                return rowsInserted;
            default:
                // Other URIs go to the base class, which calls insert once per value, so a
                // non-empty batch throws here.
                return super.bulkInsert(uri, values);
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor resultCursor;
        switch (sUriMatcher.match(uri)) {
            case PLAYLISTS:
                resultCursor = mOpenHelper.getReadableDatabase().query(MusicContract.MusicEntry.TABLE_PLAYLISTS,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case TRACKS:
                resultCursor = mOpenHelper.getReadableDatabase().query(MusicContract.MusicEntry.TABLE_TRACKS,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            case CODE_WITH_TRACK:
                // The track name comes from the last path segment, so tracks_path/Song returns
                // rows whose track_name is Song; any selection from the caller is replaced.
                selection = MusicContract.MusicEntry.COLUMN_TRACK_NAME + " = ? ";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                resultCursor = mOpenHelper.getReadableDatabase().query(MusicContract.MusicEntry.TABLE_TRACKS,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            // Playlist URIs with an extra segment are not handled by query and throw here.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Ties the cursor to the request URI, so a notifyChange on that URI from bulkInsert or
        // delete reaches it.
        resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return resultCursor;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Keep track of the number of deleted rows
        int rowsDeleted = 0;
        // A WHERE of 1 matches every row, so a null selection on the plain table URIs deletes the
        // whole table; for CODE_WITH_TRACK it also marks that no playlist was given.
        if (null == selection) {
            selection = "1";
        }
        // Match the playlist and track URIs we handle; anything else throws an UnsupportedOperationException.
        switch (sUriMatcher.match(uri)) {
            case PLAYLISTS:
                rowsDeleted = mOpenHelper.getWritableDatabase().delete(
                        MusicContract.MusicEntry.TABLE_PLAYLISTS,
                        selection,
                        selectionArgs);
                break;
            case TRACKS:
                rowsDeleted = mOpenHelper.getWritableDatabase().delete(
                        MusicContract.MusicEntry.TABLE_TRACKS,
                        selection,
                        selectionArgs);
                break;
            case CODE_WITH_TRACK:
                // selectionArgs hold the track names, selection (if given) the playlist name
                String inArgs[] = new String[selectionArgs.length];
                for (int i = 0; i < selectionArgs.length; i++) {
                    inArgs[i] = "?";
                }
                String joinedString = TextUtils.join(", ", inArgs);
                String[] deleteArgs;
                // Example: selectionArgs {A, B} with selection Mix builds "track_name IN (?, ?)
                // AND playlist_name = ?;" with args {A, B, Mix}; with no selection it builds
                // "track_name IN (?, ?) ;" with args {A, B}. The caller's selection is bound as a
                // value, not run as SQL, and a selection of exactly 1 is read as no playlist.
                if (selection.equals("1")) {
                    deleteArgs = selectionArgs;
                    selection = String.format("%s IN (%s) ;", MusicContract.MusicEntry.COLUMN_TRACK_NAME, joinedString);
                } else {
                    deleteArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                    deleteArgs[selectionArgs.length] = selection;
                    selection = String.format("%s IN (%s) AND %s = ?;", MusicContract.MusicEntry.COLUMN_TRACK_NAME, joinedString, MusicContract.MusicEntry.COLUMN_PLAYLIST_NAME);
                }
                rowsDeleted = mOpenHelper.getWritableDatabase().delete(MusicContract.MusicEntry.TABLE_TRACKS, selection, deleteArgs);
                break;
            case CODE_WITH_PLAYLIST:
                // selectionArgs hold the playlist names
                String playlistInArgs[] = new String[selectionArgs.length];
                for (int i = 0; i < selectionArgs.length; i++) {
                    playlistInArgs[i] = "?";
                }
                selection = String.format("%s IN (%s);", MusicContract.MusicEntry.COLUMN_PLAYLIST_NAME, TextUtils.join(", ", playlistInArgs));
                rowsDeleted = mOpenHelper.getWritableDatabase().delete(MusicContract.MusicEntry.TABLE_PLAYLISTS, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Observers of the request URI are told only when at least one row was removed.
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        throw new RuntimeException(
                "We are not implementing getType in Sunshine.");
    }

    /**
     * Single-row inserts are refused; rows are added only through bulkInsert, which storeNewSongs
     * uses.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new RuntimeException(
                "We are not implementing insert in Sunshine. Use bulkInsert instead");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are refused, so no operation here changes an existing row in place.
        throw new RuntimeException(
                "We are not implementing update in Sunshine");

    }

    /**
     * Closes the database helper before the base shutdown so its open connections are released.
     */
    @TargetApi(11)
    public void shutdown() {
        mOpenHelper.close();
        super.shutdown();
    }
}
