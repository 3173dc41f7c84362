package ch.zalridex.android.events.tracking.items;

/**
 * Result of a ChangeStatusJob: whether the server answered, whether it changed the offer's status,
 * and whether the offer list should follow the change.
 */
public class OfferPausedEvent {
    private final long offerId;
    private final boolean successful;
    private final boolean statusChanged;
    private final boolean updateList;

    public OfferPausedEvent(long offerId, boolean successful, boolean statusChanged, boolean updateList) {
        this.offerId = offerId;
        this.successful = successful;
        this.statusChanged = statusChanged;
        this.updateList = updateList;
    }

    public long getOfferId() {
        return offerId;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isStatusChanged() {
        return statusChanged;
    }

    public boolean shouldUpdateList() {
        return updateList;
    }
}
