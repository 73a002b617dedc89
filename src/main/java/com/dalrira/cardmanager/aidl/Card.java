package com.dalrira.cardmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One card as {@code ICardManagerService.getCardInfos} hands it across processes: id, enabled state,
 * position, switch type, name, icon and the provider's class and package.
 */
public class Card implements Parcelable {
    private int cardId;
    private boolean cardStatus;
    private int cardPosition;
    private int switchType;
    private String cardName;
    private int cardIcon;
    private String cardClass;
    private String cardPackage;

    public Card() {
    }

    protected Card(Parcel in) {
        cardId = in.readInt();
        cardStatus = in.readInt() != 0;
        cardPosition = in.readInt();
        switchType = in.readInt();
        cardName = in.readString();
        cardIcon = in.readInt();
        cardClass = in.readString();
        cardPackage = in.readString();
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setCardStatus(boolean cardStatus) {
        this.cardStatus = cardStatus;
    }

    public void setCardPosition(int cardPosition) {
        this.cardPosition = cardPosition;
    }

    public void setSwitchType(int switchType) {
        this.switchType = switchType;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardIcon(int cardIcon) {
        this.cardIcon = cardIcon;
    }

    public void setCardClass(String cardClass) {
        this.cardClass = cardClass;
    }

    public void setCardPackage(String cardPackage) {
        this.cardPackage = cardPackage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardId);
        dest.writeInt(cardStatus ? 1 : 0);
        dest.writeInt(cardPosition);
        dest.writeInt(switchType);
        dest.writeString(cardName);
        dest.writeInt(cardIcon);
        dest.writeString(cardClass);
        dest.writeString(cardPackage);
    }
}
