/*
 * Hosts the racing game's Android activity: it sets up a full-screen window, the GL view, audio,
 * settings and three prebuilt dialogs, then feeds tilt readings, keys and gamepad input into the
 * cromagLib game object. Work is queued onto the UI thread through two Handlers, each keyed by
 * message codes: mainThreadHandler for settings, dialogs and game options, and audioHandler for
 * cromagAudio calls. Shared flags tie the dialogs, key handlers and focus callbacks together.
 * These are dialogOut, justInPauseMenu, reInit and controllingPlayer, so keys are ignored while a
 * dialog is out and only the first gamepad to press a key controls the game. onCreate runs
 * finishInit once, onPause saves the game and drops the sensor and device listeners, and the next
 * regain of window focus re-registers the sensor and resumes audio.
 */
package com.fennetro.cromag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class cromag extends Activity implements SensorEventListener, InputManager.InputDeviceListener  {
	/**
	 * Message code that makes mainThreadHandler call finishInit; it sits apart from the codes
	 * below but shares their numbering, so every code from 0 to 12 is distinct.
	 */
	public static final int FINISH_INIT = 11;
	
	// Messages that can be sent
	public static final int SHOWSETTINGSLAYOUT = 0;
	/**
	 * Codes read from msg.what by mainThreadHandler; UPDATESENS and UPDATE_DIFFICULTY also need a
	 * Bundle attached, because the handler reads their values from msg.peekData().
	 */
	public static final int HIDESETTINGSLAYOUT = 1;
	public static final int SAVESETTINGS = 2;
	public static final int UPDATESENS = 3;
	public static final int DISPLAY_PAUSE_DIALOG = 4;
	public static final int DISPLAY_CREDITS_DIALOG = 5;
	public static final int POVON = 6;
    public static final int POVOFF = 7;
    public static final int UPDATE_DIFFICULTY = 8;
    public static final int INVSTEERON = 9;
    public static final int INVSTEEROFF = 10;
    public static final int DISPLAY_HELP_DIALOG = 12;
    /**
     * Each button constant is a single distinct bit, so the game side can keep several pressed
     * buttons in one int mask; handleGamepadButton passes exactly one of them per call.
     */
    private static final int BUTTON_DPAD_UP = 0x0001;
    private static final int BUTTON_DPAD_DOWN = 0x0002;
    private static final int BUTTON_DPAD_LEFT = 0x0004;
    private static final int BUTTON_DPAD_RIGHT = 0x0008;
    private static final int BUTTON_START = 0x0010;
    private static final int BUTTON_BACK = 0x0020;
    private static final int BUTTON_LEFT_THUMB = 0x0040;
    private static final int BUTTON_RIGHT_THUMB = 0x0080;
    private static final int BUTTON_LEFT_SHOULDER = 0x0100;
    private static final int BUTTON_RIGHT_SHOULDER = 0x0200;
    private static final int BUTTON_A = 0x1000;
    private static final int BUTTON_B = 0x2000;
    private static final int BUTTON_X = 0x4000;
    private static final int BUTTON_Y = 0x8000;
	
	// Game-Related objects and variables
	public cromagLib CLib = new cromagLib();
	public cromagAudio CAudio = new cromagAudio();
	/**
	 * Found by id in finishInit after setContentView, so it stays null until then.
	 */
	cromagView CView;
	cromagSettings CSettings = new cromagSettings();
	public AssetManager assetManager;
	
	
	/**
	 * Ids passed to showDialog and dismissDialog; onCreateDialog maps each one to a dialog built
	 * ahead of time in finishInit.
	 */
	static final int PAUSE_DIALOG = 0;
    static final int CREDITS_DIALOG = 1;
    static final int HELP_DIALOG = 2;

    private AlertDialog pauseDialog;
    private AlertDialog creditsDialog;
    private AlertDialog helpDialog;
    private AlertDialog downloadDialog;
    private AlertDialog downloadConnectLostDialog;
    
    /**
     * Fetched in finishInit and registered again on each regain of window focus, after onPause
     * unregisters the listener.
     */
    private Sensor mAccelerometer;
    private InputManager mInputManager;
    
	// Sensor-Related objects and variables
    private SensorManager mSensorManager = null;
    /**
     * Last tilt reading in units of g, as sent to CLib.updateAccelerate.
     */
    float xSens, ySens, zSens;
    /**
     * Display rotation read once in finishInit; setSensorRotationDefaults turns it into the axis
     * indexes and signs below.
     */
    int screenRot = 0;
    /**
     * Indexes into SensorEvent.values choosing which raw axis feeds the game's x, y and z.
     */
    int xSensDir = 0, ySensDir = 1, zSensDir = 2;
    int reverseXSensSign = -1, reverseYSensSign = -1; 
    /**
     * Device id of the gamepad that controls the game; -1 means none yet, so the next gamepad or
     * joystick key event claims control.
     */
    int controllingPlayer = -1;
    
    // Initialization Variables
    public boolean reInit = true;
    public boolean flipGasBreak = false;
    public boolean southPaw = false;
    
    // Misc Variable
    private boolean currButtonDown = false;
    /**
     * Static fields outlive a single activity instance, so prevHasFocus and justInPauseMenu carry
     * over if the activity is recreated within the same process.
     */
    public static int versionNum = 200;
  
    private static int isValid = 20;
    private static boolean prevHasFocus = false;
    /**
     * dialogOut is true while one of this activity's dialogs is shown; key handlers ignore input
     * then, and each dialog button acts only while it is set.
     */
    private boolean dialogOut = false, cameFromPauseDialog = false;
    private static boolean justInPauseMenu = false;
    boolean onResumeCompleted = false, checkStarted = false, firstFinish = true;
    public boolean isInWebsite = false;
	
    ///////////////////////////////////////////////////////////////////////////////////////////
    // Functions Definitions my start here.
    ///////////////////////////////////////////////////////////////////////////////////////////
  	
    // Activity Functions
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The title feature must be requested before any content view is set, and finishInit sets
    	// that view, so this order has to stay.
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Flag the Amazon build before proceeding
        firstFinish = true;
        // Marks the game library for a particular store build before the view and audio start.
        CLib.setAmazon(true);
        
        getWindowManager().getDefaultDisplay();
        cameFromPauseDialog = false;
        isInWebsite = false;

        mInputManager = (InputManager)getSystemService(Context.INPUT_SERVICE);

        // firstFinish was just set true, so this call does the full setup; any later FINISH_INIT
        // message finds it false and does nothing.
        finishInit();
    }
    
    /**
     * Registering with a null Handler delivers device added and removed callbacks on this thread;
     * onPause unregisters, so the two calls stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mInputManager.registerInputDeviceListener(this, null);
    }

    /**
     * Created in a field initializer on the thread that builds the activity, so this Handler runs
     * its messages on the UI thread, where views and dialogs may be touched.
     */
    public Handler mainThreadHandler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
            Bundle b = msg.peekData();
            
            if (msg.what == SHOWSETTINGSLAYOUT) {         	
            	CSettings.showSettingsLayout();
            } else if (msg.what == HIDESETTINGSLAYOUT) {
            	CSettings.hideSettingsLayout();
            	
        		// Settings opened from the pause dialog return to it: the screen is redrawn behind
        		// it and the dialog is queued to show again, then the flag is cleared so later
        		// hides skip this.
        		if (cameFromPauseDialog) {
        			CLib.reDrawScreen();
        			mainThreadHandler.sendEmptyMessage(DISPLAY_PAUSE_DIALOG);
            		cameFromPauseDialog = false;
        		}
            	
            } else if (msg.what == SAVESETTINGS) {
            	CSettings.saveSettings();
            } else if (msg.what == UPDATESENS) {
            	CLib.changeSteerSens(b.getInt("Sens"));
            } else if (msg.what == DISPLAY_PAUSE_DIALOG) {
        		// Marks that the window will lose focus to the pause dialog, so
        		// onWindowFocusChanged skips its resume actions when focus comes back after the
        		// dialog.
        		justInPauseMenu=true;
            	CAudio.pauseAllSFX();
	    		
        		dialogOut = true;
        		showDialog(PAUSE_DIALOG);
            } else if (msg.what == DISPLAY_HELP_DIALOG) {
            	dialogOut = true;
        		showDialog(HELP_DIALOG);
        		Log.i("CMR", "HELP DIALOG IS OUT!");
        	} else if (msg.what == DISPLAY_CREDITS_DIALOG) {
            		dialogOut = true;
            		showDialog(CREDITS_DIALOG);
            		Log.i("CMR", "CREDITS DIALOG IS OUT!");
            } else if (msg.what == POVON) {
            	CLib.povSwitch(true);
            } else if (msg.what == POVOFF) {
            	CLib.povSwitch(false);
            } else if (msg.what == UPDATE_DIFFICULTY) {
            	CLib.switchDifficulty(b.getInt("newDiff"));
            } else if (msg.what == INVSTEERON) {
            	CLib.invSteerSwitch(true);
            } else if (msg.what == INVSTEEROFF) {
            	CLib.invSteerSwitch(false);
            } else if (msg.what == FINISH_INIT) {
            	finishInit();
            } 
        }
    };
    
    /**
     * Runs the one-time setup; firstFinish guards it so the onCreate call and a FINISH_INIT
     * message cannot both build the view, dialogs and sensor listener.
     */
    private void finishInit() {
    	if (firstFinish) {
	    	firstFinish = false;
	        // Must come before findViewById below, which looks the GL view up in this layout.
	        setContentView(R.layout.main);
	        assetManager = getAssets();

	        initPauseDialog();
	        initCreditsDialog();
	        initHelpDialog();
	
	        CAudio.init(this);
		    CLib.setActivity(this);
		    CView = (cromagView) findViewById(R.id.glSurface);
		    CView.setActivity(this);
		    CView.initView();
		    
		    CSettings.setActivity(this);
		    
	        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	        // When the sensor service is absent, no listener is registered and the game receives
	        // no tilt updates.
	        if (mSensorManager != null) {
	        	mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	        }
	        
			// With the rotation known, setSensorRotationDefaults picks the axes so that tilt means
			// the same thing in every screen orientation.
			screenRot = getWindowManager().getDefaultDisplay().getRotation();
			setSensorRotationDefaults();
			
			onResumeCompleted = true;
    	}
	}
    
    /**
     * Maps an Android key code to one game button bit and forwards it to CLib.handleButton,
     * returning its answer; unmapped keys leave buttonCode at 0 and return false, so the caller
     * passes them on to the platform.
     */
    private boolean handleGamepadButton(int keyCode, boolean isDown) {
    	int buttonCode  = 0;
		switch (keyCode) {
	        case KeyEvent.KEYCODE_DPAD_UP:
	        	buttonCode = BUTTON_DPAD_UP;
	            break;
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        	buttonCode = BUTTON_DPAD_DOWN;
	            break;
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        	buttonCode = BUTTON_DPAD_LEFT;
	            break;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        	buttonCode = BUTTON_DPAD_RIGHT;
	            break;
	        case KeyEvent.KEYCODE_BUTTON_START:
	        	buttonCode = BUTTON_START;
	            break;
	        case KeyEvent.KEYCODE_BUTTON_A:
	        	buttonCode = BUTTON_A;
	            break;
	        case KeyEvent.KEYCODE_BUTTON_B:
	        	buttonCode = BUTTON_B;
	            break;
	        case KeyEvent.KEYCODE_BUTTON_X:
	        	buttonCode = BUTTON_X;
	            break;
	        case KeyEvent.KEYCODE_BUTTON_Y:
	        	buttonCode = BUTTON_Y;
	            break;
	        case KeyEvent.KEYCODE_BUTTON_L1:
	        	// flipGasBreak swaps the shoulder buttons; with it set, L1 sends
	        	// BUTTON_RIGHT_SHOULDER (0x0200) and R1 sends BUTTON_LEFT_SHOULDER (0x0100).
	        	if (flipGasBreak) {
	        		buttonCode = BUTTON_RIGHT_SHOULDER;
	        	} else {
	        		buttonCode = BUTTON_LEFT_SHOULDER;
	        	}
	            break;
	        case KeyEvent.KEYCODE_BUTTON_R1:
	        	if (flipGasBreak) {
	        		buttonCode = BUTTON_LEFT_SHOULDER;
	        	} else {
	        		buttonCode = BUTTON_RIGHT_SHOULDER;
	        	}
	            break;
	        case KeyEvent.KEYCODE_BACK:
	        	buttonCode = BUTTON_BACK;
	        	// Back tells the library about the press before the button bit itself is sent.
	        	CLib.backpressed();
	            break;
    	}
		
		if (buttonCode != 0) {
    		return CLib.handleButton(buttonCode, isDown);
    	}	
    	return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.i("CMR", "OnKeyDown: " + String.valueOf(keyCode));
    	if (keyCode == KeyEvent.KEYCODE_BACK && !justInPauseMenu 
    			&& !event.isCanceled() && !dialogOut && !isInWebsite) {
    		// At the main menu, back first closes an open settings screen; the save message is
    		// queued before the hide message, and the Handler runs them in that order, so settings
    		// are stored before the layout goes away.
    		if (CLib.isAtMainMenu() && !dialogOut) {
    			if (CSettings.settingsIsVisible) {
    				mainThreadHandler.sendEmptyMessage(SAVESETTINGS);
    				mainThreadHandler.sendEmptyMessage(HIDESETTINGSLAYOUT);
    				return true;
    			}
    			
                // Otherwise back at the main menu asks before finishing the activity; No simply
                // closes the question.
                new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Quit?")
                .setMessage("Are you sure you want to quit?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    		} else {
		    	// Away from the main menu, back is sent to the game as BUTTON_BACK.
		    	if (handleGamepadButton(keyCode, true)) {
		    		return true;
		    	}
    		}
    	}
    	// Each test needs every bit of its source, gamepad or joystick. Only events from such
    	// sources reach the game here.
    	if (!event.isCanceled() && !dialogOut && !isInWebsite
				&& ((event.getSource() & InputDevice.SOURCE_GAMEPAD)
	                == InputDevice.SOURCE_GAMEPAD ||
	                (event.getSource() & InputDevice.SOURCE_JOYSTICK)
	                == InputDevice.SOURCE_JOYSTICK)) {
    		int thisDeviceId = event.getDeviceId();
	    	// An id of -1 means the event carries no device, so it skips controller tracking and
	    	// goes to the platform.
	    	if ( thisDeviceId != -1) {
	    		// The first gamepad to press a key becomes the controlling player; key presses
	    		// from other devices then fall through to super.
	    		if (controllingPlayer == -1) {
	    			controllingPlayer = thisDeviceId;
	    		}
	    		
	    		if (thisDeviceId == controllingPlayer && !CSettings.settingsIsVisible
		    			&& handleGamepadButton(keyCode, true)) {
		            return true;
	    		}
    		}
    	}
		// Anything not consumed above gets the platform's default handling.
		return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Releasing back, outside the pause menu and with no dialog out, sends BUTTON_BACK up to
    	// the game.
    	if (keyCode == KeyEvent.KEYCODE_BACK && !justInPauseMenu 
    			&& !event.isCanceled() && !dialogOut && !isInWebsite) {
    		if (handleGamepadButton(keyCode, false)) {
		    	return true;
    		}
    	} 
    	// Gamepad buttons and the dpad directions, which KeyEvent.isGamepadButton leaves out, go
    	// through this branch, so a released direction reaches the game too.
    	if (KeyEvent.isGamepadButton(keyCode)
    			|| (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT)) {
    		if ( !event.isCanceled() && !dialogOut && !isInWebsite
    				&& ((event.getSource() & InputDevice.SOURCE_GAMEPAD)
    					== InputDevice.SOURCE_GAMEPAD ||
    					(event.getSource() & InputDevice.SOURCE_JOYSTICK)
    					== InputDevice.SOURCE_JOYSTICK)) {			
    			int thisDeviceId = event.getDeviceId();
    			if (thisDeviceId != -1) {
    				if (controllingPlayer == -1) {
    	    			controllingPlayer = thisDeviceId;
    	    		}
    	    		
    				// Releases from devices other than the controlling one are not sent to the
    				// game.
    				if (thisDeviceId == controllingPlayer) {
    		    		// While settings are visible, release events from back and start are
    		    		// consumed instead of reaching the game or the platform; other keys fall
    		    		// through to super.
    		    		if (!CSettings.settingsIsVisible) {
    						if (handleGamepadButton(keyCode, false)) {		
        						return true;
    						}
    						
    					} else if (keyCode == KeyEvent.KEYCODE_BACK
    								|| keyCode == KeyEvent.KEYCODE_BUTTON_START) {
    						return true;
    					}
    					
    				}
    			}
    		}   		
    	}
		
		return super.onKeyUp(keyCode, event);
    }
    
    @Override
    // Runs the resume actions when the window regains focus
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The resume work runs only on a change from unfocused to focused, not right after the
        // pause menu, and only while reInit is set; onPause sets reInit and clears prevHasFocus,
        // so the first focus after a pause always qualifies.
        if (hasFocus && prevHasFocus != hasFocus && !justInPauseMenu && reInit) {
        	if (mSensorManager != null) { 
	        	mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	        }
	        onResumeCompleted=true;
	        isInWebsite=false;
	        CAudio.onResume();
	        if (!cromagAudio.sfxOff) {
	        	// Resume all sound effects
	        	audioHandler.sendEmptyMessage(cromagAudio.RESUMEALLSFX);
	        }
  
        }
        prevHasFocus = hasFocus;
        // Any regain of focus ends the pause-menu state, so the next real focus change runs the
        // resume work again.
        if (hasFocus) {
        	justInPauseMenu = false;
        }
    }
    
    // Basic pause of the app, saves the game data
    @Override
    protected void onPause() {
    	super.onPause();
	    // The game state is saved before audio stops, while the library still holds it.
	    saveGame();
	    CAudio.onPause();
	    CAudio.pauseAllSFX();
	    // These resets prepare onWindowFocusChanged to run its resume work when focus next comes
	    // back.
	    reInit = true;
	    justInPauseMenu = false;
	    prevHasFocus = false;
	    if (mSensorManager != null) {
	    	mSensorManager.unregisterListener(this);
	    }
	    // Pairs with the registration in onResume.
	    mInputManager.unregisterInputDeviceListener(this);
    }
    
    /**
     * Writes the library's state bytes to a private file; a null state writes nothing, an existing
     * file is left as it is, and a failed write deletes the file so no partial save remains.
     */
    public void saveGame() {
    	byte[] state = CLib.saveState();
    	String saveFileName = "CROMAG_SAVE_GAME";
        if (state != null) {
	        try {
	        	File saveFile = getFileStreamPath(saveFileName);
	        	if (!saveFile.exists()) {
	        		FileOutputStream fos = openFileOutput(saveFileName, MODE_PRIVATE);
		        	try {
		        		fos.write(state);
		        	} finally {
		        		fos.close();
		        	}
	        	}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				deleteFile(saveFileName);
			}
        } 
    }
    
    /**
     * Reads the whole save file in 1024-byte chunks, hands the bytes to CLib.setLoadState and then
     * deletes the file, so a save is loaded at most once; a missing file only prints the
     * exception.
     */
    public void loadGame() {
    	try {
	    	int BUFFER_SIZE = 1024;
	    	String saveFileName = "CROMAG_SAVE_GAME";
	    	FileInputStream fis = openFileInput(saveFileName);
	    	ByteArrayOutputStream outstream = new ByteArrayOutputStream();
	    	byte[] buffer = new byte[BUFFER_SIZE];
	    	int len = 0;
			while ((len = fis.read(buffer)) != -1) {
	    	    outstream.write(buffer, 0, len);
	    	}
			
	    	// Wrapping and rewinding puts the buffer at position 0, so get fills state with every
	    	// byte read, since state has the same length as the stream.
	    	ByteBuffer appened = ByteBuffer.wrap(outstream.toByteArray());
	    	appened.rewind();
	    	byte[] state = new byte[outstream.size()];
	    	if (state.length > 0) {
	    		state[0] = Byte.MAX_VALUE;
	    	}
	    	appened.get(state);
	    	CLib.setLoadState(state);
	    	fis.close();
	    	deleteFile(saveFileName);
    	} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    // Sensor-Related 
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
       	// Intentionally blank.
    }
      
    /**
     * Converts raw acceleration in m/s^2 to g by dividing by 9.81, picks axes and signs for the
     * screen rotation, and passes the three values to the game; for example, at ROTATION_0 a
     * reading of 9.81 on axis 1 gives xSens = -1 * 1.0 = -1.0.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
    	xSens = reverseXSensSign * (float) (event.values[xSensDir] / 9.81);
	    ySens = reverseYSensSign * (float) (event.values[ySensDir] / 9.81);
	    // Z is always negated and always read from axis 2, whatever the rotation.
	    zSens = (float) (-event.values[zSensDir] / 9.81);
		CLib.updateAccelerate(xSens, ySens, zSens);
    }
    
    /**
     * Sets the axis indexes and signs for screenRot: ROTATION_0 uses axes 1,0 with x negated,
     * ROTATION_180 uses axes 1,0 with y negated, and ROTATION_270 uses axes 0,1 with both signs
     * positive.
     */
    public void setSensorRotationDefaults() {
    	reverseXSensSign = 1; reverseYSensSign = 1; //Account for names of rotations not actual direction of rotations themselves as reported by Display.getRotation()
        switch (screenRot) {
	        case Surface.ROTATION_0:
	        	reverseXSensSign = -1;
	        	xSensDir = 1;
	        	ySensDir = 0;
	        	zSensDir = 2;
	            break;
	        case Surface.ROTATION_90:
	        	// No break here: ROTATION_90 sets both signs negative, then falls into the
	        	// ROTATION_270 case to take its axes 0,1,2.
	        	reverseXSensSign = -1;
	        	reverseYSensSign = -1;
	        case Surface.ROTATION_270:
	        	xSensDir = 0;
	        	ySensDir = 1;
	        	zSensDir = 2;
	            break;
	        case Surface.ROTATION_180:
	        	reverseYSensSign = -1;
	        	xSensDir = 1;
	        	ySensDir = 0;
	        	zSensDir = 2;
	            break;
        }
    }
    
    // Handler for Audio Thread
    public Handler audioHandler = new Handler() { 
        // Runs each audio request on the UI thread by calling the matching cromagAudio method.
        @Override 
        public void handleMessage(Message msg) { 
            // Messages that carry values must come with a Bundle holding the keys read below, such
            // as songNum, channel or newVal.
            Bundle b = msg.peekData();
            
            switch (msg.what) {
            	case cromagAudio.STARTSONG:
            		CAudio.startSong(b.getInt("songNum"));
            		break;
            	case cromagAudio.STOPSONG:
            		CAudio.stopSong();
            		break;
            	case cromagAudio.PAUSESONG:
            		CAudio.pauseSong();
            		break;
            	case cromagAudio.RESUMESONG:
            		CAudio.resumeSong();
            		break;
            	case cromagAudio.ADJUSTVOLUME:
            		CAudio.adjustVolumeUI(b.getFloat("newVal"));
            		break;
            	case cromagAudio.ADJUSTSFXVOLUME:
            		CAudio.adjustSFXVolumeUI(b.getFloat("newVal"));
            		break;
            	case cromagAudio.PLAYSOUND2D:
            		CAudio.playSound(b.getInt("channel"), b.getInt("effectNum"), b.getFloat("leftVol"),
            				b.getFloat("rightVol"), b.getFloat("pitch"), b.getFloat("gain"), b.getBoolean("loop"));
            		break;
            	case cromagAudio.UPDATEPITCH:
            		CAudio.updatePitch(b.getInt("channel"), b.getInt("effectNum"), b.getFloat("pitch"));
            		break;
            	case cromagAudio.STOPSOUND:
            		CAudio.stopSoundByChannel(b.getInt("channel"));
            		break;
            	case cromagAudio.STOPALLSFX:
            		CAudio.stopSFXs();
            		break;
            	case cromagAudio.STARTALLSFX:
            		CAudio.startSFXs();
            		break;
            	case cromagAudio.RESUMEALLSFX:
            		CAudio.resumeAllSFX();
            		break;
                default:
                	// Unknown codes are only logged, so a wrong code plays nothing.
                	Log.w("cromag", "audioHandler msg.what is an unknown case: " + String.valueOf(msg.what));
                	break;
            }
        }
    };
    

    // Dialog-related Functions
    @Override
    protected Dialog onCreateDialog(int id) {
        // The platform calls this once per id and then reuses the result, so returning the dialogs
        // built in finishInit makes showDialog show those same objects.
        Dialog dialog;
        switch(id) {
        case PAUSE_DIALOG:
            dialog = pauseDialog;
            break;
        case CREDITS_DIALOG:
        	dialog = creditsDialog;
            break;
        case HELP_DIALOG:
        	dialog = helpDialog;
            break;
        default:
            dialog = null;
        }
        return dialog;
    }
    
    /**
     * Builds the pause dialog: a 250 dp wide column holding the Resume, Settings and Quit Race
     * buttons under a custom title; each button has both a touch listener and a click listener,
     * and the dialogOut check makes only the first of them act.
     */
    public void initPauseDialog() {
    	AlertDialog.Builder pauseBuilder = new AlertDialog.Builder(this);
        LinearLayout pauseLayout = new LinearLayout(this);
        int dipDialogWidth = 250;
        // Converts dp to pixels and rounds; at a density of 2.0, 250 * 2.0 + 0.5 = 500.5, which
        // casts to 500 px.
        int dialogWidth = (int) (dipDialogWidth * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        pauseLayout.setLayoutParams(new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        pauseLayout.setOrientation(LinearLayout.VERTICAL);
        pauseLayout.setGravity(Gravity.CENTER);
        
        final int numButtons = 3;
        Button pausedButtons[] =  new Button[numButtons];
		
        for (int iter = 0; iter < numButtons; iter++) {
        	pausedButtons[iter] = new Button(this);
        	pausedButtons[iter].setFocusable(true);
        	// The id is the button's index, which the touch listener's onClick uses to tell Resume
        	// (0), Settings (1) and Quit Race (2) apart.
        	pausedButtons[iter].setId(iter);
        	pausedButtons[iter].setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
        	pausedButtons[iter].setTextSize(20);
        	pausedButtons[iter].setOnTouchListener(new Button.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    			    // A release fires the button's action only if the pointer was still counted as
    			    // down; currButtonDown is shared with the credits button.
    			    if(event.getAction()==MotionEvent.ACTION_UP) {
    			    	if (currButtonDown) {
    			    		this.onClick(v.getId());
    			    	}
    			    	currButtonDown = false;
    			    } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
    			    	currButtonDown = true;
    			    } else {
	    			    // Move events keep the press while the pointer stays within 0..getRight
	    			    // and 0..getBottom, and drop it outside, so a release after sliding off
	    			    // does nothing.
	    			    final int Ey = (int) event.getY();
	    		        final int Ex = (int) event.getX();
	    		        if ((Ey >= 0 && Ey <= v.getBottom()) && (Ex >= 0 && Ex <= v.getRight())) {
	    		            if (!currButtonDown) {
	    		            	currButtonDown = true;
	    		            }    		            
	    		        } else {
	    		            if (currButtonDown) {
	    		        		currButtonDown = false;
	    		            }
	    		        }
    			    }
    			    // Returning false lets the button also process the touch, so its click
    			    // listener can still run afterwards.
    			    return false;
    			}
    			
    			public void onClick(final int i) {
    				// Acting only while dialogOut is set, and clearing it after, keeps a second
    				// handler for the same release from repeating the action.
    				if (dialogOut) {
		    			if (i == 0) {
		    				CLib.unpause();
		    				CAudio.resumeAllSFX();
		    			} else if (i == 1) {
		    				cameFromPauseDialog = true;
		            		mainThreadHandler.sendEmptyMessage(SHOWSETTINGSLAYOUT);
		    			} else if (i == 2) {
		        			CLib.endGame();
		        		} 
		    			dismissDialog(PAUSE_DIALOG);
				    }
				    dialogOut = false;
    			}
    		});
    		pausedButtons[iter].setClickable(true);
        }
        
        pausedButtons[0].setText("Resume Game");
        pausedButtons[1].setText("Settings");
        pausedButtons[2].setText("Quit Race");
        
        // Pause Button
        pausedButtons[0].setOnClickListener(
							new Button.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The same Resume action as index 0 above, for clicks that
									// reach the button through the platform.
									if (dialogOut) {
										CLib.unpause();
										CAudio.resumeAllSFX();
										dismissDialog(PAUSE_DIALOG);
				            		}
				            		dialogOut = false;
								}
							});
        
        // Settings Button
        pausedButtons[1].setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialogOut) {
							cameFromPauseDialog = true;
            				mainThreadHandler.sendEmptyMessage(SHOWSETTINGSLAYOUT);
							dismissDialog(PAUSE_DIALOG);
	            		}
	            		dialogOut = false;
					}
				});
        
        // Exit Race Button
        pausedButtons[2].setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialogOut) {
		        			CLib.endGame();
							dismissDialog(PAUSE_DIALOG);
	            		}
	            		dialogOut = false;
					}
				});
        
        for (int iter = 0; iter < numButtons; iter++) {
        	pauseLayout.addView(pausedButtons[iter], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        
        LinearLayout title = new LinearLayout(this);
    	title.setOrientation(LinearLayout.VERTICAL);
        title.setGravity(Gravity.BOTTOM);
        title.setVisibility(View.VISIBLE);

        TextView titleText = new TextView(this);
        titleText.setText("Game Paused");
        titleText.setTextSize(30.0f);
        titleText.setGravity(Gravity.CENTER);
        title.addView(titleText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        pauseBuilder.setCustomTitle(title);
        pauseBuilder.setView(pauseLayout);
        
        // The dialog is built once and reused by onCreateDialog on each showDialog(PAUSE_DIALOG).
        pauseDialog = pauseBuilder.create();
        pauseDialog.setCancelable(true);
        // A cancel resumes the game and its sound effects, the same as the Resume button.
        pauseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogOut = false;
                CLib.unpause();
                CAudio.resumeAllSFX();
            }
        });
        
        pauseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
            	// check for back or start button
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_START) {
                    // Consume them so they do not close the dialog.
                    return true;
                }
                return false;
            }
        });
    }
    
    /**
     * Builds the credits dialog: scrolling credits text over one Exit Credits button, which
     * dismisses the dialog and unpauses the game.
     */
    public void initCreditsDialog() {
        AlertDialog.Builder creditsBuilder = new AlertDialog.Builder(this);
        LinearLayout creditsLayout = new LinearLayout(this);
        creditsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        creditsLayout.setOrientation(LinearLayout.VERTICAL);
        creditsLayout.setGravity(Gravity.CENTER);

        Button endCreditsButton = new Button(this);
        endCreditsButton.setFocusable(true);
        endCreditsButton.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
        endCreditsButton.setTextSize(20);
        endCreditsButton.setOnTouchListener(new Button.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    			    if(event.getAction()==MotionEvent.ACTION_UP) {
    			    	if (currButtonDown) 
    			    		this.onClick();
    			    	currButtonDown = false;
    			    } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
    			    	currButtonDown = true;
    			    } else {
	    			    final int Ey = (int) event.getY();
	    		        final int Ex = (int) event.getX();
	    		        if ((Ey >= 0 && Ey <= v.getBottom()) && (Ex >= 0 && Ex <= v.getRight())) {
	    		            if (!currButtonDown) 
	    		            	currButtonDown = true;
	    		        } else {
	    		            if (currButtonDown) 
	    		        		currButtonDown = false;
	    		        }
    			    }
    			    return false;
    			}
    			
    			public void onClick() {
    				if (dialogOut) {
				    	dismissDialog(CREDITS_DIALOG);
	    				CLib.unpause();
				    }
				    dialogOut = false;
    			}
    		});
        
        endCreditsButton.setOnClickListener(
        		new Button.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				if (dialogOut) {
        					dismissDialog(CREDITS_DIALOG);
              				CLib.unpause();
        				}
        				dialogOut = false;
        			}
        		});
        endCreditsButton.setClickable(true);
        endCreditsButton.setText("Exit Credits");
        
        TextView creditsText = new TextView(this);
        creditsText.setText(R.string.credits);
        creditsText.setTextSize(24);
        creditsText.setPadding(25, 0, 25, 0);
        creditsText.setMovementMethod(new ScrollingMovementMethod());
        // Weights of 99 for the text and 1 for the button give the scrolling text nearly all the
        // spare height.
        creditsLayout.addView(creditsText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 99));
        creditsLayout.addView(endCreditsButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

    	LinearLayout title = new LinearLayout(this);
        title.setOrientation(LinearLayout.VERTICAL);
        title.setGravity(Gravity.BOTTOM);
        title.setVisibility(View.VISIBLE);

        TextView titleText = new TextView(this);
        titleText.setText("CREDITS");
        titleText.setTextSize(28.0f);
        titleText.setGravity(Gravity.CENTER);
        title.addView(titleText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        creditsBuilder.setCustomTitle(title);
        creditsBuilder.setView(creditsLayout);
        
        creditsDialog = creditsBuilder.create();
        creditsDialog.setCancelable(true);
        creditsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogOut = false;
                CLib.unpause();
            }
        });
    }
    
    /**
     * Builds the help dialog, which shows one image and has no buttons; it closes only by cancel,
     * which also unpauses the game.
     */
    public void initHelpDialog() {
    	AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
        LinearLayout helpLayout = new LinearLayout(this);
        helpLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        helpLayout.setOrientation(LinearLayout.VERTICAL);
        helpLayout.setGravity(Gravity.CENTER);
        
        ImageView imgView = new ImageView(this);
        imgView.setImageResource(R.drawable.helpgs);
        imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        helpLayout.addView(imgView);
        
        helpBuilder.setView(helpLayout);
        helpDialog = helpBuilder.create();
        helpDialog.setCancelable(true);
        helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogOut = false;
                CLib.unpause();
            }
        });   
    }

	/**
	 * Only logs; a new device takes control only when it sends a key while controllingPlayer is
	 * -1.
	 */
	@Override
	public void onInputDeviceAdded(int deviceId) {
		Log.i("CMR", "in onInputDeviceAdded: deviceId " + String.valueOf(deviceId));
	}
	@Override
	public void onInputDeviceChanged(int deviceId) {

	}
	/**
	 * When the controlling device goes away, control is released so the next gamepad key claims
	 * it, and the game gets a back press.
	 */
	@Override
	public void onInputDeviceRemoved(int deviceId) {
		Log.i("CMR", "in onInputDeviceRemoved: deviceId " + String.valueOf(deviceId));
		if (deviceId == controllingPlayer) {
			Log.i("CMR", "in onInputDeviceRemoved: Pausing");
			controllingPlayer = -1;
			CLib.backpressed();
		}
	}
}
