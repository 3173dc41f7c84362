package ch.zalridex.android;

import android.widget.EditText;

import ch.task.core.BillingService;
import ch.zalridex.android.activity.BuyPointsActivity;
import ch.zalridex.android.activity.PaymentMethodsActivity;
import ch.zalridex.android.payment.DatatransPaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static ch.zalridex.android.PointsMoneyTest.choose;
import static ch.zalridex.android.PointsMoneyTest.dialog;
import static ch.zalridex.android.PointsMoneyTest.fromProfile;
import static ch.zalridex.android.PointsMoneyTest.press;
import static ch.zalridex.android.PointsMoneyTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: paying by card from the payment-methods screen, through the payment library to the billing stand-in. */
public class CardPaymentTest extends AppTest {

    @After
    public void unpaid() {
        BillingService.setPaid(false);
    }

    @Test
    public void newCardPaymentIsRefusedAsUnpaid() {
        BuyPointsActivity buy = fromProfile("Buy points", BuyPointsActivity.class);
        waitFor("packages", () -> texts(buy).contains("500 Punkte"));
        PaymentMethodsActivity methods = choose(buy, "500 Punkte", "Visa");
        DatatransPaymentActivity card = follow(methods, DatatransPaymentActivity.class);
        waitFor("order", () -> texts(card).contains("Pay CHF 50.00"));

        // a Mastercard number for the Visa method is refused on the form
        type(card, "5555555555554444", "12", "28", "123");
        card.findViewById(R.id.credit_card_confirm_button).performClick();
        assertEquals("Invalid card number", ((EditText) card.findViewById(R.id.credit_card_number_edittext)).getError());
        assertFalse(card.isFinishing());

        type(card, "4242424242424242", "12", "28", "123");
        card.findViewById(R.id.credit_card_confirm_button).performClick();
        press("Something went wrong");
        // the error shown is the billing service's refusal, reported through the payment library
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(log -> log.throwable != null && String.valueOf(log.throwable.getMessage()).contains("not authorised")));
        assertTrue(card.isFinishing());
        assertEquals(BuyPointsActivity.RESULT_CANCELED, shadowOf(card).getResultCode());
        shadowOf(methods).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertTrue(methods.isFinishing());
    }

    @Test
    public void savedCardPaymentCompletesOnlyWhenTheTestLetsBillingPay() {
        BillingService.setPaid(true);
        BuyPointsActivity buy = fromProfile("Buy points", BuyPointsActivity.class);
        waitFor("packages", () -> texts(buy).contains("1100 Punkte"));
        PaymentMethodsActivity methods = choose(buy, "1100 Punkte", "4900-00xx-xxxx-0003 (12/28)");
        DatatransPaymentActivity card = follow(methods, DatatransPaymentActivity.class);
        waitFor("order", () -> texts(card).contains("Pay CHF 100.00"));
        card.findViewById(R.id.credit_card_confirm_button).performClick();
        waitFor("paid", card::isFinishing);
        assertEquals(BuyPointsActivity.RESULT_OK, shadowOf(card).getResultCode());
        shadowOf(methods).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertTrue(methods.isFinishing());
        shadowOf(buy).receiveResult(methods.getIntent(), shadowOf(methods).getResultCode(), shadowOf(methods).getResultIntent());
        waitFor("message", () -> texts(buy).contains("The exchange takes longer than usual. Your balance will be updated shortly."));
    }

    private static void type(DatatransPaymentActivity card, String number, String month, String year, String cvv) {
        ((EditText) card.findViewById(R.id.credit_card_number_edittext)).setText(number);
        ((EditText) card.findViewById(R.id.credit_card_month_edittext)).setText(month);
        ((EditText) card.findViewById(R.id.credit_card_year_edittext)).setText(year);
        ((EditText) card.findViewById(R.id.credit_card_cvv_edittext)).setText(cvv);
    }
}
