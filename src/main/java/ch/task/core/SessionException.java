package ch.task.core;

/**
 * A payment that the provider refused or could not process, with the provider's error code and
 * the type of the method used.
 */
public class SessionException extends TaskException {

    public SessionException(String message, int code, StateRegistry state) {

        super(message);
        this.code = code;
        this.state = state;
    }

    private final int code;
    private final StateRegistry state;
}
