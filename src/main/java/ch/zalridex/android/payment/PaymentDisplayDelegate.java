package ch.zalridex.android.payment;

import android.content.Context;

import ch.a.a.webclient.TextProvider;
import ch.zalridex.android.R;

/**
 * Texts of the payment library's dialog that asks whether to give up a payment in progress.
 */
public class PaymentDisplayDelegate implements TextProvider {

    @Override
    public String getTitleText(Context context) {
        return context.getString(R.string.payment_cancel_title);
    }

    @Override
    public String getSubtitleText(Context context) {
        return context.getString(R.string.payment_cancel_message);
    }

    @Override
    public String getPositiveText(Context context) {
        return context.getString(R.string.payment_cancel_confirm);
    }

    @Override
    public String getNegativeText(Context context) {
        return context.getString(R.string.payment_cancel_continue);
    }

    /**
     * The dialog has no neutral button.
     */
    @Override
    public String getNeutralText(Context context) {
        return null;
    }
}
