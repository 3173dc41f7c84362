/*
 * Carries a trade status and, when built, logs a trade confirmation event to analytics if the app
 * and its analytics exist.
 */
package ch.zalridex.android.events.tracking.trades;

import android.os.Bundle;

import ch.zalridex.android.ZalridexApp;

public class TradeConfirmation {
    public final int status;

    public TradeConfirmation(int status, long tradeId) {
        this.status = status;

        if (ZalridexApp.getInstance() != null && ZalridexApp.getInstance().getAnalytics() != null) {
            // Log confirm received/sent events
            Bundle bundle = new Bundle();
            bundle.putString("trade_id", String.valueOf(tradeId));

            // Only statuses 1 and 4 are logged. For example, status 4 with trade id 17 logs the
            // SEND event with trade_id "17", and any other status logs nothing.
            switch (status) {

                case 1: {
                    ZalridexApp.getInstance().getAnalytics().logEvent("android_trade_confirm_RECEIVE", bundle);
                    break;
                }

                case 4: {
                    ZalridexApp.getInstance().getAnalytics().logEvent("android_trade_confirm_SEND", bundle);
                    break;
                }

            }
        }
    }

}
