/*
 * JSON record of feedback on a trade, with a reception date, a rating, a comment and an offer
 * status.
 */
package ch.zalridex.android.model.trade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Feedback {

    @Expose
    @SerializedName("receptionDate")
    public String receptionDate;

    /**
     * The defaults of 1 here and 2 for offerStatus come from the implicit constructor, and they
     * stay in place when Gson reads JSON that omits these keys.
     */
    @Expose
    @SerializedName("rating")
    public int rating = 1;

    @Expose
    @SerializedName("comment")
    public String comment;

    @Expose
    @SerializedName("offerStatus")
    public int offerStatus = 2;


}
