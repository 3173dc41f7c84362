/*
 * Carries a message with an optional attachment link and title, each mapped onto the JSON key of
 * the same name.
 */
package ch.zalridex.android.payment2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SupportMessage{

    public SupportMessage()
    {
    }

    @SerializedName("message") @Expose
    public String message;

    @SerializedName("attachmentUrl") @Expose
    public String attachmentUrl;

    @SerializedName("attachmentTitle") @Expose
    public String attachmentTitle;

}
