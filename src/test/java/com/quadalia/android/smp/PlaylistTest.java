/*
 * Drives the playlists page through its views under Robolectric and checks each change twice: in
 * the recycler rows and in the rows the playlist provider stores. The first test creates a
 * playlist through its dialog and opens it. It then adds and removes tracks through the edit
 * button's checkbox mode and plays and stops one. The second test walks the delete chip's
 * select-then-delete flow and its cancel. The page is reached through bottom navigation followed
 * by Phone.settle, so the fragment's loads have finished before any view is read.
 */
package com.quadalia.android.smp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.quadalia.android.smp.Adapters.EmptyPlaylistAdapter;
import com.quadalia.android.smp.data.MusicContract.MusicEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.Phone;

public class PlaylistTest extends AppTest {

    /**
     * Launches the app, switches the bottom navigation to the playlists page and returns that
     * fragment's root view, inside which callers find the recyclers and buttons.
     */
    private View openPlaylistsPage() {
        launch();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_playlist);
        // Phone.settle runs the main looper and waits for background tasks until nothing is left,
        // so the fragment and its rows exist before the lookup below.
        Phone.settle();
        return fragment(PlayListFragment.class).getView();
    }

    /**
     * A table name of "tracks" selects the tracks URI and any other name selects the playlists
     * URI. Rows are sorted by the requested column, so lists compare in alphabetical order
     * whatever the insert order.
     */
    private static List<String> stored(String table, String column) {
        return titles(RuntimeEnvironment.getApplication().getContentResolver().query(
                table.equals("tracks") ? MusicEntry.TRACKS_CONTENT_URI : MusicEntry.PLAYLISTS_CONTENT_URI,
                null, null, null, column), column);
    }

    @Test
    public void createsAPlaylistOpensItEditsItsTracksAndPlaysOne() {
        View page = openPlaylistsPage();
        click(page.findViewById(R.id.create_playlist));
        // The create button shows a dialog, and ShadowDialog's latest dialog is that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.playlist_name)).setText("Road trip");
        // Confirming must both add the row, with a track count of "0 tracks", and store the
        // playlist, as the next three checks require.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        RecyclerView playlists = page.findViewById(R.id.playlist_recycler);
        assertEquals("Road trip", text(row(playlists, 0), R.id.playlist_name));
        assertEquals("0 tracks", text(row(playlists, 0), R.id.nbr_of_tracks));
        assertEquals(asList("Road trip"), stored("playlists", MusicEntry.COLUMN_PLAYLIST_NAME));

        // Opening an empty playlist gives its track list an EmptyPlaylistAdapter and shows the
        // edit button.
        click(row(playlists, 0));
        RecyclerView tracks = page.findViewById(R.id.playlist_tracks_recycler);
        assertTrue(tracks.getAdapter() instanceof EmptyPlaylistAdapter);
        View edit = page.findViewById(R.id.addto_playlist);
        assertEquals(View.VISIBLE, edit.getVisibility());

        // the add button lists every track with checkboxes; done saves the added ones
        click(edit);
        // In edit mode all five tracks are listed by title, so row 1 is Night Drive and row 3 is
        // River Road.
        assertEquals(asList("Morning Light", "Night Drive", "Paper Moon", "River Road", "Slow Tide"), column(tracks, R.id.track_name));
        click(row(tracks, 1).findViewById(R.id.checkbox));
        click(row(tracks, 3).findViewById(R.id.checkbox));
        // The second tap on the same button is done: only the two ticked tracks remain listed and
        // stored, and the playlist row reads "2 tracks".
        click(edit);
        assertEquals(asList("Night Drive", "River Road"), column(tracks, R.id.track_name));
        assertEquals("2 tracks", text(row(playlists, 0), R.id.nbr_of_tracks));
        assertEquals(asList("Night Drive", "River Road"), stored("tracks", MusicEntry.COLUMN_TRACK_NAME));

        // and the removed ones
        click(edit);
        // Edit mode lists all five tracks again, so row 1 is once more Night Drive, and unticking
        // it removes it on done.
        click(row(tracks, 1).findViewById(R.id.checkbox));
        click(edit);
        assertEquals(asList("River Road"), stored("tracks", MusicEntry.COLUMN_TRACK_NAME));
        // The count text keeps the word "tracks" for one track, and the check expects exactly
        // that.
        assertEquals("1 tracks", text(row(playlists, 0), R.id.nbr_of_tracks));

        // The first tap on River Road's play button starts it, and a second tap on the same button
        // leaves nothing playing.
        click(row(tracks, 0).findViewById(R.id.play_btn));
        assertEquals("River Road", playing().getTitle());
        click(row(tracks, 0).findViewById(R.id.play_btn));
        assertEquals(null, playing());
    }

    @Test
    public void theDeleteChipSelectsOnItsFirstTapAndDeletesOnItsSecondAndItsCloseIconCancels() {
        // The three playlists go straight into the provider before the page opens, so the page
        // shows them as rows 0 to 2 on its first load.
        RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(MusicEntry.PLAYLISTS_CONTENT_URI, playlists("List 0", "List 1", "List 2"));
        View page = openPlaylistsPage();
        RecyclerView playlists = page.findViewById(R.id.playlist_recycler);
        Chip delete = page.findViewById(R.id.delete_playlist);

        // The first chip tap enters selection mode and the row tap selects List 1. The close icon
        // then cancels, so all three playlists remain.
        click(delete);
        click(row(playlists, 1));
        delete.performCloseIconClick();
        Phone.settle();
        assertEquals(3, playlists.getAdapter().getItemCount());

        // Rows 0 and 2 are List 0 and List 2; the second chip tap deletes them from the list and
        // the store, leaving List 1.
        click(delete);
        click(row(playlists, 0));
        click(row(playlists, 2));
        click(delete);
        assertEquals(asList("List 1"), column(playlists, R.id.playlist_name));
        assertEquals(asList("List 1"), stored("playlists", MusicEntry.COLUMN_PLAYLIST_NAME));
    }
}
