/*
 * Shows and edits the member's profile and postal address as a column of rows built in code inside
 * the inherited container. onCreate fetches the config and, for a "us" account, first loads the
 * list of states into regions. Only then does onRetry build every row, fill it from the config and
 * attach the street suggester. Saving goes through onClick, which turns the rows into an Address
 * with buildProfileRequest, skips the network when nothing differs from the config, and otherwise
 * posts it. The state lookups read regions and are only reached once a state field exists.
 */
package ch.zalridex.android.activity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.ui.autocomplete.AutocompleteBinder;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.model.article.StringPair;
import ch.zalridex.android.model3.Address;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.network.a.AddressAutocomplete;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.HtmlUtils;
import ch.zalridex.android.util.IntercomHelper;
import ch.zalridex.android.util.widget.CustomAutocompleteTextView;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

public class ProfileSettingsActivity extends SettingsActivity implements View.OnClickListener, AddressAutocomplete.AddressListener {

	private EditText nicknameField;
	private EditText emailField;
	private EditText phoneField;
	private EditText firstNameField;
	private EditText lastNameField;
	private CustomAutocompleteTextView streetField;
	private EditText coField;
	private EditText poBoxField;
	private EditText postcodeField;
	private EditText cityField;
	private EditText countryField;
	private CustomAutocompleteTextView stateField;
	private TextView errorView;
	private CircularProgressButton saveButton;
	private RadioGroup genderGroup;

	private View progressView;

	/**
	 * State pairs of code key and display value, filled only for a "us" config; when null or
	 * empty, no state field is built.
	 */
	private ArrayList<StringPair> regions;

	/**
	 * Created in onRetry, so it stays null until the form exists; onPause checks for that.
	 */
	private AddressAutocomplete addressSuggester;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress indicator stays up until the config and, for "us", the states are known;
		// every branch below hides it again except the null-config branch, which closes the
		// screen.
		setProgressVisible(true);
		ConfigManager.fetchConfig(config -> {
			if (config != null) {
				// Only a "us" country needs the states request; every other country builds the
				// form straight away with regions left null.
				if (config.country.equals("us")) {
					ApiClient.getInstance().getService().getStates(Credentials.backendOverride).enqueue(new RetryCallback<ArrayList<StringPair>>() {
						@Override
						public void onFailure(Throwable t) {
							// On a network failure the error is shown and onRetry is never called,
							// so the screen stays without fields.
							DialogUtils.showErrorMessage(ProfileSettingsActivity.this, getString(R.string.error_internet_connection));
							setProgressVisible(false);
						}

						@Override
						public void onResponse(Call<ArrayList<StringPair>> call, Response<ArrayList<StringPair>> response) {
							setProgressVisible(false);
							// regions must be set before onRetry, which decides from it whether to
							// add the state field; an unsuccessful or bodiless response leaves the
							// form unbuilt.
							if (response.isSuccessful() && response.body() != null) {
								regions = response.body();
								onRetry();
							} else {
								DialogUtils.showErrorMessage(ProfileSettingsActivity.this, R.string.error_generic);
							}
						}
					});
				} else {
					setProgressVisible(false);
					onRetry();
				}
			} else {
				// Without a config there is nothing to fill the fields from, so the activity
				// closes.
				finish();
			}
		});
	}

	private void onRetry() {
		// mutate gives this drawable its own state, so the colour filter tints only the lock icons
		// on this screen and not other drawables loaded from the same resource.
		Drawable lock = getResources().getDrawable(R.drawable.ic_lock_white_24dp).mutate();
		lock.setColorFilter(getResources().getColor(R.color.black_translucent), PorterDuff.Mode.SRC_IN);
		lock.invalidateSelf();
		// Animates the rows as they are added to the container.
		container.setLayoutTransition(new LayoutTransition());
		nicknameField = createIconField(getString(R.string.settings_member_account_nickname), lock, null);
		nicknameField.setEnabled(false);
		nicknameField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		nicknameField.setText(ConfigManager.getConfig().nickname);
		// Each row is appended to the container in display order and followed by a styleGroup
		// call, so the order of these calls is the order on screen.
		styleGroup(container);
		emailField = createIconField(getString(R.string.settings_member_account_email), null, null);
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		styleGroup(container);
		phoneField = createEditField(getString(R.string.settings_member_account_phone));
		phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
		styleGroup(container);
		// Adds the gender radio group; selectGender and buildProfileRequest later find its buttons
		// by id through the activity.
		genderGroup = openBarcodeScannerDisabled();
		styleGroup(container);
		// When the config marks the name as locked, both name fields get the lock icon and are
		// disabled; otherwise they are plain and editable.
		if (ConfigManager.getConfig().nameLocked) {
			firstNameField = createIconField(getString(R.string.settings_member_account_firstname), lock, null);
			styleGroup(container);
			lastNameField = createIconField(getString(R.string.settings_member_account_lastname), lock, null);
			firstNameField.setEnabled(false);
			lastNameField.setEnabled(false);
		} else {
			firstNameField = createIconField(getString(R.string.settings_member_account_firstname), null, null);
			styleGroup(container);
			lastNameField = createIconField(getString(R.string.settings_member_account_lastname), null, null);
			firstNameField.setEnabled(true);
			lastNameField.setEnabled(true);
		}
		firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		styleGroup(container);
		streetField = createAutocompleteField(getString(R.string.settings_member_account_street));
		streetField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		streetField.setItemSelectionOverride(true);
		styleGroup(container);
		coField = createEditField(getString(R.string.settings_member_account_c_o));
		// Care-of and PO box carry a hint marking them as optional.
		coField.setHint(R.string.settings_member_account_optional_hint);
		styleGroup(container);
		poBoxField = createEditField(getString(R.string.settings_member_account_pobox));
		poBoxField.setHint(R.string.settings_member_account_optional_hint);
		styleGroup(container);
		postcodeField = createEditField(getString(R.string.settings_member_account_postcode));
		styleGroup(container);
		cityField = createEditField(getString(R.string.settings_member_account_city));
		cityField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		styleGroup(container);
		// The state field exists only when the states request returned at least one entry, so
		// every later use of stateField checks it for null.
		if (regions != null && !regions.isEmpty()) {
			stateField = createAutocompleteField(getString(R.string.state));
			// Picking a suggestion writes its display value into the field; on save the code is
			// looked up again from that name.
			new AutocompleteBinder(regions).bind(stateField, item -> stateField.setText(item.value));
			styleGroup(container);
		}
		countryField = createIconField(getString(R.string.settings_member_account_country), lock, null);
		// The country comes from the config and cannot be edited: "ch" shows the Swiss name, any
		// other value the US name.
		countryField.setText(ConfigManager.getConfig().country.equals("ch") ? R.string.swiss_country_name : R.string.usa_country_name);
		countryField.setEnabled(false);
		styleGroup(container);

		// The config email set here is replaced by the address email set further down, so the
		// address value is the one shown.
		emailField.setText(ConfigManager.getConfig().email);
		selectGender(ConfigManager.getConfig().fullAddress.title);
		firstNameField.setText(ConfigManager.getConfig().fullAddress.firstName);
		lastNameField.setText(ConfigManager.getConfig().fullAddress.lastName);
		streetField.setText(ConfigManager.getConfig().fullAddress.street);
		coField.setText(ConfigManager.getConfig().fullAddress.careOf);
		poBoxField.setText(ConfigManager.getConfig().fullAddress.poBox);
		postcodeField.setText(ConfigManager.getConfig().fullAddress.postalCode);
		cityField.setText(ConfigManager.getConfig().fullAddress.city);
		emailField.setText(ConfigManager.getConfig().fullAddress.email);
		phoneField.setText(ConfigManager.getConfig().fullAddress.phone);
		if (stateField != null) {
			// The address stores a state code; the field shows its display name, or stays empty
			// when no pair matches.
			stateField.setText(getStateName(ConfigManager.getConfig().fullAddress.state));
		}

		// The suggester reports picks back through onAddressSelected on this activity.
		addressSuggester = new AddressAutocomplete();
		addressSuggester.attach(streetField, this);

		// The error label lands below the country row and above the save button, hidden until a
		// save is rejected.
		errorView = onCancel();
		errorView.setTextColor(getResources().getColor(R.color.orange));
		errorView.setVisibility(View.GONE);

		saveButton = createSaveButton();
		saveButton.setOnClickListener(this);
		container.invalidate();

		// Any edit in a watched field hides a shown error message.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				errorView.setVisibility(View.GONE);
			}
		};

		nicknameField.addTextChangedListener(watcher);
		emailField.addTextChangedListener(watcher);
		phoneField.addTextChangedListener(watcher);
		firstNameField.addTextChangedListener(watcher);
		lastNameField.addTextChangedListener(watcher);
		coField.addTextChangedListener(watcher);
		poBoxField.addTextChangedListener(watcher);
		postcodeField.addTextChangedListener(watcher);
		cityField.addTextChangedListener(watcher);
		countryField.addTextChangedListener(watcher);
		if (stateField != null) {
			stateField.addTextChangedListener(watcher);
		}


		TypefaceHelper.typeface(this);
	}

	/**
	 * Returns the display value of the first pair whose key matches code ignoring case, so "ny"
	 * finds a key "NY". An unmatched or null code yields "". Requires regions to be non-null.
	 */
	private String getStateName(String code) {
		for (StringPair pair : regions) {
			if (pair.key.equalsIgnoreCase(code)) {
				return pair.value;
			}
		}
		return "";
	}

	/**
	 * Reverse of getStateName: matches the typed name case-insensitively against the display
	 * values and returns its key, or "" when the text is not in the list, so free text is sent as
	 * an empty state.
	 */
	private String getStateCode(String name) {
		for (StringPair pair : regions) {
			if (pair.value.equalsIgnoreCase(name)) {
				return pair.key;
			}
		}
		return "";
	}

	/**
	 * Checks the button whose localized label equals the trimmed title, so surrounding spaces in
	 * the stored title still match. A null title, or one matching neither label, leaves no button
	 * checked.
	 */
	private void selectGender(String gender) {
		if (gender == null) {
			genderGroup.clearCheck();
		} else {
			String male = getString(R.string.gender_male);
			String female = getString(R.string.gender_female);
			boolean isMale = gender.trim().equals(male);
			boolean isFemale = gender.trim().equals(female);
			if (isMale && !isFemale) {
				((RadioButton) findViewById(R.id.gender_male)).setChecked(true);
			}
			if (isFemale && ! isMale) {
				((RadioButton) findViewById(R.id.gender_female)).setChecked(true);
			}
			if (!isFemale && !isMale) {
				genderGroup.clearCheck();
			}
		}
	}

	/**
	 * Builds the label used as errorView: full width, with the horizontal activity margin on all
	 * four sides, appended at the current end of the container.
	 */
	private TextView onCancel() {
		TextView label = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int m = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
		params.setMargins(m, m, m, m);
		label.setLayoutParams(params);
		// getDimension already returns pixels, so the size is applied in pixel units to keep it
		// from being scaled a second time.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_default));
		container.addView(label);
		return label;
	}

	/**
	 * Inflates one labelled row on a white background, appends it to the container and returns its
	 * edit text.
	 */
	private EditText createEditField(String label) {
		View editTextItem = getLayoutInflater().inflate(R.layout.item_with_edit_text, null);
		editTextItem.setBackgroundColor(getResources().getColor(R.color.white));
		((TextView) editTextItem.findViewById(R.id.item_text)).setText(label);
		EditText editText = editTextItem.findViewById(R.id.item_edit_text);
		container.addView(editTextItem);
		return editText;
	}

	/**
	 * Uses the same row layout as createEditField, so this relies on that layout's item_edit_text
	 * being a CustomAutocompleteTextView; otherwise the assignment throws a ClassCastException.
	 */
	private CustomAutocompleteTextView createAutocompleteField(String label) {
		View editTextItem = getLayoutInflater().inflate(R.layout.item_with_edit_text, null);
		editTextItem.setBackgroundColor(getResources().getColor(R.color.white));
		((TextView) editTextItem.findViewById(R.id.item_text)).setText(label);
		CustomAutocompleteTextView editText = editTextItem.findViewById(R.id.item_edit_text);
		container.addView(editTextItem);
		return editText;
	}

	/**
	 * Inflates the gender radio buttons as a white row, appends it to the container and returns
	 * the group.
	 */
	private RadioGroup openBarcodeScannerDisabled() {
		RadioGroup radioGroup = (RadioGroup) getLayoutInflater().inflate(R.layout.gender_radio_buttons, null);
		radioGroup.setBackgroundColor(getResources().getColor(R.color.white));
		container.addView(radioGroup);
		return radioGroup;
	}

	/**
	 * Without an icon this is a plain createEditField row. With one, the right icon is shown with
	 * the given click listener, which may be null, and the edit text loses its right margin.
	 */
	private EditText createIconField(String label, @Nullable Drawable icon, @Nullable View.OnClickListener listener) {
		EditText editText;
		if (icon == null) {
			editText = createEditField(label);
		} else {
			View editTextItem = getLayoutInflater().inflate(R.layout.item_with_edit_text, null);
			editTextItem.setBackgroundColor(getResources().getColor(R.color.white));
			((TextView) editTextItem.findViewById(R.id.item_text)).setText(label);
			ImageView imageView = editTextItem.findViewById(R.id.item_right_icon_inner);
			imageView.setImageDrawable(icon);
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(listener);
			editText = editTextItem.findViewById(R.id.item_edit_text);
			((LinearLayout.LayoutParams) editText.getLayoutParams()).rightMargin = 0;
			editText.invalidate();
			container.addView(editTextItem);
		}

		return  editText;
	}

	/**
	 * Both the current text and the idle text of the circular button read as save.
	 */
	private CircularProgressButton createSaveButton() {
		ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.apply_filters_button, null);
		CircularProgressButton btnWithText = v.findViewById(R.id.circular_button_green);
		btnWithText.setText(getString(R.string.action_save));
		btnWithText.setIdleText(getString(R.string.action_save));
		container.addView(v);
		return btnWithText;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The suggester is detached whenever the screen pauses; it is still null if the form was
		// never built.
		if (addressSuggester != null) {
			addressSuggester.detach();
		}
	}

	@Override
	public void onAddressSelected(ch.zalridex.android.network.places.Address address) {
		// A null pick is ignored. A missing street number becomes empty so the text never ends in
		// "null". The street reads route, a space, then the number, with the cursor right after
		// the route: route "Main St" and number "5" give "Main St 5" with the cursor at 7.
		if (address != null) {
			if (address.streetNumber == null)
				address.streetNumber = "";
			streetField.setText(address.route + " " + address.streetNumber);
			if (address.route != null) {
				streetField.setSelection(address.route.length());
			}
			// The area name is written only into an existing state field; on save, getStateCode
			// turns it into a code only if it matches a display value.
			if (address.administrativeArea != null && stateField != null) {
				stateField.setText(address.administrativeArea);
			}
			postcodeField.setText(address.postalCode);
			cityField.setText(address.locality);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == saveButton) {
			// Saving first builds the address from the fields. If it equals the address in the
			// config, the screen closes with RESULT_OK and no request is sent.
			ch.zalridex.android.model3.Address adress = buildProfileRequest();
			if (adress != null) {
				if (adress.equals(ConfigManager.getConfig().fullAddress)) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					// Moves the button into its progress state and adds an overlay to the settings
					// container; the failure paths below set the progress back to 0 and remove the
					// overlay.
					saveButton.setProgress(10);
					progressView = DialogUtils.createOverlayView(this);
					((ViewGroup)findViewById(R.id.settings_supercontainer)).addView(progressView);
					ApiClient.getInstance().getService().saveAddress(adress, Credentials.backendOverride).enqueue(new Callback<ApiResponse>() {
						@Override
						public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
							if (response.isSuccessful()) {
								// Checked before the config refresh is requested, so the event
								// reflects whether the stored address was incomplete before this
								// save.
								if (!ConfigManager.getConfig().fullAddress.isComplete()) {
									IntercomHelper.IntercomEvents.logEvent("added-address", null);
								}
								ConfigManager.fetchConfig(null);
								saveButton.setProgress(100);
								setResult(Activity.RESULT_OK);
								// The result is set both now and again in the delayed step; the
								// screen closes 2000 ms after the button reaches 100.
								saveButton.postDelayed(() -> {
									setResult(Activity.RESULT_OK);
									finish();
								}, 2000);
							} else {
								try {
									// The error body is converted into an ApiResponse with the
									// Retrofit instance's own converter so its message can be
									// shown as HTML in errorView, which the next edit hides again.
									ApiResponse err = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
									if (err != null) {
										saveButton.setProgress(0);
										((ViewGroup) findViewById(R.id.settings_supercontainer)).removeView(progressView);
										runOnUiThread(() -> {
											if (errorView != null) {
												errorView.setText(Html.fromHtml(HtmlUtils.toHtml(err.getMessage())));
												errorView.setVisibility(View.VISIBLE);
											}
										});
									}
								} catch (Exception ex) {
									// If the body cannot be converted, the button and overlay are
									// reset and a generic error dialog is shown instead of the
									// message.
									ex.printStackTrace();
									saveButton.setProgress(0);
									((ViewGroup) findViewById(R.id.settings_supercontainer)).removeView(progressView);
									DialogUtils.showErrorMessage(ProfileSettingsActivity.this, R.string.error_generic);
								}
							}
						}

						@Override
						public void onFailure(Call<ApiResponse> call, Throwable t) {
							// Transport failures reset the button and overlay and show a generic
							// error; the form keeps its contents for another try.
							saveButton.setProgress(0);
							((ViewGroup)findViewById(R.id.settings_supercontainer)).removeView(progressView);
							DialogUtils.showErrorMessage(ProfileSettingsActivity.this, R.string.error_generic);
						}
					});
				}
			}
		}
	}

	/**
	 * Copies each field's text into a new Address; nickname and country are not part of it. The
	 * state is sent as a code, or "" when there is no state field or no match. The title is the
	 * female label only when that button is checked, so an empty group yields the male label.
	 */
	private Address buildProfileRequest() {
		ch.zalridex.android.model3.Address ret = new ch.zalridex.android.model3.Address();
		String firstName = firstNameField.getText().toString();
		String lastName = lastNameField.getText().toString();
		String street = streetField.getText().toString();
		String poBox = poBoxField.getText().toString();
		String postcode = postcodeField.getText().toString();
		String city = cityField.getText().toString();
		String phone = phoneField.getText().toString();
		String email = emailField.getText().toString();
		String careOf = coField.getText().toString();
		String state = stateField != null ? getStateCode(stateField.getText().toString()) : "";
		String male = getString(R.string.gender_male);
		String gender = ((RadioButton) findViewById(R.id.gender_female)).isChecked() ? getString(R.string.gender_female) : male;

		ret.title = gender;
		ret.firstName = firstName;
		ret.lastName = lastName;
		ret.street = street;
		ret.poBox = poBox;
		ret.postalCode = postcode;
		ret.city = city;
		ret.phone = phone;
		ret.state = state;
		ret.email = email;
		ret.careOf = careOf;
		return ret;
	}
}
