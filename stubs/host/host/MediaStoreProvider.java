/*
 * Stand-in for the phone's media store (the host's part, not the app's): a ContentProvider that
 * Phone registers for MediaStore.AUTHORITY, over an in-memory SQLite database. It answers the
 * audio query (projection, selection, sort), its delete and the albums query with what was put in.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, album TEXT,"
                + " artist TEXT, artist_id TEXT, album_id TEXT, duration TEXT, is_music INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art TEXT)");
        return true;
    }

    /**
     * Every URI other than the albums one reads the whole audio table, and an appended row id is
     * ignored, unlike the real media store.
     */
    private static String table(Uri uri) {
        return uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI) ? "albums" : "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
