/*
 * Keeps one shared sound pool for menus that holds only the option selection clip. It plays that
 * clip for button clicks once enableSounds has been called.
 */
package br.com.zenlato.poker.sound;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zenlato.poker.R;

public class MenuSoundManager extends SoundManager {

    private static MenuSoundManager instance;
    private static final float MAX_SOUND_VOLUME = 1F;

    protected MenuSoundManager(Context context) {
        super(context);
    }

    /**
     * Only the first call builds the pool and keeps its context, and later calls return it
     * unchanged.
     */
    public static MenuSoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new MenuSoundManager(context);
            instance.setMaxVolume(MAX_SOUND_VOLUME);
            instance.setCheckSilentMode(true);
            instance.loadAudio(R.raw.option_selection);
        }
        return instance;
    }

    public void playButtonClick() {
        instance.playResource(R.raw.option_selection);
    }

    @Override
    protected boolean userPreferenceSoundEnable() {
        // Reads the same enableSound key in PrefsFile as the game sound manager, defaulting to on.
        SharedPreferences prefs = getContext().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        return prefs.getBoolean("enableSound", true);
    }

}
