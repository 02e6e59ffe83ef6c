/*
 * Saves the dark-theme choice and applies it across the app whenever the settings switch changes.
 * It reads the state from the fragment's switch, not from the callback argument, stores it under
 * key_night_mode and then sets the matching AppCompat default night mode.
 */
package app.favourites;

import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;

import player.core.prefs.Prefs;

public class NightModeListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment settings;

    public NightModeListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (settings.darkThemeSwitch.isChecked()) {
            Prefs.putBoolean("key_night_mode", true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            Prefs.putBoolean("key_night_mode", false);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

}
