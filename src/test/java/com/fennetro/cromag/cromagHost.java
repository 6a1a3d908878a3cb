package com.fennetro.cromag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the game for each test as cromagStart does, and leaves it so that the next test starts
 * anew: the engine stand-in and cromagAudio keep static state for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class cromagHost {
	static final int PAD = cromagStart.GAMEPAD_ID;
	ActivityController<cromag> controller;
	cromag game;

	@Before
	public void launch() {
		controller = cromagStart.launch();
		game = controller.get();
	}

	@After
	public void leave() {
		if (!game.CLib.isAtMainMenu()) {
			game.CLib.endGame();
		}
		controller.pause();
	}

	void relaunch() {
		leave();
		launch();
	}

	void frames(int count) {
		cromagStart.frames(game, count);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void press(int keyCode) {
		cromagStart.press(game, keyCode, PAD);
	}

	/** How many of the engine's reports contain text. */
	int said(String text) {
		return (int) ShadowLog.getLogsForTag("cmr_tadp").stream().filter(item -> item.msg.contains(text)).count();
	}

	void touch(int action, int y, long downTime) {
		game.CView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, action, 400, y, 0));
	}

	/** Touches the main menu item (0 Race, 1 Settings, 2 Help, 3 Credits, 4 Website) of the 480 high surface. */
	void menu(int item) {
		touch(MotionEvent.ACTION_DOWN, item * 96 + 48, item);
		frames(1);
		touch(MotionEvent.ACTION_UP, item * 96 + 48, item);
		frames(2);
	}

	Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	SharedPreferences settings() {
		return game.getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	SensorManager sensors() {
		return (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
	}

	MediaPlayer music() {
		return ReflectionHelpers.getField(game.CAudio, "backgroundMusic");
	}

	ShadowSoundPool effects() {
		return shadowOf((SoundPool) ReflectionHelpers.getField(game.CAudio, "mSoundPool"));
	}

	/** An accelerometer reading, in m/s² on the device's axes. */
	void tilt(float... values) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(values)
				.setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setTimestamp(1).build());
	}

	/** Connects a keyboard (device 1) and the pad. */
	void plugPad() {
		for (int device : new int[] { 1, PAD }) {
			shadowOf(game.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder().setId(device)
					.setSources(device == PAD ? InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK : InputDevice.SOURCE_KEYBOARD).build());
		}
	}

	/** Disconnects the pad: the input manager finds only the keyboard left and tells its device listeners. */
	void unplugPad() {
		ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "onInputDevicesChanged",
				ClassParameter.from(int[].class, new int[] { 1, 0 }));
		idle();
	}

	/** A joystick move from the pad: triggers, then the left stick (X, Y) and the right (Z, RZ). */
	MotionEvent stick(float brake, float gas, float... sticks) {
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_LTRIGGER, brake);
		coords.setAxisValue(MotionEvent.AXIS_RTRIGGER, gas);
		int[] axes = { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ };
		for (int axis = 0; axis < sticks.length; axis++) {
			coords.setAxisValue(axes[axis], sticks[axis]);
		}
		MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { pointer },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0);
		shadowOf(move).setDevice(InputDevice.getDevice(PAD));
		return move;
	}
}
