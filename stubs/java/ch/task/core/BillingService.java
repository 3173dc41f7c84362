// Stand-in for the card-payment provider's service (not reachable from this build), the outside
// end of the payment library's transport. Billing is not available here, so every payment request
// is answered "not paid" (refused), unless a test's own call has set the service to pay
// (setPaid); a paid answer for a card given in full, when registration was asked for, carries an
// alias and the masked card number.
package ch.task.core;

import java.util.List;

public final class BillingService {

    public static final int CODE_NOT_PAID = 1403;

    private static volatile boolean paid;
    private static int aliasCount;

    /** The service of the provider's test or production system; the stand-in answers both alike. */
    static BillingService getInstance(boolean testing) {
        return new BillingService();
    }

    /** For tests only: whether the following payment requests are answered as paid. */
    public static void setPaid(boolean paidForTest) {
        paid = paidForTest;
    }

    ResultHolder request(SessionOptions options, TaskState state, List<ClientMarker> methods, String clientId) {
        if (!paid) {
            return new ResultHolder(false, CODE_NOT_PAID, "Payment of " + options.getAmount() + " "
                    + options.getCurrency() + " for " + options.getRefno() + " not authorised",
                    null, null, null, null, null, null, null);
        }
        String alias = null;
        String masked = null;
        if (state.isPaused() && !methods.isEmpty() && methods.get(0) instanceof Schedule) {
            String number = ((Schedule) methods.get(0)).getLabel();
            synchronized (BillingService.class) {
                alias = String.valueOf(70000000000000000L + ++aliasCount);
            }
            masked = number.length() > 10
                    ? number.substring(0, 6) + "xxxxxx" + number.substring(number.length() - 4) : number;
        }
        return new ResultHolder(true, 0, null, alias, masked, null, null, null, null, null);
    }

    ResultHolder confirm(String token) {
        return new ResultHolder(paid, paid ? 0 : CODE_NOT_PAID, paid ? null : "Payment not authorised",
                null, null, null, null, null, null, null);
    }
}
