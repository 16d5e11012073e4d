package com.quavavo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavavo.HeadsupApplication;

/**
 * Opens gp_words.db, the word-to-store-link database that FileUtils.copyGPDBFromAssets copies
 * from the asset GooglePlayDB.sqlite, and looks up the link of a word.
 */
public class GPDBHelper {
    private static final String DATABASE_NAME = "gp_words.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_WORDS = "words";
    private static final String COLUMN_WORD = "word";
    private static final String COLUMN_LINK = "link";

    private OpenHelper openHelper;
    private SQLiteDatabase db;

    public GPDBHelper open() {
        openHelper = new OpenHelper(HeadsupApplication.getContext());
        db = openHelper.getReadableDatabase();
        return this;
    }

    public void close() {
        openHelper.close();
    }

    /**
     * The link stored for the word, or null when the word has none.
     */
    public String getLinkForWord(String word) {
        Cursor cursor = db.query(TABLE_WORDS, new String[] { COLUMN_LINK }, COLUMN_WORD + " = ?",
                new String[] { word }, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        // Only when no copy came from the assets: an empty table, so every word has no link.
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WORDS + " (" + COLUMN_WORD + " TEXT, " + COLUMN_LINK + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
