/*
 * Holds one timed subtitle line (start and end in milliseconds, vertical margin, text) and formats
 * its fields as SSA-style strings.
 */
package com.quavavo.model;

public class SubtitleEntry {

    public static final int POSITION_MIDDLE = 125;
    public static final int POSITION_TOP = 250;
    public static final String CORRECT_TEXT = "CORRECT!";

    private long startTime;
    private long endTime;
    private int marginV;
    private String text;

    public SubtitleEntry(long startTime, long endTime, int marginV, String text) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.marginV = marginV;
        this.text = text;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMarginV() {
        return marginV;
    }

    public String getText() {
        return text;
    }

    public String getStartTimeString() {
        return getSSAFormatTimeStamp((int) startTime);
    }

    public String getEndTimeString() {
        return getSSAFormatTimeStamp((int) endTime);
    }

    /**
     * Returns the margin as a four-digit string; any value other than POSITION_TOP falls back to
     * the middle value.
     */
    public String getMarginVString() {
        switch (marginV) {
            case POSITION_MIDDLE:
                return "0125";
            case POSITION_TOP:
                return "0250";
            default:
                return "0125";
        }
    }

    /**
     * Splits milliseconds into hours, minutes, seconds and hundredths, padding all but hours to
     * two digits. Example: 3723456 ms gives 3723 seconds and 62 minutes, so hour 1, minutes 2,
     * seconds 3, and the leftover 456 ms becomes 45 hundredths, producing "1:02:03.45".
     */
    private String getSSAFormatTimeStamp(int timeMilli) {
        int tempMilli = timeMilli;
        int tempSec = tempMilli / 1000;
        int sec = tempSec;
        int min = sec / 60;
        sec = sec - min * 60;
        int hour = min / 60;
        min = min - hour * 60;

        tempMilli = tempMilli - tempSec * 1000;
        int milli = tempMilli / 10;
        return hour + ":" +
                ((min < 10) ? ("0" + min) : min) + ":" +
                ((sec < 10) ? ("0" + sec) : sec) + "." +
                ((milli < 10) ? ("0" + milli) : milli);
    }
}
