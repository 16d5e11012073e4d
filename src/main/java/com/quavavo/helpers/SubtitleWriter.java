package com.quavavo.helpers;

import android.app.Activity;
import android.content.Context;

import com.quavavo.model.SubtitleEntry;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Writes subtitle entries to an app-private file in a v4.00 script layout: a script info section,
 * a styles section, then one Dialogue line per entry.
 */
public class SubtitleWriter {

    private Activity activity;
    private FileOutputStream fileOutputStream = null;
    private OutputStreamWriter outputStreamWriter = null;
    private ArrayList<SubtitleEntry> subtitles;
    private boolean writeFailed = false;

    public void create(Context context, ArrayList<SubtitleEntry> subtitles, String filename) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.subtitles = subtitles;

        // The steps must run in this order. The header sections have to come before the events,
        // and the close flushes the writer.
        openFile(filename);
        writeHeader();
        writeEvents();
        closeFile();
        // a file that could not be written whole is not left behind as if it were
        if (writeFailed) {
            activity.deleteFile(filename);
        }
    }

    private void openFile(String filename) {
        try {
            // MODE_PRIVATE replaces any existing file with the same name. If the open fails, the
            // writer stays null and every later write throws NullPointerException.
            fileOutputStream = activity.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void writeHeader() {

        writeLine("[Script Info]");
        writeLine("Title: ");
        writeLine("ScriptType: v4.00");
        writeLine("Collisions: Normal");
        writeLine("PlayDepth: 0");
        // writeLine adds its own newline, so this call produces a blank line between sections.
        writeLine("\n");

        writeLine("[V4 Styles]");
        writeLine("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, TertiaryColour, BackColour, Bold, Italic, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, AlphaLevel, Encoding");
        // The colour fields are decimal integers. This style is named "Georgia", and each event
        // line refers to it.
        writeLine("Style: Georgia,Georgia,21,16777215,65535,65535,-2147483640,1,0,0,0,0,2,20,20,15,0,0");
        writeLine("\n");

        writeLine("[Events]");
        writeLine("Format: Marked, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text");

    }

    private void writeEvents() {
        for(SubtitleEntry subtitle : subtitles) {
            writeLine(createEventLine(subtitle));
        }
    }

    private void closeFile() {
        try {
            // Closing the writer also closes the underlying stream, so the second close has no
            // further effect.
            outputStreamWriter.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            writeFailed = true;
        }
    }

    private void writeLine(String line) {
        try {
            // OutputStreamWriter uses the platform default charset here.
            outputStreamWriter.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
            writeFailed = true;
        }
    }

    private String createEventLine(SubtitleEntry subtitle) {
        // The fields follow the Format line in order. Start, end and MarginV come from the entry,
        // and a line break in the text is written as the format's \N.
        return "Dialogue: Marked=0," + subtitle.getStartTimeString() + "," + subtitle.getEndTimeString() + ",Georgia,NTP,0000,0000," + subtitle.getMarginVString() + ",!Effect," + subtitle.getText().replaceAll("\r?\n", "\\\\N");
    }
}
