/*
 * Relays the end of a payment process to every callback of a Controller. The process can end on a
 * thread other than the main one, so onEvent posts the work to the main looper instead of calling
 * the callbacks directly.
 */
package ch.a.a.webclient;

import android.os.Handler;
import android.os.Looper;

import ch.task.core.Listener;
import ch.task.core.WebPageController;

/**
 * Hands the payment process's outcome to the Controller's callbacks, on the main thread.
 */
final class ListenerDispatcher implements Listener {

    ListenerDispatcher(Controller controller) {

        this.controller = controller;
    }

    @Override
    public void onEvent(WebPageController process) {

        // The callback list is read when the posted task runs on the main thread, not when the
        // event arrives. Each entry is cast to ResultCallback.
        handler.post(() -> {
            for (Object callback : Controller.getCallbacks(controller))
                ((ResultCallback)callback).onResult(controller);
        });
    }

    private final Controller controller;
    private final Handler handler = new Handler(Looper.getMainLooper());
}
