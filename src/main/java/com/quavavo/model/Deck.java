/*
 * Holds one deck's data and carries it between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor work as a pair, writing and reading the fields in one fixed
 * order, and CREATOR is how the platform rebuilds a Deck from a parcel. The deck type travels as
 * its enum ordinal, with -1 standing for null.
 */
package com.quavavo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Deck implements Parcelable {
    /**
     * Each constant travels in a parcel as its ordinal, so reordering or inserting constants
     * changes which type a given number reads back as.
     */
    public enum DECK_TYPE { FREE, PAID, SPONSORED_FREE, SPONSORED_PAID }

    private int id;
    private String title;
    private String description;
    /**
     * Starts as an empty string rather than null, unlike the other string fields.
     */
    private String thumbImage = "";
    private String frontImage;
    private String backImage;
    private String textColor;
    private String sku;
    private String price;
    private DECK_TYPE deckType;
    /**
     * Each of the three ...Local ints starts at -1, and a parcel round trip carries that value
     * back unchanged.
     */
    private int thumbImageLocal = -1;
    private int frontImageLocal = -1;
    private int backImageLocal = -1;

    public Deck() {
    }

    private Deck(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        thumbImage = in.readString();
        frontImage = in.readString();
        backImage = in.readString();
        textColor = in.readString();
        sku = in.readString();
        price = in.readString();
        int type = in.readInt();
        // Reverses writeToParcel's encoding of the type. -1 restores null and any other value
        // indexes values(), so 1 gives PAID and 0 gives FREE. A value at or beyond the number of
        // constants throws ArrayIndexOutOfBoundsException.
        deckType = type < 0 ? null : DECK_TYPE.values()[type];
        thumbImageLocal = in.readInt();
        frontImageLocal = in.readInt();
        backImageLocal = in.readInt();
    }

    /**
     * Any field added to the class must be written here and read in Deck(Parcel) at the same
     * position. Otherwise every later field is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order of Deck(Parcel)
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(thumbImage);
        dest.writeString(frontImage);
        dest.writeString(backImage);
        dest.writeString(textColor);
        dest.writeString(sku);
        dest.writeString(price);
        // null is sent as -1 so the reader can tell it apart from ordinal 0, which is FREE.
        dest.writeInt(deckType == null ? -1 : deckType.ordinal());
        dest.writeInt(thumbImageLocal);
        dest.writeInt(frontImageLocal);
        dest.writeInt(backImageLocal);
    }

    @Override
    public int describeContents() {
        // Returns no special-content flags, since only ints and strings are written.
        return 0;
    }

    /**
     * The platform calls createFromParcel to rebuild a Deck through the private constructor, and
     * calls newArray when it needs an array of decks.
     */
    public static final Creator<Deck> CREATOR = new Creator<Deck>() {
        public Deck createFromParcel(Parcel in) {
            return new Deck(in);
        }

        public Deck[] newArray(int size) {
            return new Deck[size];
        }
    };

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getThumbImage() { return thumbImage; }
    public void setThumbImage(String thumbImage) { this.thumbImage = thumbImage; }
    public String getFrontImage() { return frontImage; }
    public void setFrontImage(String frontImage) { this.frontImage = frontImage; }
    public String getBackImage() { return backImage; }
    public void setBackImage(String backImage) { this.backImage = backImage; }
    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public DECK_TYPE getDeckType() { return deckType; }
    public void setDeckType(DECK_TYPE deckType) { this.deckType = deckType; }
    public int getThumbImageLocal() { return thumbImageLocal; }
    public void setThumbImageLocal(int thumbImageLocal) { this.thumbImageLocal = thumbImageLocal; }
    public int getFrontImageLocal() { return frontImageLocal; }
    public void setFrontImageLocal(int frontImageLocal) { this.frontImageLocal = frontImageLocal; }
    public int getBackImageLocal() { return backImageLocal; }
    public void setBackImageLocal(int backImageLocal) { this.backImageLocal = backImageLocal; }
}
