/*
 * Drives the settings page under Robolectric. Picking a theme row saves it under "uiTheme",
 * finishes the activity and starts MainActivity again. The next launch uses the saved theme,
 * checked by resolving the theme's browseBackground color. Theme 4 also greys artist artwork
 * through a color filter, and the privacy policy row opens an alert dialog.
 */
package com.quadalia.android.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.preference.CheckBoxPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Phone;

public class SettingsTest extends AppTest {

    /**
     * Only switches pages, so callers must have launched the app first.
     */
    private Profile openSettings() {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        Phone.settle();
        return fragment(Profile.class);
    }

    /**
     * Resolves the attribute through references to the final color int, so the colors of different
     * themes compare as plain numbers.
     */
    private static int browseBackground(MainActivity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.browseBackground, value, true);
        return value.data;
    }

    @Test
    public void choosingAThemeSavesItAndRestartsTheAppInIt() {
        launch();
        Profile settings = openSettings();
        // On a fresh install, Theme 1 is the only one of the four that is ticked.
        for (int i = 1; i <= 4; i++) {
            assertEquals(i == 1, ((CheckBoxPreference) settings.findPreference("Theme " + i)).isChecked());
        }
        RecyclerView list = settings.getListView();
        // List row 2 is Theme 3, as the saved value checked next confirms.
        click(row(list, 2));
        assertEquals("Theme 3", PreferenceManager.getDefaultSharedPreferences(activity).getString("uiTheme", null));
        assertTrue(activity.isFinishing());
        Intent restart = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // The fresh launch plays the restart, and the new activity applies Theme 3: its background
        // is #0B1D3A and its box is ticked.
        launch();
        assertEquals(Color.parseColor("#0B1D3A"), browseBackground(activity));
        assertTrue(((CheckBoxPreference) openSettings().findPreference("Theme 3")).isChecked());
    }

    @Test
    public void theme4ShowsArtworkInGrey() {
        launch();
        RecyclerView artists = fragment(BrowseFragment.class).getView().findViewById(R.id.lounge_music_recycler);
        assertNull(((ImageView) row(artists, 0).findViewById(R.id.artist_card_view)).getColorFilter());
        // commit writes synchronously, so the launch that follows reads Theme 4.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("uiTheme", "Theme 4").commit();
        launch();
        artists = fragment(BrowseFragment.class).getView().findViewById(R.id.lounge_music_recycler);
        assertNotNull(((ImageView) row(artists, 0).findViewById(R.id.artist_card_view)).getColorFilter());
        assertEquals(Color.WHITE, browseBackground(activity));
    }

    @Test
    public void thePrivacyPolicyOpensInADialog() {
        launch();
        // Row 4 of the settings list is the privacy policy, and its dialog takes its title from
        // the privacyPolicy string.
        click(row(openSettings().getListView(), 4));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.privacyPolicy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
