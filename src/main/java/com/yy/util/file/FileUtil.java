/*
 * Helpers for the app's file storage: finding a writable folder, taking a name from a path, and
 * copying a file byte for byte; a failed copy is logged and reported as false rather than thrown.
 */
package com.yy.util.file;

import android.content.Context;
import android.os.Environment;

import com.yy.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The app's own files folder: on the SD card when one is mounted, else internal. */
    public static File getStorageDir(Context context) {
        // A null result from either branch falls back to internal storage.
        File dir = isSdCardAvailable() ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    /** The last segment of a path. */
    public static String getFileName(String path) {
        // With no '/' lastIndexOf gives -1, so the whole path comes back; a path ending in '/'
        // gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean copyFile(String source, String dest) {
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the copy.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            DebugLog.error(e);
            return false;
        }
    }
}
