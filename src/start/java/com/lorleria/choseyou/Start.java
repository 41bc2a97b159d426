/*
 * The start: plays the device's part under Robolectric. It asks the package manager for the app's
 * launch intent and starts that activity, stands in for the device's media decoder, touches the
 * screen at the x,y pairs of -Dtouches, lets -Dtime milliseconds pass while it draws the window frame
 * by frame, and saves the screen as target/screen.png. The tests use the same host parts.
 */
package com.lorleria.choseyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	static final int FRAME = 16;

	/** Lets the clock move on by one frame, running what falls due meanwhile. */
	public static void frame() {
		ShadowLooper.idleMainLooper(FRAME, TimeUnit.MILLISECONDS);
	}

	/** Starts the activity of the app's launch intent, with every sound decodable, and lets its first frame come. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Frames come when the clock reaches them, not earlier: no frame request moves the clock on.
		ShadowChoreographer.setPaused(true);
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, intent).setup();
		frame();
		return controller;
	}

	/** A finger put on the screen at x,y a frame later, and lifted again. */
	public static void touch(Activity activity, float x, float y) {
		frame();
		View window = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Draws the window frame by frame while ms milliseconds pass, and returns the last frame. */
	public static Bitmap frames(Activity activity, long ms) {
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		for (long passed = 0; passed <= ms; passed += FRAME) {
			frame();
			window.draw(new Canvas(screen));
		}
		return screen;
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch().get();
		for (String pair : System.getProperty("touches", "").trim().split("\\s+")) {
			if (!pair.isEmpty()) {
				String[] xy = pair.split(",");
				touch(activity, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				frames(activity, 100);
			}
		}
		Bitmap screen = frames(activity, Long.parseLong(System.getProperty("time", "0")));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}
}
