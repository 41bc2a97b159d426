/*
 * Tests the main screen, where touches place coins and, after a wait, one coin is picked and lit
 * while the sound plays. It also tests the menu and the background picture the screen can take.
 * Small helpers here are also used by the coin and settings tests to read preferences, drive the
 * options menu and get a drawable's reference colour. Pictures are written as PNG files into
 * external storage. Chooser and crop results are fed back through the shadow activity, and both
 * the saved background file and the drawn screen are checked.
 */
package com.lorleria.choseyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TheChosenOneTest {
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The options menu's item as the menu key and a click reach it; returns the intent it started. */
	static Intent menu(Activity activity, int item) {
		// This is the path the menu key and a click take, so the activity's own options item
		// handling runs; the shadow hands each started intent back once.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the screen that the menu item starts. */
	static <T extends Activity> ActivityController<T> open(Activity main, int item, Class<T> screen) {
		// The screen is built from the very intent the menu started, so it sees the same extras,
		// and setup takes it through to resumed.
		return Robolectric.buildActivity(screen, menu(main, item)).setup();
	}

	/** A pixel of a drawable: the middle of a coin, of the text image, and any of the background. */
	static int pixel(int drawable) {
		Bitmap image = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
		// Only the middle pixel is taken; the tests compare it with the screen at a coin's touch
		// point or at 160,235, so those points must show the drawable's middle colour.
		return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
	}

	static TheChosenOne round(int coins) throws Exception {
		TheChosenOne main = (TheChosenOne) Start.launch().get();
		for (int i = 0; i < coins; i++) {
			// Coin i goes to 60+90i, 80+100i, giving 60,80, then 150,180, then 240,280, with 50 ms
			// drawn after each touch.
			Start.touch(main, 60 + 90 * i, 80 + 100 * i);
			Start.frames(main, 50);
		}
		return main;
	}

	@Test
	public void launchCoversTheScreenWithTheTextImageUntilTheFirstTouch() throws Exception {
		Activity main = Start.launch().get();
		assertTrue(main instanceof TheChosenOne);
		// 160,235 is the middle of the 320x470 screen; it shows the text image until the first
		// touch.
		assertEquals(pixel(R.drawable.backgroundtext), Start.frames(main, 0).getPixel(160, 235));
		Start.touch(main, 100, 100);
		assertEquals(pixel(R.drawable.background), Start.frames(main, 0).getPixel(160, 235));
	}

	@Test
	public void directPickLightsOneOfThreeCoinsAndPlaysTheSound() throws Exception {
		// With longchoice off the pick is direct; the next test leaves it unset and gets the long
		// choice.
		prefs().edit().putBoolean("longchoice", false).commit();
		TheChosenOne main = round(3);
		// 3000 ms covers the wait before the pick, which is 3 secs with nothing stored.
		Start.frames(main, 3000);
		// zufall counts coins from 1, so loop index zufall - 1 is the coin that must be lit.
		assertTrue(main.zufall >= 1 && main.zufall <= 3);
		assertTrue(main.mp.isPlaying());
		// Another 1100 ms are drawn, after which each touch point must show coinon for the winner
		// and coinoff for the rest.
		Bitmap screen = Start.frames(main, 1100);
		for (int i = 0; i < 3; i++) {
			int lit = i == main.zufall - 1 ? R.drawable.coinon : R.drawable.coinoff;
			assertEquals(pixel(lit), screen.getPixel(60 + 90 * i, 80 + 100 * i));
		}
	}

	@Test
	public void longChoiceEndsOnTheCoinBeforeTheWinnerThenPlaysTheSound() throws Exception {
		TheChosenOne main = round(3);
		Start.frames(main, 3000);
		// arr_place[19] must be the coin before the winner, wrapping round: winner 2 gives 1,
		// winner 1 gives 3.
		assertEquals(main.zufall == 1 ? 3 : main.zufall - 1, main.arr_place[19]);
		// Frame by frame while longcount is at most 19 the sound must not play; one frame after
		// that it must.
		while (main.longcount <= 19) {
			assertFalse(main.mp.isPlaying());
			Start.frames(main, 0);
		}
		Start.frames(main, 0);
		assertTrue(main.mp.isPlaying());
	}

	@Test
	public void firstTouchAfterAPickClearsTheRoundAndAddsNoCoin() throws Exception {
		prefs().edit().putBoolean("longchoice", false).commit();
		TheChosenOne main = round(2);
		Start.frames(main, 3000);
		assertNotEquals(-1, main.zufall);
		// After a pick the next touch only clears: counter becomes -1 and the text image is back;
		// the touch after that places the first coin and counter becomes 0.
		Start.touch(main, 200, 300);
		assertEquals(-1, main.counter);
		assertEquals(pixel(R.drawable.backgroundtext), Start.frames(main, 0).getPixel(160, 235));
		Start.touch(main, 200, 300);
		assertEquals(0, main.counter);
	}

	@Test
	public void menuOpensSettingsCoinChoiceAndBackgroundDialog() throws Exception {
		Activity main = Start.launch().get();
		assertEquals(Preferences.class.getName(), menu(main, R.id.preferences).getComponent().getClassName());
		assertEquals(CoinSelect.class.getName(), menu(main, R.id.coinselect).getComponent().getClassName());
		// The background item opens a dialog rather than an activity; its two items are used
		// below, 0 to reset and 1 to pick a picture.
		menu(main, R.id.background);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(2, shadowOf(dialog).getItems().length);
	}

	/** A red picture with a blue band from left,top to right,bottom, stored as name. */
	static File picture(String name, int width, int height, int left, int top, int right, int bottom) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		// The band's corners decide the crop checks, since pixels inside read blue and outside
		// read red.
		new Canvas(bitmap).drawRect(left, top, right, bottom, blue);
		// Always written as PNG, even under a jpg name; decoding goes by the content.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Picks the picture through the background dialog and the chooser, with or without a crop activity. */
	static void pick(TheChosenOne main, Uri picture, boolean cropActivity) {
		menu(main, R.id.background);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// With true, starting an intent that no activity resolves fails, so without a crop
		// activity the crop intent cannot start and the app must cut the picture itself; false
		// lets the crop intent through.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(!cropActivity);
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		// Reset so later intents start unchecked.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
	}

	@Test
	public void croppedPictureBecomesTheBackgroundUntilReset() throws Exception {
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ActivityController<? extends Activity> controller = Start.launch();
		TheChosenOne main = (TheChosenOne) controller.get();
		pick(main, Uri.parse("content://media/external/images/media/40"), true);
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop writes to EXTRA_OUTPUT, an entry the app inserted into the store; the test
		// writes an all-blue 320x470 picture at that entry's path, standing in for the crop
		// activity.
		Uri output = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		picture(new File(media.paths.get(output)).getName(), 320, 470, 0, 0, 320, 470);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		File background = new File(Environment.getExternalStorageDirectory(), "TheChosenOne_background");
		assertEquals(background.getPath(), prefs().getString("setbackground", null));
		controller.pause().resume();
		// After pause and resume the background picture shows at 160,60.
		assertEquals(Color.BLUE, Start.frames(main, 0).getPixel(160, 60));

		menu(main, R.id.background);
		// Item 0 deletes the file and stores default, and the built-in background is drawn again
		// without a resume.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(background.exists());
		assertEquals("default", prefs().getString("setbackground", null));
		assertEquals(pixel(R.drawable.background), Start.frames(main, 0).getPixel(160, 60));
	}

	@Test
	public void withoutCropActivityTheCentreOfAWideOrTallPictureIsCutToTheScreensShape() throws Exception {
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ActivityController<? extends Activity> controller = Start.launch();
		TheChosenOne main = (TheChosenOne) controller.get();
		File background = new File(Environment.getExternalStorageDirectory(), "TheChosenOne_background");
		// On the 320x470 screen a 400x200 picture keeps 136x200 from x=131, a 100x400 one 100x146 from y=126.
		int[][] cases = {{400, 200, 120, 0, 280, 200, 136, 200}, {100, 400, 0, 110, 100, 290, 100, 146}};
		for (int[] c : cases) {
			Uri picked = Uri.parse("content://media/external/images/media/" + c[0]);
			// Both cases write picked.png, and each uri differs by the picture's width, so each
			// pick reads the file just written.
			media.paths.put(picked, picture("picked.png", c[0], c[1], c[2], c[3], c[4], c[5]).getPath());
			pick(main, picked, false);
			Bitmap cropped = BitmapFactory.decodeFile(background.getPath());
			assertEquals(c[6], cropped.getWidth());
			assertEquals(c[7], cropped.getHeight());
			for (int corner : new int[] {cropped.getPixel(0, 0), cropped.getPixel(c[6] - 1, c[7] - 1)}) {
				// Colours are checked against thresholds, not for equality, so a pixel that is not
				// exactly pure blue still passes.
				assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 60);
			}
			assertEquals(background.getPath(), prefs().getString("setbackground", null));
			controller.pause().resume();
			int shown = Start.frames(main, 0).getPixel(160, 60);
			assertTrue(Color.blue(shown) > 200 && Color.red(shown) < 60);
		}
	}
}
