/*
 * Groups five lists of Deck objects and lets them travel through an Android Parcel. The Parcel
 * constructor and writeToParcel must handle the lists in the same sequence (free, paid, paidFree,
 * new, special), and CREATOR is the entry point the platform calls to rebuild an instance.
 */
package com.quavavo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AllDecks implements Parcelable {
    public ArrayList<Deck> freeDecks;
    public ArrayList<Deck> paidDecks;
    public ArrayList<Deck> newDecks;
    public ArrayList<Deck> paidFreeDecks;
    public ArrayList<Deck> specialDecks;

    /**
     * Leaves all five lists null until a caller assigns them.
     */
    public AllDecks() {
        //Empty
    }

    /**
     * Stores the given list references directly; the parameter order here differs from the order
     * used when parceling.
     */
    public AllDecks(ArrayList<Deck> freeDecks, ArrayList<Deck> paidDecks, ArrayList<Deck> newDecks,ArrayList<Deck> paidFreeDecks, ArrayList<Deck> specialDecks) {
        this.freeDecks = freeDecks;
        this.paidDecks = paidDecks;
        this.paidFreeDecks = paidFreeDecks;
        this.newDecks = newDecks;
        this.specialDecks = specialDecks;
    }

    /**
     * Each list is created empty first because readList appends into an existing list, and the
     * Deck class loader lets the parcel rebuild the Deck elements.
     */
    public AllDecks(Parcel in) {
        freeDecks = new ArrayList<>();
        in.readList(freeDecks, Deck.class.getClassLoader());

        paidDecks = new ArrayList<>();
        in.readList(paidDecks, Deck.class.getClassLoader());

        paidFreeDecks = new ArrayList<>();
        in.readList(paidFreeDecks, Deck.class.getClassLoader());

        newDecks = new ArrayList<>();
        in.readList(newDecks, Deck.class.getClassLoader());

        specialDecks = new ArrayList<>();
        in.readList(specialDecks, Deck.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order of AllDecks(Parcel)
        dest.writeList(freeDecks);
        dest.writeList(paidDecks);
        dest.writeList(paidFreeDecks);
        dest.writeList(newDecks);
        dest.writeList(specialDecks);
    }

    public static final Creator<AllDecks> CREATOR = new Creator<AllDecks>() {
        public AllDecks createFromParcel(Parcel in) {
            return new AllDecks(in);
        }

        public AllDecks[] newArray(int size) {
            return new AllDecks[size];
        }
    };
}
