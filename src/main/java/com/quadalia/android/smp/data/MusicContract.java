package com.quadalia.android.smp.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class MusicContract {

    //The "Content authority" is a name for the entire content provider
    public static final String CONTENT_AUTHORITY = "com.example.android.smp";

    //To access the content provider's data, your app must reference the
    //content provider's content URI
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    //Path's for different tables
    public static final String PATH_PLAYLISTS = "playlists_path";
    public static final String PATH_TRACKS = "tracks_path";

    // Suffix to access multiple items
    public static final String PATH_PLAYLISTS_MULTIPLE = "multiple";
    /**
     * Both multiple suffixes are the same string; they differ only by the table path before them.
     */
    public static final String PATH_TRACKS_MULTIPLE = "multiple";


    public static final class MusicEntry implements BaseColumns {


        //Content Uri for tables inside the root
        public static final Uri PLAYLISTS_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLAYLISTS).build();
        public static final Uri TRACKS_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TRACKS).build();

        //multiple uris
        public static final Uri MULTIPLE_TRACK_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TRACKS).appendPath(PATH_TRACKS_MULTIPLE).build();
        /**
         * This URI falls under the provider's playlists wildcard match, which is where multi-row
         * playlist deletes go.
         */
        public static final Uri MULTIPLE_PLAYLISTS_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLAYLISTS).appendPath(PATH_PLAYLISTS_MULTIPLE).build();

        public final static String TABLE_PLAYLISTS = "playlists";
        public final static String TABLE_TRACKS = "tracks";
        public final static String COLUMN_PLAYLIST_NAME = "playlist_name";
        public final static String COLUMN_TRACK_NAME = "track_name";
        public final static String COLUMN_TRACK_AUDIO = "track_audio";
    }
}
