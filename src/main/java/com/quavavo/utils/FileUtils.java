/*
 * Byte-level file helpers: moving and copying files, extracting the first entry of a zip stream,
 * copying a bundled database asset, reading a stream into memory, and computing a SHA-1 checksum.
 * Each copy loop moves data through a fixed buffer until read reports the end of the stream.
 */
package com.quavavo.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.quavavo.HeadsupApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

public class FileUtils {
    /**
     * 4 KB buffer used by copy, unzip and stream reading.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    private static final int EOF = -1;

    /**
     * Given a file path, move it over to the new path
     * @param strPathFrom
     * @param strPathTo
     * @throws IOException
     */
    public static void move(String strPathFrom, String strPathTo) throws IOException {
        File from = new File(strPathFrom);

        // Rename is tried first; when it fails, for example across file systems, the bytes are
        // copied and the source is removed. If copy throws, the source stays in place because
        // delete is never reached.
        if (! from.renameTo(new File(strPathTo)) ) {
            copy(strPathFrom, strPathTo);

            from.delete();
        }
    }

    /**
     * Given a file path, copy it over to the new path
     * @param strPathFrom
     * @param strPathTo
     * @throws IOException
     */
    private static void copy(String strPathFrom, String strPathTo) throws IOException {
        try (InputStream is = new FileInputStream(new File(strPathFrom));
             OutputStream os = new FileOutputStream(strPathTo)) {

            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int n = 0;

            // read returns the count it actually filled, so only n bytes are written each pass and
            // a short final chunk is handled.
            while (EOF != (n = is.read(buffer))) {
                os.write(buffer, 0, n);
            }

            os.flush();
            os.close();

            is.close();
        }
    }

    /**
     * Given a zipped file content, unzip its first entry into the given path.
     * @param input
     * @param outputFile
     * @throws IOException
     */
    public static void unzipAndMoveDB(InputStream input, String outputFile) throws IOException {
        // Closing the ZipInputStream also closes the caller's input stream.
        try (ZipInputStream zis = new ZipInputStream(input)) {
            // Positions the stream at the first entry's data, and later entries are never read.
            // With no entries, getNextEntry returns null, read reports the end at once and the
            // output file ends up empty.
            zis.getNextEntry();


            try (OutputStream output = new FileOutputStream(outputFile)) {

                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                int n = 0;

                while (EOF != (n = zis.read(buffer))) {
                    output.write(buffer, 0, n);
                }

                output.flush();
                output.close();
            }
            zis.close();
        }

    }

    public static boolean copyGPDBFromAssets(Context context) {
        try {
            AssetManager assetManager = context.getResources().getAssets();
            String[] assetArray = assetManager.list("");
            List<String> assetNames = Arrays.asList(assetArray);

            // The copy runs only when the asset sits at the asset root, and the method still
            // returns true when it is absent. The database lands at the app's gp_words.db path,
            // overwriting any file there.
            if (assetNames.contains("GooglePlayDB.sqlite")) {
                String path = HeadsupApplication.getContext().getDatabasePath("gp_words.db").getPath();
                try (InputStream is = context.getAssets().open("GooglePlayDB.sqlite");
                     OutputStream os = new FileOutputStream(path)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // The loop ends on any non-positive read count.
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                    os.close();
                    is.close();
                }
                (new File("file:///android_asset/" + "GooglePlayDB.sqlite")).delete();
            }
        }
        catch (IOException e) {return false;}
        // False only when listing, opening or copying throws IOException.
        return true;
    }

    /**
     * Reads until the end of the stream, closes it and returns all bytes read; on IOException it
     * returns null.
     */
    public static byte[] inputStreamToByteArray(InputStream is) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[FileUtils.DEFAULT_BUFFER_SIZE];
        int n = 0;
        try {
            while (EOF != (n = is.read(buffer))) {
                output.write(buffer, 0, n);
            }

            is.close();
            return output.toByteArray();
        } catch (IOException e) {
            Log.d("FileUtils: IOException in converting inputStreamToByteArray");
            e.printStackTrace();
        }
        return null;
    }

    public static String calculateChecksum(String filename) {
        String checksum = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            FileInputStream fis = new FileInputStream(new File(filename));
            try {
                // The first 100 bytes are skipped, so the checksum covers only the rest of the
                // file.
                fis.skip(100L);
                BufferedInputStream bis = new BufferedInputStream(fis);
                DigestInputStream dis = new DigestInputStream(bis, md);
                while (dis.read() != EOF) ; //empty loop to feed all data to the digest
                dis.close();
            } finally {
                fis.close();
            }
            byte[] messageDigest = md.digest();
            // Signum 1 keeps the value positive; the hex conversion drops leading zeros, so the
            // string can be shorter than 40 digits.
            checksum = new BigInteger(1, messageDigest).toString(16);

            Log.d("111111111111111111111111111111111");
            Log.d(checksum);
            Log.d("111111111111111111111111111111111");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the file is missing, SHA-1 is unavailable or reading fails.
        return checksum;
    }
}
