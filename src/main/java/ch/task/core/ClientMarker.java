package ch.task.core;

/**
 * A payment method handed to the payment process: its card type (StateRegistry), or null when the
 * method is left open. Subclasses add the card or alias details.
 */
public class ClientMarker implements Cloneable {

    public static int counter;

    private final StateRegistry state;

    public ClientMarker(StateRegistry state) {

        this.state = state;
    }

    public StateRegistry getState() {

        return state;
    }

    /**
     * A shallow copy made by Object.clone(); subclasses' clone() call this, so it must not call
     * clone() itself.
     */
    public ClientMarker createCopy() {

        try {
            return (ClientMarker)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
