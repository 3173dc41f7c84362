/*
 * Immutable pass/fail outcome with a message, exposed as public final fields.
 */
package ch.zalridex.android.events.tracking.items;

public class ValidationResult {
    public final boolean valid;
    public final String message;

    public ValidationResult(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }
}
