package ch.task.core;

/**
 * The engine of a wrapped payment method (TaskWrapper), kept on the TaskState of its payment.
 */
public class InputUtils {
}
