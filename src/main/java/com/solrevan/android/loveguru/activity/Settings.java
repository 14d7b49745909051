/*
 * Shows the app's preference screen, built from the R.layout.settings resource and saved to the
 * default shared preferences.
 */
package com.solrevan.android.loveguru.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solrevan.android.loveguru.R;

public class Settings extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.layout.settings);
	}
}
