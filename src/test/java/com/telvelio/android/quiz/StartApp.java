/*
 * Boots the app under Robolectric from whatever launcher activity the manifest names, then prints
 * one line for the application class, the top activity and its title, the title text, each of five
 * buttons and the ad view. Nothing is asserted, so the run fails only when a lookup, cast or
 * lifecycle step throws, and the printed lines are its result to read.
 */
package com.telvelio.android.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvelio.android.quiz.Q000012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would: Robolectric creates the manifest's application, then this
 * launches the manifest's launcher activity and prints what the top screen shows.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when the package has no launcher activity, and the
		// next line would then throw a NullPointerException.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is found by name from the intent's component, so the test follows the manifest
		// instead of naming an activity; asSubclass throws ClassCastException if that class is not
		// an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// the views below exist and isShown can report true.
		Activity top = Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println("Application: " + context.getClass().getName());
		System.out.println("Screen:      " + top.getClass().getSimpleName() + " \"" + top.getTitle() + "\"");
		System.out.println("Title:       " + ((TextView) top.findViewById(R.id.TxtTitle)).getText());
		// Each id must be a Button in the launched layout; a missing id gives null and a crash at
		// the getText call.
		for (int id : new int[] { R.id.btnStart, R.id.IDButtonExpand, R.id.IDButtonRetryStart, R.id.IDButtonRandomStart, R.id.IDButtonRandomSetting }) {
			Button button = (Button) top.findViewById(id);
			System.out.println("Button:      " + button.getText() + (button.isEnabled() ? "" : " (disabled)")
					+ (button.isShown() ? "" : " (hidden)"));
		}
		View ad = top.findViewById(R.id.IDViewAdMob);
		System.out.println("Ad banner:   " + ad.getClass().getSimpleName() + " (stand-in)");
	}
}
