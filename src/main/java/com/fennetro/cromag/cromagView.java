/*
 * Connects an Android GL surface to the game's CLib. The renderer thread initialises the game
 * after each resume, then once per frame passes ten touch slots and the sound state to CLib.main.
 * Meanwhile the UI thread fills those slots from touch events and forwards gamepad input through
 * CLib.handleAnalog. Both threads read and write the slots under the view's monitor. initView must
 * run before any frame or touch, since it creates the slots, and setActivity must come before the
 * first frame.
 */
package com.fennetro.cromag;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class cromagView extends GLSurfaceView {
	boolean gameInited = false;
	cromag 				myActivity;
	/**
	 * One slot per gesture. touchTime is the gesture's down time, or -1 when the slot is free. The
	 * arrays are indexed by pointer index. Each action entry is a masked MotionEvent action, -1
	 * for none, or -2 once an ended pointer has been delivered.
	 */
	public class myTouchEvent {
		int 			xPos[];
		int 			yPos[];
		int 			action[];
		long 			touchTime;
	};
	int					currTouchCount = 0;
	myTouchEvent[]		touchEvents = new myTouchEvent[10];
	
	class renderer implements GLSurfaceView.Renderer {
		/**
		 * Last surface size, -1 until onSurfaceChanged runs; reused by CLib.init after a resume.
		 */
		int oldWidth = -1;
		int oldHeight = -1;
		public void onDrawFrame(GL10 gl) {
			// Runs once per resume: with reInit set, the game is reloaded before init, and
			// clearing onResumeCompleted stops later frames from initialising again.
			if (myActivity.onResumeCompleted) {
				if (myActivity.reInit) {
					myActivity.loadGame();
					myActivity.CLib.init(oldWidth, oldHeight);
					gameInited = true;
					myActivity.reInit = false;
				} else {
					myActivity.CLib.init(oldWidth, oldHeight);
					gameInited = true;
				}
				myActivity.onResumeCompleted = false;
			}
			// Holds the view's lock, as onTouchEvent does, so touches wait while the frame reads and
			// clears the slots.
			if (gameInited == true) synchronized (cromagView.this) {
				myActivity.CAudio.loadSoundPools();
				myActivity.CLib.main(touchEvents, myActivity.CAudio.soundMaint());
				// clear touchEvents that are finished.
				for (int iter = 0; iter < 10; iter++) {
					if (touchEvents[iter].touchTime != -1) {
						for (int aIter = 0; aIter < 4; aIter++) {						
							if (touchEvents[iter].action[aIter] == -2 && touchEvents[iter].touchTime != -1) {
								touchEvents[iter].touchTime = -1;
								touchEvents[iter].action[aIter] = -1;
							}					
							if (touchEvents[iter].action[aIter] == MotionEvent.ACTION_UP || touchEvents[iter].action[aIter] == MotionEvent.ACTION_CANCEL || touchEvents[iter].action[aIter] == MotionEvent.ACTION_POINTER_UP) { // finished engaging this touchEvent
								touchEvents[iter].action[aIter] = -2;
							}
						}
					}
				}
			}
		}
		
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// A repeated callback with an unchanged size never reaches CLib.resize.
			if (width != oldWidth || height != oldHeight) {
				oldWidth = width;
				oldHeight = height;
				myActivity.CLib.resize(oldWidth, oldHeight);
				
			}
		}
		
		public void onSurfaceCreated(GL10 gl, EGLConfig configs) {}
	}
	
	public cromagView(Context context) {
		super(context);
	}

	public cromagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initView() {	
		setFocusable(true);
		setFocusableInTouchMode(true);
		myRenderer = new renderer();
		setRenderer(myRenderer);
		// Every slot starts free with all actions -1, because the other methods index these arrays
		// without null checks.
		for (int iter = 0; iter < 10; iter++) {
			touchEvents[iter] = new myTouchEvent();
			touchEvents[iter].touchTime = -1;
			touchEvents[iter].xPos= new int[10];
			touchEvents[iter].yPos = new int[10];
			touchEvents[iter].action = new int[10];
			for (int actionIter = 0; actionIter < 10; actionIter++) {
				touchEvents[iter].action[actionIter] = -1;
			}
		}
	}
	
	public void setActivity(cromag _activity) {
		myActivity = _activity;
	}
	
	

	renderer myRenderer;

	@Override
	public boolean onGenericMotionEvent(MotionEvent e) {
        // Only move events from joysticks or gamepads are handled; all other events go straight to
        // the superclass.
        if ((e.getDevice().getSources() & (InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD)) != 0
            && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
        	int deviceId = e.getDeviceId();
        	// The first device to move claims control, and input from other devices is then
        	// ignored.
        	if (myActivity.controllingPlayer == -1) {myActivity.controllingPlayer = deviceId;}
            if (deviceId == myActivity.controllingPlayer) {
        		float brake = e.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        		float brakeAxis = e.getAxisValue(MotionEvent.AXIS_BRAKE);
        		// A positive brake or gas axis overrides its trigger: LTRIGGER 0.4 with BRAKE 0.9
        		// gives brake 0.9, while BRAKE 0 keeps 0.4.
        		if (brakeAxis > 0) {brake = brakeAxis;} // if a different axis is being controlled, then use it!
            	float gas = e.getAxisValue(MotionEvent.AXIS_RTRIGGER);
           		float gasAxis = e.getAxisValue(MotionEvent.AXIS_GAS);
           		if (gasAxis > 0) {gas = gasAxis;}
            	if (myActivity.flipGasBreak) {
              		float flipBreak = brake;
               		brake = gas;
               		gas = flipBreak;            		
            	}
           		float x = e.getAxisValue(MotionEvent.AXIS_X);
           		float y = e.getAxisValue(MotionEvent.AXIS_Y);
            	if (myActivity.southPaw) {
               		x = e.getAxisValue(MotionEvent.AXIS_Z);
            		y = e.getAxisValue(MotionEvent.AXIS_RZ);
            	}
        		myActivity.CLib.handleAnalog(brake, gas, x, y);
            }
            return super.onGenericMotionEvent(e);
        }
        return super.onGenericMotionEvent(e);
    }
	
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	@Override
	public synchronized boolean onTouchEvent(MotionEvent me) {
		boolean foundTouch = false;
		// getDownTime is the same for every event of one gesture, so it finds the gesture's slot.
		for (int iter = 0; iter < 10; iter++) { 
			if (touchEvents[iter].touchTime == me.getDownTime()) {
				foundTouch = true;
				// The pointer index packed into getAction picks the entry to update; for example,
				// a second finger lifting gives 1.
				int idToUpdate = (me.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT; // masks data into the correct bits
				touchEvents[iter].xPos[idToUpdate] = (int) me.getX(idToUpdate);
				touchEvents[iter].yPos[idToUpdate] = (int) me.getY(idToUpdate);
				// An up stays in place until onDrawFrame has delivered and cleared it, so a later
				// event cannot hide the release.
				if (touchEvents[iter].action[idToUpdate] == MotionEvent.ACTION_POINTER_UP || touchEvents[iter].action[idToUpdate] == MotionEvent.ACTION_UP) {
					Log.i("cromag", "tried overwrite actionup");
				} else {
					touchEvents[iter].action[idToUpdate] = (me.getAction() & MotionEvent.ACTION_MASK);
					if (touchEvents[iter].action[idToUpdate] == MotionEvent.ACTION_MOVE) {
						for (int i = 0; i < me.getPointerCount(); i++) {
							touchEvents[iter].xPos[i] = (int) me.getX(i);
							touchEvents[iter].yPos[i] = (int) me.getY(i);						
						}
					}	
				}
				break;
			}
		}
		// A new gesture takes the first free slot; when all ten are busy the event is dropped, yet
		// true is still returned.
		if (foundTouch == false) {
			for (int iter = 0; iter < 10; iter ++) {
				if (touchEvents[iter].touchTime == -1) {
					// Pointer entries left by the slot's last gesture are cleared first.
					Arrays.fill(touchEvents[iter].action, -1);
					touchEvents[iter].action[0] = (me.getAction() & MotionEvent.ACTION_MASK);
					touchEvents[iter].touchTime = me.getDownTime();
					touchEvents[iter].xPos[0] = (int) me.getX();
					touchEvents[iter].yPos[0] = (int) me.getY();
					return true;
				}
			}
		} else { return true; }
		return true;
	}
}
