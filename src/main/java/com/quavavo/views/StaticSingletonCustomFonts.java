/*
 * Loads custom typefaces from the app's Fonts asset folder and keeps each in a static field, so
 * each of the four known file names is created on first request and the same object returned after
 * that. Any other name gives null.
 */
package com.quavavo.views;

import android.graphics.Typeface;

import com.quavavo.HeadsupApplication;

public class StaticSingletonCustomFonts {
    private static Typeface helvedicaNeueBold;
    private static Typeface helveticaNeue;
    private static Typeface helveticaNeueItalic;
    private static Typeface magorian;
    public static Typeface getTypeface(String path){
        // Names must match exactly, extension included; a null path throws on the equals call.
        if(path.equals("Helvetica_Neue_Bold.ttf")){
            if(helvedicaNeueBold == null) {
               helvedicaNeueBold = initializeTypeface(path);

            }
            return helvedicaNeueBold;
        } else if (path.equals("Helvetica_Neue.ttf")){
            if(helveticaNeue == null) {
                helveticaNeue = initializeTypeface(path);
            }
            return helveticaNeue;
        } else if (path.equals("Helvetica_Neue_Italic.otf")){
            if(helveticaNeueItalic == null){
                helveticaNeueItalic = initializeTypeface(path);
            }
            return helveticaNeueItalic;
        } else if (path.equals("Magorian.ttf")){
            if(magorian== null){
                magorian = initializeTypeface(path);
            }
            return magorian;
        } else {
            return null;
        }


    }

    /**
     * Uses the application context, so fonts can be loaded without an Activity; the asset path is
     * Fonts/ followed by the file name.
     */
    private static Typeface initializeTypeface(String fileName){
        return Typeface.createFromAsset(HeadsupApplication.getContext().getAssets(),
                "Fonts" + "/" + fileName);
    }
}
