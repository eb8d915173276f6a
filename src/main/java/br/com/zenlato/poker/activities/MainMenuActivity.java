/*
 * Drives the poker app's main menu: it shows a splash screen, then routes to a disclaimer, a
 * sign-in screen or the home screen by swapping fragments in one container, and it answers each
 * fragment's listener callbacks. A single GoogleApiClient, built in onCreate and kept in a static
 * field, is connected in onStart and after sign-in clicks. Its onConnected callback fills the
 * shared MyPlayer with the profile name and photo, and its onConnectionFailed callback starts a
 * sign-in resolution whose result comes back through onActivityResult. Online play goes through
 * the ActivitiesNetworkController singleton, with a progress dialog shown through the inherited
 * displayDialog and kept or dropped across pauses by the inherited dialog flags. Lifecycle methods
 * also switch menu sounds, Flurry sessions, update checks and notification modes.
 */
package br.com.zenlato.poker.activities;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.fragments.DisclaimerFragment;
import br.com.zenlato.poker.activities.fragments.HomeFragment;
import br.com.zenlato.poker.activities.fragments.LoginFragment;
import br.com.zenlato.poker.activities.fragments.SplashFragment;
import br.com.zenlato.poker.activities.fragments.UserProfileDialogFragment;
import br.com.zenlato.poker.application.MainApplication;
import br.com.zenlato.poker.flurry.FlurryMessage;
import br.com.zenlato.poker.pojo.MyPlayer;
import br.com.zenlato.poker.sound.MenuSoundManager;
import br.com.zenlato.poker.utils.BaseGameUtils;
import br.com.zenlato.poker.utils.CheckForUpdate;
import br.com.zenlato.poker.utils.NotificationUtil;
import br.com.zenlato.poker.utils.NotificationUtil.NotificationMode;
import br.com.zenlato.poker.utils.SharedPrefUtils;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.List;

import org.jivesoftware.smackx.ConfigureProviderManager;
import org.jivesoftware.smackx.InitStaticCode;

public class MainMenuActivity extends PokerActivity implements
		SplashFragment.Listener, DisclaimerFragment.Listener,
		LoginFragment.Listener, HomeFragment.Listener,
		UserProfileDialogFragment.Listener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code passed to the sign-in resolution in onConnectionFailed; onActivityResult
	 * matches it to clear the resolving flags and reconnect on success.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Request code whose result onActivityResult reads for the DISCLAIMER_FROM_SETTINGS and
	 * SIGN_OUT boolean extras.
	 */
	private static final int RC_SETTINGS = 9002;

	public static boolean mGameStarted = false;

	/**
	 * Static, so any code reading MainMenuActivity.mGoogleApiClient sees one client; each onCreate
	 * replaces it with a client bound to the new activity's callbacks.
	 */
	public static GoogleApiClient mGoogleApiClient;

	private ActivitiesNetworkController mActivitiesController;

	public static String TAG = MainMenuActivity.class.getSimpleName();

	/**
	 * This is a separate field from PokerActivity's mCurrentDialog of the same name. This one is
	 * set in onPlayOnlineRequested and read by connected and onJoinRoom, while the inherited
	 * displayDialog, onPause and onResume work on the base class field.
	 */
	protected Dialog mCurrentDialog;

	private SplashFragment mSplashFragment = new SplashFragment();
	private DisclaimerFragment mDisclaimerFragment = new DisclaimerFragment();
	private LoginFragment mLoginFragment = new LoginFragment();
	private HomeFragment mHomeFragment = new HomeFragment();
	private UserProfileDialogFragment mUserProfileDialogFragment = new UserProfileDialogFragment();

	/**
	 * True while a sign-in resolution started by onConnectionFailed is pending, so further
	 * failures are ignored until onActivityResult clears it.
	 */
	private boolean mResolvingConnectionFailure = false;
	/**
	 * Set by the sign-in buttons and by onConnected; onConnectionFailed only starts a resolution
	 * when this or mAutoStartSignInFlow is true.
	 */
	private boolean mSignInClicked = false;
	private boolean mAutoStartSignInFlow = false;

	/**
	 * Set by onSplashFinished; onConnected and onDisclaimerChanged switch fragments only after
	 * that, so the splash stays in place until it ends.
	 */
	private boolean mSplashFinished = false;
	/**
	 * Set by onDisclaimerChanged, which may arrive before or after the splash ends;
	 * onSplashFinished reads it to decide whether to show the disclaimer.
	 */
	private boolean mDisclaimerChanged;
	/**
	 * Keeps the same profile dialog fragment from being shown twice; onCloseUserProfile clears it,
	 * and so does onResume once the dialog is no longer visible.
	 */
	private boolean mIsUserProfileOpen;
	/**
	 * Remembers that sign-in started from the profile dialog, so onCloseUserProfile refreshes the
	 * home fragment's photo once.
	 */
	private boolean mSignInFromUserProfileClicked;

	private MyPlayer mPlayer;
	private MenuSoundManager mMenuSoundManager;

	/** Dismiss dialog from connect or disconnect notification. */
	private boolean mDismissConnectDialog;
	/** Max name length for user. */
	public final static int PLAYER_NAME_MAX_LENGHT = 8;

	private CheckForUpdate mCheckForUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_activity);

		// Singleton that carries online play; onResume registers this activity with it as the
		// current activity.
		mActivitiesController = ActivitiesNetworkController.getInstance();

		mCheckForUpdate = new CheckForUpdate(this);

		// Create the Google Api Client with access to Plus and Games
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).addApi(Drive.API)
				.addScope(Drive.SCOPE_APPFOLDER).build();

		// init the fragments
		mSplashFragment.setListener(this);
		mDisclaimerFragment.setListener(this);
		mLoginFragment.setListener(this);
		mHomeFragment.setListener(this);

		mUserProfileDialogFragment.setListener(this);

		// Keeps the home fragment instance when the activity is recreated, such as on a
		// configuration change.
		mHomeFragment.setRetainInstance(true);

		// add splash screen
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, mSplashFragment).commit();

		mDisclaimerChanged = false;

		Intent intent = getIntent();
		Bundle parameters = intent.getExtras();
		// If opened from a notification and Flurry is enabled, send a flurry
		// message
		if (parameters != null) {
			// Only a launch intent whose notification_click extra is true, with Flurry enabled in
			// preferences, reports a notification view.
			if (parameters.getBoolean("notification_click")
					&& SharedPrefUtils
							.getInstance(this)
							.getBoolean(
									getString(R.string.flurry_enabled))) {
				FlurryMessage myMessage = new FlurryMessage();
				myMessage.setMessageValue("Notification");
				myMessage.setMessageKey("Notification_id");
				myMessage.setMessageEvent("Notification_view");
				MainApplication.sendClickToFlurry(this, myMessage);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The update check runs on every start and again in onStop.
		mCheckForUpdate.checkUpdate();

		mMenuSoundManager = MenuSoundManager.getInstance(this);
		mMenuSoundManager.enableSounds();

		boolean flurryEnabled = SharedPrefUtils.getInstance(this).getBoolean(
				getString(R.string.flurry_enabled), false);
		if (flurryEnabled) {
			FlurryAgent.onStartSession(this);

		}
		Log.d(TAG, "onStart(): connecting");
		// connect to Google APIs
		if (!mGoogleApiClient.isConnected()) {
			// The result arrives later in onConnected or onConnectionFailed, not from this call.
			mGoogleApiClient.connect();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		Global.setImersiveMode(this);

		// Hides the loading bar that connected() may have made visible.
		ProgressBar bar = (ProgressBar) findViewById(R.id.progress_bar_loading);

		if (bar != null)
			bar.setVisibility(View.GONE);

		// Reset the flag if the user profile dialog is no longer visible
		if (!mUserProfileDialogFragment.isVisible())
			mIsUserProfileOpen = false;

		// Re-enables the play-online button that onPause and onPlayOnlineRequested disable.
		mHomeFragment.setPlayOnlineClickable(true);
		// Registers this activity with the controller so that its network events reach this
		// instance.
		mActivitiesController.setCurrentActivity(this);

		// Set notification inactive
		NotificationUtil nt = new NotificationUtil(this);
		Notification notification = nt
				.getNotification(getString(R.string.notification_content));
		nt.cancelOldAlarm(notification, NotificationMode.INACTIVE);
		nt.manageNotification(NotificationMode.INACTIVE);

	}

	@Override
	public void onPause() {
		super.onPause();

		// Disable sounds while paused
		mMenuSoundManager = MenuSoundManager.getInstance(this);
		mMenuSoundManager.disableSounds();

		mHomeFragment.setPlayOnlineClickable(false);

		// Don't redisplay the progress dialog once connected
		if (mDismissConnectDialog) {
			mDismissConnectDialog = false;

			// super.onPause has already set mRedisplayDialog for any showing dialog of a type
			// above 1. Once connected() has run, this keeps the connecting dialog (type 2) from
			// coming back on resume. It reads the inherited mPopupTypeDisplayed that displayDialog
			// sets.
			if (mPopupTypeDisplayed == 2) {
				mRedisplayDialog = false;
			}
		}
	}

	@Override
	protected void onStop() {
		mMenuSoundManager.disableSounds();

		mCheckForUpdate.checkUpdate();

		boolean flurryEnabled = SharedPrefUtils.getInstance(this).getBoolean(
				getString(R.string.flurry_enabled), false);
		if (flurryEnabled) {
			FlurryAgent.onEndSession(this);
		}

		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// The client holds this activity as its callbacks; a new activity builds its own.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		mMenuSoundManager.playButtonClick();

		// Only HomeFragment and a DisclaimerFragment opened from settings change the back
		// behaviour. Any other fragment, or a disclaimer shown at startup, falls through to the
		// default back handling.
		List<Fragment> fragList = getSupportFragmentManager().getFragments();
		for (Fragment frag : fragList) {
			if (frag instanceof HomeFragment) {
				// if dialog options is on
				if (mHomeFragment.isSettingsVisible()) {
					// While settings are open, the first back press closes them instead of asking
					// to leave.
					mHomeFragment.closeDialogConfig();
				} else {
					// Ask player if he really want to leave the game
					final Dialog dialog = Global.getAlertDialog(this, false,
							true, false, getString(R.string.confirm_exit));

					Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
					btnOk.setText(getString(R.string.exit));
					btnOk.setVisibility(View.VISIBLE);

					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Drops any online connection before the activity finishes.
							if (mActivitiesController != null)
								mActivitiesController.disconnect();

							dialog.dismiss();
							finish();
						}
					});

					dialog.show();
				}
				return;
			} else if (frag instanceof DisclaimerFragment) {
				// A disclaimer reached from settings returns to home instead of leaving the app.
				if (mDisclaimerFragment.isFromSettings()) {
					mHomeFragment.setAnimation(false);
					switchToFragment(mHomeFragment);
					return;
				}
			}
		}

		super.onBackPressed();
	}

	/**
	 * Returns whether the user is signed in. In order to call this method, you
	 * should be connected to the API client (i.e. between onStart() and
	 * onStop()).
	 *
	 * @return whether the user is signed in
	 */
	public boolean isSignedIn() {
		return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
	}

	// ///////////////////// ACTIVITY LIFE CYCLE //////////////////

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// This is the result of the sign-in resolution started in onConnectionFailed. Both flags
		// are reset whatever the outcome, so a later failure can start a new resolution.
		if (requestCode == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (responseCode == RESULT_OK) {
				// Reconnects now that the user has resolved the problem; success lands in
				// onConnected.
				mGoogleApiClient.connect();
				SharedPrefUtils.getInstance(this).setBoolean(
						MyPlayer.KEY_PLAY_ONLINE, true);
			} else {
				// Bring up an error dialog to alert the user that sign-in
				// failed.
				BaseGameUtils.showActivityResultError(this, requestCode,
						responseCode, R.string.signin_other_error);
			}
		} else if (requestCode == RC_SETTINGS && intent != null) {
			// If both extras are true, the disclaimer request wins over sign-out.
			if (intent.getExtras().getBoolean("DISCLAIMER_FROM_SETTINGS",
					false)) {
				mDisclaimerFragment.setFromSettingsFlag(true);
				switchToFragment(mDisclaimerFragment);
			} else if (intent.getExtras().getBoolean("SIGN_OUT",
					false)) {
				mSignInClicked = false;

				// Games.signOut needs a connected client, so it runs before disconnect; when the
				// client is already disconnected nothing happens.
				if (mGoogleApiClient.isConnected()) {
					NotificationUtil nt = new NotificationUtil(this);
					nt.manageNotification(NotificationMode.LOGIN);

					Games.signOut(mGoogleApiClient);
					mGoogleApiClient.disconnect();
					switchToFragment(mLoginFragment);
				}
			}
		}
	}

	/**
	 * commitAllowingStateLoss lets this run from asynchronous callbacks such as onConnected or
	 * onActivityResult after the state was saved, where commit would throw; the switch may then be
	 * lost if the activity is recreated.
	 */
	private void switchToFragment(Fragment newFrag) {
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right)
				.replace(R.id.fragment_container, newFrag)
				.commitAllowingStateLoss();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The screen stays on for as long as the window is attached; onDetachedFromWindow clears
		// the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Runs when the online connection is set up. The flag makes the next onPause drop any pending
	 * redisplay of the connecting dialog, and the loading bar is shown only while this class's
	 * dialog field is set.
	 */
	public void connected() {
		if (mCurrentDialog != null) {
			mDismissConnectDialog = true;

			ProgressBar bar = (ProgressBar) findViewById(R.id.progress_bar_loading);

			if (bar != null)
				bar.setVisibility(View.VISIBLE);
		}

		mDismissConnectDialog = true;
	}

	public void onJoinRoom() {
		// If we receive the connected at this time
		// Close the matching room loading screen
		if (mCurrentDialog != null && mCurrentDialog.isShowing()
				&& mPopupTypeDisplayed == 1) {
			// Closes the dialog only when mPopupTypeDisplayed is 1, then resets the type to 0 so
			// displayDialog treats no dialog as shown.
			mCurrentDialog.dismiss();
			mCurrentDialog = null;
			mPopupTypeDisplayed = 0;
		}
	}

	public void onDisconnect() {
		// Lets the user ask for online play again after the connection drops.
		mHomeFragment.setPlayOnlineClickable(true);
	}

	// //////////////////////// GOOGLE+ INTEGRATION ///////////////////
	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected(): connected to Google APIs");
		// Stays true while connected, so a later connection failure can start a resolution without
		// another click.
		mSignInClicked = true;
		mHomeFragment.showSignOut(true);

		mHomeFragment.setGoogleApiClient(mGoogleApiClient);
		mHomeFragment.showLogOut();

		// Completes Google+ profile
		Games.Players.getCurrentPlayer(mGoogleApiClient);

		Person currentPerson = Plus.PeopleApi
				.getCurrentPerson(mGoogleApiClient);

		// Without profile data the player keeps the name and photo it has.
		if (currentPerson != null) {
			String name = currentPerson.getDisplayName();
			String url = currentPerson.getImage().getUrl();

			// Resize image for better aspect
			String[] photo = url.split("=");
			// Everything up to the first '=' is kept and 200 is appended, so 'abc?sz=50' becomes
			// 'abc?sz=200'; a URL with no '=' just gains '=200', as in 'abc' becoming 'abc=200'.
			url = photo[0] + "=" + 200;

			mPlayer = MyPlayer.getInstance();

			// The name is cut by shortenName before it is stored in the shared player and in the
			// name preference.
			mPlayer.name = shortenName(name);
			mPlayer.photoUrl = url;

			SharedPrefUtils.getInstance(this).setString("name", mPlayer.name);
		}

		NotificationUtil nt = new NotificationUtil(this);
		Notification notification = nt
				.getNotification(getString(R.string.notification_content));
		nt.cancelOldAlarm(notification, NotificationMode.LOGIN);

		// Before the splash ends, onSplashFinished picks the fragment using isSignedIn(). While
		// the profile dialog is open, the fragment stays and only the photo is refreshed; the
		// disclaimer stays until it is agreed to.
		if (mSplashFinished && !mIsUserProfileOpen && !mDisclaimerFragment.isAdded())
			switchToFragment(mHomeFragment);

		// Refreshes the photo in the open profile dialog instead of switching fragments.
		if (mIsUserProfileOpen) {
			Log.e("HomeActivity", "user profile is open");
			mUserProfileDialogFragment.updateUserProfilePhoto();
		}
	}

	/**
	 * Names of up to 8 characters are kept as they are, spaces included. Longer ones keep their
	 * first word, cut to 8 characters. For example, 'Abcde Fghij' (11) becomes 'Abcde',
	 * 'Abcdefghijk Lm' becomes 'Abcdefgh' and 'Abcdefghi' becomes 'Abcdefgh'.
	 */
	private String shortenName(String name) {
		if (name.length() > PLAYER_NAME_MAX_LENGHT) {
			String first = name;
			// In case multiple names
			if (first.contains(" "))
				first = name.split(" ")[0];

			if (first.length() > PLAYER_NAME_MAX_LENGHT)
				first = first.substring(0, PLAYER_NAME_MAX_LENGHT);

			name = first;
		}

		return name;
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, "onConnectionSuspended(): attempting to connect");
		// Asks the client to reconnect at once.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed(): attempting to resolve");
		if (mResolvingConnectionFailure) {
			Log.d(TAG, "onConnectionFailed(): already resolving");
			return;
		}

		// Failures without a sign-in request, such as the automatic connect in onStart, are only
		// logged.
		if (mSignInClicked || mAutoStartSignInFlow) {
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;
			// When no resolution can be started, the flag is cleared at once so the next failure
			// is handled again.
			if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
					connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error))) {
				mResolvingConnectionFailure = false;
			}
		}
	}

	// //// EVENT LISTENERS //////

	@Override
	public void onSplashFinished() {
		mSplashFinished = true;

		SharedPreferences sPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean userAgreed = sPrefs.getBoolean(
				getString(R.string.user_agreed), false);

		// Show the disclaimer only if it changed and the user hasn't agreed yet
		if (!mDisclaimerChanged || userAgreed) {
			// Uses the client's current state; a connection that completes later is picked up by
			// onConnected, which switches to home now that the splash is done.
			if (isSignedIn())
				switchToFragment(mHomeFragment);
			else
				switchToFragment(mLoginFragment);
		} else
			switchToFragment(mDisclaimerFragment);

	}

	@Override
	public void onDisclaimerChanged() {
		mDisclaimerChanged = true;

		// Before the splash ends, onSplashFinished shows the disclaimer instead.
		if (mSplashFinished)
			switchToFragment(mDisclaimerFragment);

	}

	@Override
	public void onAgreeClicked() {
		// After agreement, routing is the same as at the end of the splash when no disclaimer is
		// needed.
		if (isSignedIn())
			switchToFragment(mHomeFragment);
		else
			switchToFragment(mLoginFragment);
	}

	@Override
	public void onDisagreeClicked() {
		finish();
	}

	@Override
	public void onSignInButtonClicked() {
		mSignInClicked = true;
		// onConnectionFailed will start a resolution because mSignInClicked is now set.
		mGoogleApiClient.connect();
	}

	@Override
	public void onSignInButtonClickedFromUserProfile() {
		mSignInClicked = true;
		mSignInFromUserProfileClicked = true;
		mGoogleApiClient.connect();
	}

	@Override
	public void onCloseUserProfile() {
		mIsUserProfileOpen = false;
		Global.setImersiveMode(this);

		Log.e("HomeActivity","mSignInFromUserProfileClicked " + mSignInFromUserProfileClicked);

		// Resetting the flag limits this to one photo refresh per sign-in started from the profile
		// dialog.
		if (mSignInFromUserProfileClicked) {
			mSignInFromUserProfileClicked = false;
			mHomeFragment.updateUserProfilePhoto();
		}
	}

	@Override
	public void onUserProfileDisconnect() {

		switchToFragment(mLoginFragment);
	}

	@Override
	public void onPlayAsGuestClicked() {
		mSignInClicked = false; // User dont wanna google signIn
		String keyPlayer = getString(R.string.login_guest_name) + "_key";

		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Stores 0 under the guest-name key in the default preferences; commit writes
		// synchronously.
		sPrefs.edit()
				.putInt(keyPlayer, 0)
				.commit();

		mHomeFragment.showSignOut(false);
		switchToFragment(mHomeFragment);

		// put the notification on the play as guest
		NotificationUtil nt = new NotificationUtil(this);
		nt.manageNotification(NotificationMode.LOGIN);
	}

	@Override
	public void onPlayOnlineRequested(int bet) {
		mMenuSoundManager.playButtonClick();

		// Without a network connection only an alert is shown, and no connection is attempted.
		if (!Global.hasInternetConnection(this)) {
			final Dialog d = Global.getAlertDialog(this, false, true, false,
					getString(R.string.no_internet_connection));

			d.show();
		} else {

			// Static setup of the XMPP library runs before each connection attempt.
			ConfigureProviderManager.configureProviderManager();
			InitStaticCode.initStaticCode(this);

			mCurrentDialog = Global.getProgressDialog(this, false, false);

			// Override cancel operation
			Button cancel = (Button) mCurrentDialog
					.findViewById(R.id.btnCancel);
			cancel.setText(getString(R.string.cancel));
			cancel.setVisibility(View.VISIBLE);
			// Cancel closes the dialog, drops the connection and re-enables the play button.
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCurrentDialog.dismiss();

					mActivitiesController.disconnect();
					mHomeFragment.setPlayOnlineClickable(true);

					Global.setImersiveMode(MainMenuActivity.this);
				}
			});

			// Connect through the activity controller
			Log.d(TAG, getString(R.string.connecting));
			// The button stays disabled while connecting; onResume, onDisconnect or cancel enable
			// it again.
			mActivitiesController.connect(bet);
			mHomeFragment.setPlayOnlineClickable(false);

			// The dialog is shown as type 2, so if the activity pauses, PokerActivity.onPause
			// marks it for redisplay unless connected() has run first.
			displayDialog(mCurrentDialog, 2);
		}
	}

	@Override
	public void onUserProfileRequested() {

		// Both branches show the same dialog; only the signed-in flag passed to it differs.
		if (isSignedIn()) {
			if (!mIsUserProfileOpen) {
				mIsUserProfileOpen = true;
				mUserProfileDialogFragment.setSignedIn(true);
				mUserProfileDialogFragment.show(getSupportFragmentManager(),
						"user_profile_dialog");
			}
		} else {
			if (!mIsUserProfileOpen) {
				mIsUserProfileOpen = true;
				mUserProfileDialogFragment.setSignedIn(false);
				mUserProfileDialogFragment.show(getSupportFragmentManager(),
						"user_profile_dialog");
			}
		}

	}

	@Override
	public void onHelpRequested() {
		// check for flurry activation
		if (SharedPrefUtils.getInstance(this).getBoolean(
				getString(R.string.flurry_enabled))) {
			FlurryMessage myMessage = new FlurryMessage();
			myMessage.setMessageValue("Rule");
			myMessage.setMessageKey("Rule_id");
			myMessage.setMessageEvent("Rule_view");
			MainApplication.sendClickToFlurry(this, myMessage);
		}
		Log.i("debug", "test");
		Intent it = new Intent(this, HelpMenuActivity.class);
		startActivity(it);
	}

	@Override
	public void onLogoutRequest() {
		mSignInClicked = false;

		// Sign-out order: close settings, set the notification mode, sign out of Games while still
		// connected, disconnect, clear the play-online preference, show login, then reset the
		// player and its stored name.
		if (mGoogleApiClient.isConnected()) {
			mHomeFragment.closeDialogConfig();

			NotificationUtil nt = new NotificationUtil(this);
			nt.manageNotification(NotificationMode.LOGIN);

			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			SharedPrefUtils.getInstance(this).setBoolean(
					MyPlayer.KEY_PLAY_ONLINE, false);

			switchToFragment(mLoginFragment);
			MyPlayer.resetPlayer();

			SharedPrefUtils.getInstance(this).setString("name",
					getString(R.string.player));

			mPlayer = null;
		} else {
			Toast.makeText(this, getString(R.string.msg_not_connected),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onDisclaimerRequest() {
		mHomeFragment.closeDialogConfig();

		// The flag makes back from the disclaimer return to home instead of leaving the app.
		mDisclaimerFragment.setFromSettingsFlag(true);
		switchToFragment(mDisclaimerFragment);
	}
}
