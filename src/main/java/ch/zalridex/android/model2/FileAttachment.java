/*
 * TradeMessage subtype that adds a file name and an integer file type, both mapped to JSON; the
 * type is private and is set only through the three-argument constructor or by Gson.
 */
package ch.zalridex.android.model2;

import ch.zalridex.android.model.trade.TradeMessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileAttachment extends TradeMessage {

    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("file")
    @Expose
    public String file;

    public FileAttachment(String value, String name, int fileType) {
        super(value);
        type = fileType;
        file = name;
    }

    public FileAttachment() {
        super();
    }
}
