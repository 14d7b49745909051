/*
 * Base activity that the app's screens extend. It holds the request codes, intent extra keys,
 * preference keys, dialog ids and seed strings they share. onCreate loads the preferences into
 * protected fields. onStart and onStop open and close an analytics session, but only while the
 * analytics flag is true. onCreateDialog builds one of four dialogs by id. The options menu offers
 * a single Settings entry, which opens Settings for a result. The consent dialog writes both
 * analytics preferences, reloads them and can start a session at once, because onStart has already
 * run by the time the user answers.
 */
package com.solrevan.android.loveguru.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.solrevan.android.loveguru.Constants;

import java.text.DecimalFormat;

/*
 * All functionality shared across the application goes here. One or more activities
 * extends this class.
 */
public class BaseActivity extends Activity {

   // Request codes
   public static final int REQUEST_CALCULATE = 1;
   /**
    * Calculate checks for this code in onActivityResult so that it only finishes when ShowResult
    * returns, not when Settings returns.
    */
   public static final int REQUEST_RESULTS = 2;
   /**
    * onOptionsItemSelected passes this code when it opens Settings.
    */
   public static final int REQUEST_SETTINGS = 1;

   // Extra keys and identifiers
   public static final String EXTRA_NAME_1 = "name1";
   /**
    * Calculate reads both names under these keys and forwards them to ShowResult under the same
    * keys.
    */
   public static final String EXTRA_NAME_2 = "name2";
   
   // Preferences
   public static final String PREF_ALLOW_ANALYTICS ="analytics";
   /**
    * Once set to true, this records that the consent dialog has been answered. Either of the
    * dialog's two buttons sets it.
    */
   public static final String PREF_ANALYTICS_MESAGE_SHOWN ="analyticsMessageShown";
   /**
    * SoundManager also reads PREF_SOUND, with the same default of true, so both places agree when
    * the key has never been written.
    */
   public static final String PREF_VIBRATE ="vibrate";
   public static final String PREF_SOUND ="sound";

   // Dialog possible windows
   public static final int DIALOG_NO_EMPTY = 1;
   /**
    * Each id is handled in onCreateDialog. Any other id makes that method return null.
    */
   public static final int DIALOG_DUPE = 2;
   public static final int DIALOG_ACCEPT_ANALYTICS = 3;
   public static final int DIALOG_ABOUT = 4;

   // Menu constants
   public static final int MENU_SETTINGS = Menu.FIRST;
   
   // Used to calculate the various compatibilities of the names input
   public static final String SEED_LOVE = "aslfvq";
   /**
    * Each seed is six characters long. The four are declared in the same order as the first four
    * entries of Constants.BEST_COMPATABILITY_NOTES.
    */
   public static final String SEED_WORK = "tndmpk";
   public static final String SEED_SEX = "ohuwbj";
   public static final String SEED_INTERESTS = "eircyg";

   // Global number formatter for the application
   protected static final DecimalFormat df = new DecimalFormat("##.#");

   // Shared preferences object
   protected SharedPreferences prefs;
   
   // Preferences
   protected boolean analytics = false;
   /**
    * These start as false and are replaced by loadPrefs. When a key is absent, vibrate and sound
    * default to true while the analytics pair stays false.
    */
   protected boolean analyticsMessageShown = false;
   protected boolean vibrate = false;
   protected boolean sound = false;

   /**
    * Preferences are loaded right after super.onCreate, so a subclass can read vibrate and sound
    * once its own super.onCreate call returns, as Calculate does.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPrefs();
   }
   
   // Load the preferences
   protected void loadPrefs() {
	   // The preferences object is fetched again on every call, so a reload after a commit sees
	   // the new values.
	   prefs = PreferenceManager.getDefaultSharedPreferences(this);
       // Analytics is opt-in: it stays false until the user presses OK in the consent dialog.
       analytics = prefs.getBoolean(PREF_ALLOW_ANALYTICS, false);
       analyticsMessageShown = prefs.getBoolean(PREF_ANALYTICS_MESAGE_SHOWN, false);
       vibrate = prefs.getBoolean(PREF_VIBRATE, true);
       sound = prefs.getBoolean(PREF_SOUND, true);
   }
   
   // Show a simple toast centred on screen. The message and duration is passed through.
   protected void showToast(String message, int duration) {
      // The application context is used so that the toast does not hold on to this activity.
      Toast toast = Toast.makeText(getApplicationContext(), message, duration);
      // The toast is centred vertically, with zero x and y offsets.
      toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
      toast.show();
   }
   
   // Do anything when the activity starts
   // Uses Flurry API for analytics reporting
   @Override
   public void onStart() {
	  super.onStart();
	   
      // Flurry API
	  if (analytics) FlurryAgent.onStartSession(this, Constants.FLURRY_ID);
   }
    
   /**
    * A session is ended only if the analytics flag is true here, matching the check in onStart.
    */
   @Override
   protected void onStop() {
	  super.onStop();
      
	  // Flurry API
      if (analytics) FlurryAgent.onEndSession(this);
   }
   
   // Create a dialog based on the constant type passed through.
   @Override
   protected Dialog onCreateDialog(int id) {
     // Stays null for an unknown id. The platform calls onCreateDialog once per id and then reuses
     // the dialog it returned.
     Dialog dialog = null;
     switch(id) {
       	case DIALOG_NO_EMPTY:
	   	 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Data problem");
		    builder.setIcon(android.R.drawable.ic_dialog_alert);
		    builder.setMessage("Please make sure both fields are filled in. I'm not psychic!")
   	 	   		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
   	 	   			   // cancel hides the dialog; no cancel listener is set, so nothing else runs.
   	 	   			   public void onClick(DialogInterface dialog, int id) {
   	 	   				  // Hide dialog.
   	 	   				  dialog.cancel();
   	 	   			   }
		   });
		   dialog = builder.create();
		   break;
       	case DIALOG_DUPE:
   	   	 	AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
   		    builder2.setTitle("Data problem");
   		    builder2.setIcon(android.R.drawable.ic_dialog_alert);
   		    builder2.setMessage("Please make sure both names are different. If names really are the same, add more details, eg middle names, initials, and so on. I need more details!")
      	 	   		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      	 	   			   public void onClick(DialogInterface dialog, int id) {
      	 	   				  // Hide dialog.
      	 	   				  dialog.cancel();
      	 	   			   }
   		   });
    		dialog = builder2.create();
    		break;
        case DIALOG_ACCEPT_ANALYTICS:
          // Not cancelable, so the back key cannot close it. The user must press one of the two
          // buttons, and both mark the dialog as answered.
          AlertDialog.Builder builder3 = new AlertDialog.Builder(this); 
           // Ensures users can't easily dismiss.
           builder3.setCancelable(false); 
           builder3.setTitle("Data collection consent");
           builder3.setIcon(android.R.drawable.ic_dialog_alert);
           StringBuilder message = new StringBuilder();
           message.append("Allow collection of anonymous usage data to help improve this app? No personally identifiable information is collected. Your names and results will never be collected (that would anger Cupid!) only general information like how often the app is opened, etc. Data will");
           message.append(" only be used by the developer to help improve this app.\n\n");
           message.append("It will never be shared with anyone else or used for any other purpose. It can be turned on or off at any time in the settings.");
           builder3.setMessage(message.toString())
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                    // Set option to allow analytics in preferences
                     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
                     // Both keys are written in a single edit and saved synchronously by commit.
                     SharedPreferences.Editor editor = prefs.edit();
                     editor.putBoolean(PREF_ANALYTICS_MESAGE_SHOWN, true);
                     editor.putBoolean(PREF_ALLOW_ANALYTICS, true);
                     // The commit must finish before loadPrefs runs, or the reload would read the
                     // old values.
                     editor.commit();
                     
                     // Hide dialog, and show toast
                     dialog.dismiss();
                     // onStart ran earlier while analytics was still false, so no session is open
                     // yet; the session is started here after the reload turns the flag on.
                     showToast("Anonymous data collection has been enabled. Thanks! You can disable this at any time in the settings.", Toast.LENGTH_LONG);
                     
                     // reload prefs since changed them
                     loadPrefs();
                     
      			    // Flurry API
      			    if (analytics) FlurryAgent.onStartSession(BaseActivity.this, Constants.FLURRY_ID);
                 }
              })
              .setNegativeButton("Disable", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                    // Set option to not allow analytics in preferences
                     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
                     // These writes mirror the OK branch, except that analytics is stored as
                     // false.
                     SharedPreferences.Editor editor = prefs.edit();
                     editor.putBoolean(PREF_ANALYTICS_MESAGE_SHOWN, true);
                     editor.putBoolean(PREF_ALLOW_ANALYTICS, false);
                     editor.commit();
                     
                     // Hide dialog, and show toast
                     dialog.dismiss();

                     // reload prefs since changed them
                     loadPrefs();
                     // The reload has set analytics to false, so onStop will not end a session.
                     showToast("Anonymous data collection has been disabled. You app will not send any data back to the developer. This can be enabled in the settings.", Toast.LENGTH_LONG);
                 }
             });
            dialog = builder3.create();
            break; 
        case DIALOG_ABOUT:
           AlertDialog.Builder builder4 = new AlertDialog.Builder(this); 
           builder4.setTitle("About");
           builder4.setIcon(android.R.drawable.ic_dialog_info);
           StringBuilder about = new StringBuilder();
           about.append("The developer is not responsible for any births, deaths, weddings, funerals, hook-ups, break-ups, or anything, basically, resulting from the use of this app. The Love Guru is powerful mojo, use it with care. :)\n\n");
           about.append("Please email support@app-support.example with bug reports/problems and also feedback on what you like and don't like! Unfortunately I cannot provide relationship support queries. Thanks for your time.\n\n");
           about.append("See other apps by the same developer?");
           builder4.setMessage(about.toString())
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                    // ACTION_VIEW with a market: URI asks the system for an app that can show the
                    // developer's other apps.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // This market: URI needs an app-store app that handles it. If none is
                    // installed, the user is told so.
                    intent.setData(Uri.parse("market://search?q=pub:\"solrevan\""));
                    // startActivity throws ActivityNotFoundException when nothing on the device
                    // handles the URI. That case is caught so the user sees a short toast instead
                    // of the app crashing.
                    try {
                       startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                       showToast("No app store is installed.", Toast.LENGTH_SHORT);
                    }
                 }
              })
              .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                 // Cancel only closes the dialog and opens nothing.
                 public void onClick(DialogInterface dialog, int id) {
                    // Hide dialog.
                    dialog.cancel();
                 }
             });
            dialog = builder4.create();
            break;
       	default:
       		break;
      }
      // Returns null for an id not handled above.
      return dialog;
   }
   
   // Handle creation of the options menu (pressing 'Menu' button on the phone) 
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Adds one item, in group 0 and at order 1, with the system preferences icon.
      menu.add(0, MENU_SETTINGS, 1, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
      // Returning true makes the menu show.
      return true;
   }
   
   // Handle what happens when items in the options menu are clicked
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       // Any item other than Settings returns false, so other handlers can still process it.
       switch (item.getItemId()) {
           case MENU_SETTINGS:
               Intent settingsActivity = new Intent(this, Settings.class);
               // Calculate ignores this result, because it only acts on REQUEST_RESULTS.
               startActivityForResult(settingsActivity, REQUEST_SETTINGS);
               break;
           default:
               return false;
       }
       return true;
   }
   
}
