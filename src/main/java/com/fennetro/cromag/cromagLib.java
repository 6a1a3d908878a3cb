package com.fennetro.cromag;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class cromagLib {
	
	//so we can store the contents of the asset files in a buffer
	static int currFileBufferLength;
	/**
	 * Shared by every instance and only ever grown; getFileBuffer hands out this same array, so
	 * each call overwrites the bytes of the previous file.
	 */
	static byte[] fileBuffer;
	
	
	private HashMap<String, Integer> fileNameToSize = new HashMap<String, Integer>();
	
	cromag myActivity;
	
	private static BitmapFactory.Options decodeOptions;
	
	static
	{
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Loaded in the static block so the library is in place before any native method below can
		// be called.
		System.loadLibrary("cmr_tadp");
		
		//initialize larger file buffer
		currFileBufferLength = 17829888;
		// About 17 MB up front, so most asset loads never reallocate.
		fileBuffer = new byte[currFileBufferLength];
		
		//to avoid continual reallocation of memory
		realBits = new byte[1048576];
		// 1048576 bytes hold 512x512 pixels at 4 bytes each, and 262144 ints hold the same 512x512
		// pixels before conversion.
		temp = new int[1048576/4];
	}
	
	public void setActivity(cromag activity)
	{
		myActivity = activity;
	}
	
	//pass filename in, get the file's contents out in the shared buffer
	private byte[] getFileBuffer(String filename)
	{
		InputStream istream = null;
		try {
			istream = myActivity.assetManager.open(filename, AssetManager.ACCESS_STREAMING);
			
			
			if(istream != null)
			{
				//size the buffer from the asset's length
				AssetFileDescriptor descriptor = myActivity.assetManager.openFd(filename);
				int streamLength = (int)descriptor.getLength();
				descriptor.close();
				
				
				// The buffer only grows, so after a large file it stays large. Its length is
				// therefore not the file's length, which callers must take from getFileLength.
				if(currFileBufferLength < streamLength)
				{
					currFileBufferLength = streamLength;
					fileBuffer = new byte[currFileBufferLength];
					Log.i("cromag", "max file buffer increased to " + String.valueOf(currFileBufferLength));
				}
				
				
				//read stream into byte array, appending each chunk after the previous one
				int offset = 0;
				int count;
				// Stops at end of stream or when the buffer is full. Bytes past the file's end
				// keep whatever an earlier file left there.
				while(offset < fileBuffer.length && (count = istream.read(fileBuffer, offset, fileBuffer.length - offset)) != -1)
				{
					offset += count;
				}
				
				//done reading into byte array
				return fileBuffer;
			}
		} 
		catch (IOException e) 
		{
			// openFd throws for an asset stored compressed, so such files land here and the method
			// returns null. The exception is kept in backupException and is not cleared by later
			// successful calls.
			backupException = e;
		}
		finally
		{
			try { if(istream != null) istream.close(); } catch (IOException e) {}
		}
		
		return null;
	}
	
	int getFileLength(String filename)
	{
		int fileLength;
		//use try/catch blocks to get it
		try {
			AssetFileDescriptor descriptor = null;
			//if some of these are null, then technically the file isn't read properly
			if(myActivity == null)
				Log.i("cromag", "activity null");
			else if(myActivity.assetManager == null)
				Log.i("cromag", "myActivity.assetManager null");
			else if((descriptor = myActivity.assetManager.openFd(filename)) == null)
				Log.i("cromag", "myActivity.assetManager.openFd(filename) null");
			fileLength  = (int)descriptor.getLength();
			descriptor.close();
		}
		catch (IOException e)
		{
			//so if we fail to read the file size, then we've likely compressed that file
			//so now we see if we've previously save it in a map
			//i.e. see if a map<filename, fileLength> has that file length stored
			//if it does we'll just return that number, otherwise it'll be an error
			if(fileNameToSize.containsKey(filename))
			{
				//assign the return variable
				fileLength = fileNameToSize.get(filename).intValue();
			}
			else
			{
				//it didn't contain, so we have to keep it at -1
				fileLength = -1;
				//print error message statement
				e.printStackTrace();
				Log.i("Cromag", "Got filesize failed");
			}
		}
		// -1 means neither the file descriptor nor the size map gave a length.
		return fileLength;
	}
	
	
	
	//exists to receive a byte[] containing the entire contents of the file
	//and to send a bitmap
	private Bitmap convertImage(byte[] jpgArray)
	{
		return BitmapFactory.decodeByteArray(jpgArray, 0, jpgArray.length, decodeOptions);
	}
	static byte[] realBits;
	static int[] temp;
	
	class bitmapInfo {
		byte[] jbyteArrayObj;
		int format, width, height, stride;
	}
	
	
	//call this from C++ land, give it a Bitmap
	//get out a struct containing a jbyteArray, format (int), width (int), height(int), stride(int)
	private bitmapInfo getBitmapInfo(Bitmap bitmap)
	{
		bitmapInfo newInfo = new bitmapInfo();
		newInfo.jbyteArrayObj = getBitmapBits(bitmap);
		// Any other config leaves format at its default 0, the same value as RGB_565.
		if(bitmap.getConfig() == Bitmap.Config.RGB_565)
			newInfo.format = 0;
		else if(bitmap.getConfig() == Bitmap.Config.ARGB_8888)
			newInfo.format = 1;
		newInfo.width = bitmap.getWidth();
		newInfo.height = bitmap.getHeight();
		newInfo.stride = bitmap.getRowBytes();
		return newInfo;
	}
	
	private byte[] getBitmapBits(Bitmap bitmap)
	{

		//we need a pixel array to work with
		if (temp == null || temp.length < bitmap.getWidth() * bitmap.getHeight())
		{
			temp = new int[bitmap.getWidth() * bitmap.getHeight()];
		}
		// Rows are packed with a stride equal to the width, so temp[y * width + x] is pixel (x,
		// y).
		bitmap.getPixels(temp, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int b, g, r;
		if (bitmap.getConfig() == Bitmap.Config.RGB_565) 
		{
			Log.e("Cromag","Error: 565 bitmap");
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			
			int counter = 0;
			int packedByte = 0;
			if(realBits == null || realBits.length < bitmap.getWidth() * bitmap.getHeight() * 2)
			{
				realBits = new byte[bitmap.getWidth() * bitmap.getHeight() * 2];
			}
			for (int i = 0; i < height; i++) {
				for (int h = 0; h < width; h++) {
					// Each pixel is packed big-endian as 5 red, 6 green and 5 blue bits. Pure red
					// (255, 0, 0) gives r = 31 and the bytes 0xF8, 0x00; white gives 0xFF, 0xFF.
					b = Color.blue(temp[counter]) >> 3;
					g = Color.green(temp[counter]) >> 2;
					r = Color.red(temp[counter]) >> 3;
					packedByte = (r << 3) | (g >> 3);
					realBits[counter * 2] = (byte) packedByte;
					packedByte = (g << 5) | b;
					realBits[counter * 2 + 1] = (byte) packedByte;
					counter++;
				}
			}
		} 
		else if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) 
		{
			
			//alloc the bit array if it's not already allocated
			if(realBits == null || realBits.length < bitmap.getWidth() * bitmap.getHeight() * 4)
			{
				realBits = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
			}
			int width = bitmap.getWidth();
			int counter = 0, j = 0;
			for (int i = 0; i < bitmap.getHeight(); i++) {
				for (int h = 0; h < width; h++) {
					// Writes 4 bytes per pixel in R, G, B, A order, whatever the order inside the
					// packed color int.
					realBits[counter] = (byte) Color.red(temp[j]);
					++counter;
					realBits[counter] = (byte) Color.green(temp[j]);
					++counter;
					realBits[counter] = (byte) Color.blue(temp[j]);
					++counter;
					realBits[counter] = (byte) Color.alpha(temp[j]);
					++counter;
					++j;
				}
			}
		}
		
		// Returns the shared array, which may be longer than width * height * bytes per pixel. The
		// next call overwrites it.
		return realBits;
	}
	
	private void recycleBitmap(Bitmap bitmap)
	{
		
		
		bitmap.recycle();
		
		
		
	}
	
	
	
	
	
	
	
	public native void main(cromagView.myTouchEvent[] eventArray, boolean[] buttons);
	public native void touchDown(long ID, int x, int y, int index);
	public native void touchMove(long ID, int x, int y, int index);
	public native void touchUp(long ID, int x, int y, int index);
	public native void resize(int width, int height);
	public native void init(int width, int height);
	public native void reDrawScreen();
	public native void handleAnalog(float jsLeftX, float jsLeftY, float jsRightX, float jsRightY);
	public native boolean isAtMainMenu();
	public native void setLoadState(byte[] loadState);
	public native void switchDifficulty(int diff);
	public native byte[] saveState();
	public native void setAmazon(boolean amazon);
	public native void unpause();
	public native void endGame();
	public native boolean handleButton(int keyCode, boolean keyDown);
	public native void changeSteerSens(int sens);
	public native void specCamSwitch(boolean specCam);
	public native void invSteerSwitch(boolean invSteer);
	public native void showPhotosSwitch(boolean showPhotos);
	public native void povSwitch(boolean pov);
	public native void backpressed();
	public native void updateAccelerate(float x, float y, float z);
	

	private void openWebsite(String webaddress)
	{
		Log.i("CMR", "openWebsite");
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
	    Uri data = Uri.parse(webaddress);
	    myIntent.setData(data);
	    try
	    {
	    	myActivity.isInWebsite = true;
	    	myActivity.startActivity(myIntent);
	    }
	    catch (ActivityNotFoundException e)
	    {
	    	Toast toast = Toast.makeText(myActivity.getApplicationContext(), "Web browser not found.", Toast.LENGTH_SHORT);
	    	toast.show();
	    }
	}
	
	//main thread message: display settings
	private void openSettings()
	{
		myActivity.mainThreadHandler.sendEmptyMessage(cromag.SHOWSETTINGSLAYOUT);
		
	}
	
	//main thread message: display help menu
	private void openHelp()
	{
		myActivity.mainThreadHandler.sendEmptyMessage(cromag.DISPLAY_HELP_DIALOG);
	}
	
	//audio things
	public void playSound(int channel, int effectNum, float leftVol, float rightVol, float pitch, float gain, boolean loop)
	{
		Message newMsg = Message.obtain();
		// The Bundle keys here must match the ones audioHandler reads.
		newMsg.what = cromagAudio.PLAYSOUND2D;
		Bundle newData = new Bundle();
		newData.putInt("channel", channel);
		newData.putInt("effectNum", effectNum);
		newData.putFloat("leftVol", leftVol);
		newData.putFloat("rightVol", rightVol);
		newData.putFloat("pitch", pitch);
		newData.putFloat("gain", gain);
		newData.putBoolean("loop", loop);
		newMsg.setData(newData);
		myActivity.audioHandler.sendMessage(newMsg); 
	}
	
	public void stopSound(int channel)
	{
		Message newMsg = Message.obtain();
		newMsg.what = cromagAudio.STOPSOUND;
		Bundle newData = new Bundle();
		newData.putInt("channel", channel);
		newMsg.setData(newData);
		myActivity.audioHandler.sendMessage(newMsg);
	}
	
	public void startSong(int songNum)
	{
		Message newMsg = Message.obtain();
		newMsg.what = cromagAudio.STARTSONG;
		
		Bundle newData = new Bundle();
		newData.putInt("songNum", songNum);
		newMsg.setData(newData);
		
		myActivity.audioHandler.sendMessage(newMsg);
	}
	
	public void pauseSong()
	{
		myActivity.audioHandler.sendEmptyMessage(cromagAudio.PAUSESONG);
	}
	public void stopSong()
	{
		myActivity.audioHandler.sendEmptyMessage(cromagAudio.STOPSONG);
	}
	public void resumeSong()
	{
		myActivity.audioHandler.sendEmptyMessage(cromagAudio.RESUMESONG);
	}
	
	//main thread message: display pause menu
	public void displayPauseMenu()
	{
		myActivity.mainThreadHandler.sendEmptyMessage(cromag.DISPLAY_PAUSE_DIALOG);
	}
	
	//main thread message: display credits
	public void displayCreditsMenu()
	{
		myActivity.mainThreadHandler.sendEmptyMessage(cromag.DISPLAY_CREDITS_DIALOG);
	}
	
	//main thread message: display help menu
	public void displayHelpMenu()
	{
		myActivity.mainThreadHandler.sendEmptyMessage(cromag.DISPLAY_HELP_DIALOG);
	}
	
	public void updateSoundPitch(int channel, int effectNum, float pitch)
	{
		Message newMsg = Message.obtain();
		newMsg.what = cromagAudio.UPDATEPITCH;
		Bundle newData = new Bundle();
		newData.putInt("channel", channel);
		newData.putInt("effectNum", effectNum);
		newData.putFloat("pitch", pitch);
		newMsg.setData(newData);
		
		myActivity.audioHandler.sendMessage(newMsg);
	}
	
	IOException backupException = null; 
	
}
