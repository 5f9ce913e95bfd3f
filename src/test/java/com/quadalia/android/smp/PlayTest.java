/*
 * Drives MediaPlayerService both through the play page and directly. play hands over a list,
 * stores the index and sends the broadcast, the same three steps ArtistPlayList.onPlay takes, and
 * send delivers an action as a start intent. pass moves the main looper's clock so that track
 * lengths elapse and completions fire. The tests cover the page's display and controls, the end of
 * the list, repeat, shuffle, next and previous at the list's edges, and playing the stored list
 * followed by stop.
 */
package com.quadalia.android.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import host.Phone;

public class PlayTest extends AppTest {

    /**
     * Whole seconds: pass(216) goes just past Morning Light's 215 s.
     */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void play(ArrayList<Audio> songs, int index) {
        Phone.service().setSongs(songs);
        storage().storeAudioIndex(index);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MainActivity.BROADCAST_PLAY_NEW_AUDIO));
        Phone.settle();
    }

    private static void send(String action) {
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), MediaPlayerService.class).setAction(action));
        Phone.settle();
    }

    private ArrayList<Audio> songs(String... titles) {
        ArrayList<Audio> songs = new ArrayList<>();
        for (String title : titles) {
            // The artist is left empty, and each title must be one of setUp's five, because its
            // path comes from the paths map.
            songs.add(track(title, ""));
        }
        return songs;
    }

    @Test
    public void thePlayPageShowsThePlayingTrackAndItsControlsChangeWhatPlays() {
        launch();
        View card = row(fragment(BrowseFragment.class).getView().findViewById(R.id.most_played_music_recycler), 0);
        // Card 0 in title order is Morning Light, and the strip's list goes to the service.
        click(card.findViewById(R.id.cardView_container));
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_play);
        Phone.settle();
        View page = fragment(PlayFragment.class).getView();
        assertEquals("Morning Light", text(page, R.id.track_name));
        assertEquals("Anna Vale", text(page, R.id.artist_name));
        // 215000 ms is shown as 3:35.
        assertEquals("3:35", text(page, R.id.track_duration));
        pass(3);
        assertEquals("0:03", text(page, R.id.music_current_position));

        click(page.findViewById(R.id.play_button));
        assertNull(playing());
        // While paused, the position stays at 0:03 as two more seconds pass.
        pass(2);
        assertEquals("0:03", text(page, R.id.music_current_position));
        click(page.findViewById(R.id.play_button));
        assertEquals("Morning Light", playing().getTitle());

        int position = Phone.service().getCurrentPosition();
        click(page.findViewById(R.id.forward_5s));
        // Near the start, forward adds the full 5000 ms, and backward from there stays above the
        // zero floor, so the position returns exactly.
        assertEquals(position + 5000, Phone.service().getCurrentPosition());
        click(page.findViewById(R.id.backward_5s));
        assertEquals(position, Phone.service().getCurrentPosition());
        SeekBar seekBar = page.findViewById(R.id.play_seekBar);
        // A right key press moves the seek bar, and the service's position follows the bar's
        // progress to within 500 ms.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Phone.settle();
        assertTrue(seekBar.getProgress() > position);
        assertEquals(seekBar.getProgress(), Phone.service().getCurrentPosition(), 500);

        // In the title-ordered list, next from index 0 plays Night Drive, and its 243000 ms shows
        // as 4:03.
        click(page.findViewById(R.id.next_song_button));
        assertEquals("Night Drive", text(page, R.id.track_name));
        assertEquals("4:03", text(page, R.id.track_duration));
        assertEquals("Night Drive", playing().getTitle());
        click(page.findViewById(R.id.previous_song_button));
        assertEquals("Morning Light", text(page, R.id.track_name));

        click(page.findViewById(R.id.shuffle_song_button));
        assertTrue(Phone.service().getShuffleMode());
        click(page.findViewById(R.id.shuffle_song_button));
        assertFalse(Phone.service().getShuffleMode());

        // repeat: off, one, all, off
        View repeat = page.findViewById(R.id.repeat_songs_button);
        // First press: repeatMode on and repeatAll off, so one track repeats.
        click(repeat);
        assertTrue(Phone.service().getRepeatMode() && !Phone.service().isRepeatAll());
        click(repeat);
        assertTrue(Phone.service().isRepeatAll());
        click(repeat);
        assertFalse(Phone.service().getRepeatMode() || Phone.service().isRepeatAll());
    }

    @Test
    public void afterATrackTheNextPlaysAndTheListsEndStops() {
        play(songs("Morning Light", "River Road"), 0);
        // After 216 s River Road, the second track, is playing; after 188 s more nextIndex returns
        // -1, so nothing plays, yet the current song is still River Road.
        pass(216);
        assertEquals("River Road", playing().getTitle());
        pass(188);
        assertNull(playing());
        assertEquals("River Road", Phone.service().getCurrentSong().getTitle());
    }

    @Test
    public void repeatOnePlaysTheTrackAgainAndRepeatAllWrapsToTheFirst() {
        // With repeat on and repeatAll off, onCompletion replays index 0.
        MediaPlayerService.setRepeatMode(true);
        play(songs("Morning Light", "River Road"), 0);
        pass(216);
        assertEquals("Morning Light", playing().getTitle());
        // Next ignores repeat-one and moves to index 1; with repeatAll on, River Road's completion
        // wraps to index 0.
        Phone.service().setRepeatAll(true);
        send(MediaPlayerService.ACTION_NEXT);
        assertEquals("River Road", playing().getTitle());
        pass(188);
        assertEquals("Morning Light", playing().getTitle());
    }

    @Test
    public void shufflePicksAnotherTrack() {
        MediaPlayerService.setShuffleMode(true);
        // With two songs nextInt(1) is always 0: from index 1 it gives 0, and from index 0 it
        // moves up to 1, so the outcome is fixed.
        play(songs("Morning Light", "River Road"), 1);
        pass(188);
        assertEquals("Morning Light", playing().getTitle());
        send(MediaPlayerService.ACTION_NEXT);
        assertEquals("River Road", playing().getTitle());
    }

    @Test
    public void nextStaysOnTheLastTrackAndPreviousWrapsToIt() {
        play(songs("Morning Light", "River Road"), 1);
        // From the last index without repeatAll, nextIndex is -1, so next does nothing; previous
        // from index 0 wraps to index 1.
        send(MediaPlayerService.ACTION_NEXT);
        assertEquals("River Road", playing().getTitle());
        send(MediaPlayerService.ACTION_PREVIOUS);
        assertEquals("Morning Light", playing().getTitle());
        send(MediaPlayerService.ACTION_PREVIOUS);
        assertEquals("River Road", playing().getTitle());
    }

    @Test
    public void theStoredListPlaysWhereNoneWasHandedAndStopEndsTheService() {
        // No list is handed to the service, so its receiver loads this stored one and plays index
        // 1.
        storage().storeAudio(songs("Paper Moon", "Slow Tide"));
        storage().storeAudioIndex(1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MainActivity.BROADCAST_PLAY_NEW_AUDIO));
        Phone.settle();
        assertEquals("Slow Tide", playing().getTitle());
        MediaPlayerService service = Phone.service();
        // Stop clears launched and ends the service, so Phone.service() afterwards gives another
        // instance.
        send(MediaPlayerService.ACTION_STOP);
        assertFalse(service.isMediaPlayerlaunched());
        assertTrue(Phone.service() != service);
    }
}
