/*
 * Applies the stored UI theme before this settings screen builds its views, tints the list
 * background from that theme, and makes four checkbox preferences behave as a single choice of
 * theme. onCreate reads "uiTheme" from the default shared preferences and sets the matching style.
 * onCreatePreferences loads the preference XML, checks the box whose key equals the stored theme,
 * and wires the boxes. Choosing a different box unchecks the old one, saves the new key under
 * "uiTheme" and restarts MainActivity so the new style takes effect. A privacy-policy preference
 * opens a dialog, and the lastTheme field is shared by all four theme listeners.
 */
package com.quadalia.android.smp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.quadalia.android.smp.Utilitys.HandyTools;

public class Profile extends PreferenceFragmentCompat {
    PreferenceManager preferenceManager;
    SharedPreferences sharedPreferences;
    /**
     * Key of the theme now in force. The box keys are the same strings stored under "uiTheme",
     * which is what lets findPreference(lastTheme) find the box to uncheck.
     */
    String lastTheme;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //retrieves the current choosed theme to update the views //
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // "Theme 1" is the default when nothing is stored yet, the same default used below to pick
        // the box to check.
        String theme=sharedPreferences.getString("uiTheme","Theme 1");
        if (theme.equals("Theme 1")){
            getContext().setTheme(R.style.AppTheme);
        }
        else if (theme.equals("Theme 2")){
            getContext().setTheme(R.style.AppTheme2);
        }
        else if (theme.equals("Theme 3")){
            getContext().setTheme(R.style.AppThemeDarkBlue);
        }
        else {
            // Any other stored value, "Theme 4" from the fourth box included, lands on this style.
            getContext().setTheme(R.style.AppThemeWhiteBlack);
        }
        // setTheme runs before super.onCreate so the preference views created afterwards use the
        // chosen style.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = super.onCreateView(inflater, container, savedInstanceState);
        // The list view exists only after super.onCreateView returns, so the colour is set here;
        // it comes from the browseBackground attribute of the theme set in onCreate, with
        // browse_background also passed to HandyTools.
        getListView().setBackgroundColor(
                HandyTools.getColorByThemeAttr(
                        getContext(),R.attr.browseBackground,R.color.browse_background));

        return fragView;
        }
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        //defining buttons //
        preferenceManager=getPreferenceManager();
        CheckBoxPreference checkBoxPreference1 = preferenceManager.findPreference("Theme 1");
        CheckBoxPreference checkBoxPreference2 = preferenceManager.findPreference("Theme 2");
        CheckBoxPreference checkBoxPreference3 = preferenceManager.findPreference("Theme 3");
        CheckBoxPreference checkBoxPreference4 = preferenceManager.findPreference("Theme 4");
        preferenceManager.findPreference("privacy policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog uses the device's dark default style whatever app theme is chosen.
                AlertDialog.Builder privacyPolicyDialog = new AlertDialog.Builder(getContext(),AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                privacyPolicyDialog
                        .setMessage(R.string.privacyPolicy)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The close button just dismisses the dialog.
                                dialogInterface.cancel();
                            }
                        })
                        .setTitle(R.string.privacyPolicy)
                        .setView(R.layout.privacy_policy_dialog);
                AlertDialog dialog = privacyPolicyDialog.create();
                dialog.show();
                return false;
            }
        });

        //updating the changes //
        lastTheme=sharedPreferences.getString("uiTheme","Theme 1");
        // One editor serves all four listeners; apply writes the change in the background.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The stored key names a box directly, e.g. "Theme 3" checks the third box, so a saved
        // choice shows as ticked on every visit.
        CheckBoxPreference lastCheckBox = preferenceManager.findPreference(lastTheme);
        lastCheckBox.setChecked(true);

        // The four listeners have the same body and differ only in the box they are set on; a
        // change to one should be made to all.
        checkBoxPreference1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The texts are compared. A tap on the theme already chosen has toggled its box
                // off, so it is checked again, and nothing restarts.
                if (!lastTheme.equals(preference.getKey())){
                    (( CheckBoxPreference)preferenceManager.findPreference(lastTheme)).setChecked(false);
                    ((CheckBoxPreference) preference).setChecked(true);
                    // Example: with Theme 1 in force, tapping Theme 2 unchecks Theme 1, checks
                    // Theme 2, stores "Theme 2" and restarts, so the next onCreate applies
                    // AppTheme2.
                    lastTheme= preference.getKey();
                    editor.putString("uiTheme",lastTheme);
                    editor.apply();
                    Intent intent = new Intent(getContext(),MainActivity.class);
                    startActivity(intent);
                    // Finishing the current activity leaves only the fresh MainActivity, built
                    // under the new style.
                    getActivity().finish();
                } else {
                    ((CheckBoxPreference) preference).setChecked(true);
                }
                // Returning true marks the tap as handled.
                return true;
            }
        });
        // Second theme box; same flow as the first.
        checkBoxPreference2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (!lastTheme.equals(preference.getKey())){
                    (( CheckBoxPreference)preferenceManager.findPreference(lastTheme)).setChecked(false);
                    ((CheckBoxPreference) preference).setChecked(true);
                    lastTheme= preference.getKey();
                    editor.putString("uiTheme",lastTheme);
                    editor.apply();
                    Intent intent = new Intent(getContext(),MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    ((CheckBoxPreference) preference).setChecked(true);
                }
                return true;
            }
        });
        // Third theme box; same flow as the first.
        checkBoxPreference3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!lastTheme.equals(preference.getKey())){
                    (( CheckBoxPreference)preferenceManager.findPreference(lastTheme)).setChecked(false);
                    ((CheckBoxPreference) preference).setChecked(true);
                    lastTheme= preference.getKey();
                    editor.putString("uiTheme",lastTheme);
                    editor.apply();
                    Intent intent = new Intent(getContext(),MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    ((CheckBoxPreference) preference).setChecked(true);
                }
                return true;
            }
        });
        // Fourth theme box; its key falls to the last style in onCreate.
        checkBoxPreference4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!lastTheme.equals(preference.getKey())){
                    (( CheckBoxPreference)preferenceManager.findPreference(lastTheme)).setChecked(false);
                    ((CheckBoxPreference) preference).setChecked(true);
                    lastTheme= preference.getKey();
                    editor.putString("uiTheme",lastTheme);
                    editor.apply();
                    Intent intent = new Intent(getContext(),MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    ((CheckBoxPreference) preference).setChecked(true);
                }
                return true;
            }
        });
    }
}
