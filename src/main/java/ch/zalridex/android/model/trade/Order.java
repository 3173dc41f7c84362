/*
 * Plain JSON model of one order that maps each serialized key onto a public field, which Gson
 * fills and callers read directly. It links the traded Article to its seller and buyer profiles.
 * The price is a double, while the status and every date are kept as raw strings, so any parsing
 * or comparison of them happens in the code that reads an Order.
 */
package ch.zalridex.android.model.trade;

import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model3.UserProfile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Order {

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("article")
    public Article article;

    @Expose
    @SerializedName("price")
    public double price;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("tnt")
    public String tnt;

    @Expose
    @SerializedName("orderDate")
    public String orderDate;

    @Expose
    @SerializedName("sentDate")
    public String sentDate;

    @Expose
    @SerializedName("receptionDate")
    public String receptionDate;

    @Expose
    @SerializedName("endDate")
    public String endDate;

    @Expose
    @SerializedName("seller")
    public UserProfile seller;

    @Expose
    @SerializedName("buyer")
    public UserProfile buyer;

    /**
     * Both primitive booleans read as false when the JSON omits their key.
     */
    @Expose
    @SerializedName("resale")
    public boolean resale;

    @Expose
    @SerializedName("customerService")
    public boolean customerService;

    @Expose
    @SerializedName("webstamp")
    public String webstamp;
}
