package br.com.zenlato.poker.sound;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Manager of Music for Android.
 * <p>
 * The class controls the playback of a Music with options as: max volume, checks the silent mode,
 * screen locked, if it has a phone call and the user preference.
 */
public abstract class MusicManager {

    /**
     * MediaPlayer engine that plays the music
     */
    private MediaPlayer mediaPlayer;

    /**
     * Check if it has a silent mode enable
     */
    private boolean checkSilentMode;

    /**
     * Check if it has a phone call in action
     */
    private boolean inCall;

    /**
     * Max volume allowed for the music playback
     */
    private float maxVolume;

    /**
     * KeyguardManager to control the lock and unlock of the android screen
     */
    private KeyguardManager keyguardManager;

    /**
     * Context used to create the MediaPlayer and access the system services
     */
    private Context context;

    /**
     * AudioManager from Android System with controller of the sound and music for the system
     */
    private AudioManager audioManager;

    /**
     * BroadCast to control when the device screen is locked or unlocked
     */
    private BroadcastReceiver screenStateReceiver;

    /**
     * PhoneState object to control the incoming and end of a phone call
     */
    private PhoneStateListener phoneStateListener;

    /**
     * Controller of phone settings from Android
     */
    private TelephonyManager telephonyManager;

    /**
     * Creates a Music Manager user the context of a Android Activity or Application
     *
     * @param context Android Context, use the context of a Activity or Application
     */
    public MusicManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        screenStateReceiver = new ScreenStateReceiver();
        phoneStateListener = new PhoneStateReceiver();
    }

    /**
     * Starts the music playback
     */
    protected void startMusic() {
        // Recreates the player after stopMusic has released it.
        if (mediaPlayer == null) {
            instatiateMediaPlayer();
        }
        // Volume is set before start so call and silent state apply from the first sample.
        setVolume();
        // Refuses to start in silent or vibrate mode when checkSilentMode is set, and while the
        // keyguard is showing.
        if (userPreferenceMusicEnable() && mediaPlayer != null && !mediaPlayer.isPlaying()
                && !(checkSilentMode && isSilentMode()) && isScreenUnlocked()) {
            mediaPlayer.start();
        }
        // Listeners are registered even when playback was refused, so a later unlock can start it.
        registerListeners();
    }

    /**
     * Pause the music playback
     */
    protected void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Screen and call listeners are removed, so nothing restarts the music until startMusic is
        // called again.
        unregisterListeners();
    }

    /**
     * Stops the music player and release the resources
     */
    protected void stopMusic() {
        // Release and nulling happen together under the lock so the next start rebuilds a fresh
        // player.
        synchronized (this) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            unregisterListeners();
        }
    }

    /**
     * Gets the music resource that will be play, it must be in res/raw folder with the R class reference
     *
     * @return Music resource
     */
    protected abstract int getResource();

    /**
     * Checks if it is enable to play the music due the user preferences
     *
     * @return true if the music should be play or false if it should not
     */
    protected abstract boolean userPreferenceMusicEnable();

    /**
     * Instantiate the media player setting the resource to be played and streaming and configuring it
     */
    private void instatiateMediaPlayer(){
        if (mediaPlayer == null) {
            // Looping keeps the music repeating until it is paused or stopped.
            mediaPlayer = MediaPlayer.create(context, getResource());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
        }
    }

    /**
     * Set the volume of the music
     */
    private void setVolume() {
        if (mediaPlayer != null) {
            // Silent mode mutes only when checkSilentMode is set, while a call always mutes. The
            // player keeps running at volume 0 rather than pausing.
            if (( checkSilentMode && isSilentMode() ) || inCall ) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(maxVolume, maxVolume);
            }
        }
    }

    /**
     * Test if the device's in silent mode vibrating, so if the device is in that state the music
     * won't be playing
     *
     * @return true if it should be in silent mode, false if it shouldn't
     */
    private boolean isSilentMode(){
        // Vibrate counts as silent.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * If the screen is locked or not, is critical to the music playback
     *
     * @return true if the screen is not asking to unlock
     */
    private boolean isScreenUnlocked() {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        // True when no keyguard is restricting input.
        return !keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Registers the screen and telephony listeners
     */
    private void registerListeners() {
        IntentFilter soundFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        soundFilter.addAction(Intent.ACTION_SCREEN_ON);
        soundFilter.addAction(Intent.ACTION_CALL);
        soundFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenStateReceiver, soundFilter);

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Reads the current call state at once so inCall is correct without waiting for a change
        // event.
        treatCallState(telephonyManager.getCallState());
    }

    /**
     * Unregisters the screen and telephony listeners
     */
    private void unregisterListeners() {
        // Unregistering a receiver that isn't registered throws IllegalArgumentException, e.g. on
        // pause before any start; it is swallowed.
        try {
            context.unregisterReceiver(screenStateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Treats the Phone Call state according to the state of it
     *
     * @param state Phone Call state
     */
    private void treatCallState(int state){
        // Any other state leaves inCall unchanged.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                inCall = false;
                setVolume();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                inCall = true;
                setVolume();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                inCall = true;
                setVolume();
                break;
        }
    }

    /**
     * Gets the context reference used to create the Music Manager
     * @return Reference to the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Controls when the Phone call state is changed according with the flow of the use of the phone
     */
    private class PhoneStateReceiver extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            treatCallState(state);
        }
    }

    /**
     * Controls when the screen is locked or unlocked, according when it happens it will stop the sound
     * or play it normally
     */
    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off or a call intent pauses the player only; this receiver stays registered
            // for the screen on and unlock that start it again.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                    || intent.getAction().equals(Intent.ACTION_CALL)) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Screen on while still locked is refused inside startMusic; the start then comes
                // from USER_PRESENT on unlock.
                startMusic();

            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                startMusic();
            }
        }
    }

    /**
     * Sets the maximum volume of the sound or music
     * @param maxVolume The maximum volume is 1f and minimum volume is 0f
     */
    public void setMaxVolume(float maxVolume) {
        // Takes effect at the next setVolume, on start or on a call state change.
        this.maxVolume = maxVolume;
    }

    /**
     * When true if the device is in silent mode so won't play the music, and when false even with the
     * device in silent mode it will keep playing the music
     * @param checkSilentMode {@code true} to prevent the playback when in silent mode,
     *                        {@code false} to play always
     */
    public void setCheckSilentMode(boolean checkSilentMode) {
        // Read by startMusic and setVolume.
        this.checkSilentMode = checkSilentMode;
    }

    /**
     * Stops the music and unregister the broadcasts and listeners
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // Releases the player and listeners if the object is collected without stopMusic.
        stopMusic();
        super.finalize();
    }
}
