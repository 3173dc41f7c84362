/*
 * Lets the user buy points in two ways: by picking a point package, which hands off to
 * PaymentMethodsActivity, or by converting a typed money amount at the configured rate. Nearly all
 * views and listeners are wired only in the onDismiss callback of ConfigLoader.loadConfiguration,
 * so the money field, message and button stay null until that runs. Typed amounts pass through
 * applyAmount, which caps them at balance plus credit limit and rewrites the field. The
 * amountUpdating flag tells the text watcher to skip the echo of that rewrite. The exchange button
 * opens a confirmation dialog, and confirming sends the convert request.
 */
package ch.zalridex.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ch.zalridex.android.ConfigLoader;
import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.callback.MessageCallback;
import ch.zalridex.android.databinding.PointPackageItemBinding;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.payment2.Amount;
import ch.zalridex.android.payment2.Promotion;
import ch.zalridex.android.payment2.SupportMessage;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.KeyboardUtils;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class BuyPointsActivity
        extends NavigationActivity
{
    /**
     * Request code for PaymentMethodsActivity, matched in onActivityResult to react to its result.
     */
    private static final int REQUEST_PAYMENT_METHOD = 9;

    private TextView moneyMessage;
    private EditText amountField;
    private CircularProgressButton exchangeButton;

    /**
     * Set just before code writes into amountField itself. The next afterTextChanged sees it,
     * clears it and does nothing else, so the programmatic text is not validated again.
     */
    private boolean amountUpdating;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_points);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener( v -> onBackPressed() );
        TypefaceHelper.typeface(BuyPointsActivity.this);

        // Reads the configuration as it stands before the reload below finishes, so the conversion
        // section is hidden only by the value already loaded.
        if(!ConfigLoader.configuration.convertCreditEnabled)
            findViewById(R.id.convert_credit_container).setVisibility(View.GONE);

        // Everything that needs fresh configuration or the money views is set up in onDismiss.
        // onMessage only reports an error and leaves the screen unwired.
        ConfigLoader.loadConfiguration(new MessageCallback()
        {
            @Override
            public void onDismiss()
            {
                //analytics money in + point packages screen open
                ZalridexApp.getInstance().getAnalytics().logEvent("and_buy_points_screen_OPEN",null);

                ViewGroup itemContainer = findViewById(R.id.buy_points_point_packages_list_container);
                // Point packages load asynchronously and are added to this container only when the
                // request succeeds.
                loadPointPackages(itemContainer);

                moneyMessage = findViewById(R.id.buy_points_money_message);
                exchangeButton = findViewById(R.id.buy_points_button_exchange_money);
                amountField = findViewById(R.id.buy_points_amount_money);

                // Shows the default rate message for one currency unit. The button stays disabled
                // until a valid amount is entered.
                onRetry();
                exchangeButton.setEnabled(false);

                TextWatcher textWatcher = new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                        // NOP
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // NOP
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // The change came from applyAmount, so the flag is consumed once and
                        // validation is skipped.
                        if(amountUpdating)
                            amountUpdating = false;
                        else if(s.toString().isEmpty())
                        {
                            exchangeButton.setEnabled(false);
                            onRetry();
                        }
                        else try
                        {
                            // Text that is not a number, such as a lone ".", throws and goes to
                            // the catch, which restores the default message.
                            double amount = Double.parseDouble(s.toString());
                            if(applyAmount(amount))
                            {
                                moneyMessage.setVisibility(View.VISIBLE);
                                exchangeButton.setEnabled(true);
                            }
                            else
                                exchangeButton.setEnabled(false);
                        }
                        catch(NumberFormatException ne)
                        {
                            onRetry();
                        }
                    }
                };

                amountField.addTextChangedListener(textWatcher);

                amountField.setOnEditorActionListener((v, actionId, event) ->
                {
                    boolean handled = false;
                    // IME_NULL covers the Enter key as well as the Done action.
                    if(actionId == EditorInfo.IME_ACTION_DONE || actionId== EditorInfo.IME_NULL)
                    {
                        try
                        {
                            double amount = Double.parseDouble(v.getText().toString());
                            if(applyAmount(amount))
                            {
                                // The text is parsed again because applyAmount may already have
                                // rewritten the field. This setText does not set amountUpdating,
                                // so the watcher validates the formatted text once more.
                                String a = FormatUtils.formatDecimal(Double.parseDouble(v.getText().toString()));
                                amountField.setText(a);
                                exchangeButton.setEnabled(true);
                            }
                            else
                                exchangeButton.setEnabled(false);
                        }
                        catch(NumberFormatException ne)
                        {
                            // Unparseable text is cleared, and the watcher's empty-text branch
                            // then restores the default message.
                            exchangeButton.setEnabled(false);
                            amountField.setText("");
                        }

                        amountField.clearFocus();
                        KeyboardUtils.hideKeyboard(amountField);
                        // Returning true reports the action as consumed.
                        handled = true;
                    }
                    return handled;
                });

                exchangeButton.setOnClickListener( source ->
                {
                    double amount = Double.parseDouble(amountField.getText().toString());
                    // Negating the configured rate turns the money amount into the point count for
                    // the confirmation. With a rate of -10 and an amount of 5, the first argument
                    // is 50 and the second is 5.
                    confirmExchange(ConfigLoader.configuration.conversionRate * -1 * amount,amount);
                });

                TypefaceHelper.typeface(BuyPointsActivity.this);
            }

            @Override
            public void onMessage(String message)
            {
                // No dialog is shown while the activity is finishing.
                if(!isFinishing())
                    DialogUtils.showErrorMessage(BuyPointsActivity.this, message);
            }
        });
    }

    /**
     * Sets the default message showing what one currency unit buys. The null check covers calls
     * made before onDismiss has looked up the view.
     */
    private void onRetry()
    {
        if(moneyMessage != null)
            moneyMessage.setText(getString(R.string.buy_points_exchange_rate_default_message
                                          ,FormatUtils.formatPriceWithCurrency(1,getString(R.string.currency_symbol))
                                          ,FormatUtils.formatDecimal(ConfigLoader.configuration.conversionRate * -1)));
    }

    /**
     * The first parameter is the point count shown in the text and the second is the money amount,
     * which is the only value sent on Yes. Tapping No just dismisses the dialog.
     */
    private void confirmExchange(final double amount, final double pointsCredit)
    {
        DialogUtils.showCustomDialog(this,getString(R.string.buy_points_credit_exchange_confirmation_message
                                              ,FormatUtils.formatDecimal(amount)
                                              ,FormatUtils.formatPriceWithCurrency(pointsCredit,getString(R.string.currency_symbol)))
                                    ,null, getString(R.string.yes),R.color.zalridexGreen,getString(R.string.no),R.color.gray
                                    ,(dialog, which) ->
        {
            switch(which)
            {
                case DialogInterface.BUTTON_POSITIVE:   // yes
                    exchangePoints(pointsCredit);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:   // no
                    dialog.dismiss();
                    break;
            }
        });
    }

    /**
     * Sends the money amount to the convert endpoint behind a modal progress dialog, which each
     * outcome dismisses first.
     */
    private void exchangePoints(final double pointsCredit)
    {
        final ProgressDialog dialog = DialogUtils.createProgressDialog((Context) this);
        dialog.show();

        ApiClient.getInstance().getService().convert(new Amount(pointsCredit), Credentials.backendOverride)
                .enqueue(new Callback<SupportMessage>()
        {
            @Override
            public void onResponse(final Call<SupportMessage> call, final Response<SupportMessage> response)
            {
                dialog.dismiss();
                // Refreshes the configuration after any server response, successful or not, so the
                // balance and credit limit read by applyAmount reflect the conversion.
                ConfigManager.fetchConfig(null);

                if(response.isSuccessful())
                {
                    //analytics CHF to point package success

                    ZalridexApp.getInstance().getAnalytics().logEvent("and_CHF_to_points_SUCCESS",null);

                    SupportMessage result = response.body();
                    // A success without a message shows nothing and leaves the screen open.
                    if(result == null || result.message == null)
                        return;

                    // Closing the server's message ends the screen.
                    DialogUtils.showHtmlDialog(BuyPointsActivity.this, result.message,
                            (DialogInterface.OnClickListener) (dialog1, which) -> finish());
                }
                else
                {
                    try
                    {
                        // Parses the error body with Retrofit's converter for ApiResponse. If that
                        // throws, the catch shows the generic message.
                        ApiResponse error = ApiClient.getInstance().getRetrofit()
                                .<ApiResponse>responseBodyConverter(ApiResponse.class, new Annotation[0])
                                .convert(response.errorBody());

                        DialogUtils.showHtmlDialog((Context) BuyPointsActivity.this, error.getMessage(),
                                (DialogInterface.OnClickListener) null);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        String message = getString(R.string.error_generic);
                        DialogUtils.showHtmlDialog((Context) BuyPointsActivity.this, message,
                                (DialogInterface.OnClickListener) null);
                    }
                }
            }

            @Override
            public void onFailure(final Call<SupportMessage> call, final Throwable t)
            {
                dialog.dismiss();
                // A timeout gets its own fallback message and closes the screen when that is
                // dismissed. Any other failure shows the generic error and keeps the screen open.
                if(t instanceof SocketTimeoutException)
                {
                    DialogUtils.showHtmlDialog(BuyPointsActivity.this, getString(R.string.buy_points_fallback_message),
                            (DialogInterface.OnClickListener) ( dialog1, which ) -> finish() );
                }
                else
                {
                    DialogUtils.showHtmlDialog((Context) BuyPointsActivity.this, getString(R.string.error_generic),
                            (DialogInterface.OnClickListener) null);
                }
            }
        });
    }

    /**
     * Checks an amount against the user's balance plus credit limit, updates moneyMessage and
     * returns whether the exchange may go ahead. For example, balance 20 and limit 30 give 50:
     * typing 80 rewrites the field to 50 and returns true, typing 30 returns true with the rate
     * message for 30, and typing 0 resets the field and returns false.
     */
    private boolean applyAmount(final double amount)
    {
        boolean valid; //special meaning: has enough money

        double economyGross = ConfigManager.getConfig().moneyBalance + ConfigManager.getConfig().creditLimit;

        if(amount == 0.0)
        {
            onRetry();
            amountUpdating = true;
            // amountUpdating is set before setText because setText runs the text watcher right
            // away.
            amountField.setText("0.00");
            // Selecting the text lets the next keystroke replace it.
            amountField.selectAll();
            valid = false;
        }
        else if(amount > economyGross || economyGross == 0.0)
        {
            // A negative sum, such as balance -40 with limit 30, is shown as a maximum of 0.
            economyGross = (economyGross < 0) ? 0 : economyGross;
            String amountFormat = FormatUtils.formatDecimal(economyGross);
            amountUpdating = true;
            amountField.setText(amountFormat);
            amountField.selectAll();

            String economy = FormatUtils.formatDecimal(economyGross * ConfigLoader.configuration.conversionRate * -1);
            String moneyMaximum = getString(R.string.buy_points_not_enough_money_maximum_is_message
                    ,FormatUtils.formatPriceWithCurrency(economyGross,getString(R.string.currency_symbol)));

            String message = moneyMaximum + "\n\n"
                    + getString(R.string.buy_points_exchange_rate_message,economy);

            moneyMessage.setText(message);

            // A zero maximum keeps the button disabled, while a positive one accepts the capped
            // amount.
            valid = (economyGross != 0.0);
        }
        else
        {
            valid = true;

            String a = FormatUtils.formatDecimal(amount * ConfigLoader.configuration.conversionRate * -1);

            moneyMessage.setText(getString(R.string.buy_points_exchange_rate_message, a));
        }

        return valid;
    }

    private void loadPointPackages(final ViewGroup container)
    {
        ApiClient.getInstance().getService().getPackages(Credentials.backendOverride).enqueue(new RetryCallback<ArrayList<Promotion>>()
        {
            @Override
            public void onFailure(final Throwable t)
            {
                // A missing connection gets its own message, and any other failure gets the
                // generic one.
                if(t instanceof NoInternetException)
                    DialogUtils.showErrorMessage(BuyPointsActivity.this, R.string.error_internet_connection);
                else
                    DialogUtils.showErrorMessage(BuyPointsActivity.this, R.string.error_generic);
            }

            @Override
            public void onResponse(final Call<ArrayList<Promotion>> call, final Response<ArrayList<Promotion>> response)
            {
                if(response.isSuccessful())
                {
                    ArrayList<Promotion> pointPackages = response.body();
                    // An unsuccessful response, a null body and an empty list all end in the
                    // generic error.
                    if(pointPackages != null && !pointPackages.isEmpty())
                    {
                        showPointPackages(container, pointPackages);
                        return;
                    }
                }

                DialogUtils.showErrorMessage(BuyPointsActivity.this, R.string.error_generic);
            }
        });
    }

    private void showPointPackages(final ViewGroup container, final ArrayList<Promotion> pointPackages)
    {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        for(Promotion pointPackage : pointPackages)
        {
            // Inflated with attachToParent false so the binding has its own root, which is added
            // explicitly below.
            PointPackageItemBinding binding = PointPackageItemBinding.inflate(inflater, container, false);

            binding.setItem(pointPackage);
            binding.getRoot().setOnClickListener(v ->
            {
                // Passes the package bound to this row; openPaymentMethods does not use the view
                // argument.
                openPaymentMethods(binding.getRoot(), binding.getItem());
            });

            container.addView(binding.getRoot());
        }

        // Applies the custom typeface to the rows just added, which the earlier activity-wide call
        // did not reach.
        TypefaceHelper.typeface(container);
    }

    private void openPaymentMethods(final View v, final Promotion item)
    {
        Intent intent = new Intent(BuyPointsActivity.this, PaymentMethodsActivity.class);
        // Promotion goes straight into the intent as an extra, so it has to be a Parcelable or
        // Serializable type.
        intent.putExtra("ch.zalridex.android.extra_point_package", item);
        startActivityForResult(intent, REQUEST_PAYMENT_METHOD);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        switch(requestCode)
        {
            case REQUEST_PAYMENT_METHOD:
                switch(resultCode)
                {
                    case Activity.RESULT_OK:
                        // A missing result intent or a deleted card closes this screen too.
                        // Otherwise an optional info message from the payment screen is shown.
                        if(data == null || data.getBooleanExtra("ch.zalridex.android.card_deleted", false))
                        {
                            finish();
                        }
                        else
                        {
                            if(data.hasExtra("ch.zalridex.android.extra_info_message"))
                                DialogUtils.showInfoMessage(this, data.getStringExtra("ch.zalridex.android.extra_info_message"));
                        }

                        break;
                }
                break;
        }

        // Forwarded for every request code, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
