package br.com.zenlato.poker.pojo;

import android.support.annotation.NonNull;

/**
 * Single local player, created on first getInstance. resetPlayer drops it, so the next call builds
 * a new one with bankGold 0.
 */
public class MyPlayer extends Player{
    private static MyPlayer instance = null;
    public static String KEY_FOR_BANK_GOLD = "keyBanckGold";
    public static String KEY_PLAY_ONLINE = "keyPlayOnline";

    private long bankGold;

    private MyPlayer() {
    }

    public static MyPlayer getInstance() {
        if (instance == null) {
            instance = new MyPlayer();
        }
        return instance;
    }

    /**
     * Recovers the player info saved in database.
     * Updates the fields with info saved.
     *
     * @param saveGame - a {@link SaveGame} with values to update player fields.
     */
    public void loadSaveGameInfo (@NonNull final SaveGame saveGame) {
        // A negative saved balance is ignored and the current value is kept.
        if (saveGame.getBankGold() >= 0) {
            bankGold = saveGame.getBankGold();
        }
    }

    /**
     * Retorna a quantidade de moedas que o jogador possui.
     *
     * @return the amount of gold coins.
     */
    public long getBankGold()
    {
        return bankGold;
    }

    /**
     * Altera o valor de moedas do jogador. Use {@link #incBankGold(long)} ou
     * {@link #decBankGold(long)} para alterar o valor de acrdo com a variacao
     * do valor do dinheiro.
     *
     * @param value
     */
    public void setBankGold(long value)
    {
        bankGold = value;
    }

    /**
     * Incrementa o valor de moedas do jogador. deve ser usado, por exemplo,
     * quando o jogador ganha uma rodada, para que que o total seja atualizado.
     *
     * @param gold value
     */
    public void incBankGold(long gold) {
        // There is no upper bound; going past Long.MAX_VALUE wraps to a negative value.
        bankGold += gold;
    }

    /**
     * Decrementa o valor de moeddas do jogador. Deve ser usado, por exemplo,
     * quando o jogador perdeu uma aposta para que a quantidade de dinheiro
     * seja atualizada.
     *
     * @param gold to be removed
     */
    public void decBankGold(long gold) {
        // There is no lower bound: decBankGold(500) on a balance of 300 leaves -200.
        bankGold -= gold;
    }

    public static void resetPlayer () {
        instance = null;
    }

}
