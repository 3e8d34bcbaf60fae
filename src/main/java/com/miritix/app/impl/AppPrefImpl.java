/*
 * Stores and reads typed values in the app's default SharedPreferences, which are opened on first
 * use and reused afterwards. Enums are kept as their ordinal, with -1 standing for null, and
 * arbitrary objects as a string produced by App.serialize. Setters commit synchronously and return
 * this, so calls can be chained.
 */
package com.miritix.app.impl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miritix.EnumUtils;
import com.miritix.app.App;
import com.miritix.app.AppPrefs;

public class AppPrefImpl implements AppPrefs
{
    /**
     * Filled on the first prefs() call; accessors go through prefs() rather than reading this
     * field.
     */
    private SharedPreferences _prefs;

    public SharedPreferences prefs() {
        if (_prefs == null) {
            _prefs = PreferenceManager.getDefaultSharedPreferences(App.instance());
        }
        return _prefs;
    }

    public <T extends Enum<?>> T getEnumPref(String key, T def, Class<T> enumClass) {
        // -1 stands for a null default, and a stored -1 also maps back to def. For example, with
        // def at ordinal 2 and nothing stored, getInt returns 2 and the constant at ordinal 2 is
        // looked up.
        int ord = (def == null) ? -1 : def.ordinal();
        ord = prefs().getInt(key, ord);
        return (ord != -1) ? EnumUtils.getValue(enumClass, ord) : def;
    }

    @Override
    public AppPrefImpl set(String key, int value) {
        SharedPreferences.Editor e = prefs().edit();
        e.putInt(key, value);
        // commit writes synchronously, so the value is persisted by the time set returns.
        e.commit(); 
        return this;
    }

    @Override
    public AppPrefImpl set(String key, Enum<?> value) {
        SharedPreferences.Editor e = prefs().edit();
        // Null is stored as -1, which the enum getters read back as the caller's default.
        if (value == null) e.putInt(key, -1);
        else e.putInt(key, value.ordinal());
        e.commit();
        return this;
    }

    @Override
    public AppPrefImpl set(String key, boolean value) {
        SharedPreferences.Editor e = prefs().edit(); 
        e.putBoolean(key, value); 
        e.commit();
        return this;
    }
    
    @Override
    public AppPrefImpl set(String key, String value) {
        SharedPreferences.Editor e = prefs().edit(); 
        e.putString(key, value); 
        e.commit();
        return this;
    } 
        
    @Override
    public AppPrefImpl set(String key, float value) {
        SharedPreferences.Editor e = prefs().edit();
        e.putFloat(key, value); 
        e.commit();
        return this;
    }

    @Override
    public AppPrefImpl set(String key, long value) {
        SharedPreferences.Editor e = prefs().edit(); 
        e.putLong(key, value); 
        e.commit();
        return this;
    }  

    @Override
    public int get(String key, int def) { 
        return prefs().getInt(key, def); 
    }

    @Override
    public <TEnum extends Enum<?>> TEnum get(String key, TEnum def) { 
        int ord = (def == null) ? -1 : def.ordinal();
        ord = prefs().getInt(key, ord);
        // The enum class is taken from def, so def must be non-null whenever a stored ordinal
        // other than -1 may exist.
        return (ord != -1) ? (TEnum) EnumUtils.getValue(def.getClass(), ord) : def;
    }

    @Override
    public boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def); 
    }

    @Override
    public String get(String key, String def) { 
        return prefs().getString(key, def); 
    }

    @Override
    public float get(String key, float def) { 
        return prefs().getFloat(key, def); 
    }

    @Override
    public long get(String key, long def) { 
        return prefs().getLong(key, def); 
    }
    
    public void set(String key, Object value, Class<?> clazz) {
        SharedPreferences.Editor editor = prefs().edit();
        try {
            // A null value clears the key; otherwise the object is serialized to a string and
            // stored through the String setter.
            if (value == null) editor.remove(key);
            else set(key, App.serialize(value));
            editor.commit();
        }
        catch (Throwable t) {
            App.log().error(this, t);
        }
    }
    
    public <T> T get(String key, Class<T> clazz) {
        // A missing key returns null without deserializing; a deserialization failure is logged
        // and also yields null.
        if (prefs().contains(key)) try {
            return App.deserialize(get(key, ""), clazz);
        }
        catch (Throwable e) {
            App.log().error(this, e);
        }
        return null;
    }

    @Override
    public boolean has(String key) {
        return prefs().contains(key);
    }
}
