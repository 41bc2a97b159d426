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
import android.graphics.Color;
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
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the screen that the menu item starts. */
	static <T extends Activity> ActivityController<T> open(Activity main, int item, Class<T> screen) {
		return Robolectric.buildActivity(screen, menu(main, item)).setup();
	}

	static int pixel(int drawable) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(60, 60);
	}

	static TheChosenOne round(int coins) throws Exception {
		TheChosenOne main = (TheChosenOne) Start.launch().get();
		for (int i = 0; i < coins; i++) {
			Start.touch(main, 60 + 90 * i, 80 + 100 * i);
			Start.frames(main, 50);
		}
		return main;
	}

	@Test
	public void launchCoversTheScreenWithTheTextImageUntilTheFirstTouch() throws Exception {
		Activity main = Start.launch().get();
		assertTrue(main instanceof TheChosenOne);
		int text = Start.frames(main, 0).getPixel(160, 235);
		assertEquals(BitmapFactory.decodeResource(main.getResources(), R.drawable.backgroundtext).getPixel(16, 24), text);
		Start.touch(main, 100, 100);
		int background = BitmapFactory.decodeResource(main.getResources(), R.drawable.background).getPixel(0, 0);
		assertEquals(background, Start.frames(main, 0).getPixel(160, 235));
	}

	@Test
	public void directPickLightsOneOfThreeCoinsAndPlaysTheSound() throws Exception {
		prefs().edit().putBoolean("longchoice", false).commit();
		TheChosenOne main = round(3);
		Start.frames(main, 3000);
		assertTrue(main.zufall >= 1 && main.zufall <= 3);
		assertTrue(main.mp.isPlaying());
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
		assertEquals(main.zufall == 1 ? 3 : main.zufall - 1, main.arr_place[19]);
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
		Start.touch(main, 200, 300);
		assertEquals(-1, main.counter);
		int text = BitmapFactory.decodeResource(main.getResources(), R.drawable.backgroundtext).getPixel(16, 24);
		assertEquals(text, Start.frames(main, 0).getPixel(160, 235));
		Start.touch(main, 200, 300);
		assertEquals(0, main.counter);
	}

	@Test
	public void menuOpensSettingsCoinChoiceAndBackgroundDialog() throws Exception {
		Activity main = Start.launch().get();
		assertEquals(Preferences.class.getName(), menu(main, R.id.preferences).getComponent().getClassName());
		assertEquals(CoinSelect.class.getName(), menu(main, R.id.coinselect).getComponent().getClassName());
		menu(main, R.id.background);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(2, shadowOf(dialog).getItems().length);
	}

	static File picture(String name, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void croppedPictureBecomesTheBackgroundUntilReset() throws Exception {
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ActivityController<? extends Activity> controller = Start.launch();
		TheChosenOne main = (TheChosenOne) controller.get();
		menu(main, R.id.background);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/40")));
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri output = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		picture(new File(media.paths.get(output)).getName(), 320, 470, Color.BLUE);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		File background = new File(Environment.getExternalStorageDirectory(), "TheChosenOne_background");
		assertEquals(background.getPath(), prefs().getString("setbackground", null));
		controller.pause().resume();
		assertEquals(Color.BLUE, Start.frames(main, 0).getPixel(160, 60));

		menu(main, R.id.background);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(background.exists());
		assertEquals("default", prefs().getString("setbackground", null));
		int bundled = BitmapFactory.decodeResource(main.getResources(), R.drawable.background).getPixel(0, 0);
		assertEquals(bundled, Start.frames(main, 0).getPixel(160, 60));
	}
}
