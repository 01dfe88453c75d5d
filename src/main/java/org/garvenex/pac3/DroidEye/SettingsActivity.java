/*
 * A PreferenceActivity whose screen comes wholly from R.xml.preferences, so adding a setting means
 * editing that XML rather than this class.
 */
package org.garvenex.pac3.DroidEye;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows res/xml/preferences.xml; each change is saved to the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
