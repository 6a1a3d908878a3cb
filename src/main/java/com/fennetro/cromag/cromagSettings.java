/*
 * Stores and applies the game's settings (music and SFX switches and volumes, difficulty, steering
 * sensitivity, reverse-steering inversion, southPaw and flipGasBreak) in the private
 * SharedPreferences file "Settings". setActivity calls loadDefaultsForGame, which reads each
 * stored value and forwards it as a message to the activity's audioHandler or mainThreadHandler,
 * or writes it straight into an activity field. showSettingsLayout inflates the settings view,
 * fills its widgets from the stored values and attaches listeners that stage changes in a shared
 * editor and also send them live. The editor is committed by saveSettings, and hideSettingsLayout
 * removes the view again.
 */
package com.fennetro.cromag;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

public class cromagSettings {
	// define the name of our shared preference list
	private static String SPName = "Settings";
	/**
	 * Fetched again in both loadDefaultsForGame and showSettingsLayout; loadSettings and the
	 * volume and sensitivity click listeners read current values from it.
	 */
	private SharedPreferences SP;
	/**
	 * Null until showSettingsLayout has run, so saveSettings and every listener depend on the
	 * layout having been shown first.
	 */
	private SharedPreferences.Editor PrefEditor;
	/**
	 * True from showSettingsLayout until hideSettingsLayout.
	 */
	public boolean settingsIsVisible = false;
	cromag myActivity;

	// called by main activity to set a pointer to i in the settings object
	public void setActivity(cromag _activity) {
		settingsIsVisible = false;
		myActivity = _activity;
		// Must come after myActivity is assigned, since loading reads the preferences and both
		// handlers through the activity.
		loadDefaultsForGame();
	}

	/**
	 * Puts widget values that match the fallbacks used elsewhere: volumes 0.4 and 0.6 as 40 and 60
	 * percent, Medium difficulty, sensitivity 66 and inversion on.
	 */
	private void setDefaults() {
		// Music On/Off
		ToggleButton musicOnOffButton = (ToggleButton) myActivity
				.findViewById(R.id.MusicToggle);
		musicOnOffButton.setChecked(true);

		// Music Volume
		ProgressBar musicVol = (ProgressBar) myActivity
				.findViewById(R.id.MusicProgBar);
		musicVol.setProgress(40);

		// SFX On/Off
		ToggleButton sfxOnOffButton = (ToggleButton) myActivity
				.findViewById(R.id.SFXToggle);
		sfxOnOffButton.setChecked(true);

		// SFX Volume
		ProgressBar sfxVol = (ProgressBar) myActivity
				.findViewById(R.id.SFXProgBar);
		sfxVol.setProgress(60);

		// Difficulty
		RadioButton difficulty = (RadioButton) myActivity
				.findViewById(R.id.SetDifficultyMedium);
		difficulty.setChecked(true);

		// Steering Sensitivity
		ProgressBar steeringSens = (ProgressBar) myActivity
				.findViewById(R.id.sensitivityProgBar);
		steeringSens.setProgress(66);

		// Invert Rev Steering
		ToggleButton invertRevSteerOnOffButton = (ToggleButton) myActivity
				.findViewById(R.id.InvSteeringToggle);
		invertRevSteerOnOffButton.setChecked(true);
	}

	/**
	 * When a key is missing, these fallbacks apply: music on at volume 0.4, SFX on at 0.6, POV
	 * off, difficulty 1, sensitivity 66, reverse inversion on, and southPaw and flipGasBreak off.
	 * Each value reaches the game only through a handler message or an activity field.
	 */
	public void loadDefaultsForGame() {
		SP = myActivity.getSharedPreferences(SPName, Context.MODE_PRIVATE);

		boolean MusicToggle = SP.getBoolean("MusicOnOff", true);
		myActivity.audioHandler.sendEmptyMessage(MusicToggle ? cromagAudio.RESUMESONG : cromagAudio.PAUSESONG);

		// send musicVol as message to audiohandler
		Message volMsg = Message.obtain();
		volMsg.what = cromagAudio.ADJUSTVOLUME;
		Bundle newVolData = new Bundle();
		// Volumes are stored as fractions from 0 to 1. The settings widgets show them as
		// percentages.
		float volume = SP.getFloat("MusicVol", (float) 0.4);
		newVolData.putFloat("newVal", volume);
		volMsg.setData(newVolData);
		myActivity.audioHandler.sendMessage(volMsg);

		// send SFXToggle as message to audiohandler
		boolean SFXToggle = SP.getBoolean("SFXOnOff", true);
		if (SFXToggle) {
			myActivity.audioHandler.sendEmptyMessage(cromagAudio.STARTALLSFX);
		} else {
			myActivity.audioHandler.sendEmptyMessage(cromagAudio.STOPALLSFX);
		}

		// send sfxVol as message to audiohandler
		Message sfxMsg = Message.obtain();
		sfxMsg.what = cromagAudio.ADJUSTSFXVOLUME;
		Bundle newSFXData = new Bundle();
		volume = SP.getFloat("SFXVol", (float) 0.6);
		newSFXData.putFloat("newVal", volume);
		sfxMsg.setData(newSFXData);
		myActivity.audioHandler.sendMessage(sfxMsg);

		// POVOnOff is only read here and defaults to off; nothing in this class writes it.
		int povMessage = cromag.POVOFF;
		if (SP.getBoolean("POVOnOff", false))
			povMessage = cromag.POVON;
		myActivity.mainThreadHandler.sendEmptyMessage(povMessage);

		// send difficulty as message to main thread
		Message diffMsg = Message.obtain();
		diffMsg.what = cromag.UPDATE_DIFFICULTY;
		Bundle newDiffData = new Bundle();
		newDiffData.putInt("newDiff", SP.getInt("Difficulty", 1));
		diffMsg.setData(newDiffData);
		myActivity.mainThreadHandler.sendMessage(diffMsg);

		// send steering sensitivity as message to main thread
		Message sensMsg = Message.obtain();
		sensMsg.what = cromag.UPDATESENS;
		Bundle newSensData = new Bundle();
		newSensData.putInt("Sens", SP.getInt("SteeringSens", 66));
		sensMsg.setData(newSensData);
		myActivity.mainThreadHandler.sendMessage(sensMsg);

		// send rev steering on/off as message to main thread
		boolean InvertRevSteerOnOff = SP.getBoolean("InvertRevSteerOnOff",
				true);
		if (InvertRevSteerOnOff)
			myActivity.mainThreadHandler.sendEmptyMessage(cromag.INVSTEERON);
		else
			myActivity.mainThreadHandler.sendEmptyMessage(cromag.INVSTEEROFF);

		// These two settings bypass the handlers and are written directly into activity fields.
		myActivity.southPaw = SP.getBoolean("southPaw", false);
		myActivity.flipGasBreak = SP.getBoolean("flipGasBreak", false);
	}

	/**
	 * Needs SP set and the settings view already inflated, since every widget is looked up by id
	 * on the activity.
	 */
	private void loadSettings() {
		// Music On/Off
		ToggleButton musicOnOffButton = (ToggleButton) myActivity
				.findViewById(R.id.MusicToggle);
		musicOnOffButton.setChecked(SP.getBoolean("MusicOnOff", true));

		// Music Volume
		ProgressBar musicVol = (ProgressBar) myActivity
				.findViewById(R.id.MusicProgBar);
		// get setting and convert to int percentage
		float musicPercent = SP.getFloat("MusicVol", (float) 0.4) * 100;
		// A stored value of 0.4 becomes 40 on the bar. The int cast truncates any fractional
		// percent.
		musicVol.setProgress((int) musicPercent);

		// SFX On/Off
		ToggleButton sfxOnOffButton = (ToggleButton) myActivity
				.findViewById(R.id.SFXToggle);
		sfxOnOffButton.setChecked(SP.getBoolean("SFXOnOff", true));

		// SFX Volume
		ProgressBar sfxVol = (ProgressBar) myActivity
				.findViewById(R.id.SFXProgBar);
		sfxVol.setProgress((int) (SP.getFloat("SFXVol", (float) 0.6) * 100));

		// Difficulty
		// default to Medium difficulty - 0 = Easy, 1 = Medium, other = Hard
		int difficulty = SP.getInt("Difficulty", 1);
		// Any stored value other than 0 or 1 shows as Hard.
		if (difficulty == 0) {
			((RadioButton) myActivity.findViewById(R.id.SetDifficultyEasy))
					.setChecked(true);
		} else if (difficulty == 1) {
			((RadioButton) myActivity.findViewById(R.id.SetDifficultyMedium))
					.setChecked(true);
		} else {
			((RadioButton) myActivity.findViewById(R.id.SetDifficultyHard))
					.setChecked(true);
		}

		// Steering Sensitivity
		ProgressBar steeringSens = (ProgressBar) myActivity
				.findViewById(R.id.sensitivityProgBar);
		steeringSens.setProgress(SP.getInt("SteeringSens", 66));

		// Invert Rev Steering
		ToggleButton invertRevSteerOnOffButton = (ToggleButton) myActivity
				.findViewById(R.id.InvSteeringToggle);
		invertRevSteerOnOffButton.setChecked(SP.getBoolean(
				"InvertRevSteerOnOff", true));

		// southPaw controls toggle
		ToggleButton southPawToggle = (ToggleButton) myActivity
				.findViewById(R.id.southPawToggle);
		southPawToggle.setChecked(SP.getBoolean("southPaw", false));

		// flip Gas Break toggle
		ToggleButton flipGasBreak = (ToggleButton) myActivity
				.findViewById(R.id.flipGasBreak);
		flipGasBreak.setChecked(SP.getBoolean("flipGasBreak", false));
	}

	/**
	 * Writes every change staged in PrefEditor since showSettingsLayout created it, including
	 * toggles and difficulty, which are not committed anywhere else.
	 */
	public void saveSettings() {
		PrefEditor.commit();
	}

	public void showSettingsLayout() {
		settingsIsVisible = true;

		LinearLayout mainLayout = (LinearLayout) myActivity
				.findViewById(R.id.mainLayout);
		LayoutInflater inflater = (LayoutInflater) myActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without attaching, then inserted at index 0. hideSettingsLayout
		// relies on it staying at that index.
		View settingLayout = inflater.inflate(R.layout.settings, mainLayout,
				false);
		mainLayout.addView(settingLayout, 0);

		SP = myActivity.getSharedPreferences(SPName, Context.MODE_PRIVATE);
		// A fresh editor is made on each show, so earlier uncommitted changes are not carried
		// over.
		PrefEditor = SP.edit();

		// Widgets are filled before any listener is attached, so these initial setChecked calls do
		// not stage edits or send messages.
		loadSettings();

		// Done Button
		Button doneButton = (Button) myActivity.findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The save is queued before the hide.
				myActivity.mainThreadHandler.sendEmptyMessage(cromag.SAVESETTINGS);
				myActivity.mainThreadHandler.sendEmptyMessage(cromag.HIDESETTINGSLAYOUT);
			}
		});
		// Gives the Done button initial focus, so key or trackball navigation starts from it.
		doneButton.requestFocus();
		doneButton.setSelected(true);
		doneButton.setFocusable(true);
		doneButton.setFocusableInTouchMode(true);

		// Music On/Off
		ToggleButton musicOnOffButton = (ToggleButton) myActivity
				.findViewById(R.id.MusicToggle);
		// Only stages the new value; it is stored when the editor is next committed. Playback
		// changes at once.
		musicOnOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean switchOnOff) {
				if (switchOnOff) {
					PrefEditor.putBoolean("MusicOnOff", true);
					myActivity.audioHandler.sendEmptyMessage(cromagAudio.RESUMESONG);
				} else {
					PrefEditor.putBoolean("MusicOnOff", false);
					myActivity.audioHandler.sendEmptyMessage(cromagAudio.PAUSESONG);
				}
			}
		});

		// Music Volume
		ProgressBar musicVol = (ProgressBar) myActivity
				.findViewById(R.id.MusicProgBar);
		// Returning true consumes the touch, so the click listener below is reached only through
		// key presses. The fraction works out to x / width: on a bar 200 wide, a touch at x 50
		// gives 1 - 150/200 = 0.25, shown as 25.
		musicVol.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent me) {
				// call set progress based on touch

				float newVolumeSetting = 1 - (v.getWidth() - me.getX())
						/ v.getWidth();
				((ProgressBar) v).setProgress((int) (newVolumeSetting * 100));
				PrefEditor.putFloat("MusicVol", newVolumeSetting);
				// Committing the shared editor also writes any toggle or difficulty change still
				// staged.
				PrefEditor.commit();
				Message newMsg = Message.obtain();
				newMsg.what = cromagAudio.ADJUSTVOLUME;
				Bundle newData = new Bundle();
				newData.putFloat("newVal", newVolumeSetting);
				newMsg.setData(newData);
				myActivity.audioHandler.sendMessage(newMsg);
				return true;
			}

		});

		// Steps the volume up by 0.1 from the stored value, or from 0.5 if none is stored. For
		// example, 0.95 becomes 1.05 and is clamped to 1, while 1.0 becomes 1.1, which is at least
		// 1.09, so it wraps to 0.
		musicVol.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// add 10% and set value
				float newVolumeSetting = SP.getFloat("MusicVol",
						(float) 0.5);
				newVolumeSetting += .1;
				// clamp to 100%, wrap around to 0 past it
				if (newVolumeSetting > 1 && newVolumeSetting < 1.09)
					newVolumeSetting = 1;
				else if (newVolumeSetting >= 1.09)
					newVolumeSetting = 0;
				((ProgressBar) v)
						.setProgress((int) (newVolumeSetting * 100));
				PrefEditor.putFloat("MusicVol", newVolumeSetting);
				PrefEditor.commit();
				Message newMsg = Message.obtain();
				newMsg.what = cromagAudio.ADJUSTVOLUME;
				Bundle newData = new Bundle();
				newData.putFloat("newVal", newVolumeSetting);
				newMsg.setData(newData);
				myActivity.audioHandler.sendMessage(newMsg);
			}
		});

		// A green multiply tint marks the focused bar, and white removes the tint again.
		musicVol.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					((ProgressBar) v)
							.getProgressDrawable()
							.setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY); // set color to green
				else
					((ProgressBar) v)
							.getProgressDrawable()
							.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY); // set color to white

			}
		});
		musicVol.setFocusable(true);

		// SFX On/Off
		ToggleButton sfxOnOffButton = (ToggleButton) myActivity
				.findViewById(R.id.SFXToggle);
		// Like the music switch: the change is staged and STARTALLSFX or STOPALLSFX is sent
		// immediately.
		sfxOnOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean switchOnOff) {
				if (switchOnOff) {
					PrefEditor.putBoolean("SFXOnOff", true);
					myActivity.audioHandler.sendEmptyMessage(cromagAudio.STARTALLSFX);
				} else {
					PrefEditor.putBoolean("SFXOnOff", false);
					myActivity.audioHandler.sendEmptyMessage(cromagAudio.STOPALLSFX);
				}
			}
		});
		// SFX Volume
		ProgressBar sfxVol = (ProgressBar) myActivity
				.findViewById(R.id.SFXProgBar);
		// Same position-to-fraction mapping as the music bar, but stored under SFXVol and sent as
		// ADJUSTSFXVOLUME.
		sfxVol.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent me) {
				// call set progress based on touch

				float newVolumeSetting = 1 - (v.getWidth() - me.getX())
						/ v.getWidth();
				((ProgressBar) v).setProgress((int) (newVolumeSetting * 100));
				PrefEditor.putFloat("SFXVol", newVolumeSetting);
				PrefEditor.commit();
				Message newMsg = Message.obtain();
				newMsg.what = cromagAudio.ADJUSTSFXVOLUME;
				Bundle newData = new Bundle();
				newData.putFloat("newVal", newVolumeSetting);
				newMsg.setData(newData);
				myActivity.audioHandler.sendMessage(newMsg);
				return true;
			}

		});

		// Same 0.1 step, clamp and wrap as the music bar, applied to SFXVol.
		sfxVol.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// add 10% and set value
				float newVolumeSetting = SP.getFloat("SFXVol",
						(float) 0.5);
				newVolumeSetting += .1;
				// clamp to 100%, wrap around to 0 past it
				if (newVolumeSetting > 1 && newVolumeSetting < 1.09)
					newVolumeSetting = 1;
				else if (newVolumeSetting >= 1.09)
					newVolumeSetting = 0;
				((ProgressBar) v)
						.setProgress((int) (newVolumeSetting * 100));
				PrefEditor.putFloat("SFXVol", newVolumeSetting);
				PrefEditor.commit();
				Message newMsg = Message.obtain();
				newMsg.what = cromagAudio.ADJUSTSFXVOLUME;
				Bundle newData = new Bundle();
				newData.putFloat("newVal", newVolumeSetting);
				newMsg.setData(newData);
				myActivity.audioHandler.sendMessage(newMsg);
			}
		});

		// Same green and white focus tint as the music bar.
		sfxVol.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					((ProgressBar) v)
							.getProgressDrawable()
							.setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY); // set color to green
				else
					((ProgressBar) v)
							.getProgressDrawable()
							.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY); // set color to white
			}

		});
		sfxVol.setFocusable(true);

		// Difficulty
		RadioGroup difficulty = (RadioGroup) myActivity
				.findViewById(R.id.SetDifficulty);
		// Difficulty is staged as 0, 1 or 2 and sent to the main thread.
		difficulty
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// send difficulty as message to main thread
						int newDiff = 1;
						// 0 = Easy, 1 = Medium, 2 = Hard
						if (checkedId == R.id.SetDifficultyEasy) {
							newDiff = 0;
							PrefEditor.putInt("Difficulty", 0);
						} else if (checkedId == R.id.SetDifficultyMedium) {
							newDiff = 1;
							PrefEditor.putInt("Difficulty", 1);
						} else if (checkedId == R.id.SetDifficultyHard) {
							newDiff = 2;
							PrefEditor.putInt("Difficulty", 2);
						} else {
							Log.i("cromag", "checkedID = "
									+ String.valueOf(checkedId));
						}
						Message newMsg = Message.obtain();
						newMsg.what = cromag.UPDATE_DIFFICULTY;
						Bundle newData = new Bundle();
						newData.putInt("newDiff", newDiff);
						newMsg.setData(newData);
						myActivity.mainThreadHandler.sendMessage(newMsg);
					}
				});

		// Steering Sensitivity
		ProgressBar steeringSens = (ProgressBar) myActivity
				.findViewById(R.id.sensitivityProgBar);
		// The subtracted percent is truncated before subtracting, which rounds the result up. On a
		// bar 200 wide, x 50 gives 100 - 75 = 25, and x 51 gives 100 - (int) 74.5 = 26.
		steeringSens.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent me) {
				// call set progress based on touch

				int newSteeringSensSetting = 100 - (int) ((v.getWidth() - me.getX())
						/ v.getWidth() * 100);
				((ProgressBar) v).setProgress(newSteeringSensSetting);
				PrefEditor.putInt("SteeringSens", newSteeringSensSetting);
				PrefEditor.commit();
				Message newMsg = Message.obtain();
				newMsg.what = cromag.UPDATESENS;
				Bundle newData = new Bundle();
				newData.putInt("Sens", newSteeringSensSetting);
				newMsg.setData(newData);
				myActivity.mainThreadHandler.sendMessage(newMsg);
				return true;
			}

		});

		// Steps by 3 from the stored value, or from 66 if none is stored. For example, 98 or 99
		// clamps to 100, while 100 becomes 103 and wraps to 0.
		steeringSens.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// add 3% and set value
				int newSteeringSensSetting = SP.getInt("SteeringSens", 66);
				newSteeringSensSetting += 3;
				// clamp to 100, wrap around to 0 past it
				if (newSteeringSensSetting > 100 && newSteeringSensSetting < 103)
					newSteeringSensSetting = 100;
				else if (newSteeringSensSetting >= 103)
					newSteeringSensSetting = 0;
				((ProgressBar) v).setProgress(newSteeringSensSetting);
				PrefEditor.putInt("SteeringSens", newSteeringSensSetting);
				PrefEditor.commit();
				Message newMsg = Message.obtain();
				newMsg.what = cromag.UPDATESENS;
				Bundle newData = new Bundle();
				newData.putInt("Sens", newSteeringSensSetting);
				newMsg.setData(newData);
				myActivity.mainThreadHandler.sendMessage(newMsg);
			}
		});

		// Same green and white focus tint as the volume bars.
		steeringSens.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					((ProgressBar) v)
							.getProgressDrawable()
							.setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY); // set color to green
				else
					((ProgressBar) v)
							.getProgressDrawable()
							.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY); // set color to white
			}

		});
		steeringSens.setFocusable(true);

		// Invert Rev Steering
		ToggleButton invertRevSteerOnOffButton = (ToggleButton) myActivity
				.findViewById(R.id.InvSteeringToggle);
		// Stages the same key that loadDefaultsForGame reads at startup and sends the matching
		// inversion message now.
		invertRevSteerOnOffButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean switchOnOff) {
						PrefEditor.putBoolean("InvertRevSteerOnOff", switchOnOff);
						if (switchOnOff)
							myActivity.mainThreadHandler
									.sendEmptyMessage(cromag.INVSTEERON);
						else
							myActivity.mainThreadHandler
									.sendEmptyMessage(cromag.INVSTEEROFF);
					}
				});
		
		//southPaw control settings 
		ToggleButton southPawButton = (ToggleButton) myActivity
				.findViewById(R.id.southPawToggle);
		// This and the next switch stage the preference and update the activity field directly,
		// with no message.
		southPawButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean switchOnOff) {
						PrefEditor.putBoolean("southPaw", switchOnOff);
						myActivity.southPaw = switchOnOff;
					}
				});

		//flip gas break buttons 
		ToggleButton flipGasBreakButton = (ToggleButton) myActivity
				.findViewById(R.id.flipGasBreak);
		flipGasBreakButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean switchOnOff) {
						PrefEditor.putBoolean("flipGasBreak", switchOnOff);
						myActivity.flipGasBreak = switchOnOff;
					}
				});
	}

	/**
	 * Assumes the settings view is still child 0 of mainLayout. It commits nothing, so staged
	 * changes are stored only if saveSettings runs.
	 */
	public void hideSettingsLayout() {
		LinearLayout mainLayout = (LinearLayout) myActivity
				.findViewById(R.id.mainLayout);
		mainLayout.removeViewAt(0);
		settingsIsVisible = false;
	}
}
