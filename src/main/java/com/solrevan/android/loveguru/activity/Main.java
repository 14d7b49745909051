package com.solrevan.android.loveguru.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solrevan.android.loveguru.R;
import com.solrevan.android.loveguru.SoundManager;

/*
 * The start screen: takes the two names and hands them on to the calculating screen.
 */
public class Main extends BaseActivity implements View.OnClickListener {

	private EditText mName1, mName2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setupSounds();

		mName1 = (EditText) findViewById(R.id.name1);
		mName2 = (EditText) findViewById(R.id.name2);
		findViewById(R.id.calculate).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);

		// Ask for consent to anonymous usage data on the first run
		if (!analyticsMessageShown) showDialog(DIALOG_ACCEPT_ANALYTICS);
	}

	// Load the sound effects that the other screens play, as the sound setting says
	private void setupSounds() {
		SoundManager.getInstance();
		SoundManager.initSounds(this);
		SoundManager.loadSounds();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calculate:
			// Both names are trimmed, so a name of only spaces counts as empty and edge spaces
			// never make two names differ.
			String name1 = mName1.getText().toString().trim();
			String name2 = mName2.getText().toString().trim();
			if (name1.length() == 0 || name2.length() == 0) {
				showDialog(DIALOG_NO_EMPTY);
			} else if (name1.equalsIgnoreCase(name2)) {
				showDialog(DIALOG_DUPE);
			} else {
				Intent intent = new Intent(this, Calculate.class);
				// The trimmed names are what Calculate and the results screen receive.
				intent.putExtra(EXTRA_NAME_1, name1);
				intent.putExtra(EXTRA_NAME_2, name2);
				// Started for a result, so onActivityResult runs again when the chain of screens
				// returns here.
				startActivityForResult(intent, REQUEST_CALCULATE);
			}
			break;
		case R.id.about:
			showDialog(DIALOG_ABOUT);
			break;
		}
	}

	// Back from the calculation or from Settings (same request code): the settings may have changed
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Prefs are reloaded first, so the sounds set up next follow any change made in Settings.
		loadPrefs();
		setupSounds();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the sounds that setupSounds loaded, once the start screen is gone.
		SoundManager.cleanup();
	}
}
