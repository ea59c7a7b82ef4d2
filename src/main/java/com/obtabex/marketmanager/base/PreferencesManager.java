/*
 * Lazily creates one shared wrapper around the private "configures" SharedPreferences file, using
 * the application context from TyhcApplication. Every put method and clear write through a single
 * cached editor and call commit, so each change is written synchronously. When a key is absent,
 * the getters return fixed defaults: false, true for getBooleanDefaultTrue, an empty string, or 0.
 */
package com.obtabex.marketmanager.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtabex.marketmanager.TyhcApplication;

public class PreferencesManager {
    private static PreferencesManager mDataManager;
    private SharedPreferences mSharedPreferences = null;
    private SharedPreferences.Editor editor = null;
    private PreferencesManager(Context context) {
    	String preferenceName = "configures";
        mSharedPreferences = context.getSharedPreferences(
        		preferenceName, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }
    
    /**
     * The first call creates the instance, and later calls return that same instance.
     */
    public static PreferencesManager getInstance() {
        if (mDataManager == null) {
            mDataManager = new PreferencesManager(TyhcApplication.getInstance().getApplicationContext());
        }
        return mDataManager;
    }
    public void putString(String type,String v) {
    	editor.putString(type, v);
    	editor.commit();
	}
    public void putInteger(String type,int v) {
    	editor.putInt(type, v);
    	editor.commit();
	}
    public Boolean getBoolean(String type) {
		return mSharedPreferences.getBoolean(type, false);
	}
    public Boolean getBooleanDefaultTrue(String type) {
		return mSharedPreferences.getBoolean(type, true);
	}
    public void putBoolean(String type, boolean v) {
    	editor.putBoolean(type, v);
    	editor.commit();
	}
    
    public void clear() {
    	editor.clear();
    	editor.commit();
	}
    
    public String getString(String type) {
		return mSharedPreferences.getString(type, "");
	}
    public int getInteger(String type) {
		return mSharedPreferences.getInt(type, 0);
	}
}
