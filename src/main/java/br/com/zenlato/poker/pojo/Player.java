/*
 * Holds one table seat's state and rebuilds a whole table from a pipe-separated server message.
 * parsePlayers clears every seat in the given array and fills the seats named in a NEWGAMERESP
 * message. It then renumbers each seat relative to the local player's seat and marks that seat as
 * isMe. A bot code in the name field becomes a name from string resources, and an avatar field
 * that Avatar.parseAvatar rejects is kept as a photo URL.
 */
package br.com.zenlato.poker.pojo;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;
import br.com.zenlato.poker.application.MainApplication;
import br.com.zenlato.poker.network.poker.MessageData;

import java.util.Random;

public class Player {
    public String name;
    public int money = Global.defaultInitialMoney;
    public int stack = 0;
    public boolean isPlaying = false;
    public boolean isMe = false;
    public boolean isWinner = false;
    /**
     * True marks an empty seat. toString prints "null" for it, and parsePlayers sets it back to
     * true on every seat before filling.
     */
    public boolean isNull = true;
    public boolean hasFolded = true;
    public String gameInfo;
    public String action;
    public String[] cards = new String[2];
    public String winnerHand;
    public int position;
    public Drawable photo;
    public String status;
    public Avatar avatar;
    public String photoUrl;

    public Player() {
    }

    public Player(String name, Avatar avatar) {
        this();
        this.name = name;
        this.avatar = avatar;
    }

    public Player(String name, Drawable photo) {
        this();
        this.name = name;
        this.photo = photo;
    }

    @Override
    public String toString() {
        return isNull ? "null" : name + "(" + avatar + ")";
    }

    public String stringfy(){
        StringBuilder player = new StringBuilder();
        player.append(name);
        player.append("|");
        // Reads the photo URL of MyPlayer.getInstance(), whatever this object holds. Without one,
        // each call picks a random avatar_01 to avatar_06.
        if(MyPlayer.getInstance().photoUrl != null) {
            player.append(MyPlayer.getInstance().photoUrl);
        }else{
            int randomOneToSix = Math.abs(new Random().nextInt(6))+1;
            String newAvatar = "avatar_0"+randomOneToSix;
            player.append(newAvatar);
        }
        return player.toString();
    }

    /**
     * Counts seats forward from the main player's seat and wraps at Global.MAX_PLAYERS. Main seat
     * 3 and seat 1 give 1 - 3 + MAX_PLAYERS, and the main seat itself gives 0.
     */
    public static int relativePosition(int mainPlayerPosition, int playerPosition) {
        return playerPosition >= mainPlayerPosition ?
                playerPosition - mainPlayerPosition : playerPosition - mainPlayerPosition + Global.MAX_PLAYERS;
    }

    /**
     * Every element of players must be non-null, and myPosition must index into the array. The
     * same array is changed in place and returned. A non-numeric position or money field throws
     * NumberFormatException out of the method.
     */
    public static Player[] parsePlayers(String message, Player[] players, boolean sentRequestJoin, int myPosition) {
        for (int i = 0; i < players.length; i++){
            players[i].isNull = true;
            players[i].hasFolded = false;
            players[i].isPlaying = false;
            players[i].stack = 0;
            players[i].money = 0;
            players[i].name = "";
        }
        String[] messageFields = message.split("\\|");
        int fieldIndex = 0;
        int nextIndex = fieldIndex + 1;
        if (messageFields[fieldIndex].equalsIgnoreCase(MessageData.Messages.NEWGAMERESP.name())) {
            // Each record takes five fields: position, name, money, avatar and status. The test
            // passes only while a whole record remains. For NEWGAMERESP|2|p1|500|a|new (six
            // fields), nextIndex 1 passes because 5 < 6, then becomes 6 and the loop ends.
            while (nextIndex + 4 < messageFields.length) {
                int nameIndex = nextIndex + 1;
                int playerPosition = Integer.parseInt(messageFields[nextIndex]);
                int moneyIndex = nameIndex + 1;
                if (playerPosition < 0 || playerPosition >= players.length) {
                    // Skips the five fields of a seat number outside the array.
                    nextIndex = moneyIndex + 3;
                    continue;
                }
                String playerName = messageFields[nameIndex];
                // Only a three-character field containing a colon, such as 1:4, is read as a bot
                // code.
                if (playerName.length() == 3 && playerName.contains(":")) {
                    playerName = parseBotName(playerName);
                }
                int avatarIndex = moneyIndex + 1;
                int playerMoney = Integer.parseInt(messageFields[moneyIndex]);
                Player p = players[playerPosition];
                int statusIndex = avatarIndex + 1;
                String avatarMessageField = messageFields[avatarIndex];
                Avatar playerAvatar = null;
                try{
                    playerAvatar = Avatar.parseAvatar(avatarMessageField, p);
                }catch (Exception e){
                    // Stores a rejected avatar field as the photo URL, and the seat's avatar is
                    // set to null below.
                    p.photoUrl = avatarMessageField;
                }
                nextIndex = statusIndex + 1;
                String playerStatus = messageFields[statusIndex];
                p.name = playerName;
                p.avatar = playerAvatar;
                p.position = playerPosition;
                p.money = playerMoney;
                p.status = playerStatus;
                p.action = "";
                p.isPlaying = true;
                p.isNull = false;
                // With a join request sent, the seat whose status is new becomes the local seat
                // used for the renumbering below. The new value lives only inside this call.
                if (sentRequestJoin && playerStatus.equalsIgnoreCase("new")){
                    myPosition = playerPosition;
                }
                players[playerPosition] = p;
            }
        }
        for (int playerIndex = 0; playerIndex < players.length; playerIndex++){
            players[playerIndex].isMe = false;
            Player p = players[playerIndex];
            p.position = Player.relativePosition(myPosition, playerIndex);
            players[playerIndex] = p;
        }
        // The loop above cleared isMe everywhere, so only this seat carries it.
        players[myPosition].isMe = true;
        return players;
    }

    /**
     * Gender codes below 3 pick the male list, others the female list. A missing or non-numeric
     * part or an out-of-range index returns the code unchanged.
     */
    private static String parseBotName(String playerName) {
        Resources resources = MainApplication.getInstance().getResources();
        String[] maleNames = resources.getStringArray(R.array.player_names_array_male);
        String[] femaleNames = resources.getStringArray(R.array.player_names_array_fem);
        String[] nameParts = playerName.split(":");
        if (nameParts.length < 2) {
            return playerName;
        }
        int gender;
        int nameIndex;
        try {
            gender = Integer.parseInt(nameParts[0]);
            nameIndex = Integer.parseInt(nameParts[1]);
        } catch (NumberFormatException e) {
            // A person's name such as "a:b", not a bot code.
            return playerName;
        }
        String[] names = gender < 3 ? maleNames : femaleNames;
        if (nameIndex < 0 || nameIndex >= names.length) {
            return playerName;
        }
        return names[nameIndex];
    }
}
