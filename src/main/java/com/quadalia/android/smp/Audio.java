package com.quadalia.android.smp;

/**
 * One track of the device's media store. Gson stores it whole, in the saved song lists and in the
 * playlists' track_audio column.
 */
public class Audio {

    /**
     * Gson keys the saved JSON by these field names, so renaming one leaves that value unread in
     * lists saved before.
     */
    private String data;
    private String title;
    private String album;
    private String artist;
    private String artist_id;
    private String album_id;
    // already formatted as m:s
    private String duration;

    /**
     * Arguments run data, title, album, artist, artist_id, album_id, duration. data is what
     * MediaPlayerService hands to setDataSource.
     */
    public Audio(String data, String title, String album, String artist, String artist_id, String album_id, String duration) {
        this.data = data;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.artist_id = artist_id;
        this.album_id = album_id;
        this.duration = duration;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * The album id, which the album art is looked up and cached by.
     */
    public String getTrack_id() {
        return album_id;
    }
}
