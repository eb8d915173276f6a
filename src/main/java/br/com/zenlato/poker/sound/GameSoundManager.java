/*
 * Keeps one shared sound-effect pool for the table, loads eight clips on first use and plays them
 * by resource id. The instance stays silent until enableSounds is called on it, and each play
 * method goes through the static instance rather than this.
 */
package br.com.zenlato.poker.sound;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zenlato.poker.R;

public class GameSoundManager extends SoundManager {

    private static GameSoundManager instance;
    private static final float MAX_SOUND_VOLUME = 1F;
    /**
     * Creates a Game Sound Manager user the context of a Android Activity or Application
     *
     * @param context Android Context, use the context of a Activity or Application
     */
    protected GameSoundManager(Context context) {
        super(context);
    }

    /**
     * Keeps the context of the first call, and later calls return the same object whatever context
     * they pass.
     */
    public static GameSoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new GameSoundManager(context);
            instance.setMaxVolume(MAX_SOUND_VOLUME);
            instance.setCheckSilentMode(true);
            instance.loadAudio(R.raw.shuffling_cards_31);
            instance.loadAudio(R.raw.shuffling_cards_41);
            instance.loadAudio(R.raw.place_cards);
            instance.loadAudio(R.raw.flip_end_round);
            instance.loadAudio(R.raw.option_selection);
            instance.loadAudio(R.raw.bet_truco_6);
            instance.loadAudio(R.raw.raise_truco_9);
            instance.loadAudio(R.raw.all_in_truco_12);
        }
        return instance;
    }

    public void sendCard(){
        instance.playResource(R.raw.place_cards);
    }

    public void playFlipCard() {
        instance.playResource(R.raw.flip_end_round);
    }

    public void playBet(){
        instance.playResource(R.raw.bet_truco_6);
    }

    public void playRaise(){
        instance.playResource(R.raw.raise_truco_9);
    }

    public void playAllIn(){
        instance.playResource(R.raw.all_in_truco_12);
    }

    public void playButtonClick(){
        instance.playResource(R.raw.option_selection);
    }

    public void playShuffleCards(int count) {
    }

    /**
     * SoundPool's loop value counts repeats after the first play, so n requests n plays. A count
     * of 0 yields -1, which loops without end.
     */
    public void playGivingCards(int numberOfTimes) {
        if(numberOfTimes == 1){
            instance.playResource(R.raw.place_cards);
        }else {
            instance.playResource(R.raw.place_cards, numberOfTimes - 1);
        }
    }

    public void playGivingCards() {
        // Loops until stopSound, which stops only the most recently started stream, so another
        // sound played in the meantime leaves this one running.
        instance.playResource(R.raw.place_cards, -1);
    }

    public void stopSound() {
        instance.stopResource();
    }

    @Override
    protected boolean userPreferenceSoundEnable() {
        // Sound plays unless the enableSound flag in PrefsFile is false, and a missing key counts
        // as on.
        SharedPreferences prefs = getContext().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        return prefs.getBoolean("enableSound", true);
    }
}
