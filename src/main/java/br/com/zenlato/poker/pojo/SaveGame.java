/*
 * Wraps a single bank gold amount so that it can travel in an Android Parcel.
 */
package br.com.zenlato.poker.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SaveGame implements Parcelable {

    private long bankGold;

    public SaveGame(long bankGold) {
        this.bankGold = bankGold;
    }

    /**
     * Reads the one long that writeToParcel writes, so the two methods must keep the same fields
     * in the same order.
     */
    protected SaveGame(Parcel in) {
        this.bankGold = in.readLong();
    }

    public long getBankGold() {
        return bankGold;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.bankGold);
    }

    /**
     * Android uses CREATOR to rebuild a SaveGame through the protected Parcel constructor.
     */
    public static final Creator<SaveGame> CREATOR = new Creator<SaveGame>() {
        @Override
        public SaveGame createFromParcel(Parcel source) {
            return new SaveGame(source);
        }

        @Override
        public SaveGame[] newArray(int size) {
            return new SaveGame[size];
        }
    };

    @Override
    public String toString() {
        return "SaveGame{" +
                "bankGold=" + bankGold +
                '}';
    }
}
