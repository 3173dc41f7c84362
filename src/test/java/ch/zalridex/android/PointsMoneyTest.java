/*
 * These tests drive the points and money screens through Robolectric by the route a user takes:
 * log in, open the profile tab, click an item by its visible text, then follow the activity that
 * click started. Clicks climb from the text's view to the nearest ancestor with a click listener.
 * Dialogs are awaited by their text before the positive button is pressed and the main looper is
 * drained. Results of finished child screens are passed back by hand with receiveResult, so the
 * calling screen reacts to them. Assertions check both the shown text and the balances that
 * ConfigManager holds.
 */
package ch.zalridex.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.zalridex.android.activity.BuyPointsActivity;
import ch.zalridex.android.activity.LoadMoneyActivity;
import ch.zalridex.android.activity.PaymentMethodsActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.activity.Zalridex;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.payment.DatatransPaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points and money, opened from the profile tab as the user does. */
public class PointsMoneyTest extends AppTest {

    /**
     * fromProfile assigns this on each call, and later steps of the same test reuse it to open
     * screens again. It is static so the static helper can set it.
     */
    private static TabsActivity tabs;

    @Test
    public void buyPointsPackagesPayingWithMoneyBalanceUntilTooLittleIsLeft() {
        BuyPointsActivity buy = fromProfile("Buy points", BuyPointsActivity.class);
        waitFor("packages", () -> texts(buy).containsAll(List.of("500 Punkte", "1100 Punkte", "2300 Punkte")));
        // Picking the money balance as the method starts the purchase from the methods screen; the
        // next two dialogs are the confirmation and then the success message.
        PaymentMethodsActivity methods = choose(buy, "500 Punkte", "Geldguthaben");
        press("Mit dem Geldguthaben bezahlen?");
        press("500 Punkte bought");
        assertTrue(methods.isFinishing());
        // Robolectric does not hand a finished activity's result to its caller, so the request
        // intent, result code and data are passed back here; only then does the buy screen finish.
        shadowOf(buy).receiveResult(methods.getIntent(), shadowOf(methods).getResultCode(), shadowOf(methods).getResultIntent());
        assertTrue(buy.isFinishing());
        // The starting 1200 points and 60 CHF become 1700 points and 10 CHF, so the 500-point
        // package cost 50 CHF.
        waitFor("balances", () -> ConfigManager.getConfig().pointsBalance == 1700);
        assertEquals(10, ConfigManager.getConfig().moneyBalance, 0.001);

        // 10 CHF left is too little for the 100 CHF package: the server's refusal is shown
        click(tabs, "Buy points");
        BuyPointsActivity again = follow(tabs, BuyPointsActivity.class);
        waitFor("packages", () -> texts(again).contains("1100 Punkte"));
        // The return value is unused because the refusal is shown as a dialog on the methods
        // screen and no result is passed back.
        choose(again, "1100 Punkte", "Geldguthaben");
        press("Mit dem Geldguthaben bezahlen?");
        dialog("Not enough money balance");
        // After the refusal the points stay at the 1700 reached above.
        assertEquals(1700, ConfigManager.getConfig().pointsBalance, 0.001);
    }

    @Test
    public void exchangeMoneyForPointsAtTheServersRate() {
        BuyPointsActivity buy = fromProfile("Buy points", BuyPointsActivity.class);
        // the rate is the server's (-10), not the class default (slip: the final field kept -1)
        waitFor("rate", () -> texts(buy).contains("1.00 CHF buys 10.00 points."));
        // The amount cap below depends on this balance, so the test waits for it to load before
        // typing.
        waitFor("balance", () -> ConfigManager.getConfig().moneyBalance == 60);
        EditText amount = buy.findViewById(R.id.buy_points_amount_money);
        View exchange = buy.findViewById(R.id.buy_points_button_exchange_money);

        amount.setText("500");
        // 500 exceeds the 60 CHF balance, so the field is clamped to 60.00; the message shows 60 ×
        // 10 = 600 points.
        assertEquals("60.00", amount.getText().toString());
        assertTrue(texts(buy).contains("Not enough money. The most you can exchange is 60.00 CHF.\n\nYou get 600.00 points."));
        amount.setText("");
        // With an empty amount there is nothing to exchange, so the button is disabled.
        assertFalse(exchange.isEnabled());

        amount.setText("5");
        // 5 CHF at 10 points per franc gives 50 points.
        assertTrue(texts(buy).contains("You get 50.00 points."));
        exchange.performClick();
        press("Do you want to buy 50.00 points for 5.00 CHF?");
        press("exchanged for 50.0 points");
        assertTrue(buy.isFinishing());
        // 1200 + 50 = 1250 points and 60 − 5 = 55 CHF.
        waitFor("balances", () -> ConfigManager.getConfig().pointsBalance == 1250);
        assertEquals(55, ConfigManager.getConfig().moneyBalance, 0.001);
    }

    @Test
    public void loadMoneyByPaymentSlipAfterAnAmountOutOfRange() {
        // This is granted on the application's shadow before any screen opens, so any check for
        // the permission later in the flow already succeeds.
        shadowOf(ZalridexApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoadMoneyActivity load = fromProfile("Load money", LoadMoneyActivity.class);
        waitFor("balance", () -> texts(load).contains("Current balance: 60.00 CHF"));
        EditText amount = load.findViewById(R.id.load_amount_money);
        amount.setText("5");
        load.findViewById(R.id.load_button_money).performClick();
        // 5 is below the 20.00 minimum, so the message appears and no methods screen starts.
        waitFor("range", () -> texts(load).contains("Please choose an amount from 20.00 to 1000.00."));

        amount.setText("30");
        load.findViewById(R.id.load_button_money).performClick();
        // 30 lies within 20 to 1000, so the click starts the payment methods screen.
        PaymentMethodsActivity methods = follow(load, PaymentMethodsActivity.class);
        waitFor("methods", () -> texts(methods).containsAll(List.of("Einzahlungsschein (free)", "Visa (2.50% commission)")));
        assertFalse("points-only method hidden", texts(methods).toString().contains("Geldguthaben"));
        click(methods, "Einzahlungsschein (free)");
        press("Please pay 30.0 CHF with the payment slip");
        // This returns the next intent that the methods screen started, which here is the viewer
        // for the payment slip.
        Intent viewer = shadowOf(methods).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(viewer.getDataString().endsWith(".pdf"));
        assertTrue(methods.isFinishing());
    }

    @Test
    public void deleteSavedCardFromPaymentMethods() throws Exception {
        BuyPointsActivity buy = fromProfile("Buy points", BuyPointsActivity.class);
        waitFor("packages", () -> texts(buy).contains("1100 Punkte"));
        // The masked card label picks a saved card, which starts the card payment screen and not a
        // confirmation dialog.
        PaymentMethodsActivity methods = choose(buy, "1100 Punkte", "4900-00xx-xxxx-0003 (12/28)");
        DatatransPaymentActivity card = follow(methods, DatatransPaymentActivity.class);
        // The 1100-point package is the 100 CHF one.
        waitFor("order", () -> texts(card).contains("Pay CHF 100.00"));
        card.findViewById(R.id.credit_card_delete_card).performClick();
        press("Delete this card?");
        waitFor("deleted", card::isFinishing);
        shadowOf(methods).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        // a deleted card keeps the methods screen open with the message (slip: card_deleted was never written)
        waitFor("message", () -> texts(methods).contains("The card has been deleted."));
        assertFalse(methods.isFinishing());
        // The backend is queried directly to confirm the card no longer exists on the server as
        // well as on screen.
        assertTrue(ApiClient.getInstance().getService().getCreditCards(Credentials.backendOverride).execute().body().isEmpty());
    }

    /** Opens the profile tab after start and clicks the given item; returns the screen it opens. */
    static <T extends Activity> T fromProfile(String item, Class<T> screen) {
        // Logging in comes first so that the tabs open on a signed-in profile.
        login();
        tabs = openTabs();
        tabs.findViewById(R.id.bottom_bar_button_profile).performClick();
        // The test waits because the profile items need not be shown as soon as the tab button is
        // clicked.
        waitFor("profile", () -> texts(tabs).contains(item));
        click(tabs, item);
        return follow(tabs, screen);
    }

    /** Clicks a package on the buy-points screen, then a method on the payment-methods screen it opens. */
    static PaymentMethodsActivity choose(BuyPointsActivity buy, String pointPackage, String method) {
        click(buy, pointPackage);
        PaymentMethodsActivity methods = follow(buy, PaymentMethodsActivity.class);
        waitFor("methods", () -> texts(methods).contains(method));
        click(methods, method);
        return methods;
    }

    /** Waits for the dialog showing the given text and presses its positive button. */
    static void press(String text) {
        dialog(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the work that the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the dialog showing the given text. */
    static AlertDialog dialog(String text) {
        waitFor("dialog " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the most recent dialog is checked, so an older dialog that is still showing
            // with the text will never match.
            return d instanceof AlertDialog && d.isShowing()
                    && visibleTexts(d.getWindow().getDecorView()).toString().contains(text);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** Clicks the clickable view that holds the given text, as the user would. */
    static void click(Activity activity, String text) {
        // This version does not idle the looper after clicking; callers wait for the effect with
        // waitFor, follow or dialog.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            // If no ancestor has a listener, the climb reaches the window root, whose parent is
            // not a View, and the cast throws.
            view = (View) view.getParent();
        }
        view.performClick();
    }

}
