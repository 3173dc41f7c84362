package ch.zalridex.android.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.R;

import com.like.LikeButton;

/**
 * The article's wishlist row (layout item_with_like_button): a like button and how many members
 * have the article on their wishlist.
 */
public class WishlistCellView extends LinearLayout {

    public WishlistCellView(Context context) {
        super(context);
    }

    public WishlistCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWishlistState(boolean onList, int count) {
        ((LikeButton) findViewById(R.id.item_like_button)).setLiked(onList);
        ((TextView) findViewById(R.id.item_text)).setText(getResources().getQuantityString(R.plurals.wishlist_count, count, count));
    }
}
