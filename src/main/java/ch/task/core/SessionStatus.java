package ch.task.core;

/**
 * The state of a payment process.
 */
public enum SessionStatus {

    NOT_STARTED,
    STARTED,
    COMPLETED,
    CANCELED,
    ERROR
}
