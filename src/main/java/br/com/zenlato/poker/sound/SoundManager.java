package br.com.zenlato.poker.sound;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseIntArray;

/**
 * Manager of Sound for Android.
 * <p>
 * The class controls the playback of a sound with options as: max volume, checks the silent mode,
 * screen locked, if it has a phone call and the user preference.
 */
public abstract class SoundManager {

    /**
     * SoundPool engine that loads the sounds
     */
    private SoundPool soundPool;

    /**
     * Map with the sounds loaded that can be play
     */
    private SparseIntArray soundPoolMap;

    /**
     * Volume to be used to play the sound
     */
    private float soundVolume;

    /**
     * Max volume allowed for the sound playback, full volume until setMaxVolume
     */
    private float maxSoundVolume = 1f;

    /**
     * Keeps the track of the last played sound by the Sound Manager
     */
    private int lastPlayedSound;

    /**
     * Check if it should be done the silent mode validations
     */
    private boolean checkSilentMode;

    /**
     * Checks if it is enable to play the sound
     */
    private boolean enable;

    /**
     * Checks if it has a phone call in action
     */
    private boolean inCall;

    /**
     * Checks if the screen is locked or unlocked
     */
    private boolean locked;

    /**
     * Used to check whether the screen is locked
     */
    private KeyguardManager keyguardManager;

    /**
     * Context necessary to access the SoundPool class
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
     * Creates a Sound Manager user the context of a Android Activity or Application
     *
     * @param context Android Context, use the context of a Activity or Application
     */
    protected SoundManager(Context context) {
        // Defaults to 4 simultaneous streams.
        this(context, 4);
    }

    /**
     * Creates a Sound Manager user the context of a Android Activity or Application
     *
     * @param context     Android Context, use the context of a Activity or Application
     * @param maxChannels The maximum number of allowed sounds playing at the same time
     */
    protected SoundManager(Context context, int maxChannels) {
        this.context = context;
        soundPoolMap = new SparseIntArray();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        screenStateReceiver = new ScreenStateReceiver();
        phoneStateListener = new PhoneStateReceiver();
        // The pool is created last, after the context and map it relies on are set.
        createSoundPool(maxChannels);
    }

    /**
     * Prepares the SoundPool to be used, create the SoundPool and checks if it was created properly
     *
     * @param maxChannels The maximum number of allowed sounds playing at the same time
     */
    private void createSoundPool(int maxChannels) {
        int iNumberOfRetries = 2;
        int iCurrent = 0;
        // At most three attempts. soundPool may stay null, and every later use checks for that.
        while (soundPool == null && iCurrent <= iNumberOfRetries) {
            iCurrent++;
            soundPool = new SoundPool(maxChannels, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * Loads a sound the memory to play it along the way
     *
     * @param resourceId Resource Id that contains the sound that will be loaded
     */
    protected void loadAudio(int resourceId) {
        if (soundPool != null) {
            // Loading is asynchronous, with priority 1. The map goes from resource id to pool
            // sound id; loading the same resource again replaces the entry.
            int soundId = soundPool.load(context, resourceId, 1);
            soundPoolMap.put(resourceId, soundId);
        }
    }

    /**
     * Play a Resource once
     *
     * @param resourceId Resource Id that contains the sound that will be played
     */
    protected void playResource(int resourceId) {
        playResource(resourceId, 0);
    }

    /**
     * Play a resource with a possible loop with a certain number of times
     *
     * @param resourceId Resource Id that contains the sound that will be played
     * @param loop       Number of times that the sound will be played -1 for infinite, and 0 or
     *                   greater for the number of repeats
     */
    protected void playResource(int resourceId, int loop) {
        // enable starts false, so a new manager stays silent until enableSounds. inCall and locked
        // are set when it registers its listeners, and then by them.
        if (enable && userPreferenceSoundEnable() && !inCall && !locked) {
            updateSoundVolume();
            if (soundPool != null) {
                // A resource never loaded maps to 0. lastPlayedSound is overwritten on every
                // attempt, including failed ones.
                lastPlayedSound = soundPool.play(soundPoolMap.get(resourceId), soundVolume,
                        soundVolume, 1, loop, 1f);
            }
        }
    }

    /**
     * Stops the playback of the last played sound
     */
    protected void stopResource() {
        // Only the last stream is stopped; earlier overlapping streams keep playing.
        if (soundPool != null) {
            soundPool.stop(lastPlayedSound);
        }
    }

    /**
     * Updates the current sound volume using the value provided by the user and the limits of the
     * Android system
     */
    protected void updateSoundVolume() {
        // Volume follows the system music stream ratio, capped at maxSoundVolume. Example: level
        // 10 of 15 gives about 0.67; with a cap of 0.5 the result is 0.5.
        if (checkSilentMode && isSilentMode()) {
            soundVolume = 0;
        } else {
            float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            soundVolume = streamVolumeCurrent / streamVolumeMax;
            if (soundVolume > maxSoundVolume) {
                soundVolume = maxSoundVolume;
            }
        }
    }

    /**
     * Checks if the device should be in silent mode as in sound settings
     *
     * @return {@code true} if the device should be in silent mode, and {@code false} if it
     * should not
     */
    protected boolean isSilentMode() {
        // Vibrate counts as silent.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Check is the screen is locked or unlocked for interaction
     *
     * @return {@code true} if the screen is unlocked for interaction, and {@code false} if it
     * is locked for it
     */
    private boolean isScreenUnlocked() {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return !keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Checks if it is enable to play the sounds due the user preferences
     *
     * @return true if the sounds should be play or false if it should not
     */
    protected abstract boolean userPreferenceSoundEnable();

    /**
     * Enables the sound to be play
     */
    public void enableSounds() {
        // Sounds play only between enableSounds and disableSounds, since listeners are tied to
        // this flag.
        enable = true;
        registerListeners();
    }

    /**
     * Disables the sound
     */
    public void disableSounds() {
        enable = false;
        unregisterListeners();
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
        // Reads the current call and lock states at once so inCall and locked are correct before
        // any change event, also after an unlock missed while disabled.
        locked = !isScreenUnlocked();
        treatCallState(telephonyManager.getCallState());
    }

    /**
     * Unregisters the screen and telephony listeners
     */
    private void unregisterListeners() {
        // Catches everything, including unregistering a receiver that was never registered.
        try {
            context.unregisterReceiver(screenStateReceiver);
        } catch (Exception e) {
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
        // Any other state leaves inCall unchanged. While inCall is set, playResource plays
        // nothing.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                inCall = false;
                updateSoundVolume();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                inCall = true;
                updateSoundVolume();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                inCall = true;
                updateSoundVolume();
                break;
        }
    }

    /**
     * Gets the context reference used to create the Sound Manager
     *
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
            // Screen off or a call intent blocks playback. Screen on alone unblocks only when no
            // keyguard is showing; otherwise USER_PRESENT does it on unlock.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                    || intent.getAction().equals(Intent.ACTION_CALL)) {
                locked = true;

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (isScreenUnlocked()) {
                    locked = false;
                }

            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                if (isScreenUnlocked()) {
                    locked = false;
                }
            }
        }
    }

    /**
     * Sets the maximum volume of the sound or music
     *
     * @param maxVolume The maximum volume is 1f and minimum volume is 0f
     */
    public void setMaxVolume(float maxVolume) {
        // Applied at the next updateSoundVolume, before each play or on a call state change.
        this.maxSoundVolume = maxVolume;
    }

    /**
     * When true if the device is in silent mode so won't play the music, and when false even with the
     * device in silent mode it will keep playing the music
     *
     * @param checkSilentMode {@code true} to prevent the playback when in silent mode,
     *                        {@code false} to play always
     */
    public void setCheckSilentMode(boolean checkSilentMode) {
        // Read in updateSoundVolume before each play.
        this.checkSilentMode = checkSilentMode;
    }

}
