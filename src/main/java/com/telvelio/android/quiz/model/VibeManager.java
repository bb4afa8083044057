/*
 * Singleton that buzzes the device with a fixed timing pattern for each quiz outcome, unless
 * vibration is turned off on the one shared instance.
 */
package com.telvelio.android.quiz.model;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

import java.util.EnumMap;

public class VibeManager {
	public enum VibeType {Correct, Wrong, NSound};
	private static VibeManager instance = new VibeManager();

	boolean enable = true;
	private EnumMap<VibeType, long[]> vibeMap;
	
	private VibeManager() {
		vibeMap = new EnumMap<VibeType, long[]>(VibeType.class);
		
		// Each array alternates a wait and a buzz in milliseconds, starting with the wait, so
		// Wrong is two 100 ms pulses 70 ms apart.
		vibeMap.put(VibeType.Correct, new long[]{0, 100});
		vibeMap.put(VibeType.Wrong, new long[]{0, 100, 70, 100});
	}
	
	public boolean isEnable() {
		return enable;
	}
	
	public void setEnable(boolean vibe) {
		this.enable = vibe;
	}

	public static VibeManager getInstance() {
		return instance;
	}

	public void vibrate(Activity activity, VibeType type) {
		if(enable) {
			Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
			// A repeat index of -1 plays the pattern once.
			vib.vibrate(vibeMap.get(type), -1);
		}
	}
	
}
