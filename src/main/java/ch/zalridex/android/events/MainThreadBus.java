/*
 * Wraps an Otto bus as one process-wide instance so that posting, registering and unregistering
 * all run on the main thread. Each override checks the calling thread's looper. On the main thread
 * it calls the Bus method directly; otherwise it queues the same call on a main-looper Handler.
 */
package ch.zalridex.android.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class MainThreadBus extends Bus {
    private static final Bus instance = new MainThreadBus();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadBus() {
        // No instances.
    }

    public static Bus getInstance() {
        return instance;
    }

    @Override public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            // From another thread this returns at once, and subscribers are called later, when the
            // main thread runs the queued task.
            handler.post(() -> super.post(event));
        }
    }

    @Override public void register(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.register(event);
        } else {
            handler.post(() -> super.register(event));
        }
    }

    @Override public void unregister(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.unregister(event);
        } else {
            handler.post(() -> super.unregister(event));
        }
    }
}
