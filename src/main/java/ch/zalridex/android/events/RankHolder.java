/*
 * Carries one int rank; the no-argument constructor leaves it at -1.
 */
package ch.zalridex.android.events;

public class RankHolder {
    private int rank = -1;

    public RankHolder() {
    }

    public RankHolder(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }
}
