/*
 * Stand-in for the native engine libcmr_tadp: NOT the game's engine. It draws nothing and runs
 * no real race. It keeps a main menu (Race, Settings, Help, Credits, Website), a race that counts
 * frames and plays the engine loop and the countdown, and a pause, and calls the Java side
 * (cromagLib) back the way the engine does, so that the Java code's jobs run. Every call that
 * hands it values reports them through android.util.Log, tag "cmr_tadp".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

enum { MENU, RACE, PAUSED };
enum { ITEM_RACE, ITEM_SETTINGS, ITEM_HELP, ITEM_CREDITS, ITEM_WEBSITE, ITEM_COUNT };
static const char *itemNames[ITEM_COUNT] = { "Race", "Settings", "Help", "Credits", "Website" };

/* The BUTTON_ bits of cromag.java */
#define BUTTON_DPAD_UP 0x0001
#define BUTTON_DPAD_DOWN 0x0002
#define BUTTON_START 0x0010
#define BUTTON_BACK 0x0020
#define BUTTON_RIGHT_SHOULDER 0x0200
#define BUTTON_A 0x1000

/* Indexes into cromagAudio.soundFiles */
#define EFFECT_ENGINE 2
#define EFFECT_SELECT 29
#define EFFECT_READY 48
#define SONG_RACE 0
#define SONG_THEME 2
#define CHANNEL_ENGINE 0
#define CHANNEL_COUNTDOWN 1
#define CHANNEL_MENU 2
#define TOUCH_SLOTS 10
#define SAVE_SIZE 6

static int screen = MENU, selection = ITEM_RACE;
static int surfaceHeight, difficulty;
static int framesRaced, countdownStep;
static jlong handledTouch[TOUCH_SLOTS] = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 }; /* -1: the slot is free */

static void report(JNIEnv *env, const char *format, ...)
{
	char text[256];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "cmr_tadp"), message = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, message);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, message);
	(*env)->DeleteLocalRef(env, log);
}

static jmethodID method(JNIEnv *env, jobject lib, const char *name, const char *signature)
{
	jclass libClass = (*env)->GetObjectClass(env, lib);
	jmethodID id = (*env)->GetMethodID(env, libClass, name, signature);
	(*env)->DeleteLocalRef(env, libClass);
	return id;
}

static void callVoid(JNIEnv *env, jobject lib, const char *name, const char *signature, ...)
{
	va_list args;
	va_start(args, signature);
	(*env)->CallVoidMethodV(env, lib, method(env, lib, name, signature), args);
	va_end(args);
}

static jobject callObject(JNIEnv *env, jobject lib, const char *name, const char *signature, ...)
{
	va_list args;
	va_start(args, signature);
	jobject result = (*env)->CallObjectMethodV(env, lib, method(env, lib, name, signature), args);
	va_end(args);
	return (*env)->ExceptionCheck(env) ? NULL : result;
}

static void playSound(JNIEnv *env, jobject lib, int channel, int effect, int loop)
{
	callVoid(env, lib, "playSound", "(IIFFFFZ)V", channel, effect, 1.0, 1.0, 1.0, 1.0, (jboolean) loop);
}

static void displayPauseMenu(JNIEnv *env, jobject lib)
{
	screen = PAUSED;
	report(env, "race paused after %d frames", framesRaced);
	callVoid(env, lib, "displayPauseMenu", "()V");
}

static void startRace(JNIEnv *env, jobject lib)
{
	screen = RACE;
	framesRaced = 0;
	countdownStep = 1;
	report(env, "race started, difficulty %d, countdown ready", difficulty);
	callVoid(env, lib, "startSong", "(I)V", SONG_RACE);
	playSound(env, lib, CHANNEL_ENGINE, EFFECT_ENGINE, 1);
	playSound(env, lib, CHANNEL_COUNTDOWN, EFFECT_READY, 0);
}

static void activate(JNIEnv *env, jobject lib)
{
	report(env, "menu item %s", itemNames[selection]);
	playSound(env, lib, CHANNEL_MENU, EFFECT_SELECT, 0);
	if (selection == ITEM_RACE) {
		startRace(env, lib);
	} else if (selection == ITEM_SETTINGS) {
		callVoid(env, lib, "openSettings", "()V");
	} else if (selection == ITEM_HELP) {
		callVoid(env, lib, "openHelp", "()V");
	} else if (selection == ITEM_CREDITS) {
		callVoid(env, lib, "displayCreditsMenu", "()V");
	} else {
		jstring address = (*env)->NewStringUTF(env, "market://details?id=com.fennetro.cromag");
		callVoid(env, lib, "openWebsite", "(Ljava/lang/String;)V", address);
		(*env)->DeleteLocalRef(env, address);
	}
}

/* Loads assets/title.png through the asset bridge, as the engine loads a texture. */
static void loadTitle(JNIEnv *env, jobject lib)
{
	jstring name = (*env)->NewStringUTF(env, "title.png");
	jint length = (*env)->CallIntMethod(env, lib, method(env, lib, "getFileLength", "(Ljava/lang/String;)I"), name);
	jbyteArray buffer = callObject(env, lib, "getFileBuffer", "(Ljava/lang/String;)[B", name);
	(*env)->DeleteLocalRef(env, name);
	if (length <= 0 || buffer == NULL) {
		report(env, "title.png not found");
		return;
	}
	jbyteArray file = (*env)->NewByteArray(env, length);
	jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
	(*env)->SetByteArrayRegion(env, file, 0, length, bytes);
	(*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
	jobject bitmap = callObject(env, lib, "convertImage", "([B)Landroid/graphics/Bitmap;", file);
	if (bitmap == NULL) {
		report(env, "title.png could not be decoded");
		return;
	}
	jobject info = callObject(env, lib, "getBitmapInfo",
		"(Landroid/graphics/Bitmap;)Lcom/fennetro/cromag/cromagLib$bitmapInfo;", bitmap);
	if (info == NULL) {
		return;
	}
	jclass infoClass = (*env)->GetObjectClass(env, info);
	jint width = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, infoClass, "width", "I"));
	jint height = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, infoClass, "height", "I"));
	jint format = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, infoClass, "format", "I"));
	jint stride = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, infoClass, "stride", "I"));
	jbyteArray pixels = (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, infoClass, "jbyteArrayObj", "[B"));
	unsigned char centre[4] = { 0, 0, 0, 0 };
	jsize centreAt = (height / 2) * stride + (width / 2) * 4;
	if (pixels != NULL && format == 1 && centreAt + 4 <= (*env)->GetArrayLength(env, pixels)) {
		(*env)->GetByteArrayRegion(env, pixels, centreAt, 4, (jbyte *) centre);
	}
	report(env, "title.png %d bytes, %dx%d, format %d, stride %d, centre RGBA %d,%d,%d,%d", length, width,
		height, format, stride, centre[0], centre[1], centre[2], centre[3]);
	callVoid(env, lib, "recycleBitmap", "(Landroid/graphics/Bitmap;)V", bitmap);
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_init(JNIEnv *env, jobject lib, jint width, jint height)
{
	surfaceHeight = height;
	report(env, "init %dx%d", width, height);
	loadTitle(env, lib);
	if (!(*env)->ExceptionCheck(env) && screen == MENU) {
		callVoid(env, lib, "startSong", "(I)V", SONG_THEME);
	}
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_resize(JNIEnv *env, jobject lib, jint width, jint height)
{
	surfaceHeight = height;
	report(env, "resize %dx%d", width, height);
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_main(JNIEnv *env, jobject lib, jobjectArray touches,
	jbooleanArray channelStatus)
{
	for (int slot = 0; touches != NULL && slot < TOUCH_SLOTS && slot < (*env)->GetArrayLength(env, touches); slot++) {
		jobject touch = (*env)->GetObjectArrayElement(env, touches, slot);
		if (touch == NULL) {
			continue;
		}
		jclass touchClass = (*env)->GetObjectClass(env, touch);
		jlong downTime = (*env)->GetLongField(env, touch, (*env)->GetFieldID(env, touchClass, "touchTime", "J"));
		jintArray actions = (*env)->GetObjectField(env, touch, (*env)->GetFieldID(env, touchClass, "action", "[I"));
		jintArray ys = (*env)->GetObjectField(env, touch, (*env)->GetFieldID(env, touchClass, "yPos", "[I"));
		jint action = -1, y = 0;
		(*env)->GetIntArrayRegion(env, actions, 0, 1, &action);
		(*env)->GetIntArrayRegion(env, ys, 0, 1, &y);
		if (downTime == -1) {
			handledTouch[slot] = -1;
		} else if (downTime != handledTouch[slot] && action == 0) {
			handledTouch[slot] = downTime;
			if (screen == MENU && surfaceHeight > 0) {
				int row = y * ITEM_COUNT / surfaceHeight;
				selection = row < 0 ? 0 : row >= ITEM_COUNT ? ITEM_COUNT - 1 : row;
				report(env, "touch at y %d", y);
				activate(env, lib);
			}
		}
		(*env)->DeleteLocalRef(env, ys);
		(*env)->DeleteLocalRef(env, actions);
		(*env)->DeleteLocalRef(env, touchClass);
		(*env)->DeleteLocalRef(env, touch);
	}
	if (screen != RACE) {
		return;
	}
	framesRaced++;
	jboolean status[CHANNEL_COUNTDOWN + 1] = { JNI_TRUE, JNI_TRUE };
	if (channelStatus != NULL && (*env)->GetArrayLength(env, channelStatus) > CHANNEL_COUNTDOWN) {
		(*env)->GetBooleanArrayRegion(env, channelStatus, 0, CHANNEL_COUNTDOWN + 1, status);
	}
	/* A false status is a one-shot effect that has just finished on that channel. */
	if (countdownStep > 0 && countdownStep < 3 && !status[CHANNEL_COUNTDOWN]) {
		playSound(env, lib, CHANNEL_COUNTDOWN, EFFECT_READY + countdownStep, 0);
		countdownStep++;
		report(env, "countdown %s", countdownStep == 2 ? "set" : "go");
	}
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_reDrawScreen(JNIEnv *env, jobject lib)
{
	report(env, "redraw");
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_handleAnalog(JNIEnv *env, jobject lib, jfloat brake,
	jfloat gas, jfloat x, jfloat y)
{
	report(env, "analog brake %.2f gas %.2f x %.2f y %.2f", brake, gas, x, y);
	if (screen == RACE) {
		callVoid(env, lib, "updateSoundPitch", "(IIF)V", CHANNEL_ENGINE, EFFECT_ENGINE, 1.0 + gas);
	}
}

JNIEXPORT jboolean JNICALL Java_com_fennetro_cromag_cromagLib_isAtMainMenu(JNIEnv *env, jobject lib)
{
	return screen == MENU;
}

JNIEXPORT jboolean JNICALL Java_com_fennetro_cromag_cromagLib_handleButton(JNIEnv *env, jobject lib, jint button,
	jboolean down)
{
	report(env, "button 0x%04x %s", button, down ? "down" : "up");
	if (screen == MENU) {
		if (!down) {
			return JNI_FALSE;
		}
		if (button == BUTTON_DPAD_UP || button == BUTTON_DPAD_DOWN) {
			selection += button == BUTTON_DPAD_UP ? -1 : 1;
			selection = selection < 0 ? 0 : selection >= ITEM_COUNT ? ITEM_COUNT - 1 : selection;
			report(env, "selected %s", itemNames[selection]);
			return JNI_TRUE;
		}
		if (button == BUTTON_A) {
			activate(env, lib);
			return JNI_TRUE;
		}
		return JNI_FALSE;
	}
	if (button == BUTTON_BACK) {
		return JNI_TRUE;
	}
	if (screen == RACE && button == BUTTON_START) {
		if (down) {
			displayPauseMenu(env, lib);
		}
		return JNI_TRUE;
	}
	if (screen == RACE && button == BUTTON_RIGHT_SHOULDER) {
		callVoid(env, lib, "updateSoundPitch", "(IIF)V", CHANNEL_ENGINE, EFFECT_ENGINE, down ? 2.0 : 1.0);
		return JNI_TRUE;
	}
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_backpressed(JNIEnv *env, jobject lib)
{
	if (screen == RACE) {
		displayPauseMenu(env, lib);
	}
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_unpause(JNIEnv *env, jobject lib)
{
	if (screen == PAUSED) {
		screen = RACE;
		report(env, "race resumed");
	}
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_endGame(JNIEnv *env, jobject lib)
{
	report(env, "race ended after %d frames", framesRaced);
	screen = MENU;
	callVoid(env, lib, "stopSound", "(I)V", CHANNEL_ENGINE);
	callVoid(env, lib, "startSong", "(I)V", SONG_THEME);
}

JNIEXPORT jbyteArray JNICALL Java_com_fennetro_cromag_cromagLib_saveState(JNIEnv *env, jobject lib)
{
	if (screen == MENU) {
		return NULL;
	}
	jbyte state[SAVE_SIZE] = { (jbyte) (framesRaced >> 24), (jbyte) (framesRaced >> 16), (jbyte) (framesRaced >> 8),
		(jbyte) framesRaced, (jbyte) countdownStep, (jbyte) (screen == PAUSED) };
	jbyteArray saved = (*env)->NewByteArray(env, SAVE_SIZE);
	(*env)->SetByteArrayRegion(env, saved, 0, SAVE_SIZE, state);
	return saved;
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_setLoadState(JNIEnv *env, jobject lib, jbyteArray saved)
{
	unsigned char state[SAVE_SIZE];
	if (saved == NULL || (*env)->GetArrayLength(env, saved) != SAVE_SIZE) {
		report(env, "load state rejected");
		return;
	}
	(*env)->GetByteArrayRegion(env, saved, 0, SAVE_SIZE, (jbyte *) state);
	framesRaced = state[0] << 24 | state[1] << 16 | state[2] << 8 | state[3];
	countdownStep = state[4];
	report(env, "load state: %d frames raced, countdown step %d, paused %d", framesRaced, countdownStep, state[5]);
	displayPauseMenu(env, lib);
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_switchDifficulty(JNIEnv *env, jobject lib, jint value)
{
	difficulty = value;
	report(env, "difficulty %d", value);
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_changeSteerSens(JNIEnv *env, jobject lib, jint value)
{
	report(env, "steering sensitivity %d", value);
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_invSteerSwitch(JNIEnv *env, jobject lib, jboolean on)
{
	report(env, "inverted reverse steering %d", on);
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_povSwitch(JNIEnv *env, jobject lib, jboolean on)
{
	report(env, "driver view %d", on);
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_setAmazon(JNIEnv *env, jobject lib, jboolean on)
{
	report(env, "amazon %d", on);
}

JNIEXPORT void JNICALL Java_com_fennetro_cromag_cromagLib_updateAccelerate(JNIEnv *env, jobject lib, jfloat x,
	jfloat y, jfloat z)
{
	report(env, "tilt %.3f %.3f %.3f", x, y, z);
}
