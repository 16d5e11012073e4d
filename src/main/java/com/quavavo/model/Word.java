/*
 * Represents a game word with a result code and can be passed through an Android Parcel. Equality
 * and hash code depend on the text alone, so the same word with different results counts as one
 * entry in sets and list lookups.
 */
package com.quavavo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Word implements Parcelable {

    public static final int RESULT_CORRECT = 1;
    public static final int RESULT_PASS = 2;

    private String text;
    /**
     * Holds RESULT_CORRECT, RESULT_PASS, or 0 when a constructor without a result was used.
     */
    private int result;

    public Word() {
        // Empty
    }

    public Word(String text) {
        this.text = text;
    }

    public Word(String text, int result) {
        this.text = text;
        this.result = result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Word)) {
            return false;
        }

        // The result field is ignored here, which keeps equals consistent with hashCode.
        return ((Word)obj).getText().equals(this.getText());
    }

    @Override
    public int hashCode() {
        // equal words have equal text
        return text == null ? 0 : text.hashCode();
    }

    public String getText() {
        return text;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Reads the text and then the result, the same order writeToParcel writes them.
     */
    public Word(Parcel in) {
        text = in.readString();
        result = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(result);
    }

    public static final Creator<Word> CREATOR = new Creator<Word>() {
        public Word createFromParcel(Parcel in) {
            return new Word(in);
        }

        public Word[] newArray(int size) {
            return new Word[size];
        }
    };

    @Override
    public String toString() {
        // Returns just the text, or null if none was set.
        return text;
    }

    @Override
    public int describeContents() {
        // We don't have use for this. Our implementation of writeToParcel() doesn't return any special object types.
        return 0;
    }


}
