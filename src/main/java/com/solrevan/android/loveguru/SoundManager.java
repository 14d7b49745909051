package com.solrevan.android.loveguru;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.solrevan.android.loveguru.activity.BaseActivity;

import java.util.HashMap;

/*
 * Class which acts as a manager for the sounds off the app.
 * Allows for various sounds to be played, and methods to initialise the Sound manager
 * (all the sound effects) and clean up afterwards. Uses the Android Soundpool object.
 * 
 * Requires the Context object to instantiate the sounds off app resources.
 */
public class SoundManager {

  // The class instance
	private static SoundManager instance;

	// Handles the different instances of the sound effects playing
	private static SoundPool mSoundPool;

	// Maps the sound ids to the SoundPool objects
	private static HashMap<Integer, Integer> mSoundPoolMap;

	// Maps the sound ids to the stream last started by playSound
	private static HashMap<Integer, Integer> mStreamMap;

	// To provide access to the app resources off the activity Context object
	private static AudioManager  mAudioManager;
	/**
	 * The Context is held in a static field and outlives the activity that passed it in, until
	 * initSounds is called again.
	 */
	private static Context mContext;

  // preferences
  private static SharedPreferences mPrefs;
  /**
   * The sound flag is read only in initSounds, so changing the preference later has no effect
   * until initSounds runs again.
   */
  private static boolean sound;
  
	private SoundManager() {}

	// Creates new instance of the manager
	static synchronized public SoundManager getInstance() {
		// The instance holds no state; every field is static, and the static methods work whether
		// or not getInstance was called.
		if (instance == null) instance = new SoundManager();
		return instance;
	}

  // Initialises the storage for the sounds
	// Params:
  //  Context theContext - Context object from the activity to get the resources
	static public void initSounds(Context theContext) {
		mContext = theContext;
		// The pool allows at most 4 streams playing at once, on the music stream, so the volume
		// keys control these sounds.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mStreamMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    sound = mPrefs.getBoolean(BaseActivity.PREF_SOUND, true);
	}

  // Get the sound resources from the application.
  // Sound indexes: 1 - notification ding, 2 - heart beat, 3 - typing, 4 - button.
  // Currently this only supports 1 of each possible sound - so if multiple
  // sounds at once, need to do something with that.
	static public void loadSounds() {
		// The map keys 1 to 4 are the indexes that playSound and stopSound expect. The map values
		// are SoundPool sample ids, which may still be loading when play is first called.
		mSoundPoolMap.put(1, mSoundPool.load(mContext, R.raw.ding, 1));
		mSoundPoolMap.put(2, mSoundPool.load(mContext, R.raw.up, 2));
		mSoundPoolMap.put(3, mSoundPool.load(mContext, R.raw.typewriterkey, 3));
		mSoundPoolMap.put(4, mSoundPool.load(mContext, R.raw.button, 4));
	}

	// Start playing a sound
	// Params:
	//  index - the index of the sound to play as used in loadSounds
	static public void playSound(int index) {
		// initSounds and loadSounds must run first. Otherwise the pool, the map or the audio
		// manager is null and this throws NullPointerException.
		if (sound){
		  float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		  // This scales the current music volume to the 0..1 range that SoundPool expects. For
		  // example, 9 out of a maximum of 15 gives 0.6.
		  streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		  // An index that is not in the map returns null, and unboxing that null to int throws
		  // NullPointerException.
		  mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f));
		}
	}

  // Stop playing a sound
  // Params:
  //  index - the index of the sound to stop as used in loadSounds
	static public void stopSound(int index) {
		// SoundPool.stop expects the stream id returned by play. A sound not yet played has none.
		Integer streamId = mStreamMap.get(index);
		if (streamId != null) mSoundPool.stop(streamId);
	}

  // Allow the system to clean up all the sound resources off the activity
	static public void cleanup() {
		// After this, playSound or stopSound throw until initSounds is called again, because
		// mSoundPool is null.
		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap.clear();
		mAudioManager.unloadSoundEffects();
		instance = null;
	}

}
