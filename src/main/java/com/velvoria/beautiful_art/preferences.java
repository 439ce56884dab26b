/*
 * Shows the settings screen built from R.xml.prefs_screen and listens for changes while the screen
 * is active. A change to the daily-notification switch or its hour calls
 * AppUtils.scheduleDailyNotification with true when the switch is on and false when it is off.
 */
package com.velvoria.beautiful_art;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import app.cynoren.util.AppUtils;

@SuppressWarnings("deprecation")
public class preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.prefs_screen);
	    // Registered here and again in onResume; onPause removes it, so changes are heard only
	    // while this screen is in the foreground.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	 }
    
	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	} 

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Reads the application's default preferences instead of the sharedPreferences argument.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance);
		
		//onSharedPreferenceChanged for notification settings
		  if ("customNotificationDailyHour".equals(key) || "notificationDaily".equals(key)) {
			  
			  // A missing key counts as enabled. A change to either key reruns the scheduling call
			  // with the current on/off state.
			  if(preferences.getBoolean("notificationDaily", true)) {
				  AppUtils.scheduleDailyNotification(true, MainApplication.instance);
			  }else{
				  AppUtils.scheduleDailyNotification(false, MainApplication.instance);
			  }
		
		  }
	}
}
