package ch.zalridex.android.callback;

import android.support.v7.widget.RecyclerView;

/**
 * Attach and detach events for RecyclerView holders of any type.
 */
public interface HolderCallback {
    void onHolderAttached(RecyclerView.w holder);
    void onHolderDetached(RecyclerView.w holder);
}
