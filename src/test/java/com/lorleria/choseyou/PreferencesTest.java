package com.lorleria.choseyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesTest {
	static final String WAIT = "Time after the last touch before the pick";
	static final String SIZE = "Size of the numbers";

	static Preferences open(Activity main) {
		return TheChosenOneTest.open(main, R.id.preferences, Preferences.class).get();
	}

	/** A finger on the setting's row of the list. */
	static void click(Preferences screen, String key) {
		// The setting's position is found by comparing each item of the root adapter with the
		// preference object itself, not by its key or title.
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int row = 0; row < rows.getCount(); row++) {
			if (rows.getItem(row) == screen.findPreference(key)) {
				screen.getListView().performItemClick(null, row, row);
			}
		}
	}

	/**
	 * Clicks the setting and picks an item of its dialog, a frame after the dialog shows and a frame
	 * before it closes; returns the setting's summary then.
	 */
	static String choose(Preferences screen, String key, int item) {
		click(screen, key);
		Start.frame();
		// Items are picked by position in the dialog: item 1 of waittime stores 2000 and item 0 of
		// numberssize stores 25, as the tests below check.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Start.frame();
		return summary(screen, key);
	}

	static String summary(Preferences screen, String key) {
		return screen.findPreference(key).getSummary().toString();
	}

	@Test
	public void settingsShowTheStoredValuesAndStoreEachChange() throws Exception {
		Preferences screen = open(Start.launch().get());
		// Every key named here must exist on the screen; the key goes into the failure message.
		for (String key : "sound vibration vibrationchoice vibrationwin longchoice waittime scalecoins numbers numberssize wincoinsound info".split(" ")) {
			assertNotNull(key, screen.findPreference(key));
		}
		// With nothing stored the summaries show 3 secs and medium.
		assertEquals(WAIT + " (3 secs)", summary(screen, "waittime"));
		assertEquals(SIZE + " (medium)", summary(screen, "numberssize"));
		assertEquals(WAIT + " (2 secs)", choose(screen, "waittime", 1));
		// The wait is stored as milliseconds in a string, so 2 secs is 2000.
		assertEquals("2000", TheChosenOneTest.prefs().getString("waittime", null));
		assertEquals(SIZE + " (small)", choose(screen, "numberssize", 0));
		// Sizes are stored as numbers in strings: small is 25, and the next test stores 75 for
		// large.
		assertEquals("25", TheChosenOneTest.prefs().getString("numberssize", null));
		// The info row starts a sendto intent with a mailto uri and a subject.
		click(screen, "info");
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("The Chosen One", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void summariesTakeTheSingularForOneSecondAndNameEachSize() throws Exception {
		// Values are stored before launch so that the screen builds its first summaries from them:
		// 1000 must read as the singular sec and 75 as large.
		TheChosenOneTest.prefs().edit().putString("waittime", "1000").putString("numberssize", "75").commit();
		Preferences screen = open(Start.launch().get());
		assertEquals(WAIT + " (1 sec)", summary(screen, "waittime"));
		assertEquals(SIZE + " (large)", summary(screen, "numberssize"));
		// Items 0, 1 and 4 of the wait dialog give 1, 2 and 5 secs; items 0, 1 and 2 of the size
		// dialog give small, medium and large.
		assertEquals(WAIT + " (5 secs)", choose(screen, "waittime", 4));
		assertEquals(WAIT + " (1 sec)", choose(screen, "waittime", 0));
		assertEquals(SIZE + " (medium)", choose(screen, "numberssize", 1));
		assertEquals(SIZE + " (large)", choose(screen, "numberssize", 2));
	}

	static Intent picker(Preferences screen) {
		// Item 1 of the win sound dialog starts the ringtone picker for a result; its intent is
		// returned so a result can be sent back against it.
		choose(screen, "wincoinsound", 1);
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		return picker;
	}

	@Test
	public void pickedWinSoundIsStoredPreselectedAndPlayedUntilTheDefaultIsChosen() throws Exception {
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		media.paths.put(tone, "/system/media/audio/ringtones/tone.ogg");
		ActivityController<? extends Activity> main = Start.launch();
		Preferences screen = open(main.get());
		Intent picker = picker(screen);
		// Nothing is stored yet, so the first picker carries no existing uri; the second picker
		// must carry the stored tone.
		assertNull(picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), TheChosenOneTest.prefs().getString("winsound", null));
		assertEquals("Own sound", summary(screen, "wincoinsound"));
		assertEquals(tone, picker(screen).getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		// The player from before the pause is kept: after the resume the new player must read from
		// the tone, and the old one must be in END, the state after release.
		MediaPlayer before = ((TheChosenOne) main.get()).mp;
		main.pause().resume();
		MediaPlayer sound = ((TheChosenOne) main.get()).mp;
		assertEquals(DataSource.toDataSource(main.get(), tone), shadowOf(sound).getDataSource());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());

		// Item 0 stores default without opening the picker; a cancelled picker afterwards must
		// leave default stored.
		assertEquals("Default sound", choose(screen, "wincoinsound", 0));
		assertEquals("default", TheChosenOneTest.prefs().getString("winsound", null));
		shadowOf(screen).receiveResult(picker(screen), Activity.RESULT_CANCELED, null);
		assertEquals("default", TheChosenOneTest.prefs().getString("winsound", null));
	}

	@Test
	public void aStoredSoundTheMediaStoreCannotResolveGivesTheBundledOne() throws Exception {
		// The store holds nothing, so uri 99 has no _data row; the player must then have the same
		// data source as one made from R.raw.sms.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Uri gone = Uri.parse("content://media/internal/audio/media/99");
		TheChosenOneTest.prefs().edit().putString("winsound", gone.toString()).commit();
		TheChosenOne main = (TheChosenOne) Start.launch().get();
		assertEquals(shadowOf(MediaPlayer.create(main, R.raw.sms)).getDataSource(), shadowOf(main.mp).getDataSource());
	}
}
