/*
 * Gets a barcode either from the camera or from a typed number, looks it up through BarcodeLookup,
 * and opens CreateOfferActivity with the barcode and the returned article list. onCreate picks the
 * path: the camera is skipped when the intent extra disables it or permission is refused, and then
 * the views are set up with a notice instead of a preview; with permission, setupViews runs and
 * then startScanner, which relies on fields assigned in setupViews. A scan fills the number field,
 * pauses the camera and clicks confirm itself. Confirm locks the inputs and shows progress until
 * the lookup callback unlocks them. Fields stay null while a permission request is pending, so
 * onPause and onResume check for null.
 */
package ch.zalridex.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.BarcodeLookup;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.KeyboardUtils;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans a barcode with the camera or takes a typed number, looks it up and passes the found
 * articles on to the offer creation screen.
 */
public class BarcodeScannerActivity extends LocalizedBaseActivity {

	/**
	 * All view fields are assigned only in setupViews and remain null until it runs.
	 */
	private CircularProgressButton confirmButton;
	private com.google.zxing.client.android.BeepManager beepManager;
	private EditText numberEditText;
	private ToggleButton flashButton;
	private ImageView clearButton;
	private CompoundBarcodeView barcodeView;

	private final View.OnClickListener backClickListener = view -> onBackPressed();

	/**
	 * Sets up UI related views, the toolbar (and back navigation), and the CompoundBarcodeView.
	 */
	private void setupViews() {
		setContentView(R.layout.activity_barcode_scanner);

		TypefaceHelper.typeface(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		com.norbsoft.typefacehelper.ActionBarHelper.setTitle(getSupportActionBar(), TypefaceHelper.typeface(getTitle()));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(backClickListener);

		// Launched with the "action_scan" action, the screen logs an analytics event and hides the
		// up arrow.
		if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("action_scan")) {
			ZalridexApp.getInstance().getAnalytics().logEvent("and_SHORTCUT_barcode_scanner", null);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		confirmButton = findViewById(R.id.barcode_scanner_confirm_button);
		confirmButton.setEnabled(false);
		beepManager = new com.google.zxing.client.android.BeepManager(this);
		flashButton = findViewById(R.id.barcode_scanner_flash_button);

		clearButton = findViewById(R.id.barcode_scanner_clear_button);
		// Clearing restarts scanning, brings back the flash button hidden by a scan, and empties
		// the text, which through the watcher disables confirm and hides this button.
		clearButton.setOnClickListener(view -> {
			barcodeView.resume();
			flashButton.setVisibility(View.VISIBLE);
			numberEditText.setText("");
		});
		clearButton.setVisibility(View.GONE);

		// barcodeView is assigned after the clear listener refers to it, which works because the
		// listener only runs on a later click.
		barcodeView = findViewById(R.id.barcode_scanner);
		barcodeView.setStatusText("");

		numberEditText = findViewById(R.id.barcode_scanner_number_edittext);
		numberEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Empty text disables confirm and hides clear; any text enables confirm and shows
				// clear.
				if (editable.toString() == null || editable.toString().isEmpty()) {
					confirmButton.setEnabled(false);
					confirmButton.setClickable(false);
					clearButton.setVisibility(View.GONE);
				} else {
					confirmButton.setEnabled(true);
					confirmButton.setClickable(true);
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
		// Setting the empty text runs the watcher once, so confirm starts disabled and clear
		// starts hidden.
		numberEditText.setText("");
		numberEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
			boolean isDone = false;
			// Handles the custom action id or IME_NULL (the enter key). Confirm is clicked only if
			// enabled, and true consumes the event.
			if (actionId == R.id.continue_barcode || actionId == EditorInfo.IME_NULL) {
				KeyboardUtils.hideKeyboard(numberEditText);
				if (confirmButton.isEnabled())
					confirmButton.callOnClick();
				isDone = true;
			}
			return isDone;
		});

		confirmButton.setOnClickListener(view -> {
			// Torch and camera are stopped first so no further scan result arrives while the
			// lookup runs.
			barcodeView.setTorchOff();
			barcodeView.pause();
			KeyboardUtils.hideKeyboard(numberEditText);

			// The trimmed text is read once, so the lookup and the intent extra carry the same
			// value.
			final String barcode = numberEditText.getText().toString().trim();
			RetryCallback<ArrayList<Article>> retrofitCallback = new RetryCallback<ArrayList<Article>>() {
				@Override
				public void onResponse(retrofit2.Call<ArrayList<Article>> call, Response<ArrayList<Article>> response) {
					// Input and the clear button are unlocked on every response, before the status
					// is checked.
					numberEditText.setEnabled(true);
					numberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					clearButton.setClickable(true);
					// Only status 200 with a non-null body opens CreateOfferActivity; progress 100
					// marks success.
					if (response != null && response.code() == 200) {
						if (response.body() != null) {
							confirmButton.setProgress(100);
							Intent intent = new Intent(BarcodeScannerActivity.this, CreateOfferActivity.class);
							intent.putExtra("ch.zalridex.android.extra_barcode_data", barcode);
							intent.putParcelableArrayListExtra("ch.zalridex.android.extra_barcode_results", response.body());
							startActivity(intent);
						}
					} else {
						confirmButton.setProgress(0);
						confirmButton.setEnabled(true);
						confirmButton.setClickable(true);

						try {

							// Retrofit's converter parses the error body into ApiResponse to show
							// the server's message; any exception while parsing falls back to the
							// generic error.
							ApiResponse error = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
							DialogUtils.showErrorMessage(BarcodeScannerActivity.this, error.getMessage());

						} catch (Exception e) {
							e.printStackTrace();
							DialogUtils.showErrorMessage(BarcodeScannerActivity.this, R.string.error_generic);
						}
					}
				}

				@Override
				public void onFailure(Throwable t) {
					// A NoInternetException selects the connectivity message; every other failure
					// gets the generic one.
					if (t instanceof NoInternetException)
						DialogUtils.showErrorMessage(BarcodeScannerActivity.this, R.string.error_internet_connection);
					else
						DialogUtils.showErrorMessage(BarcodeScannerActivity.this, R.string.error_generic);

					numberEditText.setEnabled(true);
					numberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					clearButton.setClickable(true);
					confirmButton.setClickable(true);
					confirmButton.setProgress(0);
				}
			};

			// The field is disabled and its input type set to TYPE_NULL during the request; both
			// callbacks restore TYPE_CLASS_NUMBER. Progress 50 in indeterminate mode marks the
			// request as running, and the callbacks set 100 or 0.
			numberEditText.setEnabled(false);
			numberEditText.setInputType(InputType.TYPE_NULL);
			clearButton.setClickable(false);
			confirmButton.setClickable(false);
			confirmButton.setIndeterminateProgressMode(true);
			confirmButton.setProgress(50);

			BarcodeLookup.fetchBarcodeInfo(barcode, retrofitCallback);
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the extra disables the camera, no permission is checked or requested.
		if (!getIntent().getBooleanExtra("ch.zalridex.android.extra_camera_is_disabled", false)) {
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				setupViews();
				startScanner();
			} else {
				// Both paths request with code 99, which must match the case in
				// onRequestPermissionsResult.
				if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(BarcodeScannerActivity.this, Manifest.permission.CAMERA)) {
					DialogUtils.createInfoMessageWithAction(this, R.string.camera_permission_barcode_rationale, R.string.ok,
							view -> android.support.v4.app.ActivityCompat
									.requestPermissions(BarcodeScannerActivity.this, new String[]{Manifest.permission.CAMERA}, 99));
				} else {
					android.support.v4.app.ActivityCompat.requestPermissions(BarcodeScannerActivity.this, new String[]{Manifest.permission.CAMERA}, 99);
				}
			}
		} else {
			setupViews();
			findViewById(R.id.barcode_scanner_no_camera_permission).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 99: {
				// An empty grantResults, as from a cancelled request, counts as denial. Both
				// branches call setupViews because onCreate skipped it while the request was
				// pending.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setupViews();
					startScanner();
				} else {
					setupViews();
					findViewById(R.id.barcode_scanner_no_camera_permission).setVisibility(View.VISIBLE);
					DialogUtils.showInfoMessage(BarcodeScannerActivity.this, R.string.camera_permission_barcode_not_granted);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Initiates the barcode scanner object and the view to show the camera preview.
	 */
	private void startScanner() {
		findViewById(R.id.barcode_scanner_no_camera_permission).setVisibility(View.GONE);

		// decodeContinuous keeps decoding until paused; the callback pauses on the first result,
		// so one barcode is taken per scan until clear resumes it.
		barcodeView.decodeContinuous(new com.journeyapps.barcodescanner.BarcodeCallback() {
			@Override
			public void barcodeResult(com.journeyapps.barcodescanner.BarcodeResult result) {
				beepManager.playBeepSoundAndVibrate();
				numberEditText.setText(result.getText());
				confirmButton.setEnabled(true);
				flashButton.setVisibility(View.GONE);
				barcodeView.pause(); // stop scanner
				barcodeView.setTorchOff(); // turn flash off to not leave this on
				// The lookup starts 500 ms after the result, through the same click handler as a
				// manual confirm.
				confirmButton.postDelayed(() -> confirmButton.callOnClick(), 500);
			}

			@Override
			public void possibleResultPoints(List<ResultPoint> resultPoints) { }
		});
		flashButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked)
				barcodeView.setTorchOn();
			else
				barcodeView.setTorchOff();
		});
		// resume starts the camera preview once the decode callback and the flash listener are in
		// place.
		barcodeView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The torch is switched off so it does not stay lit while the activity is paused.
		if (barcodeView != null) {
			barcodeView.setTorchOff();
			barcodeView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// barcodeView also exists when the camera is disabled by the extra, so the permission
		// check decides whether the preview restarts.
		if (barcodeView != null)
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
				barcodeView.resume();
		// Progress is reset to 0 on every return, for example after success left it at 100 before
		// CreateOfferActivity opened. Enabled state follows whether the field holds text.
		if (confirmButton != null && numberEditText != null)
			if (numberEditText.getText().toString().isEmpty()) {
				confirmButton.setEnabled(false);
				confirmButton.setClickable(false);
				confirmButton.setProgress(0);
			} else {
				confirmButton.setEnabled(true);
				confirmButton.setClickable(true);
				confirmButton.setProgress(0);
			}
	}
}
