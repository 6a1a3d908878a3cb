package com.fennetro.cromag;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class cromagAudio {

	private MediaPlayer backgroundMusic=null;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private HashMap<Integer, Integer> channelToSoundPoolMap;
	private HashMap<Integer, Integer> soundPoolToChannelMap;
	static int[] bgm={R.raw.desertsong,R.raw.junglesong,R.raw.themesong,
	    R.raw.atlantissong,R.raw.chinasong,R.raw.cretesong,
	    R.raw.europesong,R.raw.glaciersong,R.raw.vikingsong,R.raw.gizasong};
	static int[] soundFiles={//a list of the resource IDs to sound files
		R.raw.crash,R.raw.crash2,R.raw.engine,R.raw.birdcaw,R.raw.skid,R.raw.skid2,
		R.raw.skid3,R.raw.getpow,R.raw.nitroburst,R.raw.boom,R.raw.cannonboom,R.raw.dropmine,
		R.raw.romancandlelaunch,R.raw.romancandlefalling,R.raw.snowball,R.raw.splash,R.raw.gong,
		R.raw.dustdevil,R.raw.shatter,R.raw.catapult,R.raw.hitsnow,R.raw.blowdart,
		R.raw.throw1,R.raw.throw2,R.raw.throw3,R.raw.bubbles,R.raw.electric,R.raw.hum,
		R.raw.torpedolaunch,R.raw.select,R.raw.badselect,R.raw.yeah,R.raw.bonebomb,
		R.raw.oil,R.raw.nitro,R.raw.birdbomb,R.raw.romancandle,R.raw.bottlerocket,
		R.raw.torpedo,R.raw.freezebomb,R.raw.mines,R.raw.costya,R.raw.lap2,
		R.raw.finallap,R.raw.firstplace,R.raw.secondplace,R.raw.thirdplace,
		R.raw.fourthplace,R.raw.ready,R.raw.set,R.raw.go,R.raw.gottahurt,
		R.raw.nicedriving,R.raw.niceshot,R.raw.ohyeah,R.raw.suspension,
		R.raw.stickytires,R.raw.watchit,R.raw.woah,R.raw.thatsall,
		R.raw.objectivecompleted,R.raw.objectiveincomplete,R.raw.redwin,
		R.raw.greenwin,R.raw.goodjob,R.raw.invisibility,R.raw.chant,R.raw.youwin
		,R.raw.youlose};
	long[] soundLength=new long[soundFiles.length];//available after init
	boolean[] channelStatus=new boolean[MAX_SOUND_CHANNELS];//the availability of sounds to play on a channel
	private cromag myActivity;
	private int currSong=0;
	float bgmVol=1;
	private static final int HEADER_SIZE = 44;
	//Messages to pass to audioHandler
	/**A message to adjust the background music volume*/
	public static final int ADJUSTVOLUME=1;
	/**A message to stop the background music*/
	public static final int STOPSONG=2;
	/**A message to pause the background music*/
	public static final int PAUSESONG=3;
	/**A message to resume a paused background music*/
	public static final int RESUMESONG=4;
	/**A message to start the background music at the given song*/
	public static final int STARTSONG=0;
	/**A message to play a sound effect on 2D sound on a channel*/
	public static final int PLAYSOUND2D=5;
	/**A message to adjust the volume of sound effects*/
	public static final int ADJUSTSFXVOLUME=6;
	/**A message to stop all sound effects playing on a given channel*/
	public static final int STOPSOUND=7;
	/**A message to perform sound maintenance such as calling soundMaint*/
	public static final int SOUNDMAINT=8;
	/**A message to stop all sound effect channels*/
	public static final int STOPALLSFX=9;
	/**A message to start all sound effect channels*/
	public static final int STARTALLSFX=10;
	/**A message to update the pitch of a sound effect on a given channel*/
	public static final int UPDATEPITCH=11;
	/**A message to resume all sound effect channels*/
	public static final int RESUMEALLSFX=12;
	/**Keeps track if the SFX are turned off or playing*/
	public static boolean sfxOff=false;
	/**Keeps track if the bgm is paused or not*/
	public static boolean bgmPaused=false;
	/**Keeps track if the activity onpause has set the audio to pause (only required during life cycle) */
	private static boolean bgmOnAndroidPaused=false;
	private static final int MAX_SOUND_CHANNELS=30;
	private long[] endOfSFX=new long[MAX_SOUND_CHANNELS];//the system time after which this sound effect will be finished
	float sfxVol=1;
	private int engineStreamID=-1;
	private int currPool=0;
	
  public cromagAudio() {
    // Initialize so that nothing accidentally stops.
    for (int iter = 0; iter < MAX_SOUND_CHANNELS; iter++) {
      endOfSFX[iter] = -1;
    }
    }
    
	public void init(cromag activity){
		myActivity=activity;
		// myActivity must be set before this loop, because readRawWavFile opens resources through
		// it. A file that fails to read keeps a length of 0.
		for (int iter=0;iter<soundFiles.length;iter++){
			try{ 
  				soundLength[iter]=readRawWavFile(soundFiles[iter]);
			  }
			catch (IOException e) { 
  				e.printStackTrace();
  			}
		}
		// The stream limit equals the channel count, so every channel can play at the same time.
		mSoundPool = new SoundPool(MAX_SOUND_CHANNELS, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		channelToSoundPoolMap=new HashMap<Integer, Integer>();
		soundPoolToChannelMap=new HashMap<Integer, Integer>();
	}
	/**
	 * Loads one sound per call, in soundFiles order, so it must be called soundFiles.length times.
	 * Later calls do nothing.
	 */
	public void loadSoundPools(){
		if (currPool<soundFiles.length){
			mSoundPoolMap.put(currPool, mSoundPool.load(myActivity, soundFiles[currPool], 1));
			currPool++;
		}
	}
	public void startSong(int songNum){
		currSong=songNum;
		if (backgroundMusic!=null){
			// songNum must be a valid index into bgm.
			backgroundMusic.release();
		}
		backgroundMusic=MediaPlayer.create(myActivity, bgm[songNum]);
		if (backgroundMusic==null){
			Log.e("cromag","MediaPlayer could not be created");
		}
		else{
			backgroundMusic.setLooping(true);//repeat forever
			try{ 
			backgroundMusic.start();
			}
			catch(IllegalStateException isException){
				isException.printStackTrace();
				backgroundMusic.release();
				backgroundMusic=null;
			}
			// Reapplies the stored volume and the pause state to the new player. A user pause
			// takes precedence over a lifecycle pause. If start failed the player is null, and
			// only the volume value is stored.
			adjustVolumeUI(bgmVol);
			if (bgmPaused){
				pauseSong();
			}
			else if (bgmOnAndroidPaused){
				onPausedPauseSong();
			}
		}
	}
	public void stopSFXs(){
		sfxOff=true;
		pauseAllSFX();
	}
	public void startSFXs(){
		sfxOff=false;
	}
	/**Pause all SFX*/
	public void pauseAllSFX(){
		// Streams are paused but kept in channelToSoundPoolMap, so resumeAllSFX can resume them.
		if (channelToSoundPoolMap!=null){
			for (int iter=0;iter<MAX_SOUND_CHANNELS;iter++){
				Integer soundID=channelToSoundPoolMap.get(iter);
				if (soundID!=null){
					mSoundPool.pause(soundID);
				}
			}
		}
	}
	/**Resume all SFX*/
	public void resumeAllSFX(){
		Log.i("CMR","resumeAllSFX");
		// Nothing is resumed while effects are turned off. startSFXs only clears this flag and
		// does not resume streams.
		if (sfxOff){
			return;
		}
		Log.i("CMR","past return");
		if (channelToSoundPoolMap!=null){
			Log.i("CMR","channelToSoundPoolMap!=null");
			for (int iter=0;iter<MAX_SOUND_CHANNELS;iter++){
				Integer soundID=channelToSoundPoolMap.get(iter);
				if (soundID!=null){
					Log.i("Cromag","resume soundID = "+soundID);
					mSoundPool.resume(soundID);
				}
			}
		}
	}
	/**
	 * channel must be 0 to 29, and effectNum must be an index into soundFiles. Non-looping effects
	 * also use effectNum to index soundLength. A channel holds one stream, so whatever it held is
	 * stopped first.
	 */
	public void playSound(int channel,int effectNum,float leftVol,float rightVol,float pitch,float gain,boolean loop){
		if (sfxOff){
			return;
		}
		Integer oldChannelStreamId=channelToSoundPoolMap.get(channel);
		if (oldChannelStreamId != null) {
			//Stop the sound that was on the channel previously
			mSoundPool.stop(oldChannelStreamId);
		}
		if (mSoundPool!=null && mSoundPoolMap!=null){
				int soundPoolStreamID=-1;
				if (loop) {
					float prevSfxVol = 0;
					// Index 2 in soundFiles is the engine sound. It plays at half the current SFX
					// volume, and sfxVol is restored right after so other channels keep the full
					// level.
					if (effectNum == 2) {
						//The engine looping channel. Change volume for this sound.
						prevSfxVol = sfxVol;
						sfxVol /= 2;
					}
					// An effect is only in mSoundPoolMap once loadSoundPools has reached its
					// index.
					if (mSoundPoolMap.containsKey(effectNum)) {
						// A loop count of -1 repeats the sound until it is stopped.
						soundPoolStreamID = mSoundPool.play(mSoundPoolMap.get(effectNum), sfxVol, sfxVol, 0, -1, pitch);
					} else {
						Log.i("Cromag", "effectNum not found. " + String.valueOf(effectNum));
					}
					if (effectNum == 2) {
						// Change back after play is called.
						sfxVol = prevSfxVol;
						engineStreamID = soundPoolStreamID;
					}
				} else {
					int priority=1;
					if (mSoundPoolMap.containsKey(effectNum)) {
						soundPoolStreamID = mSoundPool.play(mSoundPoolMap.get(effectNum), sfxVol, sfxVol, priority, 0, pitch);
					} else {
						Log.i("Cromag", "effectNum not found. " + String.valueOf(effectNum));
					}
				}
				if (soundPoolStreamID!=-1){
					channelToSoundPoolMap.put(channel, soundPoolStreamID);
					soundPoolToChannelMap.put(soundPoolStreamID, channel);
				}
				if (loop){
					// Looping sounds have no end time, so soundMaint never reports them as
					// finished.
					endOfSFX[channel]=-1;
				}
				else{
					// For example, a 1500 ms effect started at time T ends at T+1500. If its
					// length could not be read it is 0, so the channel reports finished on the
					// next maintenance pass.
					endOfSFX[channel] = System.currentTimeMillis()+soundLength[effectNum];
				}
		}
		else{
			Log.i("Cromag", "mSoundPool == null");
		}
	}
	public void stopSoundByChannel(int channel) {		
		Integer oldChannelStreamId=channelToSoundPoolMap.get(channel);
		if (oldChannelStreamId != null) {
			mSoundPool.stop(oldChannelStreamId);
			channelToSoundPoolMap.remove(channel);
			soundPoolToChannelMap.remove(oldChannelStreamId);
		}
		endOfSFX[channel] = -1; 
	}
	public void stopSoundByStreamID(int streamID) {//stop the SFX playing at the given stream ID
		// streamID must be one that playSound recorded. Otherwise channelId is null, and unboxing
		// it to index endOfSFX throws NullPointerException.
		Integer channelId=soundPoolToChannelMap.get(streamID);
		mSoundPool.stop(streamID);
		channelToSoundPoolMap.remove(channelId);
		soundPoolToChannelMap.remove(streamID);
		endOfSFX[channelId]=-1;//stop the SFX ended flag from turning false
	}

	public void onPause(){
		// The flag is set first so that a song started while the app is paused is paused by
		// startSong.
		bgmOnAndroidPaused=true;
		onPausedPauseSong();
	}
	public void onResume(){
		bgmOnAndroidPaused=false;
		
		if (!bgmPaused){
			if (myActivity!=null){
				if (myActivity.audioHandler!=null){
					// Music resumes through audioHandler, and only when the user has not paused
					// it.
					myActivity.audioHandler.sendEmptyMessage(RESUMESONG);
				}
			}
		}
	}
	public void stopSong(){
		onPausedPauseSong();
	}
	private void onPausedPauseSong(){
		try{
			if (backgroundMusic != null && backgroundMusic.isPlaying()) {
				backgroundMusic.pause();
			}
		}
		catch(IllegalStateException isException){
			isException.printStackTrace();
			// A player in an illegal state is recreated from currSong and left paused.
			resetMediaPlayer();
		}
	}
	public void pauseSong(){
			onPausedPauseSong();
			bgmPaused=true;
	}
	public void resumeSong(){
		bgmPaused=false;
		if (myActivity!=null){
			try{ 
			if (backgroundMusic != null) {
				if (!backgroundMusic.isPlaying()) {
					backgroundMusic.start();
				}
			}
			else{
				resetMediaPlayer();
				if (backgroundMusic != null) {
					backgroundMusic.start();
				}
			}
			}
			catch(IllegalStateException isException){
				isException.printStackTrace();
				resetMediaPlayer();
				if (backgroundMusic != null) {
					try{ 
					backgroundMusic.start();
					}
					catch(IllegalStateException isException2){
						isException2.printStackTrace();
						backgroundMusic.release();
						backgroundMusic=null;
					}
				}
			}
		}
	}
	private void resetMediaPlayer() {
		if (backgroundMusic!=null){
			backgroundMusic.release();
		}
		if (myActivity!=null){
			backgroundMusic=MediaPlayer.create(myActivity, bgm[currSong]);
			if (backgroundMusic==null){
				Log.e("cromag","MediaPlayer could not be created");
			}
			else{
				backgroundMusic.setLooping(true);//repeat forever
				try{ 
				// Starting and then pausing leaves the new player paused at the beginning, ready
				// for a later start().
				backgroundMusic.start();
				backgroundMusic.pause();
				}
				catch(IllegalStateException isException){
					isException.printStackTrace();
				}
				adjustVolumeUI(bgmVol);
			}
		}
	}
	public void adjustVolume(float newVal){
		//Volume is set through the audio handler
		Message msg=Message.obtain();
		if (msg==null){
			msg=new Message();
		}
		msg.what=ADJUSTVOLUME;
		Bundle data = new Bundle();
		data.putFloat("newVal", newVal);
		msg.setData(data);
		myActivity.audioHandler.sendMessage(msg);
	}
	public void adjustVolumeUI(float newVal){
		bgmVol=newVal;
		if (backgroundMusic!=null){
			backgroundMusic.setVolume(newVal, newVal);
		}
	}
	public void adjustSFXVolume(float newVal){
		//Volume is set through the audio handler
		Message msg=Message.obtain();
		if (msg==null){
			msg=new Message();
		}
		msg.what=ADJUSTSFXVOLUME;
		Bundle data = new Bundle();
		data.putFloat("newVal", newVal);
		msg.setData(data);
		myActivity.audioHandler.sendMessage(msg);
	}
/**
 * Changes the volume for all playing sound effects
 * Also, this value is stored, so all the other sound effect channels are played at
 * this volume level
 * @param newVal The new volume for all channels (0 is min, 1 max)
 */
	public void adjustSFXVolumeUI(float newVal){
		sfxVol=newVal;
		for (int iter=0;iter<MAX_SOUND_CHANNELS;iter++){
			Integer soundID=channelToSoundPoolMap.get(iter);
			if (soundID!=null){
				float vol = soundID == engineStreamID ? sfxVol / 2 : sfxVol;
				mSoundPool.setVolume(soundID, vol, vol);
			}
		}
	}
	/**
	 * Returns the play time of a WAV resource in milliseconds, read from its header. It assumes a
	 * 16-byte fmt chunk right after the RIFF header, so the first 44 bytes end with the id and
	 * size of the next chunk.
	 */
	private long readRawWavFile(int resID) throws IOException {
        InputStream wavStream=myActivity.getResources().openRawResource(resID);
        ByteBuffer headerBuffer = ByteBuffer.allocate(HEADER_SIZE);
        // WAV header fields are little-endian, and the chunk-id comparison against the "data"
        // constant also depends on this byte order.
        headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        wavStream.read(headerBuffer.array(), headerBuffer.arrayOffset(), headerBuffer.capacity());
        headerBuffer.rewind();
        // Skip unneccessary data
        headerBuffer.position(headerBuffer.position() + 20);
        // Get out information necessary for computing the duration
        short hasCompression = headerBuffer.getShort();
        short numChannels = headerBuffer.getShort();
        int sampleRate = headerBuffer.getInt();
        // Skips the 4-byte byte rate and the 2-byte block align.
        headerBuffer.position(headerBuffer.position() + 6);
        short bitsPerSample = headerBuffer.getShort();
        // This is the chunk id at byte 36. In a plain 44-byte header it is already "data", so the
        // loop below never runs.
        int chunkBeginning = headerBuffer.getInt();
        while (chunkBeginning != 0x61746164) { // Checks for "data" in ASCII
            // skip chunks until we get to "data"
            int chunkSize = headerBuffer.getInt();
            // The 44 bytes already read covered this chunk's id and size, so only its body is
            // skipped. The next 8 bytes are the id and size of the following chunk.
            wavStream.skip(chunkSize);
            headerBuffer.rewind();
            wavStream.read(headerBuffer.array(), headerBuffer.arrayOffset(), 8);
            headerBuffer.rewind();
            chunkBeginning = headerBuffer.getInt();
        }
        int size = headerBuffer.getInt();
        wavStream.close();
        // Duration is data bytes / (rate × channels × bytes per sample) × 1000. For example,
        // 176400 bytes of 44100 Hz stereo 16-bit audio gives 176400/176400 × 1000 = 1000 ms.
        return (long)((float)size/((float)sampleRate*numChannels*bitsPerSample/8)*1000);
    }
	/**
	 * Changes the pitch of a sfx playing in a given channel
	 * Assumes the sound is already playing!
	 * Otherwise nothing happens.
	 * @param channel The channel associated with the sound
	 * @param effectNum The sound effect number
	 * @param pitch The pitch of the sound (1 is normal, .5 is half the speed, 2 is twice the speed)
	 */
		public void updatePitch(int channel, int effectNum, float pitch){
			Integer oldChannelStreamId=channelToSoundPoolMap.get(channel);
			if (oldChannelStreamId != null) {
				// Change the rate of the sound playing on the channel
				mSoundPool.setRate(oldChannelStreamId, pitch);
			}
		}
	/**
	 * Marks the channels whose sound effects have ended and returns the channel status.
	 * @return the channel status
	 */
	public boolean[] soundMaint() {
		boolean retBool = false;
		long currTime = System.currentTimeMillis();
		for (int iter = 0; iter < MAX_SOUND_CHANNELS; iter++) {
			// A channel reads false only on the one pass where its timed effect has passed its
			// end. Resetting the end to -1 stops it from being reported again. Looping, stopped
			// and idle channels read true.
			if (endOfSFX[iter] != -1 && endOfSFX[iter] < currTime) {
				endOfSFX[iter] = -1;
				channelStatus[iter] = false;
			} else {
				channelStatus[iter] = true;
			}
			retBool = true;
		}
		// retBool is set inside the loop, so this returns the shared channelStatus array on every
		// call. Its contents are overwritten by the next call.
		return retBool ? channelStatus: null;
	}

}
