/*
 * Holds the comment strings from the comments JSON key; the list stays null when the key is
 * absent.
 */
package ch.zalridex.android.model.trade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommentList {

    @Expose
    @SerializedName("comments")
    public ArrayList<String> comments;

}
