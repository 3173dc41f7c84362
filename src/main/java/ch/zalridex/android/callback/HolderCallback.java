/*
 * Notifies when a RecyclerView view holder is attached or detached.
 */
package ch.zalridex.android.callback;

import android.support.v7.widget.RecyclerView;

public interface HolderCallback {
    void onHolderAttached(RecyclerView.ViewHolder holder);
    void onHolderDetached(RecyclerView.ViewHolder holder);
}
