/*
 * These tests exercise trade handling from the profile tab: the seller confirms shipment, the
 * buyer confirms receipt, a disputed trade is sent to customer service, and account statements and
 * ratings are listed. openProfile starts the tabs and stores the activity and its decor view in
 * fields, which the click and await helpers then search by visible text. Backend state is read
 * directly through the API client's trade call and polled with waitFor when it changes
 * asynchronously. Text typed into dialogs goes through comment, which fills the dialog's field and
 * presses its positive button.
 */
package ch.zalridex.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Spinner;

import ch.zalridex.android.activity.KontoActivity;
import ch.zalridex.android.activity.RatingsActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.activity.Zalridex;
import ch.zalridex.android.model.trade.Order;
import ch.zalridex.android.model.trade.TradeMessage;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * This registers LaidOutSpinner as the shadow for AbsSpinner for every test in the class.
 */
@Config(shadows = ProfileTradesTest.LaidOutSpinner.class)
public class ProfileTradesTest extends AppTest {

    /** Robolectric's spinner reports a selection at once with no row view; Android reports it after layout, with one. */
    @Implements(AbsSpinner.class)
    public static class LaidOutSpinner extends ShadowAdapterView<SpinnerAdapter> {
    }

    /**
     * Set by openProfile; root is the decor view of the tabs window, and the helpers search it for
     * visible text.
     */
    private TabsActivity tabs;
    private View root;


    /** Clicks the nearest clickable view around the visible text, as a finger on it would. */
    static void click(View view, String text) {
        View hit = find(view, text);
        while (!hit.hasOnClickListeners()) {
            hit = (View) hit.getParent();
        }
        hit.performClick();
        // Unlike the click in PointsMoneyTest, this drains the main looper, so the effects of the
        // click have already run when the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private void openProfile() {
        tabs = startTabs();
        root = tabs.getWindow().getDecorView();
        tabs.findViewById(R.id.bottom_bar_button_profile).performClick();
        // The profile has loaded once the user label, the open "To send" section and both
        // balances, 1200.00 points and 60.00 CHF, are visible.
        waitFor("profile and open trades", () -> visibleTexts(root).containsAll(Arrays.asList("demo (2) ", "To send", "1200.00 Points", "60.00 CHF")));
    }

    private void await(String text) {
        // This matches one whole visible text, not a substring.
        waitFor(text, () -> visibleTexts(root).contains(text));
    }

    private static Order trade(long id) throws IOException {
        // The call runs synchronously against the backend and returns the parsed trade body.
        return ApiClient.getInstance().getService().getTrade(id, Credentials.backendOverride).execute().body();
    }

    @Test
    public void sellerSavesTrackingNumberAndMarksSent() throws IOException {
        openProfile();
        click(root, "Homo faber");
        await("Confirm shipment");
        assertTrue(visibleTexts(root).containsAll(Arrays.asList("anna (1)", "Description >", "Taschenbuch.")));
        EditText tnt = (EditText) root.findViewById(R.id.tnt);
        click(root, "Save");
        // Saving with the tracking number field still empty shows this message.
        await("Please enter a tracking number.");

        tnt.setText("99.00.123456.12345678");
        click(root, "Save");
        await("The tracking number has been saved.");
        assertEquals("99.00.123456.12345678", trade(202).tnt);

        click(root, "Confirm shipment");
        // No progress dialog may appear until the confirmation dialog has been accepted.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("sent", () -> {
            // An IOException counts as not yet sent, so polling continues.
            try { return "SENT".equals(trade(202).status); } catch (IOException e) { return false; }
        });
        // The clock is advanced 2000 ms so that the delayed return to the profile can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor("back on the profile", () -> visibleTexts(root).contains("Log out") && !visibleTexts(root).contains("To send"));
        // By the end the progress dialog must have been shown and then dismissed.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
    }

    @Test
    public void buyerConfirmsReceiptWithCommentAndRating() throws IOException {
        openProfile();
        click(root, "Ordered articles");
        await("These articles are ordered and waiting to be sent.");
        click(root, "The Hobbit");
        await("Confirm receipt");
        Spinner date = (Spinner) root.findViewById(R.id.transaction_confirm_receive_date_spinner);
        date.setSelection(1);
        // Idling 100 ms lets the spinner's selection callback run before receipt is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        click(root, "Confirm receipt");
        comment("ok");
        // "ok" is rejected as too short, so the first comment dialog does not finish the
        // confirmation.
        await("The comment is too short.");
        click(root, "Confirm receipt");
        comment("Gut verpackt, danke");
        assertTrue(visibleTexts(root).contains("Gut verpackt, danke"));
        // The accepted comment is shown, but the trade stays ORDERED until receipt is confirmed
        // once more.
        assertEquals("ORDERED", trade(201).status);

        // This third click sends the confirmation, and the status becomes RECEIVED.
        click(root, "Confirm receipt");
        waitFor("received", () -> {
            try { return "RECEIVED".equals(trade(201).status); } catch (IOException e) { return false; }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor("back on the profile", () -> visibleTexts(root).contains("Log out") && !visibleTexts(root).contains("Ordered articles"));
    }

    @Test
    public void writeToSupportAboutTradeInConflict() throws IOException {
        login();
        // Logging in first lets this direct API call put trade 201 into conflict before the
        // profile loads, so the profile lists it under trades in conflict.
        ApiClient.getInstance().getService().supportTrade(201, new TradeMessage("Noch nicht angekommen"),
                Credentials.backendOverride).execute();
        openProfile();
        await("Trades in conflict");
        click(root, "The Hobbit");
        await("Contact customer service");
        click(root, "Contact customer service");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Accepting the dialog without typing a message closes it and shows no thank-you text.
        assertFalse(visibleTexts(root).contains("Thank you. Customer service will get back to you soon."));

        click(root, "Contact customer service");
        comment("Bitte um Rueckmeldung");
        await("Thank you. Customer service will get back to you soon.");
    }

    @Test
    public void accountStatementsAndRatings() {
        openProfile();
        click(root, "Account");
        KontoActivity konto = follow(tabs, KontoActivity.class);
        View kontoRoot = konto.getWindow().getDecorView();
        waitFor("statements", () -> visibleTexts(kontoRoot).containsAll(
                Arrays.asList("Der Schatten des Windes", "-130.00", "Homo faber", "Banküberweisung")));
        click(kontoRoot, "Der Schatten des Windes");
        // Clicking a statement starts the tabs screen on that statement's trade, which is trade
        // 203.
        TabsActivity trade = follow(konto, TabsActivity.class);
        waitFor("trade of the statement", () -> visibleTexts(trade.getWindow().getDecorView()).contains("Trade 203"));

        // root still belongs to the first tabs screen, so this opens ratings from the profile and
        // not from the trade screen.
        click(root, "My ratings");
        RatingsActivity ratings = follow(tabs, RatingsActivity.class);
        View ratingsRoot = ratings.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) ratings.findViewById(R.id.recycler);
        waitFor("first rating", () -> visibleTexts(ratingsRoot).contains("anna "));
        waitFor("second rating", () -> {
            // Each poll scrolls to the last row, so that row is laid out and its text becomes
            // visible.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return visibleTexts(ratingsRoot).contains("marco ");
        });
        assertTrue(visibleTexts(ratingsRoot).contains("Alles bestens."));
    }

    private static void comment(String text) {
        // This assumes the latest dialog is the one with the additional-info text field; otherwise
        // findViewById returns null.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.post_article_additional_info_edittext)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
