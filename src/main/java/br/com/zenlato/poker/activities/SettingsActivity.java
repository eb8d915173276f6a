/*
 * Shows and edits the player's sound, vibration and music switches, and shows the stored avatar
 * and nickname. onCreate reads the three flags from the private "PrefsFile" preferences.
 * addListenerOnButton then finds and wires the views, and only after that does
 * setInitialStatusButton check each toggle, so the views must be found before their state is set.
 * Each toggle click flips its cached flag, shows it and commits it under the same key. onResume
 * reloads the avatar and name each time the screen comes back.
 */
package br.com.zenlato.poker.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.zenlato.poker.R;
import br.com.zenlato.poker.pojo.Avatar;

/**
 *  This class contains settings information, such as sound, music and vibration controls.
 *
 */
public class SettingsActivity extends Activity {

	/**
	 * Assigned in addListenerOnButton and null until it runs.
	 */
	private ToggleButton mToggleSound, mToggleVibration, mToggleMusic;
	private TextView nickName;
	private ImageView mAvatarView;
	private Button mChangeAvatarButton;
	/**
	 * Opened in onCreate and shared by onResume and every click listener, which use the keys
	 * "enableSound", "enableVibration", "enableMusic" and "name".
	 */
	private SharedPreferences mSettings;
	private Avatar mAvatar;

	/**
	 * Cached copies of the stored flags, defaulting to true when a key is absent, so a first run
	 * starts with all three on; listeners flip these and write them back, keeping cache and
	 * storage equal.
	 */
	boolean mMusicStatus, mSoundStatus, mVibrationStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen);
		mSettings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
		nickName = (TextView) findViewById(R.id.tv_nick_name);		
		mMusicStatus = mSettings.getBoolean("enableMusic", true);
		mSoundStatus = mSettings.getBoolean("enableSound", true);
		mVibrationStatus = mSettings.getBoolean("enableVibration", true);		

		// Must come before the setInitialStatusButton calls, which use the toggle fields this
		// assigns.
		addListenerOnButton();
		setInitialStatusButton(mToggleMusic, mMusicStatus);
		setInitialStatusButton(mToggleSound, mSoundStatus);
		setInitialStatusButton(mToggleVibration, mVibrationStatus);		
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// Done on every resume rather than once, so an avatar changed in CustomizeAvatarActivity
		// shows when the user returns here.
		mAvatar = Avatar.loadFromSharedPreference(mSettings);
		mAvatarView.setImageBitmap(mAvatar.toBitmap(this));
		nickName.setText(mSettings.getString("name", getString(R.string.player)));

	}

	/**
	 * Finds the buttons and sets their click listeners
	 */
	public void addListenerOnButton() {
		mToggleSound = (ToggleButton) findViewById(R.id.bt_sound);
		mToggleVibration = (ToggleButton) findViewById(R.id.bt_vibration);
		mToggleMusic = (ToggleButton) findViewById(R.id.bt_music);
		mChangeAvatarButton = (Button) findViewById(R.id.bt_avatar);
		mAvatarView = (ImageView) findViewById(R.id.iv_avatar);

		mToggleSound.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences.Editor editor = mSettings.edit();
				// Flips the cached flag rather than reading the button, e.g. stored true becomes
				// false after one click, and that value is both shown and committed.
				mSoundStatus =! mSoundStatus;

				mToggleSound.setChecked(mSoundStatus);
				editor.putBoolean("enableSound", mSoundStatus);
				editor.commit();
			}
		});

		mToggleVibration.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences.Editor editor = mSettings.edit();
				mVibrationStatus =! mVibrationStatus;
                
				mToggleVibration.setChecked(mVibrationStatus);
				editor.putBoolean("enableVibration", mVibrationStatus);
				editor.commit();
			}
		});

		mToggleMusic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences.Editor editor = mSettings.edit();
				mMusicStatus =! mMusicStatus;

				mToggleMusic.setChecked(mMusicStatus);
				editor.putBoolean("enableMusic", mMusicStatus);						
				editor.commit();
			}
		});

		mChangeAvatarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, CustomizeAvatarActivity.class));
			}
		});
	}

	/***
	 * Set initial status for buttons
	 * @param button toggleButton to be initialized
	 * @param status true or false
	 */
	public void setInitialStatusButton(ToggleButton button, boolean status) {
       if (status)
            button.setChecked(true);
            else 
            button.setChecked(false);        
	}
}
