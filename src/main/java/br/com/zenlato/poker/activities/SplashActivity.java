/*
 * Logs the screen density and size class, starts an update check, then either shows the splash
 * layout and moves on to MainMenuActivity after a delay, or shows a screen whose OK button
 * finishes the activity. The static RUNNING_ON_LG_PHONE flag joins the two paths: setNotLGUI
 * clears it, and onResume schedules the main menu only while it is true. onPause removes the
 * pending Runnable, so leaving before the delay ends keeps the main menu from opening; the next
 * onResume posts it again.
 */
package br.com.zenlato.poker.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import br.com.zenlato.poker.R;
import br.com.zenlato.poker.utils.CheckForUpdate;

/**
 * First Activity called when user starts the game. It is used to make some
 * check in application initialization, show the splash screen and call the
 * {@link MainMenuActivity}.
 */
public class SplashActivity extends Activity {

	private CheckForUpdate mCheckForUpdate;
	private Handler animationHandler = new Handler();
	/**
	 * Milliseconds the splash stays up before callMainMenuActivity runs, here one second.
	 */
	private static final long DELAY_TIME = 1000;
	/**
	 * Static, so its value belongs to the process rather than to one activity instance.
	 */
	public static boolean RUNNING_ON_LG_PHONE = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e("POKER", "density " + getResources().getDisplayMetrics().density);

		// Masks screenLayout down to its size bits before comparing; a value matching none of the
		// four constants logs nothing.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			Log.e("POKER", "Large");
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			Log.e("POKER", "Normal");
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			Log.e("POKER", "Small");
		else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			Log.e("POKER", "XLarge");

		mCheckForUpdate = new CheckForUpdate(this);
		mCheckForUpdate.checkUpdate();
		
		if (!checkIfRunningOnLGPhone())
			setNotLGUI();
		else
			setContentView(R.layout.splash);
	
	}

	private boolean checkIfRunningOnLGPhone() {
		return true;
	}

	/**
	 * Starts the main menu after a delay, so the splash screen is displayed first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Posted here rather than in onCreate so it is scheduled again after onPause has removed
		// it.
		if (RUNNING_ON_LG_PHONE)
			animationHandler.postDelayed(callMainMenuActivity, DELAY_TIME);
	}

	private void setNotLGUI() {
		RUNNING_ON_LG_PHONE = false;
		setContentView(R.layout.lg_only);

		Button notLGOK = (Button) findViewById(R.id.ok_button_not_LG);
		notLGOK.setOnClickListener(new View.OnClickListener() {    
			@Override
			public void onClick(View v) {
	            finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		animationHandler.removeCallbacks(callMainMenuActivity);
	}

	/**
	 *  Runnable to start the main menu activity.
	 */
	public final Runnable callMainMenuActivity = new Runnable() {
		@Override
		public void run() {
			startMainMenuActivity();
		}
	};

	private void startMainMenuActivity() {
		Intent mainMenuIntent = new Intent(this, MainMenuActivity.class);
		startActivity(mainMenuIntent);
		// Finishing removes the splash from the back stack, so Back from the main menu does not
		// return to it.
		finish();
	}
}
