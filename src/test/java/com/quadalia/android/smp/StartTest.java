/*
 * Covers how MainActivity starts and moves between pages. Permissions are requested one at a time,
 * and the app restarts once all are granted. A denial, or back while asking, closes it. The
 * launcher page gives way to four pages. Pages and dialogs keep working across rotation, and back
 * and the play page's arrow move between pages. The permission tests answer each request by hand
 * through answer(), so the order of requests can be checked. The other tests call launch() and
 * replace the activity on every rotation.
 */
package com.quadalia.android.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.Phone;

public class StartTest extends AppTest {

    /**
     * Answers the latest request for its single permission with the given result and returns which
     * permission was asked for, so the caller can check the order.
     */
    private static String answer(ActivityController<MainActivity> controller, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        return request.requestedPermissions[0];
    }

    @Test
    public void asksStorageThenAudioThenWriteAndRestartsIntoTheFourPages() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // While permissions are still being asked for, the layout has no pager at all.
        assertEquals(null, first.get().findViewById(R.id.pager));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, answer(first, PackageManager.PERMISSION_GRANTED));
        assertEquals(Manifest.permission.RECORD_AUDIO, answer(first, PackageManager.PERMISSION_GRANTED));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answer(first, PackageManager.PERMISSION_GRANTED));
        // Granting the third permission finishes this activity and starts MainActivity again.
        assertTrue(first.get().isFinishing());
        assertTrue(restarted());

        // With storage reading already granted, a new activity builds its pages without asking.
        // Calling only create leaves the launcher page on view until Phone.settle runs.
        shadowOf(activityApp()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // the launcher page shows until the ad load ends
        assertEquals(View.VISIBLE, main.findViewById(R.id.launcher_page).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pager).getVisibility());
        Phone.settle();
        // After settling, the launcher page is gone and the bottom menu holds the four page titles
        // in this order.
        assertEquals(View.GONE, main.findViewById(R.id.launcher_page).getVisibility());
        Menu menu = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals("Browse Playlists Play Settings", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle()
                + " " + menu.getItem(2).getTitle() + " " + menu.getItem(3).getTitle());
    }

    @Test
    public void aDeniedPermissionOrBackWhileAskingClosesTheApp() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Storage is granted but the second request, for audio, is denied.
        answer(first, PackageManager.PERMISSION_GRANTED);
        answer(first, PackageManager.PERMISSION_DENIED);
        assertTrue(first.get().isFinishing());
        // A denial closes the app without starting MainActivity again.
        assertTrue(!restarted());

        // The grant above was only an answer to the activity, so a new activity asks again, and
        // back during that request closes it.
        MainActivity asking = Robolectric.buildActivity(MainActivity.class).setup().get();
        asking.onBackPressed();
        assertTrue(asking.isFinishing());
    }

    @Test
    public void rotatingThePhoneKeepsEachPageWorking() {
        launch();
        ((SearchView) fragment(BrowseFragment.class).getView().findViewById(R.id.tracks_search_view)).setQuery("road", true);
        Phone.settle();
        // The search query is set and submitted before the rotation, and afterwards the artist
        // list still holds three entries whose card opens ArtistPlayList.
        rotate();
        RecyclerView artists = fragment(BrowseFragment.class).getView().findViewById(R.id.lounge_music_recycler);
        assertEquals(3, artists.getAdapter().getItemCount());
        click(row(artists, 0).findViewById(R.id.cardView_container));
        assertNotNull(fragment(ArtistPlayList.class));

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_playlist);
        Phone.settle();
        // The create dialog is opened before rotating, and the latest dialog after recreation
        // still adds the playlist.
        click(fragment(PlayListFragment.class).getView().findViewById(R.id.create_playlist));
        rotate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.playlist_name)).setText("Road trip");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Road trip", text(row(fragment(PlayListFragment.class).getView().findViewById(R.id.playlist_recycler), 0), R.id.playlist_name));

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_play);
        Phone.settle();
        rotate();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The play page, index 2, stays selected through rotation, and its toolbar arrow then
        // moves to an earlier page.
        assertEquals(2, pager.getCurrentItem());
        click(navigationButton(fragment(PlayFragment.class).getView().findViewById(R.id.play_toolbar)));
        assertTrue(pager.getCurrentItem() < 2);
    }

    /**
     * Recreation replaces the activity, so the field is pointed at the new one and settling lets
     * its fragments reattach before views are looked up.
     */
    private void rotate() {
        controller.recreate();
        activity = controller.get();
        Phone.settle();
    }

    @Test
    public void backMovesOnePageLeftAndClosesOnTheFirstAndThePlayPagesArrowReturns() {
        launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_playlist);
        Phone.settle();
        navigation.setSelectedItemId(R.id.nav_play);
        Phone.settle();
        assertEquals(2, pager.getCurrentItem());
        ViewGroup toolbar = fragment(PlayFragment.class).getView().findViewById(R.id.play_toolbar);
        click(navigationButton(toolbar));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, navigation.getVisibility());

        activity.onBackPressed();
        Phone.settle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Takes every started intent and reports whether any targets MainActivity. This empties the
     * queue, so a later check sees only newer starts.
     */
    private boolean restarted() {
        for (Intent intent; (intent = nextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The application whose permissions the shadow grants before the next activity is built.
     */
    private static android.app.Application activityApp() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
