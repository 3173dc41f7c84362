/*
 * Lets the user choose an amount of money to load and passes it to the payment-method screen as a
 * custom promotion. onCreate wires up the amount field. Its text is checked against the 20 to 1000
 * range when the button is pressed, and clamped into that range on the keyboard's done action.
 * onCreate also starts a config fetch whose result fills the balance line. onResume shows a dash
 * placeholder and fetches again to refresh the balance, and the payment screen's result returns
 * through onActivityResult under the request code that openPaymentMethods uses.
 */
package ch.zalridex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.callback.ArticleCallback;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.payment2.Promotion;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.KeyboardUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

public class LoadMoneyActivity extends NavigationActivity {

    /**
     * Kept as a field because both the onCreate config callback and onResume rewrite the balance
     * text; onResume null-checks it before use.
     */
    private TextView balanceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_money);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        TypefaceHelper.typeface(this);
        final EditText amountField = findViewById(R.id.load_amount_money);
        final View loadButton = findViewById(R.id.load_button_money);
        // On press the raw text is parsed and checked but never rewritten: 15 or 1500 shows the
        // range message and refocuses the field, while 50 opens the payment methods with 50.
        loadButton.setOnClickListener(v -> {
            double amount;
            try {
                amount = Double.parseDouble(amountField.getText().toString());
            } catch (NumberFormatException nfe) {
                // unparsable input is treated as out of range
                amount = 0;
            }
            // Both bounds are inclusive, so exactly 20 or exactly 1000 passes; unparsable text
            // reaches here as 0 and is rejected.
            if (amount < 20.0 || amount > 1000.0) {
                DialogUtils.showInfoMessage(this, getString(R.string.load_money_out_of_range, 20.0, 1000.0));
                amountField.requestFocus();
            } else {
                openPaymentMethods(amount);
            }
        });
        balanceView = findViewById(R.id.load_money_balance);
        // Shows a dash until the config fetch below supplies the real balance.
        balanceView.setText(getString(R.string.load_current_balance_filled, "-"));
        amountField.setText(FormatUtils.formatDecimal(20.0));
        // Selects the whole prefilled amount so the first keystroke replaces it.
        amountField.setSelection(0, amountField.getText().toString().length());
        amountField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables the load button, and any other text enables it, even
                // text that does not parse, leaving the range check to the click handler.
                if (s.toString().isEmpty()) {
                    loadButton.setEnabled(false);
                } else {
                    loadButton.setEnabled(true);
                }
            }
        });
        amountField.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // On done or a plain enter key the value is clamped and rewritten rather than
            // rejected: 5 becomes 20, 2500 becomes 1000 and unparsable text resets to 20. The
            // focus and keyboard are then dropped and the event is reported as handled.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_NULL) {
                try {
                    double amount = Double.parseDouble(v.getText().toString());
                    if (amount < 20.0) {
                        amount = 20.0;
                    } else if (amount > 1000.0) {
                        amount = 1000.0;
                    }
                    amountField.setText(FormatUtils.formatDecimal(amount));
                } catch (NumberFormatException nfe) {
                    amountField.setText(FormatUtils.formatDecimal(20.0));
                }
                amountField.clearFocus();
                KeyboardUtils.hideKeyboard(amountField);
                handled = true;
            }
            return handled;
        });

        // Used only for the first fetch: a null config closes the screen, whereas the onResume
        // fetch just leaves the placeholder. The open event is logged whichever way the fetch
        // ends.
        ArticleCallback articleCallback = config -> {
            ZalridexApp.getInstance().getAnalytics().logEvent("and_load_money_OPEN", null);
            if (config == null) {
                finish();
            } else {
                balanceView.setText(getString(R.string.load_current_balance_filled, FormatUtils.formatPriceWithCurrency(config.moneyBalance, getString(R.string.currency_symbol))));
                TypefaceHelper.typeface(this);
            }
        };

        TextView messageView = findViewById(R.id.load_money_message);
        messageView.setText(getString(R.string.load_money_disclaimer_minimum_amount, FormatUtils.formatPriceWithCurrency(20.0,
                getString(R.string.currency_symbol))));

        ConfigManager.fetchConfig(articleCallback);
    }

    private void openPaymentMethods(double amount) {
        Intent intent = new Intent(this, PaymentMethodsActivity.class);
        // The amount travels as a custom promotion under the point-package extra, titled with the
        // load-money string.
        intent.putExtra("ch.zalridex.android.extra_point_package", Promotion.createCustom(getString(R.string
                .title_load_money), amount));
        // Request code 9 is the one onActivityResult matches.
        startActivityForResult(intent, 9);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start two fetches run and both
        // write the same balance text.
        if (balanceView != null) {
            balanceView.setText(getString(R.string.load_current_balance_filled, "-"));
        }
        ConfigManager.fetchConfig(config -> {
            if (balanceView != null && config != null) {
                balanceView.setText(getString(R.string.load_current_balance_filled, FormatUtils.formatPriceWithCurrency(config.moneyBalance,
                        getString(R.string.currency_symbol))));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for code 9 is acted on, and other codes just reach super. An OK with
        // data and no card-deleted flag keeps this screen and shows the returned info message if
        // there is one. An OK with no data, or with the flag set, finishes the activity.
        if (requestCode == 9) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (data != null && !data.getBooleanExtra("ch.zalridex.android.card_deleted", false)) {
                        if (data.hasExtra("ch.zalridex.android.extra_info_message")) {
                            DialogUtils.showInfoMessage(LoadMoneyActivity.this, data.getStringExtra(
                                    "ch.zalridex.android.extra_info_message"));
                        }
                    } else {
                        finish();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
