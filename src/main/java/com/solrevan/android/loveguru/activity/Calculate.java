package com.solrevan.android.loveguru.activity;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.TextView;

import com.solrevan.android.loveguru.Constants;
import com.solrevan.android.loveguru.LoadingNote;
import com.solrevan.android.loveguru.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Information service which shows a nice animation and 'important' information to the
 * user to convince them that a calculation is happening. :)
 * 
 * Deals only with displaying a set of information texts to the user and redirecting
 * to the calculation results after the time has past. Interpreting the actual data
 * still happens after this in the ShowResult activity.
 */
public class Calculate extends BaseActivity {

	// A set of text notes shown to the user to convice them that something
	// important is happening!
  private TextView mNote;
  
	// Process note manager
	private Handler mHandler;

	// Count through the notes as they're presented
	private int count = 0;
	
	// The notes which will be displayed to the user
    private List<LoadingNote> notes;

    // names being compared
     private String name1;
     /**
      * These stay null if the activity starts without extras, and null is then passed on to
      * ShowResult.
      */
     private String name2;
    
    // Vibrator for the phone if needed
    private Vibrator vibrator;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate);        
        
        // use volume keys for media sound effects NOT ringer volume
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      // vibrator is set only when vibrate is true. Every call on it checks vibrate first, so
      // vibrate must not change while this activity is running.
      if (vibrate) vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

      // Check if the information is going to be redirected to this activity from somewhere else with some data
      if (getIntent().getExtras() != null) {
         name1 = getIntent().getExtras().getString(EXTRA_NAME_1);
         name2 = getIntent().getExtras().getString(EXTRA_NAME_2);
      }
      
      // Set the text fields
      mNote = (TextView)findViewById(R.id.calculate_note);
       
      // load the notes and randomise their order
      notes = getNotes();
         
      // Set up a thread handler for the notifications
      mHandler = new Handler();
    }

    // Get the notes to display to the user from the set provided
    //
    // RETURNS
    //  a collection of random notes to display to the user
    //
    private List<LoadingNote> getNotes() {
    	// This is the shared static list, not a copy, so shuffling reorders
    	// Constants.LOADING_NOTES for the whole app.
    	ArrayList<LoadingNote> notes = Constants.LOADING_NOTES;

    	// Shuffle and select 6 loading notes only.
    	Collections.shuffle(notes);
    	// A view over the shared list. It needs at least 6 notes, and a later shuffle of the
    	// parent list would change what this view shows.
    	return notes.subList(0, 6);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Settings returning leaves the loading animation running.
       if (requestCode != REQUEST_RESULTS) return;
       // Pass the returned result back and close this screen
       setResult(resultCode);
       // Whatever the results screen returns, this screen finishes, so Back never comes back to
       // the loading animation.
       finish();
     }

    // Runnable that changes the note every so often
    private Runnable mUpdateTimeTask = new Runnable() {
       public void run() {
          // Change the note every two seconds
          if (count < 5) {
	      	 // Five notes show at 2-second steps, about 10 seconds in total, before the redirect.
	      	 // The sixth note in the sublist is never shown.
	      	 mNote.setText(notes.get(count).getNote());
	    	 if (vibrate) vibrator.vibrate(300);
	    	 count++;
             // Posting itself again keeps the loop going. count is not reset, so after a pause and
             // resume the notes continue where they stopped.
             mHandler.postDelayed(this, 2000);
          } else {
	          mHandler.removeCallbacks(this);
           	  if (vibrate) vibrator.cancel();

	    	  // redirect to the showResult screen
	    	  Intent intent = new Intent(Calculate.this, ShowResult.class);
	    	  intent.putExtra(EXTRA_NAME_1, name1);
	    	  intent.putExtra(EXTRA_NAME_2, name2);
	    	  // Once count reaches 5, each later onResume runs this branch straight away and opens
	    	  // ShowResult again.
	    	  startActivityForResult(intent, REQUEST_RESULTS);
          }
       }
    };
    
    @Override
    protected void onPause() {
       super.onPause();
       // Stops the loop while the activity is in the background, so notes do not advance and the
       // device does not vibrate off screen.
       mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    protected void onResume() {
       super.onResume();
       // Removing any pending callback first prevents two copies of the loop from running after a
       // resume.
       mHandler.removeCallbacks(mUpdateTimeTask);
       mHandler.post(mUpdateTimeTask);        
    }
}
