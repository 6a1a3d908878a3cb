package com.fennetro.cromag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the game with Robolectric as the host, which plays the device: the GL thread, the
 * gamepad, the accelerometer, the media decoder and the display. The README's start command runs
 * it; the system property keys names gamepad keys to press in turn (KeyEvent names without
 * KEYCODE_). The front window is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class cromagStart {
	static final int GAMEPAD_ID = 7;

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		cromag game = launch().get();
		for (String key : System.getProperty("keys", "").split(",")) {
			if (!key.isBlank()) {
				press(game, KeyEvent.keyCodeFromString("KEYCODE_" + key.trim()), GAMEPAD_ID);
				frames(game, 30);
			}
		}
		writeScreen(game, new File("target/screen.png"));
	}

	/** Starts the activity with an accelerometer and a media decoder, then runs the first frames. */
	static ActivityController<cromag> launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<cromag> controller = Robolectric.buildActivity(cromag.class).setup().windowFocusChanged(true);
		cromag game = controller.get();
		game.CView.myRenderer.onSurfaceChanged(null, 800, 480);
		// One effect loads each frame: 69 frames load them all.
		frames(game, 80);
		return controller;
	}

	/** The GL thread: a frame about every 16 ms, the main looper idled between frames. */
	static void frames(cromag game, int count) {
		for (int frame = 0; frame < count; frame++) {
			game.CView.myRenderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** A press and a release from a gamepad. */
	static void press(cromag game, int keyCode, int deviceId) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			game.dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0, 0, deviceId, 0, 0,
					InputDevice.SOURCE_GAMEPAD));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void writeScreen(cromag game, File file) throws IOException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View front = (dialog != null && dialog.isShowing() ? dialog.getWindow() : game.getWindow()).getDecorView();
		Bitmap screen = Bitmap.createBitmap(front.getWidth(), front.getHeight(), Bitmap.Config.ARGB_8888);
		front.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file);
	}
}
