/*
 * Robolectric tests that drive purchases through the app's screens: an article's offers, the order
 * confirmation dialog, the address dialog, the thank-you screen and a seller's offer list. The
 * helpers chain together: offersOf opens an article's offers and waits for a card, order presses
 * that card's progress button and returns the dialog, and buy confirms and returns the intent the
 * offers screen starts next. Every result a finishing screen sets is handed to its caller here
 * with receiveResult. After a confirm or a save, the main-looper clock is advanced so delayed work
 * can run before finishing is checked. The gift tests end by reading the stored address and gift
 * count from ConfigManager's shared config.
 */
package ch.zalridex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import ch.zalridex.android.activity.AddressDialogActivity;
import ch.zalridex.android.activity.BuyPointsActivity;
import ch.zalridex.android.activity.FreeGiftActivity;
import ch.zalridex.android.activity.MemberOffersActivity;
import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.activity.OrderConfirmationDialogActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.activity.ThankYouActivity;
import ch.zalridex.android.activity.Zalridex;
import ch.zalridex.android.auth.LoginRequest;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.model3.Address;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying: order confirmation, the address dialog, the thank-you screen, a seller's offers. */
public class BuyingTest extends AppTest {




    /**
     * Depth-first search for the first visible CircularProgressButton in the subtree, in child
     * order. A view that is not VISIBLE ends the search of its whole subtree, so a button in a
     * hidden part of a card is never returned; null when nothing qualifies.
     */
    private static CircularProgressButton firstButton(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof CircularProgressButton) return (CircularProgressButton) view;
        // The instanceof test sits in the loop condition, so a plain view runs the loop zero times
        // and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CircularProgressButton found = firstButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the order (or claim) button of the offer card that shows the text, and opens the dialog. */
    private static OrderConfirmationDialogActivity order(OffersForArticleActivity offers, String cardText) {
        View v = find(offers.getWindow().getDecorView(), cardText);
        while (firstButton(v) == null) v = (View) v.getParent();
        // After the climb v is the text view itself or its nearest ancestor that holds a visible
        // progress button, so the click hits this card's button and not one from another card.
        firstButton(v).performClick();
        // peekNextStartedActivity leaves the started intent queued instead of taking it off.
        waitFor("dialog", () -> shadowOf(offers).peekNextStartedActivity() != null);
        return follow(offers, OrderConfirmationDialogActivity.class);
    }

    /**
     * Taps the title on the given screen, follows into the article's offers, and returns only once
     * the card text is visible there.
     */
    private static OffersForArticleActivity offersOf(Activity from, String title, String cardText) {
        tap(from, title);
        OffersForArticleActivity offers = follow(from, OffersForArticleActivity.class);
        waitFor(cardText, () -> visibleTexts(offers.getWindow().getDecorView()).contains(cardText));
        return offers;
    }

    /** Confirms the order and hands the dialog's result back to the offers screen, as Android does. */
    private static Intent buy(OffersForArticleActivity offers, OrderConfirmationDialogActivity dialog) {
        CircularProgressButton confirm = dialog.findViewById(R.id.buy_dialog_confirm_button);
        confirm.performClick();
        // The button's progress reaching 100 is the sign that the order went through; the wait
        // polls it.
        waitFor("order", () -> confirm.getProgress() == 100);
        // Advances the main looper's clock by 1.3 seconds so work scheduled after the order
        // completes runs before the finishing check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(dialog.isFinishing());
        // The dialog's own intent serves as the request, and its result code and data are
        // delivered to the offers screen; what that screen starts in response is read off the
        // queue next.
        shadowOf(offers).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // getNextStartedActivity takes the intent off the queue; the caller builds the thank-you
        // screen from it.
        return shadowOf(offers).getNextStartedActivity();
    }

    @Test
    public void buyTwoOffersThankYouShowsAddressAndTheSellersOtherOffers() throws IOException {
        TabsActivity tabs = startTabs(USER, PASSWORD);
        OffersForArticleActivity offers = offersOf(tabs, "Abbey Road", "Remastered.");
        OrderConfirmationDialogActivity dialog = order(offers, "Remastered.");
        // Both point amounts must be visible in the dialog before confirming.
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("250.00 Points", "1200.00 Points")));
        Intent next = buy(offers, dialog);

        // The thank-you screen is built from the intent buy returned, through a controller that is
        // kept so a new intent can be sent to it at the end.
        ActivityController<ThankYouActivity> controller = Robolectric.buildActivity(ThankYouActivity.class, next).setup();
        ThankYouActivity thanks = controller.get();
        View root = thanks.getWindow().getDecorView();
        // The seller's other offers are awaited by one of their titles; the address lines and
        // headings are checked after that.
        waitFor("anna's offers", () -> visibleTexts(root).contains("Die Schweizermacher"));
        assertTrue(visibleTexts(root).containsAll(java.util.Arrays.asList("Dario Demo", "Seestrasse 1", "Change address", "More articles from anna")));

        // A second item, from the seller's other offers: the first purchase was booked.
        OffersForArticleActivity second = offersOf(thanks, "Die Schweizermacher", "DVD.");
        OrderConfirmationDialogActivity secondDialog = order(second, "DVD.");
        assertTrue(visibleTexts(secondDialog.getWindow().getDecorView()).contains("950.00 Points"));
        // The intent the offers screen starts after this purchase carries the seller's username in
        // the same extra the thank-you screen is given below.
        assertEquals("anna", buy(second, secondDialog).getStringExtra("ch.zalridex.android.extra_username"));

        // singleTop: a later purchase reuses the screen, which must show the new seller.
        controller.newIntent(new Intent(thanks, ThankYouActivity.class).putExtra("ch.zalridex.android.extra_username", "marco"));
        // Read straight after newIntent returns, the heading must already name the seller from the
        // new intent's extra, with no restart of the screen.
        assertEquals("More articles from marco", ((TextView) thanks.findViewById(R.id.more_articles_title)).getText().toString());
    }

    @Test
    public void tooLittleBalanceLeadsToBuyingPointsAndTheSellerToHisOffers() throws IOException {
        TabsActivity tabs = startTabs(USER, PASSWORD);
        OffersForArticleActivity offers = offersOf(tabs, "Kind of Blue", "Originalpressung.");
        OrderConfirmationDialogActivity dialog = order(offers, "Originalpressung.");
        // With a balance below the price, the confirm button carries the buy-points title instead
        // of confirming, and pressing it opens BuyPointsActivity.
        Button button = dialog.findViewById(R.id.buy_dialog_confirm_button);
        assertEquals(dialog.getString(R.string.title_buy_points), button.getText().toString());
        button.performClick();
        follow(dialog, BuyPointsActivity.class);

        // The seller label is tapped with its trailing space, as the card shows it. The member
        // screen then lists three of that seller's offers, the article just tried among them.
        tap(offers, "marco ");
        MemberOffersActivity member = follow(offers, MemberOffersActivity.class);
        waitFor("marco's offers", () -> visibleTexts(member.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("Der Schatten des Windes", "Kind of Blue", "Inception")));
    }

    /** A member without an address claims the free gift from the banner: the claim dialog opens. */
    private static OrderConfirmationDialogActivity claimGift(String user, String password) throws IOException {
        TabsActivity tabs = startTabs(user, password);
        View banner = tabs.findViewById(R.id.free_gift_message_container);
        // The banner is awaited until visible before it is clicked; the gift list then leads to
        // the gift's offers and its claim dialog.
        waitFor("free gift banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        FreeGiftActivity gifts = follow(tabs, FreeGiftActivity.class);
        OffersForArticleActivity offers = offersOf(gifts, "Tim und Struppi: Der Blaue Lotus", "Geschenk.");
        return order(offers, "Geschenk.");
    }

    @Test
    public void freeGiftWithoutAddressAsksForTheAddressFirst() throws IOException {
        OrderConfirmationDialogActivity dialog = claimGift("lena", "lena1234");

        // Claiming with no stored address makes the confirmation dialog start the address dialog
        // itself.
        AddressDialogActivity address = follow(dialog, AddressDialogActivity.class);
        ((TextView) address.findViewById(R.id.firstname)).setText("Lena");
        ((TextView) address.findViewById(R.id.lastname)).setText("Meier");
        ((AutoCompleteTextView) address.findViewById(R.id.street)).setText("Rosenweg", false);
        ((TextView) address.findViewById(R.id.house_number)).setText("7");
        ((TextView) address.findViewById(R.id.postcode)).setText("4051");
        // All fields but the city are filled, so the first save must fail.
        CircularProgressButton save = address.findViewById(R.id.save_address_button);
        save.performClick();
        View error = address.findViewById(R.id.error_message);
        // A save without the city must show the error message; the city is filled in and the save
        // repeated.
        waitFor("missing city", () -> error.getVisibility() == View.VISIBLE);
        ((TextView) address.findViewById(R.id.city)).setText("Basel");
        save.performClick();
        waitFor("saved", () -> save.getProgress() == 100);
        // 2.1 seconds of main-looper time let work scheduled after the save run before finishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(address.isFinishing());

        // The address dialog's result goes back to the confirmation dialog, which then completes
        // the claim and finishes with RESULT_OK.
        shadowOf(dialog).receiveResult(address.getIntent(), shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        waitFor("claimed", dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The stored street joins the street field and the house number with a space, as the
        // expected value shows.
        assertEquals("Rosenweg 7", ConfigManager.getConfig().fullAddress.street);
        // The member's gift count is zero after the claim.
        assertEquals(0, ConfigManager.getConfig().freeGiftCount);
        // Every dialog shown during the flow, progress dialogs included, must be dismissed by now.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("a progress dialog stays up", d.isShowing());
        }
    }

    @Test
    public void aUsMemberPicksHerStateFromTheServersStates() throws IOException {
        OrderConfirmationDialogActivity dialog = claimGift("sam", "sam12345");
        AddressDialogActivity address = follow(dialog, AddressDialogActivity.class);
        AutoCompleteTextView state = address.findViewById(R.id.state);
        // The state field gets its adapter once the server's states arrive, and only then is its
        // layout checked for visibility.
        waitFor("states", () -> state.getAdapter() != null);
        assertEquals(View.VISIBLE, address.findViewById(R.id.state_layout).getVisibility());
        ((TextView) address.findViewById(R.id.firstname)).setText("Sam");
        ((TextView) address.findViewById(R.id.lastname)).setText("Miller");
        ((AutoCompleteTextView) address.findViewById(R.id.street)).setText("Main Street", false);
        ((TextView) address.findViewById(R.id.house_number)).setText("12");
        ((TextView) address.findViewById(R.id.postcode)).setText("10001");
        ((TextView) address.findViewById(R.id.city)).setText("New York");
        // Focus and the typed prefix make the field filter the states; the wait below needs
        // exactly two matches.
        state.requestFocus();
        state.setText("new");
        waitFor("suggestions", () -> state.getAdapter().getCount() == 2);  // New Jersey, New York
        state.showDropDown();  // the window has no focus under Robolectric
        // Runs the pending main-looper work so the popup list exists before a row is selected.
        shadowOf(Looper.getMainLooper()).idle();
        // Selection index 1 is the second filtered suggestion, and performCompletion copies it
        // into the field.
        state.setListSelection(1);
        state.performCompletion();
        assertEquals("New York", state.getText().toString());

        CircularProgressButton save = address.findViewById(R.id.save_address_button);
        save.performClick();
        waitFor("saved", () -> save.getProgress() == 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        shadowOf(dialog).receiveResult(address.getIntent(), shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        waitFor("claimed", dialog::isFinishing);
        // The stored state is the code for the chosen name: picking New York saves NY.
        assertEquals("NY", ConfigManager.getConfig().fullAddress.state);
    }

    /**
     * Two addresses that are equal in city and differ only in state. equals must tell them apart,
     * and the hash check also asserts that the state enters hashCode for these values, beyond what
     * the equals contract requires.
     */
    @Test
    public void anAddressInAnotherStateIsAnotherAddress() {
        Address zurich = new Address();
        zurich.city = "Zürich";
        zurich.state = "ZH";
        Address bern = new Address();
        bern.city = "Zürich";
        bern.state = "BE";
        assertNotEquals(zurich, bern);
        assertNotEquals(zurich.hashCode(), bern.hashCode());
    }
}
