/*
 * Keeps the display width, display height and app display height in static fields shared across
 * the process; each reads 0 until its setter is called, and nothing here computes the values.
 */
package com.quavavo.utils;

public class DisplayArea {
    private static int DISPLAYWIDTH;
    private static int DISPLAYHEIGHT;
    private static int APPDISPLAYHEIGHT;

    public static int getAppDisplayHeight() {
        return APPDISPLAYHEIGHT;
    }

    public static void setAppDisplayHeight(int displayheight) {
        APPDISPLAYHEIGHT = displayheight;
    }


    public static int getDisplayHeight() {
        return DISPLAYHEIGHT;
    }

    public static void setDisplayHeight(int displayheight) {
        DISPLAYHEIGHT = displayheight;
    }

    public static int getDisplayWidth() {
        return DISPLAYWIDTH;
    }
    public static void setDisplayWidth(int displaywidth) {
        DISPLAYWIDTH = displaywidth;
    }
}
