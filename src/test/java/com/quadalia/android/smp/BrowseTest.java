/*
 * Drives the browse screen over the five tracks from AppTest. It covers artist cards grouped by
 * artist, the most-played strip's order and how it is saved on pause, an artist's song page,
 * search, selection by long press with the delete and share chips, and the premium link. Each test
 * checks what shows, what the service plays, which files and media-store rows remain, or which
 * intent was started.
 */
package com.quadalia.android.smp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.quadalia.android.smp.Utilitys.HandyTools;
import com.quadalia.android.smp.data.MusicContract.MusicEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.Phone;

public class BrowseTest extends AppTest {

    private View browse() {
        return fragment(BrowseFragment.class).getView();
    }

    private RecyclerView strip() {
        return browse().findViewById(R.id.most_played_music_recycler);
    }

    private RecyclerView artists() {
        return browse().findViewById(R.id.lounge_music_recycler);
    }

    /**
     * The click target is the cardView_container inside the row, not the row itself.
     */
    private static View card(RecyclerView recycler, int position) {
        return row(recycler, position).findViewById(R.id.cardView_container);
    }

    @Test
    public void groupsByArtistAndKeepsTheStoredMostPlayedOrderSavedOnPause() {
        // Gone Song has a path that is not on the phone, so it shows how stored tracks missing
        // from the media store are handled.
        ArrayList<Audio> stored = new ArrayList<>(asList(track("Paper Moon", "Jo Marsh"),
                new Audio("/gone.mp3", "Gone Song", "", "Nobody", "", "", ""), track("Night Drive", "The Lanterns")));
        storage().storeMostPlayedSongs(stored);
        launch();
        List<String> cards = new ArrayList<>();
        // The cards are sorted before comparing, so this test does not fix the artist order; the
        // label reads "1 Tracks" even for one song.
        for (int i = 0; i < artists().getAdapter().getItemCount(); i++) {
            cards.add(text(row(artists(), i), R.id.artist_name) + ": " + text(row(artists(), i), R.id.nbr_of_tracks));
        }
        Collections.sort(cards);
        assertEquals(asList("Anna Vale: 2 Tracks", "Jo Marsh: 1 Tracks", "The Lanterns: 2 Tracks"), cards);
        // stored order kept, the vanished track dropped, new tracks appended
        List<String> order = asList("Paper Moon", "Night Drive", "Morning Light", "River Road", "Slow Tide");
        assertEquals(order, column(strip(), R.id.song_title));

        // Pausing the activity saves the strip, and the saved order equals the order on screen.
        controller.pause();
        List<String> saved = new ArrayList<>();
        for (Audio a : storage().loadMostPlayedSongs()) {
            saved.add(a.getTitle());
        }
        assertEquals(order, saved);
    }

    @Test
    public void anArtistsCardOpensItsSongsToPlayShareAndGoBack() {
        launch();
        // The card is found by its name's position, since the artist order is not fixed.
        click(card(artists(), column(artists(), R.id.artist_name).indexOf("Anna Vale")));
        View page = fragment(ArtistPlayList.class).getView();
        RecyclerView songs = page.findViewById(R.id.artist_tracks_recycler);
        assertEquals("Anna Vale", text(page, R.id.artist_name));
        assertEquals(asList("Morning Light", "River Road"), column(songs, R.id.track_name));

        click(row(songs, 0).findViewById(R.id.play_btn));
        assertEquals("Morning Light", playing().getTitle());
        // the artist's whole list went to the service: its next song follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(216));
        // 216 s is just past Morning Light's 215000 ms, so its completion has started the artist's
        // next song.
        assertEquals("River Road", playing().getTitle());
        click(row(songs, 1).findViewById(R.id.play_btn));
        // After two taps on the button of the row that is already playing, nothing plays.
        click(row(songs, 1).findViewById(R.id.play_btn));
        assertNull(playing());

        click(row(songs, 1).findViewById(R.id.share_button));
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is a content URI under the app's file provider authority, not a file path.
        assertEquals("com.quadalia.android.smp.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        click(page.findViewById(R.id.go_back));
        assertNull(fragment(ArtistPlayList.class));
        // All three artist cards are back.
        assertEquals(3, artists().getAdapter().getItemCount());
        // the way back takes the artist's songs off the back stack instead of adding the browse list again
        assertEquals(1, fragment(MainBrowseFragment.class).getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void tappingAMostPlayedCardMovesItToTheFrontAndPlaysIt() {
        launch();
        // Without a stored list the strip is in title order, so index 2 is Paper Moon; it moves to
        // the front and the others keep their order.
        click(card(strip(), 2));
        assertEquals(asList("Paper Moon", "Morning Light", "Night Drive", "River Road", "Slow Tide"), column(strip(), R.id.song_title));
        assertEquals("Paper Moon", playing().getTitle());
    }

    @Test
    public void searchRanksByWordsHeldPlaysAResultAndClears() {
        launch();
        ((SearchView) browse().findViewById(R.id.tracks_search_view)).setQuery("road light morning", true);
        Phone.settle();
        RecyclerView results = fragment(SearchFragment.class).getView().findViewById(R.id.search_tracks_recyclerV);
        assertEquals(asList("Morning Light", "River Road"), column(results, R.id.track_name));
        assertEquals(View.GONE, browse().findViewById(R.id.browse_content).getVisibility());

        // Row 1 is River Road, the second result.
        click(row(results, 1).findViewById(R.id.play_btn));
        assertEquals("River Road", playing().getTitle());

        click(fragment(SearchFragment.class).getView().findViewById(R.id.cancel_search_FBTN));
        assertNull(fragment(SearchFragment.class));
        assertEquals(View.VISIBLE, browse().findViewById(R.id.browse_content).getVisibility());
    }

    @Test
    public void theDeleteChipRemovesTheSelectedTracksEverywhereAndStopsThePlayingOne() {
        // A playlist holding Night Drive and Paper Moon, so the check below can see a deleted
        // track leave the playlist tracks table.
        HandyTools.storeNewSongs(new ArrayList<>(asList(track("Night Drive", "The Lanterns"), track("Paper Moon", "Jo Marsh"))),
                "Road trip", RuntimeEnvironment.getApplication());
        launch();
        // Index 1 in title order is Night Drive.
        click(card(strip(), 1));
        assertEquals("Night Drive", playing().getTitle());
        Chip delete = browse().findViewById(R.id.chip_delete_tracks);
        assertEquals(View.GONE, delete.getVisibility());
        // The long press starts the selection with Morning Light, the click adds Night Drive, and
        // the delete chip appears.
        card(strip(), 0).performLongClick();
        click(card(strip(), 1));
        assertEquals(View.VISIBLE, delete.getVisibility());

        click(delete);
        assertEquals(asList("Paper Moon", "River Road", "Slow Tide"), column(strip(), R.id.song_title));
        assertEquals(View.GONE, delete.getVisibility());
        assertFalse(new File(paths.get("Night Drive")).exists());
        assertFalse(new File(paths.get("Morning Light")).exists());
        assertTrue(new File(paths.get("Paper Moon")).exists());
        // The media store keeps only the three undeleted titles, sorted by title.
        assertEquals(asList("Paper Moon", "River Road", "Slow Tide"), titles(activity.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE), MediaStore.Audio.Media.TITLE));
        // Only Paper Moon stays in the playlist.
        assertEquals(asList("Paper Moon"), titles(activity.getContentResolver().query(
                MusicEntry.TRACKS_CONTENT_URI, null, null, null, null), MusicEntry.COLUMN_TRACK_NAME));
        // Night Drive was playing when it was deleted, so the player is no longer launched.
        assertFalse(Phone.service().isMediaPlayerlaunched());
    }

    @Test
    public void deletingATrackKeepsAnotherFileOfTheSameTitle() throws Exception {
        // A second file with the title Morning Light, so the test can check that deletion goes by
        // file, not by title.
        String live = Phone.addTrack("Morning Light live.mp3", "Morning Light", "The Lanterns", "City Lights", 230000);
        storage().storeMostPlayedSongs(new ArrayList<>(asList(track("Morning Light", "Anna Vale"),
                new Audio(live, "Morning Light", "", "The Lanterns", "", "", ""))));
        launch();
        card(strip(), 0).performLongClick();
        click(browse().findViewById(R.id.chip_delete_tracks));
        // The stored list put Anna Vale's Morning Light first; deleting it leaves The Lanterns'
        // file with the same title at the front.
        assertEquals(asList("Morning Light", "Night Drive", "Paper Moon", "River Road", "Slow Tide"), column(strip(), R.id.song_title));
        assertEquals("The Lanterns", text(row(strip(), 0), R.id.artist_name));
        assertFalse(new File(paths.get("Morning Light")).exists());
        assertTrue(new File(live).exists());
        // Only the remaining file's path is still stored under that title.
        assertEquals(asList(live), titles(activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.TITLE + " = ?", new String[]{"Morning Light"}, null), MediaStore.Audio.Media.DATA));
    }

    @Test
    public void theChipsCloseIconCancelsTheSelection() {
        launch();
        card(strip(), 0).performLongClick();
        Chip delete = browse().findViewById(R.id.chip_delete_tracks);
        // The close icon ends the selection, so the next click plays the card instead of selecting
        // it, and nothing is deleted.
        delete.performCloseIconClick();
        Phone.settle();
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.GONE, browse().findViewById(R.id.chip_share_tracks).getVisibility());
        click(card(strip(), 0));
        assertEquals(5, strip().getAdapter().getItemCount());
        assertEquals("Morning Light", playing().getTitle());
    }

    @Test
    public void theShareChipSharesTheSelectedTracksAtOnce() {
        launch();
        card(strip(), 0).performLongClick();
        // Cards 0 and 3 are selected, so two streams go out in one ACTION_SEND_MULTIPLE.
        click(card(strip(), 3));
        click(browse().findViewById(R.id.chip_share_tracks));
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("com.quadalia.android.smp.fileprovider", streams.get(0).getAuthority());
        assertEquals(View.GONE, browse().findViewById(R.id.chip_share_tracks).getVisibility());
    }

    @Test
    public void goPremiumOpensTheStoreAppElseTheWebPage() {
        launch();
        click(browse().findViewById(R.id.go_to_premium));
        assertEquals("market://details?id=com.quadalia.android.musicspot_premium", nextStartedActivity().getDataString());

        // With checkActivities(true), Robolectric throws when no activity resolves an intent. The
        // market link then fails and the page falls back to the web link, for which a browser is
        // registered here.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quadalia.android.musicspot_premium"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(browse().findViewById(R.id.go_to_premium));
        assertEquals(web.getDataString(), nextStartedActivity().getDataString());
    }
}
