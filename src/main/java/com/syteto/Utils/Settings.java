/*
 * Wraps the app's default SharedPreferences in one shared instance that reads and writes flags, a
 * counter, strings and touch dot settings under fixed keys. getInstance must run before any getter
 * or setter, and the first context it receives decides which preferences are used from then on.
 * Every setter commits its change at once, and the plain getters read the stored value back, with
 * a default for a missing key. The four touch dot getters differ: they return fields filled by
 * their setters in the current process, not stored values.
 */
package com.syteto.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {
	public static final String ENABLE_ASSISTIVE_KEY = "enable_assistive";

	public static final String TOUCH_DOT_VIEW_POS_X_KEY = "touch_dot_pos_x";

	public static final String TOUCH_DOT_VIEW_POS_Y_KEY = "touch_dot_pos_y";

	public static final String TOUCH_DOT_SIZE_KEY = "touch_dot_size";

	public static final String TOUCH_DOT_TRANSPARENCY_KEY = "touch_dot_transparency";
	
	/**
	 * The single shared instance, created lazily by getInstance and kept for the life of the
	 * process.
	 */
	private static Settings store;

	private int mPanelTrans;

	private int mTouchDotId;

	private int mTouchDotPosX;

	private int mTouchDotPosY;

	private int mTouchDotSize;

	private int mTouchDotTransparency;

	/**
	 * Preference key names; each getter and setter pair below works on one of these keys, and the
	 * head_ variants are separate keys, so head and non-head values are stored independently of
	 * each other.
	 */
	private String PRE_IS_PERMISSION_GRANTED = "is_permission_granted";
	
	private String PRE_No_THANKS = "is_false";
	
	private String PRE_APP_OPEN_COUNTER = "app_open_counter";
	
	private String PRE_IS_CLOCK_UPDATE = "is_clock_update";

	private String PRE_DIALPAD = "dialpad";
	
	private String PRE_HOURS = "hours";
	
	private String PRE_MINUTES = "minutes";
	
	private String PRE_SECOND = "second";

	private String PRE_PIP_PHOTO_BLUR = "pip_photo_blur";
	
	private String PRE_IS_FIRST = "is_first";
	
	private String PRE_IS_TOUCH = "is_touch";
	
	private String PRE_HEAD_DIALPAD = "head_dialpad";
	
	private String PRE_HEAD_HOURS = "head_hours";
	
	private String PRE_HEAD_MINUTES = "head_minutes";
	
	private String PRE_HEAD_SECOND = "head_second";

	private String PRE_HEAD_PIP_PHOTO_BLUR = "head_pip_photo_blur";
	
	/**
	 * Default shared preferences for the context given at construction; every read and write in
	 * this class goes through this object.
	 */
	private SharedPreferences pref;

	private Settings(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * The first call builds the instance from its context; later calls return that same instance
	 * and ignore the context they pass.
	 */
	public static Settings getInstance(Context context) {
		if (store == null) {
			store = new Settings(context);
		}
		return store;
	}
	
	public boolean getIsPermissionGranted() {
		return pref.getBoolean(PRE_IS_PERMISSION_GRANTED, false);
	}

	public void setIsPermissionGranted(boolean is_permission_granted) {
		// commit writes to storage before returning, so a read right after sees the new value; its
		// boolean result is not used here.
		pref.edit().putBoolean(PRE_IS_PERMISSION_GRANTED, is_permission_granted).commit();
	}

	public boolean isEnableAssistiveTouch() {
		return pref.getBoolean(ENABLE_ASSISTIVE_KEY, false);
	}

	public void setEnableAssistiveTouch(boolean enable) {
		pref.edit().putBoolean(Settings.ENABLE_ASSISTIVE_KEY, enable).commit();
	}
	
	public void setIsTouch(boolean is_touch) {
		pref.edit().putBoolean(PRE_IS_TOUCH, is_touch).commit();
	}

	public boolean getIsTouch() {
		return pref.getBoolean(PRE_IS_TOUCH, false);
	}
	
	public void setNoThanks(boolean is_ThanksSelected) {
		pref.edit().putBoolean(PRE_No_THANKS, is_ThanksSelected).commit();
	}
	
	/**
	 * Reports false until setNoThanks(true) has been committed.
	 */
	public boolean getNoThanks() {
		return pref.getBoolean(PRE_No_THANKS, false);
	}
	
	public void setAppOpenCounter(int count){
		pref.edit().putInt(PRE_APP_OPEN_COUNTER, count).commit();
	}
	
	/**
	 * With nothing stored this reports 1 rather than 0, before the first setAppOpenCounter call.
	 */
	public int getAppOpenCounter(){
		return pref.getInt(PRE_APP_OPEN_COUNTER, 1);
	}

	public void setCreatedPIPPhotoBlur(String created) {
		pref.edit().putString(PRE_PIP_PHOTO_BLUR, created).commit();
	}

	public String getCreatedPIPPhotoBlur() {
		return pref.getString(PRE_PIP_PHOTO_BLUR, "");
	}
	
	public void setCreatedDialPad(String created) {
		pref.edit().putString(PRE_DIALPAD, created).commit();
	}

	public String getCreatedDialPad() {
		return pref.getString(PRE_DIALPAD, "");
	}
	
	public void setHours(String created) {
		pref.edit().putString(PRE_HOURS, created).commit();
	}

	public String getHours() {
		return pref.getString(PRE_HOURS, "");
	}
	
	public void setMinutes(String created) {
		pref.edit().putString(PRE_MINUTES, created).commit();
	}

	public String getMinutes() {
		return pref.getString(PRE_MINUTES, "");
	}
	
	public void setSecond(String created) {
		pref.edit().putString(PRE_SECOND, created).commit();
	}

	public String getSecond() {
		return pref.getString(PRE_SECOND, "");
	}

	public void setIsFirst(boolean ispwd) {
		pref.edit().putBoolean(PRE_IS_FIRST, ispwd).commit();
	}

	/**
	 * Defaults to true, so the flag reads as set until setIsFirst(false) is committed.
	 */
	public boolean getIsFirst() {
		return pref.getBoolean(PRE_IS_FIRST, true);
	}
	
	/**
	 * Updates the in-memory field read by getTouchDotSize and also commits the value under
	 * TOUCH_DOT_SIZE_KEY.
	 */
	public void setTouchDotSize(int size) {
		mTouchDotSize = size;
		pref.edit().putInt(Settings.TOUCH_DOT_SIZE_KEY, size).commit();
	}

	public void setTouchDotTransparency(int transparency) {
		mTouchDotTransparency = transparency;
		pref.edit().putInt(Settings.TOUCH_DOT_TRANSPARENCY_KEY, transparency).commit();
	}

	/**
	 * Writes x and y through one editor and a single commit, so both coordinates are saved
	 * together; the fields are set first so the getters below see the same values.
	 */
	public void setTouchPosition(int x, int y) {
		mTouchDotPosX = x;
		mTouchDotPosY = y;
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(Settings.TOUCH_DOT_VIEW_POS_X_KEY, x);
		editor.putInt(Settings.TOUCH_DOT_VIEW_POS_Y_KEY, y);
		editor.commit();
	}

	/**
	 * Returns the field set by setTouchPosition on this instance, not the stored key, so it is 0
	 * until that setter has run in this process.
	 */
	public int getTouchPositionX() {
		return mTouchDotPosX;
	}

	public int getTouchPositionY() {
		return mTouchDotPosY;
	}

	/**
	 * Like the position getters, returns the last value set in this process, 0 before any
	 * setTouchDotSize call.
	 */
	public int getTouchDotSize() {
		return mTouchDotSize;
	}

	/**
	 * Returns the field set by setTouchDotTransparency, 0 until that setter runs; the stored key
	 * is not read here.
	 */
	public int getTouchDotTransparency() {
		return mTouchDotTransparency;
	}

	public void setHeadCreatedPIPPhotoBlur(String head_pip_photo_blur_created) {
		pref.edit().putString(PRE_HEAD_PIP_PHOTO_BLUR, head_pip_photo_blur_created).commit();
	}

	public String getHeadCreatedPIPPhotoBlur() {
		return pref.getString(PRE_HEAD_PIP_PHOTO_BLUR, "");
	}
	
	public void setHeadCreatedDialPad(String head_created) {
		pref.edit().putString(PRE_HEAD_DIALPAD, head_created).commit();
	}

	public String getHeadCreatedDialPad() {
		return pref.getString(PRE_HEAD_DIALPAD, "");
	}
	
	public void setHeadHours(String head_created) {
		pref.edit().putString(PRE_HEAD_HOURS, head_created).commit();
	}

	public String getHeadHours() {
		return pref.getString(PRE_HEAD_HOURS, "");
	}
	
	public void setHeadMinutes(String head_created) {
		pref.edit().putString(PRE_HEAD_MINUTES, head_created).commit();
	}

	public String getHeadMinutes() {
		return pref.getString(PRE_HEAD_MINUTES, "");
	}
	
	public void setHeadSecond(String head_created) {
		pref.edit().putString(PRE_HEAD_SECOND, head_created).commit();
	}

	public String getHeadSecond() {
		return pref.getString(PRE_HEAD_SECOND, "");
	}
}
