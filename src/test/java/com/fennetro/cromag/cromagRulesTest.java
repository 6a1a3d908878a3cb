/*
 * Checks the branches behind the jobs through the same hosted game. These are stored settings read
 * at launch, progress bars that clamp and then wrap, and toggles saved on close. They also cover
 * pause-dialog key handling, control swaps, tilt axes per screen rotation, touch-slot limits and
 * effect status. The rest are save-file rules, the missing-browser toast, WAV length parsing and
 * the asset bridge's pixel packing and misses. Most tests act through views, keys or touches and
 * then read the engine's log, prefs or audio fields.
 */
package com.fennetro.cromag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules and branches that the jobs rest on. */
public class cromagRulesTest extends cromagHost {

	@Test
	public void storedSfxVolumeAndMusicSwitchApplyAtLaunch() {
		settings().edit().putFloat("SFXVol", 0.3f).putBoolean("MusicOnOff", false).commit();
		// Stored settings are read only at launch, so the game is relaunched after writing them.
		relaunch();
		assertFalse(music().isPlaying());
		menu(0);
		assertEquals(0.3f, effects().getResourcePlaybacks(R.raw.select).get(0).leftVolume, 0.001);
	}

	@Test
	public void settingsBarsFollowTouchAndStepWithClampAndWrap() {
		settings().edit().putFloat("SFXVol", 0.95f).putInt("SteeringSens", 98).commit();
		menu(1);
		ProgressBar sfx = game.findViewById(R.id.SFXProgBar);
		// Each click steps the bar. From 0.95 the first step is held at 1 and the next wraps to 0;
		// steering does the same from 98 to 100 to 0.
		sfx.performClick();
		idle();
		assertEquals(1f, game.CAudio.sfxVol, 0.001);
		sfx.performClick();
		idle();
		assertEquals(0f, settings().getFloat("SFXVol", 1), 0.001);
		assertEquals(0, sfx.getProgress());
		View steering = game.findViewById(R.id.sensitivityProgBar);
		steering.performClick();
		steering.performClick();
		idle();
		assertEquals(1, said("steering sensitivity 100"));
		assertEquals(1, said("steering sensitivity 0"));
		ProgressBar music = game.findViewById(R.id.MusicProgBar);
		// A touch at a quarter of the bar's width sets music volume to about 0.25, applied and
		// stored at once.
		music.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, music.getWidth() / 4f, 1, 0));
		idle();
		assertEquals(0.25f, game.CAudio.bgmVol, 0.01);
		assertEquals(0.25f, settings().getFloat("MusicVol", 0), 0.01);
	}

	@Test
	public void settingsTogglesReachTheGameAndBackSavesThem() {
		menu(1);
		for (int toggle : new int[] { R.id.InvSteeringToggle, R.id.southPawToggle, R.id.flipGasBreak, R.id.SFXToggle }) {
			game.findViewById(toggle).performClick();
		}
		idle();
		// Each toggle is clicked once from its default. Back then closes settings and saves the
		// new flags.
		assertEquals(1, said("inverted reverse steering 0"));
		assertTrue(game.southPaw && game.flipGasBreak && cromagAudio.sfxOff);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(game.CSettings.settingsIsVisible);
		assertTrue(settings().getBoolean("flipGasBreak", false));
		assertFalse(settings().getBoolean("SFXOnOff", true));
	}

	@Test
	public void settingsFromThePauseMenuReturnToItAndAPlainCloseDoesNot() {
		menu(0);
		press(KeyEvent.KEYCODE_BUTTON_START);
		dialog().findViewById(1).performClick();
		idle();
		assertTrue(game.CSettings.settingsIsVisible);
		game.findViewById(R.id.doneButton).performClick();
		idle();
		// Done after settings opened from pause asks for one redraw and shows the pause dialog
		// again, and view id 2 of that dialog ends the race.
		assertEquals(1, said("redraw"));
		assertTrue(dialog().isShowing());
		dialog().findViewById(2).performClick();
		idle();
		assertEquals(1, said("race ended"));
		menu(1);
		game.findViewById(R.id.doneButton).performClick();
		idle();
		// The count is still 1, so a close opened from the main menu sends no second redraw and no
		// pause dialog.
		assertEquals(1, said("redraw"));
		assertFalse(dialog().isShowing());
	}

	@Test
	public void pauseDialogKeepsBackAndStartAndResumesOnCancel() {
		menu(0);
		press(KeyEvent.KEYCODE_BUTTON_START);
		Dialog pause = dialog();
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BUTTON_START }) {
			// Back and Start are swallowed by the pause dialog and don't close it. Only cancel
			// resumes the race.
			pause.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			pause.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		idle();
		assertTrue(pause.isShowing());
		pause.cancel();
		idle();
		assertEquals(1, said("race resumed"));
	}

	@Test
	public void backInARaceTellsTheEngine() {
		menu(0);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(1, said("race paused"));
		// Back mid-race is sent to the engine as button 0x0020 as well as pausing it.
		assertEquals(1, said("button 0x0020 down"));
		assertTrue(dialog().isShowing());
	}

	@Test
	public void gamepadKeysStayOutOfTheEngineWhileSettingsShow() {
		menu(1);
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, said("button 0x0001"));
		// While settings show, gamepad keys are consumed by the activity (true) without reaching
		// the engine.
		assertTrue(game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START, 0, 0,
				PAD, 0, 0, InputDevice.SOURCE_GAMEPAD)));
	}

	@Test
	public void flipAndSouthpawSwapTheControls() {
		plugPad();
		game.flipGasBreak = true;
		game.southPaw = true;
		press(KeyEvent.KEYCODE_BUTTON_L1);
		assertEquals(1, said("button 0x0200 down"));
		game.CView.dispatchGenericMotionEvent(stick(0.25f, 0.75f, 0.1f, 0.2f, 0.3f, 0.4f));
		// Flip swaps the triggers (0.25 and 0.75 become brake 0.75, gas 0.25). Southpaw takes x
		// and y from the right stick (0.3, 0.4) instead of the left.
		assertEquals(1, said("analog brake 0.75 gas 0.25 x 0.30 y 0.40"));
	}

	@Test
	public void tiltAxesAndSignsFollowTheRotation() {
		// The inputs are 1 g, 2 g and 3 g on x, y and z. Each quarter turn rotates which axis
		// feeds x and y and flips their signs, while z is always -3.
		float[][] expected = { { -2, 1 }, { -1, -2 }, { 2, -1 }, { 1, 2 } };
		for (int rotation = 0; rotation < 4; rotation++) {
			game.screenRot = rotation;
			game.setSensorRotationDefaults();
			tilt(9.81f, 19.62f, 29.43f);
			assertEquals(expected[rotation][0], game.xSens, 0.001);
			assertEquals(expected[rotation][1], game.ySens, 0.001);
			assertEquals(-3, game.zSens, 0.001);
		}
	}

	@Test
	public void anEleventhTouchIsDropped() {
		// Eleven downs from 100 to 110 meet ten slots: the tenth takes 109 and the eleventh, 110,
		// finds no free slot.
		for (long down = 100; down <= 110; down++) {
			touch(MotionEvent.ACTION_DOWN, 10, down);
		}
		assertEquals(109, game.CView.touchEvents[9].touchTime);
		for (cromagView.myTouchEvent slot : game.CView.touchEvents) {
			assertTrue(slot.touchTime != 110);
		}
	}

	@Test
	public void aReusedSlotForgetsThePointersOfItsLastGesture() {
		touch(MotionEvent.ACTION_DOWN, 10, 60);
		MotionEvent.PointerCoords[] fingers = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int action : new int[] { MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP }) {
			// A second pointer (index 1) goes down and up inside the gesture, so slot 0 records an
			// action for pointer 1.
			game.CView.dispatchTouchEvent(MotionEvent.obtain(60, 60, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2,
					new int[] { 0, 1 }, fingers, 0, 1, 1, 0, 0, 0, 0));
		}
		touch(MotionEvent.ACTION_UP, 10, 60);
		frames(2);
		touch(MotionEvent.ACTION_DOWN, 10, 61);
		// After the gesture ends and two frames free the slot, a new down reuses slot 0 with
		// pointer 1's action reset to -1.
		assertEquals(-1, game.CView.touchEvents[0].action[1]);
	}

	@Test
	public void soundMaintReportsAFinishedEffectOnceAndALoopNever() throws InterruptedException {
		// Effect 5 plays once and effect 6 loops. The 300 ms sleep outlasts the 250 ms effect
		// length seen at launch.
		game.CAudio.playSound(5, 29, 1, 1, 1, 1, false);
		game.CAudio.playSound(6, 2, 1, 1, 1, 1, true);
		Thread.sleep(300);
		boolean[] status = game.CAudio.soundMaint().clone();
		assertFalse(status[5]);
		assertTrue(status[6]);
		// The finished one-shot reads false only on the first call after it ends and true again on
		// the next, while the loop reads true.
		assertTrue(game.CAudio.soundMaint()[5]);
	}

	@Test
	public void effectsSwitchedOffPlayNothing() {
		game.CAudio.stopSFXs();
		menu(0);
		// After stopSFXs, starting a race plays no engine sound.
		assertFalse(effects().wasResourcePlayed(R.raw.engine));
	}

	@Test
	public void aUserPauseOutlastsLeavingAndComingBack() {
		game.CLib.pauseSong();
		idle();
		controller.pause();
		controller.resume().windowFocusChanged(true);
		idle();
		// A song paused by the engine stays paused across leaving and coming back.
		assertFalse(music().isPlaying());
	}

	@Test
	public void saveGameWritesARaceOnlyAndNeverOverwrites() throws Exception {
		File save = game.getFileStreamPath("CROMAG_SAVE_GAME");
		game.saveGame();
		// At the main menu there is no race, so nothing is written.
		assertFalse(save.exists());
		menu(0);
		Files.write(save.toPath(), new byte[] { 1 });
		game.saveGame();
		// Mid-race, an existing save keeps its single byte.
		assertEquals(1, save.length());
	}

	@Test
	public void websiteWithoutABrowserSaysSo() {
		// With activity checking on, the view intent resolves to nothing and the game shows a
		// toast instead.
		shadowOf(game.getApplication()).checkActivities(true);
		menu(4);
		assertEquals("Web browser not found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wavLengthSkipsChunksBeforeTheData() {
		ByteBuffer wav = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
		// The header is 12 bytes, the fmt chunk 8 + 16 and a LIST chunk 8 + 8, putting the data
		// header at byte 52. 8000 data bytes at 16000 bytes a second give 500 ms.
		wav.put("RIFF".getBytes()).putInt(52).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("LIST".getBytes()).putInt(8).putLong(0).put("data".getBytes()).putInt(8000);
		Resources real = game.getResources();
		Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(wav.array());
			}
		};
		// A cromag subclass planted as the audio's activity hands out resources whose raw stream
		// is the built WAV.
		ReflectionHelpers.setField(game.CAudio, "myActivity", new cromag() {
			@Override
			public Resources getResources() {
				return resources;
			}
		});
		long length = ReflectionHelpers.callInstanceMethod(game.CAudio, "readRawWavFile", ClassParameter.from(int.class, 0));
		assertEquals(500, length);
	}

	@Test
	public void assetBridgePacks565BigEndianAndMissesCleanly() {
		Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		red.eraseColor(Color.RED);
		byte[] bits = ReflectionHelpers.callInstanceMethod(game.CLib, "getBitmapBits", ClassParameter.from(Bitmap.class, red));
		// Red in RGB_565 is 0xF800, written high byte first as 0xF8 then 0x00.
		assertEquals((byte) 0xF8, bits[0]);
		assertEquals(0, bits[1]);
		// A missing asset gives length -1 and a null buffer rather than throwing.
		assertEquals(-1, game.CLib.getFileLength("missing.png"));
		assertNull(ReflectionHelpers.callInstanceMethod(game.CLib, "getFileBuffer", ClassParameter.from(String.class, "missing.png")));
	}
}
