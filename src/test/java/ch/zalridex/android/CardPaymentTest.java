/*
 * Tests that pay for a points package by card. From the profile's buy-points screen, a package and
 * a payment method are chosen, which leads to the card payment screen. There a card is typed,
 * scanned with card.io, read over NFC or taken from the saved ones. BillingService.setPaid is a
 * static switch that decides whether billing accepts a payment, and it is reset after every test.
 * Results are passed up the chain by hand with receiveResult, from the card screen to the methods
 * screen to the buy screen. For the NFC test, VisaCard replaces IsoDep's shadow so each command
 * the card reader sends is answered from a fixed table.
 */
package ch.zalridex.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ch.task.core.BillingService;
import ch.zalridex.android.activity.BuyPointsActivity;
import ch.zalridex.android.activity.PaymentMethodsActivity;
import ch.zalridex.android.payment.DatatransPaymentActivity;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import fr.devnied.bitlib.BytesUtils;

import java.util.Map;

import static ch.zalridex.android.PointsMoneyTest.choose;
import static ch.zalridex.android.PointsMoneyTest.dialog;
import static ch.zalridex.android.PointsMoneyTest.fromProfile;
import static ch.zalridex.android.PointsMoneyTest.press;
import static ch.zalridex.android.PointsMoneyTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying by card from the payment-methods screen, through the payment library to the billing stand-in. */
public class CardPaymentTest extends AppTest {

    /**
     * The paid switch is static, so it would outlive a test that set it; resetting it to false
     * after each test keeps the refusal test from seeing a paying billing.
     */
    @After
    public void unpaid() {
        BillingService.setPaid(false);
    }

    @Test
    public void newCardPaymentIsRefusedAsUnpaid() {
        BuyPointsActivity buy = fromProfile("Buy points", BuyPointsActivity.class);
        // The packages appear only after loading, so the buy screen is polled for the package text
        // first.
        waitFor("packages", () -> texts(buy).contains("500 Punkte"));
        PaymentMethodsActivity methods = choose(buy, "500 Punkte", "Visa");
        DatatransPaymentActivity card = follow(methods, DatatransPaymentActivity.class);
        waitFor("order", () -> texts(card).contains("Pay CHF 50.00"));

        // the camera is a device: card.io hands back the card it scanned, and the form takes it
        card.findViewById(R.id.scan_with_camera).performClick();
        // The scan button starts card.io; the next started intent must name CardIOActivity.
        Intent scan = shadowOf(card).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result is delivered by hand in card.io's result extra: a card with expiry month
        // 7, year 2029 and an empty CVV.
        shadowOf(card).receiveResult(scan, BuyPointsActivity.RESULT_OK, new Intent()
                .putExtra("io.card.payment.scanResult", new CreditCard("4012888888881881", 7, 2029, "", null, null)));
        // The form keeps the month as given, 7 without a leading zero, and the four-digit year
        // 2029. Focus ends on the CVV field that the scan left empty.
        assertEquals("7", ((EditText) card.findViewById(R.id.credit_card_month_edittext)).getText().toString());
        assertEquals("2029", ((EditText) card.findViewById(R.id.credit_card_year_edittext)).getText().toString());
        assertTrue(card.findViewById(R.id.credit_card_cvv_edittext).isFocused());

        // a Mastercard number for the Visa method is refused on the form
        type(card, "5555555555554444", "12", "28", "123");
        // A number of another brand than the chosen method is refused on the form with an error on
        // the number field, and the screen stays open.
        card.findViewById(R.id.credit_card_confirm_button).performClick();
        assertEquals("Invalid card number", ((EditText) card.findViewById(R.id.credit_card_number_edittext)).getError());
        assertFalse(card.isFinishing());

        // A valid number passes the form and reaches billing, which refuses because the paid
        // switch is false; the error dialog is then answered through press.
        type(card, "4242424242424242", "12", "28", "123");
        card.findViewById(R.id.credit_card_confirm_button).performClick();
        press("Something went wrong");
        // the error shown is the billing service's refusal, reported through the payment library
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(log -> log.throwable != null && String.valueOf(log.throwable.getMessage()).contains("not authorised")));
        // After the error the card screen finishes with RESULT_CANCELED, and that result, handed
        // to the methods screen, makes it finish too.
        assertTrue(card.isFinishing());
        assertEquals(BuyPointsActivity.RESULT_CANCELED, shadowOf(card).getResultCode());
        shadowOf(methods).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertTrue(methods.isFinishing());
    }

    @Test
    public void savedCardPaymentCompletesOnlyWhenTheTestLetsBillingPay() {
        // The switch lets billing accept, so this test expects the success path.
        BillingService.setPaid(true);
        BuyPointsActivity buy = fromProfile("Buy points", BuyPointsActivity.class);
        waitFor("packages", () -> texts(buy).contains("1100 Punkte"));
        // The method here is a saved card, picked by its masked label with expiry.
        PaymentMethodsActivity methods = choose(buy, "1100 Punkte", "4900-00xx-xxxx-0003 (12/28)");
        DatatransPaymentActivity card = follow(methods, DatatransPaymentActivity.class);
        waitFor("order", () -> texts(card).contains("Pay CHF 100.00"));
        // A saved card needs no typing, so confirming goes straight to billing.
        card.findViewById(R.id.credit_card_confirm_button).performClick();
        waitFor("paid", card::isFinishing);
        assertEquals(BuyPointsActivity.RESULT_OK, shadowOf(card).getResultCode());
        // The success result climbs two screens: the methods screen finishes on it, and its own
        // result then reaches the buy screen, which shows the delayed-exchange message.
        shadowOf(methods).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertTrue(methods.isFinishing());
        shadowOf(buy).receiveResult(methods.getIntent(), shadowOf(methods).getResultCode(), shadowOf(methods).getResultIntent());
        waitFor("message", () -> texts(buy).contains("The exchange takes longer than usual. Your balance will be updated shortly."));
    }

    /** A contactless Visa card: answers each APDU the EMV reader sends by its start, anything else with 6A82. */
    @Implements(IsoDep.class)
    public static class VisaCard extends ShadowIsoDep {
        /**
         * Keys are command prefixes in hex, and values are full responses with their status bytes.
         * No key is a prefix of another, so at most one entry matches any command, and the
         * unspecified iteration order of Map.of does not change the answer.
         */
        static final Map<String, String> APDUS = Map.of(
                // select PPSE: one application, Visa A0000000031010
                "00A404000E325041592E5359532E4444463031",
                "6F23840E325041592E5359532E4444463031A511BF0C0E610C4F07A00000000310108701019000",
                "00A4040007A0000000031010", "6F118407A0000000031010A5065004564953419000",
                // GET PROCESSING OPTIONS: AFL SFI 1, record 1; READ RECORD: track 2 with expiry 2907 (YYMM)
                "80A80000", "770A820200809404080101009000",
                "00B2010C", "701557134012888888881881D29072010000000000000F9000");

        @Implementation
        @Override
        protected byte[] transceive(byte[] apdu) {
            // The command bytes become a hex string without spaces, the form the keys are written
            // in.
            String command = BytesUtils.bytesToStringNoSpace(apdu);
            // Matching by prefix lets bytes that follow a key, such as a command's data, still
            // match; a command matching no key gets the 6A82 bytes.
            return BytesUtils.fromString(APDUS.entrySet().stream().filter(e -> command.startsWith(e.getKey()))
                    .map(Map.Entry::getValue).findFirst().orElse("6A82"));
        }
    }

    @Test
    @Config(shadows = VisaCard.class)
    public void nfcCardReadFillsTheForm() {
        // Both the NFC hardware flag and the package manager's NFC feature are set, so NFC counts
        // as present whichever of the two the app queries.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(ZalridexApp.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        BuyPointsActivity buy = fromProfile("Buy points", BuyPointsActivity.class);
        waitFor("packages", () -> texts(buy).contains("500 Punkte"));
        PaymentMethodsActivity methods = choose(buy, "500 Punkte", "Visa");
        DatatransPaymentActivity card = follow(methods, DatatransPaymentActivity.class);
        waitFor("order", () -> texts(card).contains("Pay CHF 50.00"));
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(card);
        // The default adapter is switched on before the scan button is pressed.
        shadowOf(adapter).setEnabled(true);

        card.findViewById(R.id.scan_with_nfc).performClick();
        View scan = card.findViewById(R.id.credit_card_dialog_nfc_scan_root);
        assertEquals(View.VISIBLE, scan.getVisibility());
        // the tag arrives through the foreground dispatch the scan screen enabled
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0);
        // The pending intent of the foreground dispatch that the scan screen registered is read
        // back from the adapter shadow. A copy of its saved intent gets the tech-discovered action
        // and the tag, as a dispatch would carry them.
        Intent tapped = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        // The intent is delivered through onNewIntent, the path a foreground dispatch uses for an
        // activity already in front.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(card, tapped);
        // The scan panel goes away once the card has been read.
        waitFor("card read", () -> scan.getVisibility() == View.GONE);
        // The number is shown in dash-separated groups of four. The table's expiry, YYMM 2907,
        // appears as month 07 and year 29, both two digits, unlike the scan path's 7 and 2029.
        assertEquals("4012-8888-8888-1881", ((EditText) card.findViewById(R.id.credit_card_number_edittext)).getText().toString());
        assertEquals("07", ((EditText) card.findViewById(R.id.credit_card_month_edittext)).getText().toString());
        assertEquals("29", ((EditText) card.findViewById(R.id.credit_card_year_edittext)).getText().toString());
    }

    /**
     * Sets the four fields without any check of its own; validation happens when confirm is
     * pressed.
     */
    private static void type(DatatransPaymentActivity card, String number, String month, String year, String cvv) {
        ((EditText) card.findViewById(R.id.credit_card_number_edittext)).setText(number);
        ((EditText) card.findViewById(R.id.credit_card_month_edittext)).setText(month);
        ((EditText) card.findViewById(R.id.credit_card_year_edittext)).setText(year);
        ((EditText) card.findViewById(R.id.credit_card_cvv_edittext)).setText(cvv);
    }
}
