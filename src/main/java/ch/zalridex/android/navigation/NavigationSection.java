/*
 * Fixed set of four navigation section constants.
 */
package ch.zalridex.android.navigation;

public enum NavigationSection {
    Login,
    MyOffers,
    BarcodeScanner,
    Sell,
}
