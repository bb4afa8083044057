package com.telvelio.android.quiz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.model.SettingManager;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements Consts,Preference.OnPreferenceChangeListener {
	private static final boolean ALWAYS_SIMPLE_PREFS = false;
	private String mKeySound = null;
	private String mKeyVibrator = null;
	private String mKeyAutoTransition = null;
	private String mKeyTimeLimit = null;
	
	private Preference mPreferenceSound = null;
	private Preference mPreferenceVibrator = null;
	private Preference mPreferenceAutoTransition= null;
	private Preference mPreferenceTimeLimit = null;


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		setupSimplePreferencesScreen();
	}
	

	/**
	 * Shows the simplified, single-pane settings UI.
	 */
	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		
		// Preferences must be bound to the same file SettingManager uses, and before
		// addPreferencesFromResource, so the screen reads and writes those values.
		String filename = SettingManager.getInstance().getFileName();
		getPreferenceManager().setSharedPreferencesName(filename);
		
		// In the simplified UI, fragments are not used at all and we instead
		// use the older PreferenceActivity APIs.

		// Add 'general' preferences.
		addPreferencesFromResource(R.xml.settings);
		

		this.mKeySound = getString(R.string.pref_key_sound);
		this.mKeyVibrator = getString(R.string.pref_key_vibrator);
		this.mKeyAutoTransition = getString(R.string.pref_key_auto_transition);
		this.mKeyTimeLimit = getString(R.string.pref_key_time_limit);
		
		// findPreference returns null when the key is not in the settings XML, so these string
		// keys must match it.
		this.mPreferenceSound = findPreference(mKeySound);
		this.mPreferenceSound.setOnPreferenceChangeListener(this);
		
		this.mPreferenceVibrator = findPreference(mKeyVibrator);
		this.mPreferenceVibrator.setOnPreferenceChangeListener(this);
		
		this.mPreferenceAutoTransition = findPreference(mKeyAutoTransition);
		this.mPreferenceAutoTransition.setOnPreferenceChangeListener(this);
		
		this.mPreferenceTimeLimit = findPreference(mKeyTimeLimit);
		this.mPreferenceTimeLimit.setOnPreferenceChangeListener(this);
	
		setSummary();
	}
	
	private void setSummary(){
		int t = SettingManager.getInstance().getTimeLimit();
		// The number is followed directly by the unit string from resources.
		String s = Integer.toString(t) + getString(R.string.setting_summary_timelimit);
		this.mPreferenceTimeLimit.setSummary(s);
		
	}
	


	/** {@inheritDoc} */
	@Override
	public boolean onIsMultiPane() {
		// Since isSimplePreferences is true on any non-xlarge screen, this is true only on xlarge
		// screens with HONEYCOMB or later when simple prefs are not forced.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// Only the screen-size bits of screenLayout are compared. Other layout flags share the
		// same field.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown. This is
	 * true if the device doesn't have newer APIs like {@link PreferenceFragment} , or the device
	 * doesn't have an extra-large screen. In these cases, a single-pane
	 * "simplified" settings UI should be shown.
	 */
	@SuppressLint("InlinedApi")
	private static boolean isSimplePreferences(Context context) {
		return ALWAYS_SIMPLE_PREFS || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isXLargeTablet(context);
	}

	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		if (preference.getKey().equals(this.mKeySound)) {
			// Boolean.valueOf yields true only for the text "true", ignoring case. Anything else
			// stores false.
			SettingManager.getInstance().setEnableSound(Boolean.valueOf(newValue.toString()));
		}
		if (preference.getKey().equals(this.mKeyVibrator)) {
			SettingManager.getInstance().setEnableVibe(Boolean.valueOf(newValue.toString()));
		}
		if (preference.getKey().equals(this.mKeyAutoTransition)) {
			SettingManager.getInstance().setAutoTransition(Boolean.valueOf(newValue.toString()));
		}
		if (preference.getKey().equals(this.mKeyTimeLimit)) {
			// The time limit arrives as text and must parse as an integer.
			SettingManager.getInstance().setTimeLimit(Integer.parseInt(newValue.toString()));
			// The summary is refreshed after storing so it shows the new limit.
			setSummary();
		}
		
		// Returning true also lets the preference persist the new value itself.
		return true;
	}

	
}
