/*
 * Runs a four-step flow for buying a stamp for one trade, whose id is a required intent extra.
 * When the configured address is complete, setupWebstamp builds four step controllers on the same
 * list container and hands them to a WebstampPresenter that drives the flow; otherwise a dialog
 * either opens profile settings or closes. needsReload makes onResume rebuild the screen after
 * that detour. Back first goes to the presenter, and openPrintPreview starts a print screen whose
 * RESULT_OK finishes this activity with RESULT_OK too.
 */
package ch.zalridex.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.model.media.MediaReference;
import ch.zalridex.android.ui.FirstStepController;
import ch.zalridex.android.ui.FourthStepController;
import ch.zalridex.android.ui.SecondStepController;
import ch.zalridex.android.ui.ThirdStepController;
import ch.zalridex.android.ui.WebstampPresenter;
import ch.zalridex.android.util.DialogUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

public class WebstampActivity extends NavigationActivity {

    private WebstampPresenter presenter;
    /**
     * Trade id from the intent; -1 marks it as missing.
     */
    private long tradeId;

    /**
     * Set when the address dialog sends the user to profile settings, so onResume rebuilds the
     * screen on return.
     */
    private boolean needsReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsReload = false;

        tradeId = getIntent().getLongExtra("ch.zalridex.android.extra_trade_id", -1L);
        // Without a trade id the activity finishes before any layout is set.
        if (tradeId == -1) {
            finish();
            return;
        }


        setContentView(R.layout.activity_webstamp);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ZalridexApp.getInstance().getAnalytics().logEvent("and_buy_webstamp_OPEN", null);
        setupWebstamp();
    }

    private void setupWebstamp() {

        // Cleared first so the rebuild happens once per detour, not on every later resume.
        needsReload = false;


        if (ConfigManager.getConfig().fullAddress.isComplete()) {
            // All four controllers are built on the same list container view.
            FirstStepController firstStepController = new FirstStepController((ViewGroup) findViewById(R.id.list_container));
            SecondStepController selectAddressController = new SecondStepController((ViewGroup) findViewById(R.id.list_container));
            ThirdStepController pasteStepController = new ThirdStepController((ViewGroup) findViewById(R.id.list_container));
            FourthStepController pickQuotaController = new FourthStepController((ViewGroup) findViewById(R.id.list_container));
            presenter = new WebstampPresenter(firstStepController, selectAddressController, pasteStepController, pickQuotaController);
            presenter.setContainerView(findViewById(R.id.toolbar_progress));
            presenter.setStatusView((TextView) findViewById(R.id.webstamp_messages));
            presenter.setActivity(this);
            // The container, status view and activity are set before start is called.
            presenter.start();
        } else {
            DialogUtils.showTwoButtonDialog(this, R.string.webstamp_add_address_before_ordering,
                    R.string.ok, R.color.zalridexGreen,
                    R.string.action_close, R.color.gray,
                    (dialogInterface, i) -> {

                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Flagged before leaving so that returning rebuilds the screen; an
                                // address that is still incomplete brings this dialog back.
                                needsReload = true;
                                openProfileSettings();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            // Negative and neutral both close the screen without a result.
                            case DialogInterface.BUTTON_NEUTRAL:
                                finish();
                                break;
                        }
                    });

        }

        TypefaceHelper.typeface(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        //reload after returning from the address prompt
        if (needsReload) {
            setupWebstamp();
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter != null) {
            // The activity leaves, with RESULT_CANCELED, only when the presenter reports it did
            // not handle back.
            boolean handled = presenter.undoLastStep();
            if (!handled) {
                setResult(RESULT_CANCELED);
                super.onBackPressed();
            }
        } else {
            // Without the step flow (address prompt) back simply leaves.
            super.onBackPressed();
        }
    }

    public void openPrintPreview(MediaReference model, String transactionString) {
        Intent intent = new Intent(WebstampActivity.this, WebstampPrintActivity.class);
        intent.putExtra("ch.zalridex.android.extra_webstamp_model", model);
        intent.putExtra("ch.zalridex.android.extra_webstamp_string", transactionString);
        // The trade id travels with the model and string to the print screen.
        intent.putExtra("ch.zalridex.android.extra_trade_id", tradeId);
        // Request code 94 is the one matched in onActivityResult.
        startActivityForResult(intent, 94);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //finish with OK once the print screen reports success
        if (requestCode == 94 && resultCode == RESULT_OK) {
            // Any other result, such as a cancelled print, leaves this screen open.
            setResult(RESULT_OK);
            finish();
        }
    }
}
