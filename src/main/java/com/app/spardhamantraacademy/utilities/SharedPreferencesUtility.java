/*
 * Wraps one private preferences file, opened once in the constructor, with typed getters and
 * setters by key; each setter opens a fresh editor, writes one key and applies it, so reads
 * through the same object see the new value at once while the disk write happens in the
 * background.
 */
package com.app.spardhamantraacademy.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferencesUtility
{
    private static final String Hourly_PREF = "hourly_preferences";

    private SharedPreferences sharedPref;
    /**
     * Reassigned by every setter and holds only the last editor; it carries no state from one call
     * to the next.
     */
    private SharedPreferences.Editor editor;

    public SharedPreferencesUtility(Context context)
    {
        sharedPref = context.getSharedPreferences(Hourly_PREF, Context.MODE_PRIVATE);
    }


    /**
     * Like every getter here, returns the given default when the key is absent, but throws
     * ClassCastException if the key holds a value of another type.
     */
    public String getString(String key, String defValue) {
        return sharedPref.getString(key, defValue);
    }


    public void setString(String key, String value)
    {
        editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void removeString(String key)
    {
        editor = sharedPref.edit();
        editor.remove(key);
        editor.apply();
    }

    public int getInteger(String key, int defValue) {
        return sharedPref.getInt(key, defValue);
    }

    public void setInteger(String key, int value)
    {
        editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public Set<String> getArraylist(String key, Set<String> defValue) {
        return sharedPref.getStringSet(key, defValue);
    }

    public void setArraylist(String key, Set<String> value)
    {
        editor = sharedPref.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public boolean getServiceBoolean(String key, boolean defValue) {
        return sharedPref.getBoolean(key,defValue);
    }

    public void setServiceBoolean(String key,boolean value)
    {
        editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Tells only whether the key is stored, whatever its type, so a caller can tell a missing key
     * from one stored with the default value.
     */
    public boolean getContained(String key)
    {
        return sharedPref.contains(key);
    }

    public boolean getPreferenceBoolean(String key,boolean value)
    {
        return sharedPref.getBoolean(key,value);
    }

    public int getPreferenceInteger(String key,int value)
    {
        return sharedPref.getInt(key,value);
    }

    public String getPreferenceString(String key,String value)
    {
        return sharedPref.getString(key,value);
    }
}
