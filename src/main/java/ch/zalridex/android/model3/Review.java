/*
 * Gson model of one review, holding the reviewer's profile, the trade it concerns and text for
 * delivery, date, rating and comment.
 */
package ch.zalridex.android.model3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Review {

    @Expose
    @SerializedName(value = "reviewer")
    public UserProfile reviewer;

    @Expose
    @SerializedName(value = "title")
    public String title;

    @Expose
    @SerializedName(value = "trade")
    public long trade;

    @Expose
    @SerializedName(value = "delivery")
    public String delivery;

    @Expose
    @SerializedName(value = "date")
    public String date;

    @Expose
    @SerializedName(value = "rating")
    public String rating;

    @Expose
    @SerializedName(value = "comment")
    public String comment;

    public Review() {
        // default
    }

    /**
     * Transient, so Gson skips it; instances built with the boolean constructor have it set to
     * true while their serialized fields stay null or zero.
     */
    public transient boolean placeholder = false;

    public Review(boolean b) {
        placeholder = true;
    }
}
