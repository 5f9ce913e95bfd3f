/*
 * Calls SearchFragment's search and HandyTools' grouping, formatting and storage helpers directly,
 * on hand-built Audio lists and a MatrixCursor, with no activity launched. The provider test goes
 * through the application's content resolver. Its steps share the same tables and run in order, so
 * each expected result rests on the inserts and deletes made before it.
 */
package com.quadalia.android.smp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.MatrixCursor;
import android.net.Uri;

import com.quadalia.android.smp.Utilitys.HandyTools;
import com.quadalia.android.smp.data.MusicContract;
import com.quadalia.android.smp.data.MusicContract.MusicEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The rules the jobs rest on: the search ranking, the groupings, the duration format and the
 * playlist provider's URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Only the title and artist vary and the other four strings stay empty, so every check below
     * depends on those two fields alone.
     */
    private static Audio audio(String title, String artist) {
        return new Audio("/" + title, title, "", artist, "", "", "");
    }

    private static List<String> titles(List<Audio> audios) {
        List<String> titles = new ArrayList<>();
        for (Audio a : audios) {
            titles.add(a.getTitle());
        }
        return titles;
    }

    @Test
    public void searchRanksByWordsHeldKeepsTheListOrderWithinARankAndDropsTracksWithNone() {
        ArrayList<Audio> tracks = new ArrayList<>(asList(audio("Sky", ""), audio("Blue", ""), audio("Red Sky", ""),
                audio("Sky Red Sky", ""), audio("Grey Sky", "")));
        SearchFragment search = new SearchFragment("", tracks, null);
        // Matching ignores case. Red Sky and Sky Red Sky each hold both query words and keep their
        // list order, and the repeated Sky does not lift Sky Red Sky above Red Sky. Sky and Grey
        // Sky hold one word each, and Blue holds none and is dropped.
        assertEquals(asList("Red Sky", "Sky Red Sky", "Sky", "Grey Sky"), titles(search.searchForThisTrack("RED sky")));
        assertEquals(asList(), titles(search.searchForThisTrack("green")));
        // The set {1, 3, 0} comes back as the list [3, 1, 0], largest index first.
        assertEquals(asList(3, 1, 0), search.sortWithIndex(new HashSet<>(asList(1, 3, 0))));
    }

    @Test
    public void groupsByArtistAndByPlaylist() {
        // Each artist's list keeps the input order, so X maps to A then C, and there are exactly
        // two keys.
        HashMap<String, Object> byArtist = HandyTools.groupByArtist(new ArrayList<>(asList(audio("A", "X"), audio("B", "Y"), audio("C", "X"))));
        assertEquals(asList("A", "C"), titles((List<Audio>) byArtist.get("X")));
        assertEquals(2, byArtist.size());

        // Each row gives a playlist name, a title and the track's Audio as JSON, in the order of
        // the projection's columns.
        MatrixCursor rows = new MatrixCursor(PlayListFragment.TRACKS_MAIN_PROJECTION);
        rows.addRow(new Object[]{"Trip", "A", "{\"title\":\"A\"}"});
        rows.addRow(new Object[]{"Unlisted", "B", "{\"title\":\"B\"}"});
        rows.addRow(new Object[]{"Trip", "C", "{\"title\":\"C\"}"});
        // Every name passed in gets a key even with no rows, so Empty maps to an empty list. A
        // playlist found only in the cursor, Unlisted, still gets its own group.
        HashMap<String, ArrayList<Audio>> byPlaylist = HandyTools.groupByPlaylist(rows, new ArrayList<>(asList("Trip", "Empty")));
        assertEquals(asList("A", "C"), titles(byPlaylist.get("Trip")));
        assertEquals(asList(), titles(byPlaylist.get("Empty")));
        assertEquals(asList("B"), titles(byPlaylist.get("Unlisted")));
    }

    @Test
    public void formatsMillisecondsAsMinutesAndSeconds() {
        // 125000 ms is 125 s, which shows as 2 minutes with the seconds padded to 05. 59999 ms
        // truncates to 59 s. Minutes are never folded into hours, so 3660000 ms gives 61:00. The
        // input must be a whole number, so "3:25" throws NumberFormatException.
        assertEquals("2:05", HandyTools.formatDuration("125000"));
        assertEquals("0:59", HandyTools.formatDuration("59999"));
        assertEquals("61:00", HandyTools.formatDuration("3660000"));
        assertThrows(NumberFormatException.class, () -> HandyTools.formatDuration("3:25"));
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Returns one column of the matching rows, sorted by that column. Passing no arguments sends
     * null selection args.
     */
    private static List<String> column(Uri uri, String column, String selection, String... args) {
        return AppTest.titles(resolver().query(uri, null, selection, args.length == 0 ? null : args, column), column);
    }

    @Test
    public void theProviderInsertsQueriesAndDeletesPlaylistsAndTracksByUri() {
        // bulkInsert returns the number of rows inserted, here all three.
        assertEquals(3, resolver().bulkInsert(MusicEntry.PLAYLISTS_CONTENT_URI, AppTest.playlists("Trip", "Work", "Run")));
        HandyTools.storeNewSongs(new ArrayList<>(asList(audio("A", "X"), audio("B", "X"))), "Trip", RuntimeEnvironment.getApplication());
        HandyTools.storeNewSongs(new ArrayList<>(asList(audio("C", "X"), audio("D", "X"))), "Work", RuntimeEnvironment.getApplication());
        // a title lives in one playlist at a time
        HandyTools.storeNewSongs(new ArrayList<>(asList(audio("B", "X"))), "Run", RuntimeEnvironment.getApplication());
        // Storing B under Run leaves one row for B, so the query returns Run alone and not Trip as
        // well.
        assertEquals(asList("Run"), column(MusicEntry.TRACKS_CONTENT_URI, MusicEntry.COLUMN_PLAYLIST_NAME, MusicEntry.COLUMN_TRACK_NAME + " = ?", "B"));
        // Appending a title to the tracks URI selects that track, so D is found in Work with no
        // selection given.
        assertEquals(asList("Work"), column(Uri.withAppendedPath(MusicEntry.TRACKS_CONTENT_URI, "D"), MusicEntry.COLUMN_PLAYLIST_NAME, null));
        // The audio column holds the Audio as JSON, and gsonToAudio reads back the same title.
        assertEquals("A", HandyTools.gsonToAudio(column(MusicEntry.TRACKS_CONTENT_URI, MusicEntry.COLUMN_TRACK_AUDIO,
                MusicEntry.COLUMN_TRACK_NAME + " = ?", "A").get(0)).getTitle());

        // a track delete with a playlist name keeps the track in other playlists; without one, it goes from all
        HandyTools.removeSongsEXP(new ArrayList<>(asList(audio("C", "X"))), "Trip", RuntimeEnvironment.getApplication());
        // C was stored under Work, not Trip, so removing it from Trip deletes nothing and all four
        // titles remain.
        assertEquals(asList("A", "B", "C", "D"), column(MusicEntry.TRACKS_CONTENT_URI, MusicEntry.COLUMN_TRACK_NAME, null));
        HandyTools.removeSongsEXP(new ArrayList<>(asList(audio("C", "X"))), null, RuntimeEnvironment.getApplication());
        assertEquals(asList("A", "B", "D"), column(MusicEntry.TRACKS_CONTENT_URI, MusicEntry.COLUMN_TRACK_NAME, null));
        // On this URI the selection is a playlist name and the args are titles. D is not in Trip,
        // so 0 rows go. Of D and A only D is in Work, so 1 row goes. With no playlist name, A goes
        // from Trip, so 1 row goes.
        assertEquals(0, resolver().delete(MusicEntry.MULTIPLE_TRACK_CONTENT_URI, "Trip", new String[]{"D"}));
        assertEquals(1, resolver().delete(MusicEntry.MULTIPLE_TRACK_CONTENT_URI, "Work", new String[]{"D", "A"}));
        assertEquals(1, resolver().delete(MusicEntry.MULTIPLE_TRACK_CONTENT_URI, null, new String[]{"A"}));

        // Removing a playlist also removes its tracks. A and D are already gone, so deleting Run
        // takes B and leaves the tracks table empty.
        HandyTools.removePlaylists(new HashSet<>(asList("Trip", "Run")), RuntimeEnvironment.getApplication());
        assertEquals(asList("Work"), column(MusicEntry.PLAYLISTS_CONTENT_URI, MusicEntry.COLUMN_PLAYLIST_NAME, null));
        assertEquals(asList(), column(MusicEntry.TRACKS_CONTENT_URI, MusicEntry.COLUMN_TRACK_NAME, null));

        // A path the provider does not match makes both query and delete throw
        // UnsupportedOperationException.
        Uri unknown = MusicContract.BASE_CONTENT_URI.buildUpon().appendPath("albums").build();
        assertThrows(UnsupportedOperationException.class, () -> resolver().query(unknown, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver().delete(unknown, null, null));
    }
}
