package ch.a.a.webclient;

import ch.task.core.ClientMarker;
import ch.task.core.SessionOptions;
import ch.task.core.SessionStatus;
import ch.task.core.TaskState;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Controller {

    public SessionStatus getResponse() {

        return engine.getStatus();
    }

    public void start()
        throws IllegalStateException {

        engine.prepare();
        engine.start();
    }

    public Exception getError()
        throws IllegalStateException {

        return engine.getError();
    }

    public void addCallback(ResultCallback callback)
        throws IllegalArgumentException {

        if (callback == null)
            throw new IllegalArgumentException(Controller.messages[2]);
        callbacks.add(callback);
    }

    public void setPaused(boolean paused) {

        engine.setPaused(paused);
    }

    public TaskState getState() {

        return engine.getTaskState();
    }

    public Controller(WebViewHost config, SessionOptions options, ClientMarker target)
        throws IllegalArgumentException {

        callbacks = new CopyOnWriteArrayList<ResultCallback>();
        listener = new ListenerDispatcher(this);
        engine = new WebBridge(config, options, target);
        engine.setListener(listener);
    }

    static CopyOnWriteArrayList getCallbacks(Controller controller) {

        return controller.callbacks;
    }

    private WebBridge engine;
    private CopyOnWriteArrayList<ResultCallback> callbacks;
    private ch.task.core.Listener listener;
    private static final String[] messages;

    // Decodes the XOR-obfuscated message table.
    static {
        String[] decoded = new String[3];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        String[] result;
        outer:
        do {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int phase = length != 1 ? 1 : 0;
            do {
                if (phase == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    do {
                        buffer[pos] = (char)(buffer[pos] ^ (keyIndex % 5 != 0 ? keyIndex % 5 != 1 ? keyIndex % 5 != 2 ? keyIndex % 5 != 3 ? 54 : 58 : 71 : 4 : 33));
                        keyIndex++;
                        pos++;
                    } while (length == 0);
                    phase = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        default:
                            decoded[slot] = value;
                            slot = 1;
                            encoded = "";
                            stage = 0;
                            continue outer;
                        case 0:
                            decoded[slot] = value;
                            slot = 2;
                            encoded = "";
                            stage = 1;
                            continue outer;
                        case 1:
                            decoded[slot] = value;
                            result = decoded;
                            break outer;
                    }
                }
                phase = 0;
            } while (true);
        } while (true);
        messages = result;
    }
}
