/*
 * Passes a SwipeRefreshLayout pull gesture on to a RefreshListener: each onRefresh call becomes an
 * onRefreshStart call on the listener given to create.
 */
package ch.zalridex.android.ui;

import android.support.v4.widget.SwipeRefreshLayout;

import ch.zalridex.android.callback.RefreshListener;

final class RefreshForwarder implements SwipeRefreshLayout.OnRefreshListener {

    private final RefreshListener loader;

    private RefreshForwarder(RefreshListener loader) {
        this.loader = loader;
    }

    static SwipeRefreshLayout.OnRefreshListener create(RefreshListener loader) {
        return new RefreshForwarder(loader);
    }

    @Override
    public void onRefresh() {
        loader.onRefreshStart();
    }
}
