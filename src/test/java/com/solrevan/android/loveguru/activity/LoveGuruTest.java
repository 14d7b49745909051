/*
 * Drives the app end to end under Robolectric, building each screen from the intent the previous
 * screen started, so the extras that Main and the calculating screen put in reach the next screen
 * as they would on a device. Time runs only when a test advances the main looper's clock, so every
 * timed step (notes, bars, grade reveal) is passed with explicit idle calls. Dialogs, toasts,
 * sounds, vibration, preferences and log lines are read back through Robolectric shadows. Results
 * that a finished screen returns are not delivered on their own, so tests that need them hand them
 * up the chain by hand.
 */
package com.solrevan.android.loveguru.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrevan.android.loveguru.Constants;
import com.solrevan.android.loveguru.R;
import com.solrevan.android.loveguru.SoundManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// What a user does in the app, each run from the start screen as a user runs it.
@RunWith(RobolectricTestRunner.class)
public class LoveGuruTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Moves the main looper's clock forward and runs every posted message that falls due in that
	 * span, which is how the screens' delayed steps fire.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// The calculating screen's five notes, two seconds each
	private static void passNotes() {
		// Five steps of 2000 ms move the clock 10000 ms in all, just enough for the fifth note's
		// delay to end and the results screen to start.
		for (int i = 0; i < 5; i++) idleFor(2000);
	}

	private Main startMain() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	// Enters the names on the start screen and presses Calculate
	private void enterNames(Main main, String name1, String name2) {
		((EditText) main.findViewById(R.id.name1)).setText(name1);
		((EditText) main.findViewById(R.id.name2)).setText(name2);
		main.findViewById(R.id.calculate).performClick();
	}

	private Calculate calculating(Main main, String name1, String name2) {
		enterNames(main, name1, name2);
		// Taking the intent Main started, rather than a fresh one, keeps the trimmed name extras
		// that Main put in.
		return Robolectric.buildActivity(Calculate.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	// Lets the calculating screen run its notes, then opens the results that it starts
	private ShowResult results(Calculate calculate) {
		passNotes();
		// The calculating screen must already have started the results screen, which passNotes
		// above ensures.
		return Robolectric.buildActivity(ShowResult.class, shadowOf(calculate).getNextStartedActivity()).setup().get();
	}

	private ShowResult results(String name1, String name2) {
		return results(calculating(startMain(), name1, name2));
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		// The idle runs whatever the click posted, such as a toast or a started activity, before
		// the test checks for it.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private ShadowSoundPool sounds() {
		// Reads SoundManager's static field mSoundPool by reflection, so renaming that field
		// breaks every sound check.
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
	}

	private boolean vibrating() {
		return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
	}

	@Test
	public void launcherStartsMainWhichAsksForConsentOnFirstRun() throws Exception {
		// Resolving the launcher intent from the manifest checks that the app's entry point really
		// is Main, not just that Main can be built.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		assertTrue(main instanceof Main);
		assertTrue(main.findViewById(R.id.name1).isShown());
		assertTrue(main.findViewById(R.id.name2).isShown());
		assertTrue(latestDialog().isShowing());
		assertEquals("Data collection consent", shadowOf(latestDialog()).getTitle().toString());
	}

	@Test
	public void missingOrSameNamesShowDataProblemInsteadOfCalculating() {
		Main main = startMain();

		// A name of spaces trims to empty in Main, so this pair gets the empty-field dialog.
		enterNames(main, "Alan Pike", "   ");
		assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("both fields are filled in"));
		// These differ only in case and outer spaces; after trimming, equalsIgnoreCase matches
		// them, so the duplicate dialog appears.
		enterNames(main, " alan pike", "Alan Pike ");
		assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("both names are different"));
		// Neither failed attempt may have started the calculating screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void calculatingShowsFiveNotesTwoSecondsApartThenOpensResults() {
		// The outer spaces must be gone in the extras checked below, since Main trims before
		// putting them in.
		Calculate calculate = calculating(startMain(), " Alan Pike ", "Marta Green");
		Set<String> notes = new HashSet<String>();
		for (int i = 0; i < 5; i++) {
			assertTrue(vibrating());
			notes.add(text(calculate, R.id.calculate_note));
			// 1900 ms then 100 ms pins each note change to exactly the two-second mark: at 1900 ms
			// no next screen may have started yet.
			idleFor(1900);
			assertNull(shadowOf(calculate).getNextStartedActivity());
			idleFor(100);
		}
		// Five distinct texts means no note was shown twice.
		assertEquals(5, notes.size());
		// Checks that the first seen note is one of LOADING_NOTES by finding it inside the list's
		// string form, closed by its "]".
		assertTrue(Constants.LOADING_NOTES.toString().contains("note=" + notes.iterator().next() + "]"));

		IntentForResult next = shadowOf(calculate).getNextStartedActivityForResult();
		assertEquals(ShowResult.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("Alan Pike", next.intent.getStringExtra(BaseActivity.EXTRA_NAME_1));
		assertEquals("Marta Green", next.intent.getStringExtra(BaseActivity.EXTRA_NAME_2));
	}

	@Test
	public void resultsFillTheBarsThenShowScoresGradeAndNotesWithSoundAndVibration() {
		ShowResult result = results("Alan Pike", "Marta Green");
		assertEquals("Marta Green", text(result, R.id.result_name2));
		// The rising sound starts as soon as the results screen is set up, before any clock time
		// passes.
		assertTrue(sounds().wasResourcePlayed(R.raw.up));
		idleFor(2000);
		assertEquals(47, ((ProgressBar) result.findViewById(R.id.bar_interests)).getProgress());
		assertEquals("", text(result, R.id.result_grade));
		// At 2000 ms the bars are moving but the grade, the ding and the vibration have not come
		// yet; they fall due between 2000 and 2600 ms, which is why later tests idle 3000 ms.
		assertFalse(sounds().wasResourcePlayed(R.raw.ding) || vibrating());

		idleFor(600);
		assertEquals("97.7", text(result, R.id.result_love));
		assertEquals("95.1", text(result, R.id.result_work));
		assertEquals("84.5", text(result, R.id.result_sex));
		assertEquals("47.1", text(result, R.id.result_interests));
		assertEquals("81.1", text(result, R.id.result_overall));
		// Each bar holds the whole-number part of its score: 81.1 gives 81 and 97.7 gives 97.
		assertEquals(81, ((ProgressBar) result.findViewById(R.id.bar_overall)).getProgress());
		assertEquals(97, ((ProgressBar) result.findViewById(R.id.bar_love)).getProgress());
		assertEquals(View.VISIBLE, result.findViewById(R.id.result_love_percent).getVisibility());
		assertTrue(text(result, R.id.best_message).contains("most compatible on love"));
		assertEquals("B+", text(result, R.id.result_grade));
		assertTrue(text(result, R.id.overall_message).startsWith("This is a good match!"));
		assertTrue(sounds().wasResourcePlayed(R.raw.ding));
		assertTrue(vibrating());
	}

	@Test
	public void overallUnderFiveGetsTheLowestGrade() {
		// The single-letter name against a long one gives an overall of 4.5, below 5, and so the
		// lowest grade.
		ShowResult result = results("X", "Christopher Alexander Smith");
		idleFor(3000);

		assertEquals("4.5", text(result, R.id.result_overall));
		assertEquals("F", text(result, R.id.result_grade));
		assertTrue(text(result, R.id.overall_message).startsWith("This is the worst score I've ever seen"));
	}

	@Test
	public void shareSendsTheScoreThroughTheChooser() {
		ShowResult result = results("Alan Pike", "Marta Green");
		idleFor(3000);
		result.findViewById(R.id.share).performClick();

		// Share goes through a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Alan Pike and Marta Green are 81.1% compatible. "));
	}

	/**
	 * On the ad layer the results and top bar are gone and the ad and leave button show, while the
	 * screen keeps running.
	 */
	private void assertAdLayerShowing(ShowResult result) {
		assertEquals(View.GONE, result.findViewById(R.id.results_scroll).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.top_bar).getVisibility());
		assertTrue(result.findViewById(R.id.rect_adview).isShown());
		assertEquals("Advertisement", text(result, R.id.advertisement));
		assertTrue(result.findViewById(R.id.leave).isShown());
		assertFalse(result.isFinishing());
	}

	private void pressBack(Activity activity) {
		// Only a key-down is sent; it is enough for the screens here to act on back.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void goAgainShowsTheAdLayerAndBackThereReturnsToMain() {
		Main main = startMain();
		Calculate calculate = calculating(main, "Alan Pike", "Marta Green");
		IntentForResult toCalculate = shadowOf(main).getNextStartedActivityForResult();
		passNotes();
		IntentForResult toResults = shadowOf(calculate).getNextStartedActivityForResult();
		// toResults is kept so its intent can be handed back to the calculating screen below.
		ShowResult result = Robolectric.buildActivity(ShowResult.class, toResults.intent).setup().get();
		idleFor(3000);

		result.findViewById(R.id.replay).performClick();
		assertAdLayerShowing(result);
		pressBack(result);
		// On the ad layer a second back finishes the results screen.
		assertTrue(result.isFinishing());

		// Passing the result code up by hand: the calculating screen finishes on it, and Main,
		// whose onActivityResult only reloads preferences and sounds, stays open.
		shadowOf(calculate).receiveResult(toResults.intent, shadowOf(result).getResultCode(), null);
		assertTrue(calculate.isFinishing());
		shadowOf(main).receiveResult(toCalculate.intent, shadowOf(calculate).getResultCode(), null);
		assertFalse(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(calculate).getResultCode());
	}

	@Test
	public void firstBackOnTheResultsShowsTheAdLayer() {
		ShowResult result = results("Alan Pike", "Marta Green");
		idleFor(3000);
		pressBack(result);
		assertAdLayerShowing(result);
	}

	// Serves one answer at the address that the build sets in quote.url, and waits for the
	// results screen's quote request to come back to the screen
	private ShowResult resultsWithQuoteServer(int status, String body) throws Exception {
		// The server binds the port and path taken from QUOTE_URL, so the screen's request reaches
		// it on loopback.
		URI uri = new URI(Constants.QUOTE_URL);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
		server.createContext(uri.getPath(), exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		try {
			ShowResult result = results("Alan Pike", "Marta Green");
			CountDownLatch fetched = new CountDownLatch(1);
			// The serial executor runs its tasks one at a time in order, so this countdown runs
			// only after every task queued before it, and the wait fails after 20 seconds if it
			// never does.
			AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
			assertTrue(fetched.await(20, TimeUnit.SECONDS));
			// The idle then lets the main looper deliver the fetched quote and finish the grade
			// reveal.
			idleFor(3000);
			return result;
		} finally {
			// Stopping with no delay frees the port for the next test that serves a quote.
			server.stop(0);
		}
	}

	@Test
	public void loveQuoteFromTheServerShowsUnderTheResults() throws Exception {
		// Only the lines before the empty line are shown; the source line after it is dropped.
		ShowResult result = resultsWithQuoteServer(200, "Love is patient,\nlove is kind.\n\n-- Corinthians\n");

		assertTrue(result.findViewById(R.id.quote_holder).isShown());
		assertEquals("Love is patient,\nlove is kind.", text(result, R.id.quote));
	}

	@Test
	public void quoteServerErrorKeepsTheQuoteHiddenAndTheResultsShow() throws Exception {
		// A 500 answer must leave the quote hidden without holding up the grade.
		ShowResult result = resultsWithQuoteServer(500, "Love is patient,\nlove is kind.\n\n-- Corinthians\n");

		assertEquals(View.GONE, result.findViewById(R.id.quote_holder).getVisibility());
		assertEquals("B+", text(result, R.id.result_grade));
	}

	@Test
	public void settingsSwitchesTurnOffVibrationAndSound() {
		Main main = startMain();
		assertTrue(shadowOf(main).clickMenuItem(BaseActivity.MENU_SETTINGS));
		Intent toSettings = shadowOf(main).getNextStartedActivity();
		Settings settings = Robolectric.buildActivity(Settings.class, toSettings).setup().get();
		// Consent was never given in this test, so analytics stays off while vibration and sound
		// start on.
		assertFalse(((CheckBoxPreference) settings.findPreference(BaseActivity.PREF_ALLOW_ANALYTICS)).isChecked());
		CheckBoxPreference vibrate = (CheckBoxPreference) settings.findPreference(BaseActivity.PREF_VIBRATE);
		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference(BaseActivity.PREF_SOUND);
		assertTrue(vibrate.isChecked() && sound.isChecked());
		vibrate.setChecked(false);
		sound.setChecked(false);
		// Main reloads preferences and sounds on any result code, so a cancelled Settings result
		// is enough to apply the unchecked boxes.
		shadowOf(main).receiveResult(toSettings, Activity.RESULT_CANCELED, null);

		Calculate calculate = calculating(main, "Alan Pike", "Marta Green");
		// With vibration off, the calculating screen no longer vibrates during its notes.
		assertFalse(vibrating());
		ShowResult result = results(calculate);
		idleFor(3000);
		assertEquals("B+", text(result, R.id.result_grade));
		assertFalse(vibrating());
		assertFalse(sounds().wasResourcePlayed(R.raw.up) || sounds().wasResourcePlayed(R.raw.ding));
	}

	@Test
	public void aboutOkOpensTheStoreSearchForTheDevelopersApps() {
		Main main = startMain();
		main.findViewById(R.id.about).performClick();
		assertEquals("About", shadowOf(latestDialog()).getTitle().toString());
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:\"solrevan\"", store.getDataString());

		// No app-store app installed: OK tells so instead of crashing
		shadowOf(main.getApplication()).checkActivities(true);
		main.findViewById(R.id.about).performClick();
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("No app store is installed.", ShadowToast.getTextOfLatestToast());
	}

	// What the analytics stand-in logged: one line a session start or end
	private List<String> flurryLogs() {
		List<String> messages = new ArrayList<String>();
		// Collects only the messages logged under the analytics agent's tag, in the order logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) messages.add(item.msg);
		return messages;
	}

	// Starts and stops Main again: the consent dialog must not come back
	private void restartMainWithoutConsentDialog() {
		// Clearing the last dialog first means a null afterwards proves the restarted Main showed
		// none.
		ShadowAlertDialog.reset();
		// Stop ends the restarted Main's session, adding an end line when analytics is on.
		Robolectric.buildActivity(Main.class).setup().stop();
		assertNull(latestDialog());
	}

	@Test
	public void consentOkAllowsAnalyticsSessionsAndIsNotAskedAgain() {
		startMain();
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean(BaseActivity.PREF_ALLOW_ANALYTICS, false));
		assertTrue(prefs().getBoolean(BaseActivity.PREF_ANALYTICS_MESAGE_SHOWN, false));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Anonymous data collection has been enabled"));
		// The first Main logs its session start only after consent is given, so exactly one start
		// line is seen here.
		assertEquals(Arrays.asList("onStartSession Main"), flurryLogs());

		restartMainWithoutConsentDialog();
		// The restart adds its own start and then an end, after the first start.
		assertEquals(Arrays.asList("onStartSession Main", "onStartSession Main", "onEndSession Main"), flurryLogs());
	}

	@Test
	public void consentDisableStopsAnalyticsSessions() {
		startMain();
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs().getBoolean(BaseActivity.PREF_ALLOW_ANALYTICS, true));
		assertTrue(prefs().getBoolean(BaseActivity.PREF_ANALYTICS_MESAGE_SHOWN, false));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Anonymous data collection has been disabled"));

		restartMainWithoutConsentDialog();
		// With analytics disabled, neither Main nor the restarted one logs any session line.
		assertEquals(Collections.emptyList(), flurryLogs());
	}
}
