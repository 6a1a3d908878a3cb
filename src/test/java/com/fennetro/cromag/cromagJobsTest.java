/*
 * Drives the game as a player would, one test per job, and checks each job through what the host
 * can see. That is the engine's log lines counted by said(), the shown dialogs and views, the
 * stored settings, the audio shadows and the started intents. Each test begins from the launched
 * main menu that cromagHost sets up. Many tests start a race with menu(0) or open a screen with
 * menu(n) before acting.
 */
package com.fennetro.cromag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** One test for each job of JOBS.md, J1 to J17, through the game as the host runs it. */
public class cromagJobsTest extends cromagHost {

	@Test
	public void launchBuildsTheGameAndRunsTheEngineEachFrame() {
		LinearLayout main = game.findViewById(R.id.mainLayout);
		assertSame(game.findViewById(R.id.glSurface), main.getChildAt(0));
		assertNotNull(game.onCreateDialog(cromag.PAUSE_DIALOG));
		assertNotNull(game.onCreateDialog(cromag.CREDITS_DIALOG));
		assertNotNull(game.onCreateDialog(cromag.HELP_DIALOG));
		for (long length : game.CAudio.soundLength) {
			assertEquals(250, length);
		}
		assertEquals(0.4f, game.CAudio.bgmVol, 0.001);
		// The default sensitivity 66 is reported once at launch, before any setting is touched.
		assertEquals(1, said("steering sensitivity 66"));
		assertTrue(shadowOf(sensors()).hasListener(game));
		assertEquals(1, said("init 800x480"));
		// Launch runs 80 frames and one effect loads per frame, so all 69 effects are in the map
		// by now.
		assertEquals(69, ((Map<?, ?>) ReflectionHelpers.getField(game.CAudio, "mSoundPoolMap")).size());
		menu(0);
		frames(5);
		press(KeyEvent.KEYCODE_BUTTON_START);
		// menu(0) runs 3 frames after the touch and frames(5) adds 5, so the engine has raced 3 +
		// 5 = 8 frames when Start pauses it.
		assertEquals(1, said("race paused after 8 frames"));
	}

	@Test
	public void touchesAreHandedToTheEngineAndTheirSlotsFreed() {
		cromagView.myTouchEvent slot = game.CView.touchEvents[0];
		// The third touch argument is the down time, which the slot keeps as touchTime.
		touch(MotionEvent.ACTION_DOWN, 150, 40);
		assertEquals(40, slot.touchTime);
		frames(1);
		// y 150 falls in the Settings band of menu(): item 1 spans 96 to 192, so the engine opens
		// settings.
		assertEquals(1, said("touch at y 150"));
		assertTrue(game.CSettings.settingsIsVisible);
		touch(MotionEvent.ACTION_UP, 150, 40);
		touch(MotionEvent.ACTION_MOVE, 150, 40);
		frames(1);
		// After the up and a frame, the slot's first action reads -2. One more frame frees the
		// slot, and touchTime returns to -1.
		assertEquals(-2, slot.action[0]);
		frames(1);
		assertEquals(-1, slot.touchTime);
	}

	@Test
	public void gamepadButtonsReachTheEngineFromTheControllingPadOnly() {
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(1, said("button 0x0001 down"));
		assertEquals(1, said("button 0x0001 up"));
		// The same key from device PAD + 1 is not the controlling pad, so no button 0x0002 is
		// logged.
		cromagStart.press(game, KeyEvent.KEYCODE_DPAD_DOWN, PAD + 1);
		assertEquals(0, said("button 0x0002"));
	}

	@Test
	public void analogSticksAndTriggersReachTheEngine() {
		plugPad();
		game.CView.dispatchGenericMotionEvent(stick(0.25f, 0.75f, 0.5f, -0.5f));
		// Without flip or southpaw, brake and gas pass through as given and the left stick
		// supplies x and y.
		assertEquals(1, said("analog brake 0.25 gas 0.75 x 0.50 y -0.50"));
	}

	@Test
	public void tiltReachesTheEngineInG() {
		tilt(2.4525f, 4.905f, 9.81f);
		// The inputs are 0.25 g, 0.5 g and 1 g. At the default rotation the engine gets x = -y/g =
		// -0.5, y = x/g = 0.25 and z = -z/g = -1.
		assertEquals(1, said("tilt -0.500 0.250 -1.000"));
	}

	@Test
	public void backAtTheMainMenuAsksBeforeQuitting() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(quit).getTitle().toString());
		// The negative button dismisses the question and leaves the activity running. The positive
		// button on a second Back finishes it.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(game.isFinishing());
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void settingsShowStoredValuesAndSendChanges() {
		// Difficulty 0 must show as the Easy radio button. Hard then reports 2 and is stored as 2
		// when Done is pressed.
		settings().edit().putInt("Difficulty", 0).commit();
		menu(1);
		assertSame(game.findViewById(R.id.doneButton).getRootView(), game.findViewById(R.id.glSurface).getRootView());
		assertTrue(((RadioButton) game.findViewById(R.id.SetDifficultyEasy)).isChecked());
		game.findViewById(R.id.SetDifficultyHard).performClick();
		game.findViewById(R.id.MusicToggle).performClick();
		idle();
		assertEquals(1, said("difficulty 2"));
		assertFalse(music().isPlaying());
		game.findViewById(R.id.doneButton).performClick();
		idle();
		assertFalse(game.CSettings.settingsIsVisible);
		assertEquals(2, settings().getInt("Difficulty", 1));
		assertFalse(settings().getBoolean("MusicOnOff", true));
	}

	@Test
	public void pauseMenuResumesTheRace() {
		menu(0);
		press(KeyEvent.KEYCODE_BUTTON_START);
		Dialog pause = dialog();
		assertTrue(pause.isShowing());
		// Within the pause dialog, view id 0 is the resume choice.
		pause.findViewById(0).performClick();
		idle();
		assertFalse(pause.isShowing());
		assertEquals(1, said("race resumed"));
	}

	@Test
	public void creditsShowTheCreditsUntilExited() {
		menu(3);
		ViewGroup credits = (ViewGroup) shadowOf((AlertDialog) dialog()).getView();
		assertEquals(game.getString(R.string.credits), ((TextView) credits.getChildAt(0)).getText().toString());
		// The credits view's second child is the exit control. Once the dialog is closed, gamepad
		// keys reach the engine again.
		credits.getChildAt(1).performClick();
		assertFalse(dialog().isShowing());
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(1, said("button 0x0001 down"));
	}

	@Test
	public void helpShowsTheHelpPictureUntilCancelled() {
		menu(2);
		ViewGroup help = (ViewGroup) shadowOf((AlertDialog) dialog()).getView();
		assertEquals(R.drawable.helpgs, shadowOf(((ImageView) help.getChildAt(0)).getDrawable()).getCreatedFromResId());
		dialog().cancel();
		idle();
		assertFalse(dialog().isShowing());
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(1, said("button 0x0001 down"));
	}

	@Test
	public void musicLoopsTheEnginesSongAtTheStoredVolume() {
		MediaPlayer song = music();
		assertEquals(R.raw.themesong, shadowOf(song).getSourceResId());
		assertTrue(song.isPlaying());
		assertTrue(song.isLooping());
		assertEquals(0.4f, shadowOf(song).getLeftVolume(), 0.001);
		// With no media info the shadow can't prepare a new song, and the test expects the player
		// field to end up null.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		game.CLib.startSong(0);
		game.CLib.resumeSong();
		idle();
		assertNull(music());
	}

	@Test
	public void effectsPlayOnTheirChannels() {
		menu(0);
		ShadowSoundPool effects = effects();
		assertTrue(effects.wasResourcePlayed(R.raw.select));
		ShadowSoundPool.Playback engine = effects.getResourcePlaybacks(R.raw.engine).get(0);
		// The engine sound loops forever (-1) at volume 0.3, while "go" plays only once the
		// countdown has run 60 more frames.
		assertEquals(-1, engine.loop);
		assertEquals(0.3f, engine.leftVolume, 0.001);
		assertEquals(0, effects.getResourcePlaybacks(R.raw.go).size());
		frames(60);
		assertEquals(1, effects.getResourcePlaybacks(R.raw.go).size());
	}

	@Test
	public void engineLoadsItsTitleThroughTheAssetBridge() {
		assertEquals(1, said("title.png 612 bytes, 256x128, format 1, stride 1024, centre RGBA 200,30,30,255"));
		File descriptors = new File("/proc/self/fd");
		int open = descriptors.list().length;
		for (int load = 0; load < 20; load++) {
			game.CLib.getFileLength("title.png");
			// The loop makes 20 rounds of two calls, 40 openFd calls in all, which stays within
			// the allowance of 60 below.
			ReflectionHelpers.callInstanceMethod(game.CLib, "getFileBuffer", ClassParameter.from(String.class, "title.png"));
		}
		// Robolectric's openFd keeps one descriptor a call of its own; the bridge must keep none.
		assertTrue(descriptors.list().length < open + 60);
	}

	@Test
	public void websiteOpensTheAddress() {
		menu(4);
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Opening the store page is seen only as the next started activity, an ACTION_VIEW intent
		// with that data.
		assertEquals("market://details?id=com.fennetro.cromag", view.getDataString());
	}

	@Test
	public void aRaceLeftMidwayIsSavedAndRestoredOnce() throws Exception {
		menu(0);
		controller.pause();
		File save = game.getFileStreamPath("CROMAG_SAVE_GAME");
		assertTrue(save.exists());
		controller.resume().windowFocusChanged(true);
		frames(1);
		// menu(0) raced 3 frames before the pause, and that count comes back from the save. The
		// file is deleted once loaded and the race resumes into the pause dialog.
		assertEquals(1, said("load state: 3 frames raced"));
		assertFalse(save.exists());
		assertTrue(dialog().isShowing());
		// An empty save file is also consumed: loadGame deletes it rather than leaving it for the
		// next launch.
		Files.write(save.toPath(), new byte[0]);
		game.loadGame();
		assertFalse(save.exists());
	}

	@Test
	public void leavingPausesAndComingBackResumes() {
		controller.pause();
		assertFalse(music().isPlaying());
		// Pausing stops the music and unregisters the accelerometer listener, and resume restores
		// both.
		assertFalse(shadowOf(sensors()).hasListener(game));
		controller.resume().windowFocusChanged(true);
		idle();
		assertTrue(shadowOf(sensors()).hasListener(game));
		assertTrue(music().isPlaying());
	}

	@Test
	public void unpluggingTheControllingPadPausesTheRace() {
		plugPad();
		menu(0);
		// A button from PAD makes it the controlling pad, so its later removal pauses the race and
		// shows the pause dialog.
		press(KeyEvent.KEYCODE_BUTTON_X);
		unplugPad();
		assertEquals(1, said("race paused"));
		assertTrue(dialog().isShowing());
	}
}
