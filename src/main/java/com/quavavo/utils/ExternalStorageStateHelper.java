/*
 * Turns the external storage state string reported by Environment into one of the int constants
 * below, and reports the free bytes on external storage through StatFs.
 */
package com.quavavo.utils;

import android.os.Environment;
import android.os.StatFs;

public class ExternalStorageStateHelper {

    public static final int EXTERNAL_STORAGE_UNKNOWN_STATE = 0;
    public static final int EXTERNAL_STORAGE_NOT_AVAILABLE = 1;
    // When the device does not have an external storage mounted.
    public static final int EXTERNAL_STORAGE_NOT_MOUNTED = 2;
    public static final int EXTERNAL_STORAGE_MOUNTED_BUT_REDABLE = 3;
    public static final int EXTERNAL_STORAGE_MOUNTED = 4;
    /**
     * A decimal megabyte, 10^6 bytes rather than 1,048,576.
     */
    public static final long ONE_MB_IN_BYTES = 1000000;

    // Returns the current state (check constants above)
    public static int getState() {
        String state = Environment.getExternalStorageState();
        Log.d("!!!!!!!!!!!!!!!!!!!!!! SD Card state = " + state);
        // Any state string not matched by these branches maps to EXTERNAL_STORAGE_UNKNOWN_STATE.
        if (state.equals(Environment.MEDIA_BAD_REMOVAL)
                || state.equals(Environment.MEDIA_REMOVED)) {
            return EXTERNAL_STORAGE_NOT_AVAILABLE;
        } else if (state.equals(Environment.MEDIA_CHECKING)
                || state.equals(Environment.MEDIA_NOFS)
                || state.equals(Environment.MEDIA_SHARED)
                || state.equals(Environment.MEDIA_UNMOUNTABLE)
                || state.equals(Environment.MEDIA_UNMOUNTED)) {
            return EXTERNAL_STORAGE_NOT_MOUNTED;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return EXTERNAL_STORAGE_MOUNTED_BUT_REDABLE;
        } else if (state.equals(Environment.MEDIA_MOUNTED)) {
            return EXTERNAL_STORAGE_MOUNTED;
        } else {
            return EXTERNAL_STORAGE_UNKNOWN_STATE;
        }
    }

    /**
     *
     * @return Free space in bytes
     */
    public static long freeSpaceInBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The block count is widened to long before multiplying, since for example 1,000,000 free
        // blocks of 4096 bytes gives 4,096,000,000, beyond the int maximum.
        long sdAvailSize = (long)stat.getAvailableBlocks() * stat.getBlockSize();
        return sdAvailSize;
    }
}
