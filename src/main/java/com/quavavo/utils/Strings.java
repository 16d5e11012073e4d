/*
 * Reads a whole stream as UTF-8 text, and returns null when FileUtils returns no byte array.
 */
package com.quavavo.utils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Strings {
    public static String InputStreamToString(InputStream is) {
        byte[] bytes = FileUtils.inputStreamToByteArray(is);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
