/*
 * Builds FileProvider content URIs for new image files in the cache directory. It also keeps a
 * process-wide session id: a millisecond timestamp string set at class load and renewed by
 * resetSession.
 */
package ch.zalridex.android.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import ch.zalridex.android.util.cache.CacheUtils;

import java.io.File;

public class ShareFiles {

    private static String sessionId = String.valueOf(System.currentTimeMillis());

    public static Uri getShareImageUri(Context context) {
        File file = new File(CacheUtils.getCacheDirectory(context), CacheUtils.createImageFileName());
        // The authority must match a FileProvider declared in the manifest, and the cache
        // directory must lie within that provider's configured paths, or getUriForFile throws
        // IllegalArgumentException. Only the URI is built; the file itself is not created here.
        return FileProvider.getUriForFile(context, "ch.zalridex.android".concat(".provider"), file);
    }

    public static void resetSession() {
        refreshSessionId();
    }

    public static String getSessionId() {
        return sessionId;
    }

    private static void refreshSessionId() {
        sessionId = String.valueOf(System.currentTimeMillis());
    }
}
