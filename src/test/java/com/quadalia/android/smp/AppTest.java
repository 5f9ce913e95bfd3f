/*
 * Base for the Robolectric tests. Before each test it resets the Phone host and the static flags
 * of MediaPlayerService and PlayListFragment, which would otherwise carry over between tests, then
 * adds five tracks and maps each title to its file path. The helpers launch MainActivity, find
 * fragments through nested managers, click, lay out recyclers to reach their rows, and read texts,
 * cursors and started intents.
 */
package com.quadalia.android.smp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalia.android.smp.Utilitys.StorageUtil;
import com.quadalia.android.smp.data.MusicContract.MusicEntry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Phone;

/**
 * The phone with five tracks of three artists, and the steps a person takes on the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set by launch; a test that never calls it leaves both null.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Keyed by title, so track() finds a file by its title alone.
     */
    final Map<String, String> paths = new HashMap<>();

    @Before
    public void setUpPhone() throws Exception {
        Phone.setUp();
        MediaPlayerService.setShuffleMode(false);
        MediaPlayerService.setRepeatMode(false);
        PlayListFragment.addToPlaylistMode = false;
        PlayListFragment.needToUpdate = false;
        // Durations are in milliseconds: 215000 shows as 3:35, and PlayTest waits just past these
        // lengths.
        paths.put("Morning Light", Phone.addTrack("Morning Light", "Anna Vale", "First Songs", 215000));
        paths.put("River Road", Phone.addTrack("River Road", "Anna Vale", "First Songs", 187000));
        paths.put("Night Drive", Phone.addTrack("Night Drive", "The Lanterns", "City Lights", 243000));
        paths.put("Slow Tide", Phone.addTrack("Slow Tide", "The Lanterns", "City Lights", 199000));
        paths.put("Paper Moon", Phone.addTrack("Paper Moon", "Jo Marsh", "Quiet Rooms", 176000));
    }

    MainActivity launch() {
        controller = Phone.launch();
        activity = controller.get();
        return activity;
    }

    /** The track as the media store gives it. */
    Audio track(String title, String artist) {
        // Only the path, title and artist are filled; the service plays by path, so the title must
        // be one added in setUpPhone.
        return new Audio(paths.get(title), title, "", artist, "", "", "");
    }

    static StorageUtil storage() {
        return new StorageUtil(RuntimeEnvironment.getApplication());
    }

    <T extends Fragment> T fragment(Class<T> type) {
        return fragment(type, activity.getSupportFragmentManager());
    }

    /** The first fragment of the type among the manager's and, below them, their children. */
    static <T extends Fragment> T fragment(Class<T> type, FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(type, f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(View view) {
        view.performClick();
        Phone.settle();
    }

    static View row(RecyclerView recycler, int position) {
        // An exact 1000x4000 layout gives the recycler room to bind the rows; an unbound position
        // gives a null holder, and itemView then throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 4000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of the given view in every row of a list. */
    static List<String> column(RecyclerView recycler, int id) {
        List<String> texts = new ArrayList<>();
        // The count is read on each pass, and each row is laid out again.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            texts.add(text(row(recycler, i), id));
        }
        return texts;
    }

    static Audio playing() {
        // Null unless the service is playing, so a paused track also reads as null.
        return Phone.service().isPlaying() ? Phone.service().getCurrentSong() : null;
    }

    Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The first ImageButton child is taken as the navigation button; null when there is none.
     */
    static ImageButton navigationButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    static List<String> titles(Cursor cursor, String column) {
        List<String> titles = new ArrayList<>();
        // Reads the column by name from every row, then closes the cursor, so each call needs a
        // fresh query.
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        return titles;
    }

    /**
     * One ContentValues per name, holding only the playlist name column.
     */
    static ContentValues[] playlists(String... names) {
        ContentValues[] values = new ContentValues[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = new ContentValues();
            values[i].put(MusicEntry.COLUMN_PLAYLIST_NAME, names[i]);
        }
        return values;
    }
}
