/*
 * Fields are mapped for Gson under fixed JSON keys; a key missing from the JSON leaves the
 * initializer's value, for example -1 for conversionRate or CHF for currency.
 */
package ch.zalridex.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppSettings {
    @Expose
    @SerializedName("conversionRate")
    public double conversionRate = -1;
    @Expose
    @SerializedName("minimumLoadAmount")
    private final double minimumLoadAmount = -1;
    @Expose
    @SerializedName("showWebstamp")
    public boolean showWebstamp = true;
    @Expose
    @SerializedName("showMoneyBalance")
    public boolean showMoneyBalance = true;
    @Expose
    @SerializedName("convertCreditEnabled")
    public boolean convertCreditEnabled = true;
    @Expose
    @SerializedName("currency")
    public String currency = "CHF";

    public boolean isValid() {
        return true;
    }
}
