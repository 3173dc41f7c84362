package ch.task.core;

/**
 * A payment method registered with the provider under an alias.
 */
public abstract class ArticleDraft extends ClientMarker {

    protected ArticleDraft(StateRegistry state) {

        super(state);
    }
}
