package ch.app.core;

/**
 * The status text that the provider's error page returns.
 */
public final class ResponseStatus {

    private ResponseStatus(String message) {

        this.message = message;
    }

    public static ResponseStatus parse(String text) {

        return new ResponseStatus(text == null ? "" : text.trim());
    }

    public String getMessage() {

        return message;
    }

    private final String message;
}
