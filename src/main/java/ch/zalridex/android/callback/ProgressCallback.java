/*
 * Reports transfer progress as loaded and total amounts plus a submitted count.
 */
package ch.zalridex.android.callback;

public interface ProgressCallback {
    void onProgress(long loaded, long total, int submitted);
}
