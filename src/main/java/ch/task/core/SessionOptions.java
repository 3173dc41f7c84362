package ch.task.core;

import java.util.Map;

/**
 * One payment: the merchant, the merchant's reference number, the currency, the amount in minor
 * units (12.50 is 1250), the signature the merchant's server made for it, and optional extra
 * parameters for the provider.
 */
public class SessionOptions {

    public SessionOptions(String merchantId, String refno, String currency, int amount, String signature,
        Map<String, String> parameters) {

        if (merchantId == null || refno == null || currency == null)
            throw new IllegalArgumentException("merchantId, refno and currency are required");
        if (amount < 0)
            throw new IllegalArgumentException("amount");
        this.merchantId = merchantId;
        this.refno = refno;
        this.currency = currency;
        this.amount = amount;
        this.signature = signature;
        this.parameters = parameters;
    }

    public String getMerchantId() {

        return merchantId;
    }

    public String getRefno() {

        return refno;
    }

    public String getCurrency() {

        return currency;
    }

    public int getAmount() {

        return amount;
    }

    private final String merchantId;
    private final String refno;
    private final String currency;
    private final int amount;
    private final String signature;
    private final Map<String, String> parameters;
}
