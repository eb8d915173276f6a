/*
 * Drives the home screen: it shows the player's photo, name and bank gold, runs a slide-in
 * settings panel, and passes user requests out through its Listener. The profile and the sign-out
 * row depend on two things: whether the device is online, and whether the GoogleApiClient given to
 * setGoogleApiClient is connected, so that client should be set before the view is created. When
 * both hold, LoadProfileImage downloads the photo on a background thread. Player state lives in
 * the shared MyPlayer instance, which this code both reads and writes. Saved data is loaded once
 * the view exists, and onGameLoaded then merges bank gold kept in preferences before refreshing
 * the balance.
 */
package br.com.zenlato.poker.activities.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.activities.MainMenuActivity;
import br.com.zenlato.poker.application.MainApplication;
import br.com.zenlato.poker.flurry.FlurryMessage;
import br.com.zenlato.poker.pojo.MyPlayer;
import br.com.zenlato.poker.sound.GameMusicManager;
import br.com.zenlato.poker.sound.MenuSoundManager;
import br.com.zenlato.poker.utils.SavedGamesUtils;
import br.com.zenlato.poker.utils.SharedPrefUtils;
import br.com.zenlato.widget.UserProfile;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.InputStream;
import java.net.URL;

/**
 * Acts as the click handler for the play and help buttons, and as the callback SavedGamesUtils
 * calls when saved game data has loaded.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        SavedGamesUtils.GameLoadCallback {

    private Button mPlayOnlineButton;

    private LinearLayout mRating;
    private LinearLayout mDisclaimer;
    private LinearLayout mLogout;
    private ImageView mSound;
    private ImageView mNotification;
    /**
     * Stays null until setGoogleApiClient runs; isSignedIn treats null as signed out.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Every navigation request goes through this listener, and the click handlers call it without
     * a null check, so it must be set before the user can tap anything.
     */
    Listener mListener = null;

    private UserProfile mUserProfile;
    private Drawable mUserPhoto;

    boolean mShowSignOut = true;
    boolean mHasAnimation = true;

    private FrameLayout mFrameConfigMain;
    private FrameLayout mFrameConfigDialog;
    private ImageButton mSettingsButton;
    /**
     * Becomes true as soon as opening starts and false as soon as closing starts, before the
     * slide-out animation has finished.
     */
    private boolean mIsSettingsVisible;

    private View mLogoutLine;

    /**
     * Set by onConfigurationChanged and cleared by onCreateView; while it is true, getReferences
     * skips the branch that resets a guest's name and bank gold.
     */
    private boolean mConfigurationChange;

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cleared so that getReferences runs its sign-in branch, which for a guest resets the name
        // and balance to their defaults.
        mConfigurationChange = false;
        View v = inflater.inflate(R.layout.home_fragment, container, false);
        // Only these two views route to this fragment's onClick; getReferences gives every other
        // view its own listener.
        int[] CLICKABLES = {R.id.multiPlayerButton, R.id.helpButton};
        for (int i : CLICKABLES) {
            v.findViewById(i).setOnClickListener(this);
        }

        getReferences(v);

        // Online and signed in downloads the photo from photoUrl behind a spinner; online but
        // signed out stores the default image in MyPlayer; offline only displays the default image
        // and does not store it.
        if (Global.isOnline(getActivity())) {
            if (isSignedIn()) {
                // The spinner stays visible until LoadProfileImage.onPostExecute hides it.
                mUserProfile.getProgressDownload().setVisibility(View.VISIBLE);
                new LoadProfileImage().execute(MyPlayer.getInstance().photoUrl);
                showLogOut();
            } else {
                mUserPhoto = getActivity().getResources().getDrawable(R.drawable.user_default);
                MyPlayer.getInstance().photo = mUserPhoto;
                hideLogOut();
            }
        } else {
            mUserPhoto = getActivity().getResources().getDrawable(R.drawable.user_default);

            if (isSignedIn()) {
                showLogOut();
            } else {
                hideLogOut();
            }

            mUserProfile.setUserPhoto(mUserPhoto);
        }

        updateUi();

        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Set first so that getReferences below keeps the current player name and balance.
        mConfigurationChange = true;
        ((ViewGroup) getView()).removeAllViewsInLayout();
        LayoutInflater li = LayoutInflater.from(getActivity());
        // Inflating into the emptied root keeps the fragment's existing view while picking up the
        // layout for the new configuration, so every reference must be looked up again.
        View v = li.inflate(R.layout.home_fragment,
                (ViewGroup) getView());

        int[] CLICKABLES = {R.id.multiPlayerButton, R.id.helpButton};
        for (int i : CLICKABLES) {
            v.findViewById(i).setOnClickListener(this);
        }
        getReferences(v);
        // getReferences leaves the name to a fresh view, so the rebuilt one is given it here.
        TextView tvNameJoin = (TextView) mUserProfile.getUserContentView().findViewById(R.id.user_name);
        tvNameJoin.setText(MyPlayer.getInstance().name);

        // Same photo choice as in onCreateView, so a signed-in player's photo is downloaded again
        // for the rebuilt view.
        if (Global.isOnline(getActivity())) {
            if (isSignedIn()) {
                mUserProfile.getProgressDownload().setVisibility(View.VISIBLE);
                new LoadProfileImage().execute(MyPlayer.getInstance().photoUrl);
                showLogOut();
            } else {
                mUserPhoto = getActivity().getResources().getDrawable(R.drawable.user_default);
                MyPlayer.getInstance().photo = mUserPhoto;
                hideLogOut();
            }
        } else {
            mUserPhoto = getActivity().getResources().getDrawable(R.drawable.user_default);

            if (isSignedIn()) {
                showLogOut();
            } else {
                hideLogOut();
            }

            mUserProfile.setUserPhoto(mUserPhoto);
        }

        updateUi();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is passed as the callback, so onGameLoaded runs when loading finishes;
        // onDestroy stops this same load.
        SavedGamesUtils.getInstance().loadGameData(getActivity(), this, mGoogleApiClient);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clears the flag MainMenuActivity shares, then refreshes the balance shown from MyPlayer.
        if (MainMenuActivity.mGameStarted) {
            MainMenuActivity.mGameStarted = false;
        }
        updateUi();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the settings panel on every pause, so it is closed when the user returns.
        closeDialogConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SavedGamesUtils.getInstance().stopLoadGameData();
    }

    /**
     * Verify in Shared Preferences if a MyPlayer has money in BankGold and save it
     */
    private void checkMoneyInSharedPrefs() {
        SharedPreferences sPrefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        MyPlayer myPlayer = MyPlayer.getInstance();
        long myBankGold = sPrefs.getLong(MyPlayer.KEY_FOR_BANK_GOLD, 0);
        // The stored amount replaces the balance rather than adding to it; the key is then reset
        // to 0 and the game is saved, so the same amount is not applied twice. Example: 5000
        // stored gives a balance of 5000 and a stored 0, while a stored 0 changes nothing.
        if (myBankGold > 0) {
            myPlayer.setBankGold(myBankGold);
            sPrefs.edit().putLong(MyPlayer.KEY_FOR_BANK_GOLD, 0).apply();
            SavedGamesUtils.getInstance().saveGameData(getActivity(), null, mGoogleApiClient);
        }
    }

    /**
     * Null checks let this run before getReferences has found the views; showLogOut guards the
     * same way.
     */
    public void hideLogOut() {
        if (mLogout != null) {
            mLogout.setVisibility(View.GONE);
        }
        if (mLogoutLine != null) {
            mLogoutLine.setVisibility(View.GONE);
        }
    }

    public void showLogOut() {
        if (mLogout != null) {
            mLogout.setVisibility(View.VISIBLE);
        }
        if (mLogoutLine != null) {
            mLogoutLine.setVisibility(View.VISIBLE);
        }
    }

    public void setAnimation(boolean value){
        mHasAnimation = value;
    }

    /**
     * Store the GoogleApiClient object which is used to check the sign-in
     * state and to load and save the game data.
     *
     * @param googleApiClient the GoogleApiClient
     */
    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
    }

    /**
     * Does nothing until getReferences has found the button.
     */
    public void setPlayOnlineClickable(boolean clickable) {
        if (mPlayOnlineButton != null) {
            mPlayOnlineButton.setClickable(clickable);
        }
    }

    /**
     * Must run after every inflation, because the earlier references point at views that have been
     * discarded. It loads the font from assets on each call and attaches all the listeners that
     * are not routed to onClick.
     */
    private void getReferences(View v) {
        mPlayOnlineButton = (Button) v.findViewById(R.id.multiPlayerButton);
        Typeface theboldfont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Impact.ttf");
        mPlayOnlineButton.setTypeface(theboldfont);

        mUserProfile = (UserProfile) v.findViewById(R.id.person_photo_view);
        mLogoutLine = v.findViewById(R.id.logout_line);
        mUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onUserProfileRequested();
            }
        });

        // Skipped after a configuration change so the current name and balance stay. Signed in, it
        // shows MyPlayer's photo and name; as a guest, it sets the name to the guest string and
        // the bank gold to Global.defaultInitialBankMoney.
        if (!mConfigurationChange) {
            if (isSignedIn()) {
                mUserProfile.setUserPhoto(MyPlayer.getInstance().photo);
                TextView tvNameJoin = (TextView) mUserProfile.getUserContentView().findViewById(R.id.user_name);
                tvNameJoin.setText(MyPlayer.getInstance().name);
                showLogOut();
            } else {
                MyPlayer.getInstance().name = getActivity().getString(R.string.login_guest_name);
                MyPlayer.getInstance().setBankGold(Global.defaultInitialBankMoney);
                TextView tvNameJoin = (TextView) mUserProfile.getUserContentView().findViewById(R.id.user_name);
                tvNameJoin.setText(MyPlayer.getInstance().name);
                hideLogOut();
            }
        }

        mSound = (ImageView) v.findViewById(R.id.btn_settings_sound);
        mNotification = (ImageView) v.findViewById(R.id.btn_settings_notification);
        mRating = (LinearLayout) v.findViewById(R.id.ll_settings_rating_app);
        mFrameConfigMain = (FrameLayout) v.findViewById(R.id.frame_config_main);
        mFrameConfigDialog = (FrameLayout) v.findViewById(R.id.frame_config_dialog);
        mSettingsButton = (ImageButton) v.findViewById(R.id.openSettingsButton);
        mLogout = (LinearLayout) v.findViewById(R.id.ll_settings_logout);
        mDisclaimer = (LinearLayout) v.findViewById(R.id.ll_settings_disclaimer);

        mSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The flag defaults to on when it was never stored, so the first tap turns sound
                // off.
                boolean enableSound = SharedPrefUtils.getInstance(getActivity()).getBoolean("enableSound", true);

                if (!enableSound) {
                    SharedPrefUtils.getInstance(getActivity()).setBoolean("enableSound", true);
                    // The click sound plays only on this branch, after sound has been turned back
                    // on.
                    MenuSoundManager.getInstance(getActivity()).playButtonClick();
                    GameMusicManager.start();
                    mSound.setImageResource(R.drawable.sound_on);
                } else {
                    SharedPrefUtils.getInstance(getActivity()).setBoolean("enableSound", false);
                    GameMusicManager.pause();
                    mSound.setImageResource(R.drawable.sound_off);
                }
            }
        });

        mNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Defaults to on, so the first tap turns notifications off; only the stored flag
                // and the icon change here.
                boolean notificationEnabled = SharedPrefUtils.getInstance(getActivity()).
                        getBoolean("notificationOn", true);

                if (!notificationEnabled) {
                    SharedPrefUtils.getInstance(getActivity()).setBoolean("notificationOn", true);
                    mNotification.setImageResource(R.drawable.notifications_on);
                } else {
                    SharedPrefUtils.getInstance(getActivity()).setBoolean("notificationOn", false);
                    mNotification.setImageResource(R.drawable.notifications_off);
                }
            }
        });

        mRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MenuSoundManager.getInstance(getActivity()).playButtonClick();

                // Built from the running app's package name, so it opens this app's store page.
                String appUrl = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();

                try {

                    // The analytics event is sent only when the flurry_enabled preference is set.
                    if (SharedPrefUtils.getInstance(getActivity()).getBoolean(getString(R.string.flurry_enabled))) {
                        FlurryMessage flurryMessage = new FlurryMessage();
                        flurryMessage.setMessageValue("Rating");
                        flurryMessage.setMessageKey("Rating_id");
                        flurryMessage.setMessageEvent("Rating_view");
                        MainApplication.sendClickToFlurry(getActivity(), flurryMessage);
                    }

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        mDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDisclaimerRequest();
            }
        });

        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLogoutRequest();
            }
        });

        mFrameConfigDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Do nothing, just disable user interaction with main frame
            }
        });

        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsRequested();
            }
        });

        // A tap on the main frame closes the panel.
        mFrameConfigMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogConfig();
            }
        });

    }

    /**
     * Opens only while the main frame is hidden, so calling it again while open does nothing. Both
     * frames are made visible before the slide-in begins.
     */
    public void openDialogConfig() {

        if (mFrameConfigMain.getVisibility() != View.VISIBLE) {

            setIsSettingsVisible(true);

            mFrameConfigMain.setVisibility(View.VISIBLE);
            mFrameConfigDialog.setVisibility(View.VISIBLE);

            Animation openConfig = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_left);
            openConfig.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    // All three views stop taking clicks for the length of the slide, so a tap
                    // mid-animation cannot start another open or close.
                    mSettingsButton.setClickable(false);
                    mFrameConfigMain.setClickable(false);
                    mFrameConfigDialog.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    mSettingsButton.setClickable(true);
                    mFrameConfigMain.setClickable(true);
                    mFrameConfigDialog.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mFrameConfigDialog.startAnimation(openConfig);
        }
    }

    /**
     * Has no check for the open state, so onPause can call it on a panel that is already closed.
     * The flag drops at once, while the frames are hidden only in onAnimationEnd.
     */
    public void closeDialogConfig() {

        setIsSettingsVisible(false);

        Animation closeConfig = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_left);
        closeConfig.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                mSettingsButton.setClickable(false);
                mFrameConfigMain.setClickable(false);
                mFrameConfigDialog.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mSettingsButton.setClickable(true);
                // Both frames stay unclickable once hidden; openDialogConfig turns clicks back on
                // after its slide-in.
                mFrameConfigMain.setClickable(false);
                mFrameConfigDialog.setClickable(false);
                mFrameConfigDialog.setVisibility(View.GONE);
                mFrameConfigMain.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mFrameConfigDialog.startAnimation(closeConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.multiPlayerButton:
                // Returns false when it shows the refill notice instead; that notice's OK button
                // then opens the stake dialog, so both paths reach showDialogToGetMoneyToPlay.
                if (checkHaveEnoughMoneyInBank()) {
                    showDialogToGetMoneyToPlay();
                }
                break;

            case R.id.helpButton:
                mListener.onHelpRequested();
                break;

            default:
                break;
        }
    }

    private void settingsRequested() {

        // Toggles based on the dialog frame's visibility rather than on mIsSettingsVisible.
        if (mFrameConfigDialog.getVisibility() == View.VISIBLE) {
            closeDialogConfig();
        } else {
            openDialogConfig();
        }
    }

    /**
     * Opens a slider dialog built from Global.defaultInitialMoney and the bank gold, which is cast
     * to int for it. OK reads the chosen amount back and passes it to onPlayOnlineRequested.
     */
    private void showDialogToGetMoneyToPlay() {
        MyPlayer myPlayer = MyPlayer.getInstance();

        /* Use the Slide Dialog */
        final Dialog slideDialog = Global
                .getSlideDialog(getActivity(), true, true,
                        Global.defaultInitialMoney, (int) myPlayer.getBankGold());

        Button btnOK = (Button) slideDialog.findViewById(R.id.btnOk);
        btnOK.setText(android.R.string.ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView slideValue = (TextView) slideDialog
                        .findViewById(R.id.slide_value);
                // The chosen stake is read from the dialog's value label, trimmed, then parsed as
                // an int.
                int initialMoney = Integer.parseInt(slideValue.getText()
                        .toString().trim());
                mListener.onPlayOnlineRequested(initialMoney);
                slideDialog.dismiss();
            }
        });

        slideDialog.show();
    }

    /**
     * Returns true when the bank gold is at least Global.defaultInitialMoney. Otherwise it shows a
     * refill notice the user cannot cancel and returns false.
     */
    private boolean checkHaveEnoughMoneyInBank() {
        boolean enoughMoney = false;

        final MyPlayer myPlayer = MyPlayer.getInstance();
        boolean needsRefill = myPlayer.getBankGold() < Global.defaultInitialMoney;

        if (needsRefill) {
            String msg = String.format(getActivity().getString(R.string.money_refill),
                    Global.defaultInitialMoney);
            final Dialog alertDialog = Global.getAlertDialog(getActivity(), false, false, true, msg);

            alertDialog.setCancelable(false);
            Button btnOK = (Button) alertDialog.findViewById(R.id.btnOk);
            btnOK.setVisibility(View.VISIBLE);
            btnOK.setText(getActivity().getString(android.R.string.ok));
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds only the gap, so the balance lands exactly on the default. With a
                    // default of 1000 and 300 in the bank, 700 is added and the balance becomes
                    // 1000.
                    myPlayer.incBankGold(Global.defaultInitialMoney - myPlayer.getBankGold());
                    updateUi();
                    alertDialog.dismiss();
                    showDialogToGetMoneyToPlay();
                }
            });
            alertDialog.show();
        } else {
            enoughMoney = true;
        }

        return enoughMoney;
    }

    public void showSignOut(boolean show) {
        mShowSignOut = show;
        if (show) {
            showLogOut();
        } else {
            hideLogOut();
        }
        updateUi();
    }

    /**
     * Signed in means a client has been set and is connected; a client that is set but
     * disconnected counts as signed out.
     */
    private boolean isSignedIn() {
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    /**
     * Preference gold is applied before the refresh so the balance shown includes it.
     */
    @Override
    public void onGameLoaded() {
        checkMoneyInSharedPrefs();
        updateUi();
    }

    /**
     * Skipped when the fragment is not attached. Otherwise it shows the photo MyPlayer already
     * holds, hides the spinner, and refreshes the name and balance.
     */
    public void updateUserProfilePhoto() {
        if (isAdded()) {
            mUserProfile.setUserPhoto(MyPlayer.getInstance().photo);
            mUserProfile.getProgressDownload().setVisibility(View.GONE);

            TextView tvNameJoin = (TextView) mUserProfile.getUserContentView().findViewById(R.id.user_name);
            tvNameJoin.setText(MyPlayer.getInstance().name);
            updateUi();
        }
    }

    public void updateUi() {
        // The null check covers calls made before getReferences has run, such as showSignOut. A
        // balance of 2500 is shown as $2500.
        if (mUserProfile != null) {
            TextView tvScoreName = (TextView) mUserProfile.getUserContentView().findViewById(R.id.user_score);
            tvScoreName.setText("$" + MyPlayer.getInstance().getBankGold());
        }
    }

    public boolean isSettingsVisible() {
        return mIsSettingsVisible;
    }

    public void setIsSettingsVisible(boolean mIsSettingsVisible) {
        this.mIsSettingsVisible = mIsSettingsVisible;
    }

    /**
     * Implemented by the host; every request that leaves the fragment goes through these methods.
     */
    public interface Listener {
        void onPlayOnlineRequested(int initialMoney);

        void onLogoutRequest();

        void onDisclaimerRequest();

        void onUserProfileRequested();

        void onHelpRequested();
    }

    /**
     * Downloads the image at the first URL argument on a background thread, then applies it on the
     * main thread.
     */
    private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {

        public LoadProfileImage() {
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            // Any failure, including a malformed URL, leaves the bitmap null; the finally block
            // closes the stream even if decoding throws.
            try {
                InputStream in = new URL(urldisplay).openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            Log.e("HomeActivity", ">> Photo downloaded!!");
            // Applied only while the fragment is attached, because getResources and the views need
            // a host. The drawable is also stored in MyPlayer, and getReferences reuses it from
            // there.
            if (isAdded()) {
                mUserPhoto = new BitmapDrawable(getResources(), result);
                mUserProfile.setUserPhoto(mUserPhoto);
                mUserProfile.getProgressDownload().setVisibility(View.GONE);

                MyPlayer.getInstance().photo = mUserPhoto;

                TextView tvNameJoin = (TextView) mUserProfile.getUserContentView().findViewById(R.id.user_name);
                tvNameJoin.setText(MyPlayer.getInstance().name);
            }
        }
    }

}
