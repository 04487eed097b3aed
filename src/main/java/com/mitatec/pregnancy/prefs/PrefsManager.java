/*
 * Thin wrapper over the default SharedPreferences. Each read supplies a fixed default (false, null
 * or 0) and each write commits at once, so the value is stored before the call returns.
 * getInstance builds a new wrapper on every call, and the wrapper holds only the preferences
 * object.
 */
package com.mitatec.pregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Reads and writes the app's settings in the default shared preferences, the same file that
 * WidgetSettings and Contactology write.
 */
public class PrefsManager {

  private final SharedPreferences mPrefs;

  private PrefsManager(Context context) {
    mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * The platform keeps one SharedPreferences per file, so every manager reads the same values.
   */
  public static PrefsManager getInstance(Context context) {
    return new PrefsManager(context);
  }

  public boolean is(String key) {
    return mPrefs.getBoolean(key, false);
  }

  public String get(String key) {
    return mPrefs.getString(key, null);
  }

  public void set(String key, String value) {
    // commit writes synchronously on the calling thread; its result is ignored here but returned
    // by setLong.
    mPrefs.edit().putString(key, value).commit();
  }

  public void remove(String key) {
    mPrefs.edit().remove(key).commit();
  }

  public long getLong(String key) {
    return getLong(key, 0);
  }

  public long getLong(String key, long defaultValue) {
    return mPrefs.getLong(key, defaultValue);
  }

  /**
   * @return whether the value was saved
   */
  public boolean setLong(String key, long value) {
    return mPrefs.edit().putLong(key, value).commit();
  }

  public void setBoolean(String key, boolean value) {
    mPrefs.edit().putBoolean(key, value).commit();
  }

  /**
   * @return the saved time as a calendar, or null when the key is unset
   */
  public Calendar getCalendar(String key) {
    // contains tells an unset key apart from a stored 0, which would otherwise come back as the
    // epoch.
    if (!mPrefs.contains(key)) {
      return null;
    }
    // The calendar starts in the default time zone and locale, and only its millis are replaced.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(mPrefs.getLong(key, 0));
    return calendar;
  }
}
