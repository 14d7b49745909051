package com.solrevan.android.loveguru.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solrevan.android.loveguru.Constants;
import com.solrevan.android.loveguru.R;
import com.solrevan.android.loveguru.SoundManager;
import com.solrevan.android.loveguru.TextHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ShowResult extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ShowResult";
	private String name1;
	private String name2;
	private boolean testMode = false;
	private Typeface gradeFont;
	private Button mShare, mGoAgain;
	private boolean adLoaded = false; 
	private boolean adScreenShowing = false;
	private AdView mAdView;
	private Vibrator vibrator;
	private RelativeLayout topLayer;
	private LinearLayout resultsLayer;
	private ScrollView resultsScroll;
	private AdView mRectAdView;
	private TextView adLabelTxt, clickBackTxt;
	private AdView adView;

	private Handler mHandler;
	private ProgressBar mLoveBar, mWorkBar, mSexBar, mInterestsBar, mOverallBar;
	private TextView mName1, mName2, mLove, mWork, mSex, mInterests, mOverall, mLovePercent, mWorkPercent, mSexPercent, mInterestsPercent, mOverallPercent;
	private TextView mBestMessage, mOverallMessage, mGrade;
	private Double loveScore, workScore, sexScore, interestsScore, totalScore;

	private Runnable mUpdateProgressTask = new Runnable() {

		private int count = 0;
		private int loveProgress = 0;
		private int workProgress = 0;
		private int sexProgress = 0;
		private int interestsProgress = 0;
		private int overallProgress = 0;

		/** {@inheritDoc} */
		@Override
		public void run() {
			// The task re-posts itself every 25 ms while count is 0 to 100, which is 101 animation
			// ticks (about 2.5 s). The 102nd run shows the final numbers and stops.
			if (count <= 100) {
				count++;

				// Removing pending posts before re-posting keeps only one callback queued, so the
				// animation never runs at double speed.
				mHandler.removeCallbacks(this);
				mHandler.postDelayed(this, 25);

				// Each tick moves a bar one step until it reaches the whole-number part of its
				// score. Scores stay within 0 to 100, so the 101 counting ticks are always enough
				// for every bar to finish.
				if (mLoveBar.getProgress() < loveScore.intValue()) {
					loveProgress++;
					mLoveBar.setProgress(loveProgress);
				}

				if (mWorkBar.getProgress() < workScore.intValue()) {
					workProgress++;
					mWorkBar.setProgress(workProgress);
				}

				if (mSexBar.getProgress() < sexScore.intValue()) {
					sexProgress++;
					mSexBar.setProgress(sexProgress);
				}

				if (mInterestsBar.getProgress() < interestsScore.intValue()) {
					interestsProgress++;
					mInterestsBar.setProgress(interestsProgress);
				}

				if (mOverallBar.getProgress() < totalScore.intValue()) {
					overallProgress++;
					mOverallBar.setProgress(overallProgress);
				}
			} else {
				mHandler.removeCallbacks(this);
				
				// The vibrator is only fetched in onCreate when vibrate is set, so it must be used
				// under the same flag.
				if(vibrate){
					vibrator.vibrate(300);
				}

				mLove.setText(df.format(loveScore) );
				mWork.setText(df.format(workScore) );
				mSex.setText(df.format(sexScore) );
				mInterests.setText(df.format(interestsScore));
				mOverall.setText(df.format(totalScore) );

				mLovePercent.setVisibility(View.VISIBLE);
				mWorkPercent.setVisibility(View.VISIBLE);
				mSexPercent.setVisibility(View.VISIBLE);
				mInterestsPercent.setVisibility(View.VISIBLE);
				mOverallPercent.setVisibility(View.VISIBLE);

				// The index matches this array order: 0 love, 1 work, 2 sex, 3 interests.
				int largest = findLargest(new Double[]{loveScore, workScore, sexScore, interestsScore});

				Log.v(getClass().getName(), "Largest is: " + largest);

				//No score above 50, use the fallback note
				if(largest == -1){
					// Index 4 is the note used when no category is above 50, so
					// BEST_COMPATABILITY_NOTES needs at least five entries.
					largest = 4;
				}

				mBestMessage.setText(Constants.BEST_COMPATABILITY_NOTES.get(largest));

				//Get the grade of the score
				int score = Math.max((int) Math.round(totalScore/10.0), 1);
				// The grade index is the rounded tenth minus one. For example, 73.4 rounds to 7
				// and gives getGrade(6). A total under 5 rounds to 0 and is raised to 1, so the
				// index ranges from 0 to 9.
				mOverallMessage.setText(Constants.getGrade(score - 1).getNote());

				Log.v(getClass().getName(), "Total score: " + totalScore + " " + score);
				mGrade.setText(Constants.getGrade(score - 1).getLabel());

				//Play sound effect
				SoundManager.getInstance();
				SoundManager.playSound(1);

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_result);

		//Setup ad view
		// Lookup your AdView in the layout
		mAdView = (AdView) findViewById(R.id.adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("D2A7892E8B3FC6D77AA3F2B8A373C72B")
		.build();
		mAdView.loadAd(adRequest);


		// This lets the volume keys control the music stream the sound effects play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		if(vibrate){
			vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		}

		//Need to find a better home for this, it's being called EVERY time I open this activity
		if(checkConnected()){
			new QuoteHandler().execute();
		}

		gradeFont = Typeface.createFromAsset(getAssets(), "STENCIL.TTF");

		topLayer = (RelativeLayout) findViewById(R.id.top_bar);
		resultsLayer = (LinearLayout) findViewById(R.id.results_layer);
		resultsScroll = (ScrollView) findViewById(R.id.results_scroll);
		adLabelTxt = (TextView) findViewById(R.id.advertisement);
		clickBackTxt = (TextView) findViewById(R.id.leave);
		adView = (AdView) findViewById(R.id.rect_adview);

		mName1 = (TextView)findViewById(R.id.result_name1);
		mName2 = (TextView)findViewById(R.id.result_name2);
		mLove = (TextView)findViewById(R.id.result_love);
		mWork = (TextView)findViewById(R.id.result_work);
		mSex = (TextView)findViewById(R.id.result_sex);
		mInterests = (TextView)findViewById(R.id.result_interests);
		mOverall = (TextView)findViewById(R.id.result_overall);

		mBestMessage = (TextView)findViewById(R.id.best_message);
		mOverallMessage = (TextView)findViewById(R.id.overall_message);

		mGrade = (TextView) findViewById(R.id.result_grade);
		mGrade.setTypeface(gradeFont);

		mShare = (Button) findViewById(R.id.share);
		mGoAgain = (Button) findViewById(R.id.replay);

		//Setup listeners for buttons
		mShare.setOnClickListener(this);
		mGoAgain.setOnClickListener(this);

		mLovePercent = (TextView) findViewById(R.id.result_love_percent);
		mWorkPercent = (TextView) findViewById(R.id.result_work_percent);
		mSexPercent = (TextView) findViewById(R.id.result_sex_percent);
		mInterestsPercent = (TextView) findViewById(R.id.result_interests_percent);
		mOverallPercent = (TextView) findViewById(R.id.result_overall_percent);

		mLoveBar = (ProgressBar) findViewById(R.id.bar_love);
		mWorkBar = (ProgressBar) findViewById(R.id.bar_work);
		mSexBar = (ProgressBar) findViewById(R.id.bar_sex);
		mInterestsBar = (ProgressBar) findViewById(R.id.bar_interests);
		mOverallBar = (ProgressBar) findViewById(R.id.bar_overall);

		if(getIntent().getExtras() != null){
			name1 = getIntent().getExtras().getString(EXTRA_NAME_1);
			name2 = getIntent().getExtras().getString(EXTRA_NAME_2);

			mName1.setText(name1);
			mName2.setText(name2);

			loveScore = calculateMatch(name1, name2, SEED_LOVE);
			workScore = calculateMatch(name1, name2, SEED_WORK);
			sexScore = calculateMatch(name1, name2, SEED_SEX);
			interestsScore = calculateMatch(name1, name2, SEED_INTERESTS);
			// The overall score is the plain mean of the four categories, so it also lies between
			// 0 and 100.
			totalScore = (loveScore + workScore + sexScore + interestsScore)/4;

			// The handler is created only when extras are present. The animation depends on the
			// scores set above, so it must not be posted without them.
			mHandler = new Handler();
			mHandler.post(mUpdateProgressTask);

			//Play sound effect
			SoundManager.getInstance();
			SoundManager.playSound(2);

			// RESULT_OK is reported only when names were passed in.
			setResult(RESULT_OK);

			if(testMode){
				runTests();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the animation, with its vibration and sound, once the screen is closed.
		if (mHandler != null) mHandler.removeCallbacks(mUpdateProgressTask);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = false;
		// The first Back press swaps the results for the ad screen. Only a second press, while
		// that screen is showing, closes the activity.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if(adScreenShowing){
				//Go back
				this.finish();
			}else{
				//Open ad screen
				showAdLayer();
			}
			handled = true;
		}else{
			handled = super.onKeyDown(keycode, event);
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		String matchMessage = "";

		switch(v.getId()){
		case R.id.share:
			matchMessage = name1 + " and " + name2 + " are " + df.format(totalScore) + "% compatible. How compatible are you? " + "https://market.android.com/details?id=com.solrevan.android.loveguru";
			share("Love Guru", matchMessage);
			break;
		case R.id.replay:
			//Show the advertisement layer
			showAdLayer();
			break;
		}
	}

	//Hides the results and shows the rectangle ad layer
	private void showAdLayer(){
		// The view looked up here is the same rect_adview already held in adView.
		mRectAdView = (AdView) findViewById(R.id.rect_adview);
		adScreenShowing = true;

		resultsLayer.setBackgroundColor(Color.BLACK);
		resultsScroll.setVisibility(View.GONE);
		mRectAdView.setVisibility(View.VISIBLE);
		adLabelTxt.setVisibility(View.VISIBLE);
		clickBackTxt.setVisibility(View.VISIBLE);
		topLayer.setVisibility(View.GONE);

		// Add a ad request to listen for the rectangle ad
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("D2A7892E8B3FC6D77AA3F2B8A373C72B")
		.build();
		mRectAdView.loadAd(adRequest);

	}

	//Send score!
	private void share(String subject, String result) {
		final Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, result);

		startActivity(Intent.createChooser(intent, "Share..."));
	}

	//Calculates a score based on the two names and magic seed
	private Double calculateMatch(CharSequence name1, CharSequence name2, String magicSeed){
		// Both sums start at 1.0, so an empty name never divides by zero. Two empty names give
		// 1/1, which is a 100 score.
		Double name1Value = 1.0;
		Double name2Value = 1.0;
		Double score = 0.0;

		for(int i = 0; i < name1.length(); i++){
			char nameChar = name1.charAt(i);

			//On every third letter, add a slight bonus
			if(i%3 == 0){
				name1Value += nameChar;
			}

			//If the name has characters from the magic seed, add them to the match score, weighted higher
			for(int j = 0; j < magicSeed.length(); j++){
				char magicChar = magicSeed.charAt(j);

				// The match is case-sensitive against the seed characters, and each seed
				// occurrence adds the char code plus 50.
				if(magicChar == nameChar){
					name1Value += magicChar + 50;
				}
			}
		}

		for(int i = 0; i < name2.length(); i++){
			char nameChar = name2.charAt(i);

			//On every third letter, add a slight bonus
			if(i%3 == 0){
				name2Value += nameChar;
			}

			//If the name has characters from the magic seed, add them to the match score, weighted higher
			for(int j = 0; j < magicSeed.length(); j++){
				char magicChar = magicSeed.charAt(j);

				if(magicChar == nameChar){
					name2Value += magicChar + 50;
				}
			}
		}

		// Dividing the smaller sum by the larger keeps the ratio between 0 and 1, and the result
		// is the same whichever name comes first.
		if(name1Value > name2Value){
			score = name2Value/name1Value;
		}else{
			score = name1Value/name2Value;
		}

		//Push low ratios lower and middle ratios higher
		if(score < 0.7){
			score = score * 0.8;
		}else if(score < 0.9){
			score = score * 1.1;
		}

		//If the score is over 100, bring it in
		if(score > 1){
			score = 1.0;
		}

		return score*100;
	}
	
	//Returns the index of the highest score above 50, or -1 if there is none
	public int findLargest(Double[] scores){
		int largestIndex = -1;
		// Starting from element 0 means a later score wins only if it is at least as large as the
		// first one and also above 50.
		Double largestScore = scores[0];

		for(int i = 0; i < scores.length; i++){
			//Only scores above 50 count; ties go to the later index
			if(scores[i]>50 && scores[i] >= largestScore){
				largestScore = scores[i];
				largestIndex = i;
			}
		}

		return largestIndex;
	}

	//Returns the given string reversed
	public static String reverseString(String source) {
		// This builds the result in a buffer sized to the source length. A null source throws.
		int i, len = source.length();
		StringBuffer dest = new StringBuffer(len);
		for (i = len - 1; i >= 0; i--) {
			dest.append(source.charAt(i));
		}
		return dest.toString();
	}

	//Returns total percent match between two strings
	private Double getTotal(final String name1, final String name2){
		Double loveScore1 = calculateMatch(name1, name2, SEED_LOVE);
		Double workScore1 = calculateMatch(name1, name2, SEED_WORK);
		Double sexScore1 = calculateMatch(name1, name2, SEED_SEX);
		Double interestsScore1 = calculateMatch(name1, name2, SEED_INTERESTS);

		Double totalScore1 = (loveScore1 + workScore1 + sexScore1 + interestsScore1)/4;

		Log.v(getClass().getName(), "Results for: " + name1 + ", " + name2 + ": " + df.format(loveScore1) + "," + df.format(workScore1) + "," + df.format(sexScore1) + "," + df.format(interestsScore1) + " Total: " + df.format(totalScore1));

		return totalScore1;
	}

	//Logs the scores of a fixed set of name pairs
	private void runTests(){
		getTotal("Alan Pike","Marta Green");
		getTotal("Alan Pike","Mara Green");
		getTotal("Alan Pike","Tim Pike");

		getTotal("Alan Pike","Olivia Hart");
		getTotal("Peter Lund","Simon Frost");
		getTotal("Owen Park","Ethan Cole");

		getTotal("Harold Mott","Hannah Montana");
		getTotal("Scoobie Snacks","Dorothy Perkins");
		getTotal("Tariq Obena","Layla Noor");

		getTotal("Nina Croft","Helen deGeneres");
		getTotal("Rusty Green","Alan Pike");

		getTotal("Jenna Jameson","Alan Pike");
		getTotal("Tom Hanks","Mohammed Ali");
		getTotal("Tom Cruise","Charlie Chaplin");
		getTotal("Mark Croft","Irene Vale");

	}

	//Returns true if there is an active, connected network
	private boolean checkConnected(){
		final ConnectivityManager connMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// The result is false when there is no active network, so the quote fetch is skipped
		// offline.
		return connMan.getActiveNetworkInfo()!=null
				&& (connMan.getActiveNetworkInfo().isConnected() );
	}

	//Fetches a random love quote in the background
	public class QuoteHandler extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... nothing){
			Log.d(getClass().getName(), "Starting doInBackground");

			//Time out rather than wait on the quote server forever
			final HttpParams httpParameters = new BasicHttpParams();

			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 8000;
			// Both timeouts are 8 s, which limits how long the background thread can block.
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 8000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

			// Create the Http client
			HttpClient client = new DefaultHttpClient(httpParameters);

			HttpGet request = new HttpGet(Constants.QUOTE_URL);

			//Execute and get response
			HttpResponse httpResponse = null;

			// On any network error the response stays null and the task returns null.
			try {
				httpResponse = client.execute(request);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			//Parse out the string from the http response
			String responseString = null;
			
			if(httpResponse != null){
				// Only responses whose status line contains "200 OK" are read. Any other status
				// yields null.
				if(httpResponse.getStatusLine().toString().contains("200 OK")){
					responseString = TextHelper.GetText(httpResponse);
				}
			}
			
			// Closes the connection, also when the body was left unread.
			client.getConnectionManager().shutdown();
			return responseString;
		}

		@Override
		protected void onPostExecute(String result){
			Log.v(getClass().getName(), "Starting onPostExecute with result: " + result);

			// A null result leaves the quote holder hidden.
			if(result != null){
				//Get views
				LinearLayout quoteHolder = (LinearLayout) findViewById(R.id.quote_holder);
				TextView quote = (TextView) findViewById(R.id.quote);

				//Get each line
				String[] lines = result.split("\n");
				
				//Build quote text, leaving out the last two lines
				StringBuilder message = new StringBuilder();
				
				// The last two lines are dropped and the last kept line gets no trailing newline.
				// With only one or two lines the quote is empty, but the holder is still shown.
				// For example, five lines keep lines 0 to 2.
				if(lines != null && lines.length > 1){
					for(int i = 0; i < lines.length-2; i++){
						if(i == lines.length-3){
							message.append(lines[i].replaceAll("\n", ""));
						}else{
							message.append(lines[i].replaceAll("\n", "") + "\n");
						}
					}
				}

				//Set view visible
				quoteHolder.setVisibility(View.VISIBLE);
				quote.setText(message);
			}
		}

	}	
}
