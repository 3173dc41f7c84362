package ch.task.core;

/**
 * A card registered with the provider: its alias, masked number, expiry year and month, and
 * holder name.
 */
public class ConnectedState extends ArticleDraft {

    public ConnectedState(StateRegistry state, String alias, String maskedNumber, int year, int month,
        String holder) {

        super(state);
        if (alias == null)
            throw new IllegalArgumentException("alias");
        this.alias = alias;
        this.maskedNumber = maskedNumber;
        this.year = year;
        this.month = month;
        this.holder = holder;
    }

    public String getAlias() {

        return alias;
    }

    public String getMaskedNumber() {

        return maskedNumber;
    }

    private final String alias;
    private final String maskedNumber;
    private final int year;
    private final int month;
    private final String holder;
}
