package ch.zalridex.android.events;

import android.os.Handler;
import android.os.Looper;

import com.e.b.b_2;

/**
 * Singleton bus whose overrides deliver on the main thread: immediately when already there,
 * otherwise posted, so the caller returns before delivery.
 */
public class MainThreadBus extends b_2 {
    private static final b_2 instance = new MainThreadBus();

    /**
     * Bound to the main looper, so posted calls always run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadBus() {
        // No instances.
    }

    public static b_2 getInstance() {
        return instance;
    }

    @Override public void a(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.a(event);
        } else {
            handler.post(() -> super.a(event));
        }
    }

    @Override public void b(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.b(event);
        } else {
            handler.post(() -> super.b(event));
        }
    }

    @Override public void c(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.c(event);
        } else {
            handler.post(() -> super.c(event));
        }
    }
}
