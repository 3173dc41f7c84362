/*
 * Collects a postal address in a form and saves it to the backend, finishing with RESULT_OK after
 * a successful save. When the configured country is "us", onCreate first loads a list of states
 * and builds the form only once that list arrives; for any other country the form is built at
 * once. setUpForm binds the fields, lets street autocomplete fill the other fields through
 * onAddressSelected and appends a locked country row. onClick builds the address through
 * collectAddress and posts it, then shows either the server's error message inline or a generic
 * dialog.
 */
package ch.zalridex.android.activity;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import ch.zalridex.android.FontPaths;
import ch.zalridex.android.R;
import ch.zalridex.android.ui.autocomplete.AutocompleteBinder;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.model.article.StringPair;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.network.places.Address;
import ch.zalridex.android.network.a.AddressAutocomplete;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.HtmlUtils;
import ch.zalridex.android.util.KeyboardUtils;
import ch.zalridex.android.util.IntercomHelper;
import ch.zalridex.android.util.ViewUtils;
import ch.zalridex.android.util.widget.CustomAutocompleteTextView;
import ch.zalridex.android.util.widget.fixed.TextInputLayoutFix;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.crashlytics.android.Crashlytics;
import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

public class AddressDialogActivity extends LocalizedBaseActivity implements View.OnClickListener, AddressAutocomplete.AddressListener {
    private EditText firstNameField;
    private EditText lastNameField;
    private CustomAutocompleteTextView streetField;
    private CustomAutocompleteTextView stateField;
    /**
     * Holds the key/value pairs returned by getStates; it is set only on the "us" path and stays
     * null otherwise.
     */
    private ArrayList<StringPair> countries;
    private EditText poBoxField;
    private EditText postcodeField;
    private EditText cityField;
    private EditText houseNumberField;
    private TextView errorMessageView;
    private CircularProgressButton saveButton;
    private AddressAutocomplete addressHelper;
    /**
     * Created lazily by showProgress on first use.
     */
    private Dialog progressDialog;

    private final View.OnClickListener cancelClickListener = v -> {
        setResult(RESULT_CANCELED);
        finish();
    };
    /**
     * Overlay added to the root while a save is running; each failure path removes it again.
     */
    private View progressView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        Typeface lightFont = Typeface.createFromAsset(getAssets(), FontPaths.getLightFontPath());
        // The loop reaches only the direct children of the root's first child; the street and
        // house number layouts are also set by id below.
        ViewGroup container = (ViewGroup) ((ViewGroup) findViewById(R.id.address_dialog_root)).getChildAt(0);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextInputLayoutFix) {
                ((TextInputLayoutFix) child).setTypeface(lightFont);
            }
        }

        ((TextInputLayoutFix) findViewById(R.id.street_layout)).setTypeface(lightFont);
        ((TextInputLayoutFix) findViewById(R.id.house_number_layout)).setTypeface(lightFont);


        TypefaceHelper.typeface(this);

        // A null country takes the same path as any country other than "us": no state list is
        // needed.
        if (ConfigManager.getConfig().country == null || !ConfigManager.getConfig().country.equals("us")) {
            showProgress(false);
            setUpForm();
        } else {
            showProgress(true);
            Call<ArrayList<StringPair>> req = ApiClient.getInstance().getService().getStates(Credentials.backendOverride);
            // When the request fails or returns no body, setUpForm is never called, so the form
            // fields stay unbound and only the error dialog appears.
            req.enqueue(new RetryCallback<ArrayList<StringPair>>() {
                @Override
                public void onFailure(Throwable t) {
                    DialogUtils.showErrorMessage(AddressDialogActivity.this, getString(R.string.error_internet_connection));
                    showProgress(false);
                }

                @Override
                public void onResponse(Call<ArrayList<StringPair>> call, Response<ArrayList<StringPair>> response) {
                    showProgress(false);
                    if (response.isSuccessful() && response.body() != null) {
                        countries = response.body();
                        setUpForm();
                    } else {
                        DialogUtils.showErrorMessage(AddressDialogActivity.this, R.string.error_generic);
                    }
                }
            });
        }
    }


    private void showProgress(boolean show) {
        // Creates the dialog on first use and shows it only if it is not already showing, so
        // repeated calls do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(this);
        }
        if (show) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Must run after countries is loaded on the "us" path, because the state autocomplete is built
     * from it.
     */
    private void setUpForm() {
        firstNameField = findViewById(R.id.firstname);
        // The keyboard is requested 100 ms later instead of immediately.
        firstNameField.postDelayed(() -> KeyboardUtils.showKeyboard(firstNameField), 100);
        lastNameField = findViewById(R.id.lastname);
        streetField = findViewById(R.id.street);
        poBoxField = findViewById(R.id.pobox);
        postcodeField = findViewById(R.id.postcode);
        cityField = findViewById(R.id.city);
        stateField = findViewById(R.id.state);
        houseNumberField = findViewById(R.id.house_number);

        addressHelper = new AddressAutocomplete();
        streetField.setItemSelectionOverride(true);
        addressHelper.attach(streetField, this);
        saveButton = findViewById(R.id.save_address_button);
        saveButton.setIndeterminateProgressMode(true);
        saveButton.setOnClickListener(this);
        errorMessageView = findViewById(R.id.error_message);
        errorMessageView.setVisibility(View.GONE);

        // Any edit to first name, last name, postcode or city hides a server error shown by
        // onClick.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                errorMessageView.setVisibility(View.GONE);
            }
        };

        firstNameField.addTextChangedListener(textWatcher);
        lastNameField.addTextChangedListener(textWatcher);
        postcodeField.addTextChangedListener(textWatcher);
        cityField.addTextChangedListener(textWatcher);


        if (ConfigManager.getConfig().country == null || !ConfigManager.getConfig().country.equals("us")) {
            // The state field appears only for "us". Choosing an item from the list writes that
            // item's display value into the field, and collectAddress later maps it back to its
            // key.
            findViewById(R.id.state_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.state_layout).setVisibility(View.VISIBLE);
            AutocompleteBinder binder = new AutocompleteBinder(countries);
            binder.bind(stateField, item -> stateField.setText(((StringPair) item).value));
        }


        addressHelper = new AddressAutocomplete();
        addressHelper.attach(streetField, this);

        // mutate gives this drawable its own state, so the tint below does not change other uses
        // of the same icon resource.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_lock_white_24dp).mutate();
        drawable.setColorFilter(getResources().getColor(R.color.black_translucent), PorterDuff.Mode.SRC_IN);
        drawable.invalidateSelf();
        EditText countryResult = addFieldRow(getString(R.string.settings_member_account_country), drawable, null);


        // "ch" shows the Swiss name and any other country shows the USA name; the field is
        // disabled so it cannot be edited.
        countryResult.setText(ConfigManager.getConfig().country.equals("ch") ? R.string.swiss_country_name : R.string.usa_country_name);
        countryResult.setEnabled(false);
    }


    /**
     * Inflates a row with a heading and a right-hand icon with an optional click listener, removes
     * the edit text's right margin, appends the row to the container and returns its edit text.
     */
    private EditText addFieldRow(String heading, Drawable drawable, View.OnClickListener clickListener) {
        View fieldRow = getLayoutInflater().inflate(R.layout.item_with_edit_text, null);
        fieldRow.setBackgroundColor(getResources().getColor(R.color.lightGray));
        View sizingView = fieldRow.findViewById(R.id.item_sizing_container);
        // Left padding of 4 dp converted to pixels; at a density of 2.0 this is 8 px.
        sizingView.setPadding((int) (4 * ViewUtils.getDensity()), 0, 0, 0);
        TextView keyField = fieldRow.findViewById(R.id.item_text);
        keyField.setText(heading);
        ImageView iconView = fieldRow.findViewById(R.id.item_right_icon_inner);
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(View.VISIBLE);
        iconView.setOnClickListener(clickListener);
        EditText localizedSearchCityEditText = fieldRow.findViewById(R.id.item_edit_text);
        ((LinearLayout.LayoutParams) localizedSearchCityEditText.getLayoutParams()).rightMargin = 0;
        localizedSearchCityEditText.invalidate();
        ((ViewGroup) findViewById(R.id.container)).addView(fieldRow);
        TypefaceHelper.typeface(fieldRow);
        return localizedSearchCityEditText;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (addressHelper != null) {
            addressHelper.detach();
        }
    }

    @Override
    public void onAddressSelected(Address address) {
        houseNumberField.requestFocus();
        if (address.streetNumber != null) {
            houseNumberField.setText(address.streetNumber);
        }
        if (address.route != null) {
            streetField.setText(address.route);
            streetField.setSelection(address.route.length());
        }
        if (address.administrativeArea != null && stateField != null) {
            stateField.setText(address.administrativeArea);
        }

        postcodeField.setText(address.postalCode);
        cityField.setText(address.locality);
    }

    @Override
    public void onClick(final View view) {
        // Only the save button is handled; no request is sent if collectAddress returns null.
        if (view == findViewById(R.id.save_address_button)) {
            ch.zalridex.android.model3.Address address = collectAddress();
            if (address == null)
                return;

            // In the indeterminate mode set in setUpForm, progress 10 starts the spinner; 100
            // marks success and 0 resets the button.
            saveButton.setProgress(10);
            progressView = DialogUtils.createOverlayView(this);
            ((ViewGroup)findViewById(R.id.root)).addView(progressView);

            Call<ApiResponse> req = ApiClient.getInstance().getService().saveAddress(address, Credentials.backendOverride);
            req.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // On success the result is set and the screen closes 2000 ms later, leaving
                    // the button in its completed state until then.
                    if (response.isSuccessful()) {
                        IntercomHelper.IntercomEvents.logEvent("added-address", null);
                        saveButton.setProgress(100);
                        setResult(RESULT_OK);

                        saveButton.postDelayed(() -> {
                            setResult(RESULT_OK);
                            finish();
                        }, 2000);

                    } else {
                        saveButton.setProgress(0);
                        ((ViewGroup)findViewById(R.id.root)).removeView(progressView);
                        try {
                            // The error body is parsed with Retrofit's converter into an
                            // ApiResponse, and its message is shown as HTML in the inline error
                            // view. A parsing exception falls back to the generic dialog and is
                            // logged to Crashlytics.
                            ApiResponse errorResponse = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                            if (errorResponse != null) {
                                runOnUiThread(() -> {
                                    if (errorMessageView != null) {
                                        errorMessageView.setText(Html.fromHtml(HtmlUtils.toHtml(errorResponse.getMessage())));
                                        errorMessageView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            saveButton.setProgress(0);
                            ((ViewGroup)findViewById(R.id.root)).removeView(progressView);
                            DialogUtils.showErrorMessage(AddressDialogActivity.this, R.string.error_generic);
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    saveButton.setProgress(0);
                    ((ViewGroup)findViewById(R.id.root)).removeView(progressView);
                    DialogUtils.showErrorMessage(AddressDialogActivity.this, R.string.error_generic);
                }
            });
        }
    }

    /**
     * Matches the typed text against each pair's value, ignoring case, and returns that pair's
     * key. For example, typing "texas" matches a pair whose value is "Texas". It returns an empty
     * string when no list was loaded or nothing matches.
     */
    private String findCountryCode(String country) {
        if (countries != null) {
            for (StringPair pair : countries) {
                if (pair.value.equalsIgnoreCase(country)) {
                    return pair.key;
                }
            }
        }
        return "";
    }

    /**
     * Reads every field as typed, with no validation. Street and house number are joined with a
     * space, so "Main St" and "12" become "Main St 12", and an empty house number leaves a
     * trailing space. The title is the female string when that radio button is checked and the
     * male string otherwise, and email is left null.
     */
    private ch.zalridex.android.model3.Address collectAddress() {
        ch.zalridex.android.model3.Address address = new ch.zalridex.android.model3.Address();
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String street = streetField.getText().toString();
        String houseNumber = houseNumberField.getText().toString();
        String poBox = poBoxField.getText().toString();
        String postcode = postcodeField.getText().toString();
        String city = cityField.getText().toString();
        String state = stateField != null ? findCountryCode(stateField.getText().toString()) : "";

        String titleMale = getString(R.string.gender_male);
        boolean isFemale = ((RadioButton) findViewById(R.id.gender_female)).isChecked();

        address.title = isFemale ? getString(R.string.gender_female) : titleMale;
        address.firstName = firstName;
        address.lastName = lastName;
        address.street = street + " " +  houseNumber;
        address.poBox = poBox;
        address.postalCode = postcode;
        address.city = city;
        address.state = state;
        address.email = null;
        return address;
    }
}
