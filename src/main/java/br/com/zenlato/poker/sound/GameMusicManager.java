/*
 * Keeps one looping game music player that is shared through static methods. prepare builds it
 * once at 0.7 maximum volume with the silent-mode check on. start and pause do nothing until
 * prepare has run. stop releases the player and clears the instance, so the next prepare builds a
 * new one.
 */
package br.com.zenlato.poker.sound;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zenlato.poker.R;

public class GameMusicManager extends MusicManager {

    private static GameMusicManager instance;

    public GameMusicManager(Context context) {
        super(context);
    }

    public synchronized static GameMusicManager prepare(Context context){
        if (instance == null) {
            instance = new GameMusicManager(context);
            instance.setMaxVolume(0.7f);
            instance.setCheckSilentMode(true);
        }
        return instance;
    }

    public static void start() {
        if (instance != null) {
            instance.startMusic();
        }
    }

    public static void pause() {
        if (instance != null) {
            instance.pauseMusic();
        }
    }

    public static void stop() {
        if (instance != null) {
            instance.stopMusic();
            instance = null;
        }
    }

    @Override
    protected int getResource() {
        return R.raw.game_music;
    }

    @Override
    protected boolean userPreferenceMusicEnable() {
        // Music plays unless the enableMusic flag in PrefsFile is false, and a missing key counts
        // as on.
        SharedPreferences prefs = getContext().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        return prefs.getBoolean("enableMusic", true);
    }
}
