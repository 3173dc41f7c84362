package ch.task.core;

/**
 * The provider's answer to a payment request: paid or not, with the provider's code and message;
 * for a card registered on the way, its alias and masked number; when the payment needs a step on
 * the provider's web page, that page and its return addresses; when it needs a confirmation, the
 * token to confirm with.
 */
public class ResultHolder {

    public ResultHolder(boolean paid, int code, String message, String alias, String maskedNumber, String token,
        String url, String successUrl, String cancelUrl, String errorUrl) {

        this.paid = paid;
        this.code = code;
        this.message = message;
        this.alias = alias;
        this.maskedNumber = maskedNumber;
        this.token = token;
        this.url = url;
        this.successUrl = successUrl;
        this.cancelUrl = cancelUrl;
        this.errorUrl = errorUrl;
    }

    public boolean isPaid() {

        return paid;
    }

    public int getCode() {

        return code;
    }

    public String getMessage() {

        return message;
    }

    public String getAlias() {

        return alias;
    }

    public String getMaskedNumber() {

        return maskedNumber;
    }

    public String getToken() {

        return token;
    }

    public String getUrl() {

        return url;
    }

    public String getSuccessUrl() {

        return successUrl;
    }

    public String getCancelUrl() {

        return cancelUrl;
    }

    public String getErrorUrl() {

        return errorUrl;
    }

    private final boolean paid;
    private final int code;
    private final String message;
    private final String alias;
    private final String maskedNumber;
    private final String token;
    private final String url;
    private final String successUrl;
    private final String cancelUrl;
    private final String errorUrl;
}
