package ch.zalridex.android.network.places;

/**
 * One address suggestion, split into the components the address forms fill in.
 */
public class Address {
    public String streetNumber;
    public String route;
    public String administrativeArea;
    public String postalCode;
    public String locality;

    public Address(String streetNumber, String route, String administrativeArea, String postalCode, String locality) {
        this.streetNumber = streetNumber;
        this.route = route;
        this.administrativeArea = administrativeArea;
        this.postalCode = postalCode;
        this.locality = locality;
    }

    /**
     * The text shown in the suggestion list, e.g. "Bahnhofstrasse 1, 8001 Zürich"; missing parts
     * are left out.
     */
    @Override
    public String toString() {
        String street = join(" ", route, streetNumber);
        String place = join(" ", postalCode, locality);
        return join(", ", street, place);
    }

    private static String join(String separator, String first, String second) {
        if (first == null || first.isEmpty()) return second == null ? "" : second;
        if (second == null || second.isEmpty()) return first;
        return first + separator + second;
    }
}
