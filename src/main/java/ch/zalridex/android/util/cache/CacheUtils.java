/*
 * Static helpers for the app's cache directory and for content streams: measuring and deleting the
 * cache, making a timestamped photo file name, and reading a content Uri fully into memory to
 * return it as Base64. encodeUriToBase64 opens the Uri through the application singleton's content
 * resolver and copies it into a BufferOutputStream before encoding.
 */
package ch.zalridex.android.util.cache;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import ch.zalridex.android.ZalridexApp;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CacheUtils {

    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    /**
     * Adds up length() of the directory's direct entries only; subdirectories are not walked into.
     * A null dir gives 0.
     */
    public static long getDirectorySize(File dir) {
        long size = 0;
        if (dir != null) {
            File[] files = dir.listFiles();
            for (File file : files) size += file.length();
        }

        return size;
    }

    public static void clearCache(Context context) {
        deleteRecursively(getCacheDirectory(context));
    }

    /**
     * Deletes children depth first, because File.delete fails on a non-empty directory, then the
     * directory itself. It returns false at the first child that can't be deleted, leaving the
     * rest in place. clearCache therefore removes the cache directory too.
     */
    private static boolean deleteRecursively(File dir) {
        boolean success = false;
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean ok = deleteRecursively(new File(dir, children[i]));
                    if (!ok) {
                        return success;
                    }
                }
            }
            success = dir.delete();
        }
        return success;
    }

    public static String createImageFileName() {
        // Names come from the millisecond clock, so two calls within the same millisecond return
        // the same name.
        return "Photo_" + System.currentTimeMillis() + ".jpg";
    }

    private static void copyStream(InputStream inStream, BufferOutputStream outStream) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        int totalRead = 0;
        while (true) {
            // read returns -1 only at end of stream; a 0-byte read just loops again.
            read = inStream.read(buffer);
            if (-1 == read) {
                break;
            }
            outStream.write(buffer, 0, read);
            totalRead += read;
        }
    }

    /**
     * Returns null when opening or reading throws an IOException. NO_WRAP keeps the Base64 text on
     * one line without line breaks.
     */
    public static String encodeUriToBase64(Uri uri) {
        InputStream inStream = null;
        BufferOutputStream outStream = null;
        String ret = null;
        try {
            inStream = ZalridexApp.getInstance().getContentResolver().openInputStream(uri);
            outStream = new BufferOutputStream();
            copyStream(inStream, outStream);
            ret = Base64.encodeToString(outStream.toByteArray(), Base64.NO_WRAP);
        } catch (IOException ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ioe) {
                Crashlytics.logException(ioe);
                ioe.printStackTrace();
            }
        }

        return ret;
    }
}
