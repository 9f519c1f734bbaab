/*
 * Static wrapper around one private SharedPreferences file opened by init, which must run before
 * any other method because prefs starts null. Each write opens its own editor and commits it
 * synchronously. Reads fall back to "" for strings, false or true for booleans, and 0 for numbers.
 * Several methods do the same thing under different names: setBoolean, setFlag and saveFlag all
 * match putBoolean2, and getBooleanFlag and getBooleanOption match getBoolean.
 */
package com.norrifen.modifysbapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PrefsUtils {

  private static SharedPreferences prefs;

  public static void init(Context context) {
    prefs = context.getSharedPreferences("vqs_shared_data", Context.MODE_PRIVATE);
  }

  public static void putString2(String key, String value) {
    prefs.edit().putString(key, value).commit();
  }

  public static void putBoolean2(String key, boolean value) {
    prefs.edit().putBoolean(key, value).commit();
  }

  public static void setBoolean(String key, boolean value) {
    prefs.edit().putBoolean(key, value).commit();
  }

  public static void putInt2(String key, int value) {
    prefs.edit().putInt(key, value).commit();
  }

  /**
   * Pairs keys and values by index and commits once per pair. value must hold at least as many
   * entries as key, or get throws IndexOutOfBoundsException after the earlier pairs are already
   * saved; extra values are ignored.
   */
  public static void putStrings(ArrayList<String> key, ArrayList<String> value) {
    for (int i = 0; i < key.size(); i++) {
      prefs.edit().putString(key.get(i), value.get(i)).commit();
    }
  }

  /**
   * Returns one value per key in the same order, with "" for any key never stored.
   */
  public static ArrayList<String> getStrings(ArrayList<String> key) {
    ArrayList<String> values = new ArrayList<String>();
    for (String k : key) {
      String value = prefs.getString(k, "");
      values.add(value);
    }
    return values;
  }

  public static String getString(String key) {
    return prefs.getString(key, "");
  }

  public static boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  /**
   * Use this for options that count as on until they are explicitly stored as false.
   */
  public static boolean getBooleanDefaultTrue(String key) {
    return prefs.getBoolean(key, true);
  }

  public static int getInt(String key) {
    return prefs.getInt(key, 0);
  }

  public static void putLong2(String key, long value) {
    prefs.edit().putLong(key, value).commit();
  }

  public static long getLong(String key) {
    return prefs.getLong(key, 0);
  }

  public static boolean getBooleanFlag(String name) {
    return prefs.getBoolean(name, false);
  }

  public static void setFlag(String name, boolean newvalue) {
    prefs.edit().putBoolean(name, newvalue).commit();
  }

  public static boolean getBooleanOption(String option) {
    return prefs.getBoolean(option, false);
  }

  public static void saveFlag(String key, boolean value) {
    prefs.edit().putBoolean(key, value).commit();
  }

  /** putString, putBoolean, putInt and putLong are the *2 methods under the names other callers use. */
  public static void putString(String key, String value) {
    putString2(key, value);
  }

  public static void putBoolean(String key, boolean value) {
    putBoolean2(key, value);
  }

  public static void putInt(String key, int value) {
    putInt2(key, value);
  }

  public static void putLong(String key, long value) {
    putLong2(key, value);
  }

}
