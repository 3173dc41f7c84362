/*
 * Holds an offer id with sold and sponsored flags fixed at construction, plus a description that
 * is the only changeable field.
 */
package ch.zalridex.android.events.tracking.items;

public class OfferDraft {
    private final long offerId;
    private final boolean sold;
    private final boolean sponsored;
    /**
     * Starts empty rather than null until setDescription is called.
     */
    private String description = "";

    public OfferDraft(long offerId, boolean sold, boolean sponsored) {
        this.offerId = offerId;
        this.sold = sold;
        this.sponsored = sponsored;
    }

    public long getOfferId() {
        return offerId;
    }

    public boolean isSold() {
        return sold;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
