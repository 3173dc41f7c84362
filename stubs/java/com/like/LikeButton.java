// Stand-in for jd-alexander's LikeButton library (not served to this build): a toggle showing a
// liked / not-liked icon; a tap flips the state and tells the OnLikeListener.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class LikeButton extends FrameLayout implements View.OnClickListener {

    private final ImageView icon;
    private boolean isChecked;
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub ignores the attributes and style and always shows the platform's star icons
     * without animation, unlike the library, which reads its icon attributes and animates a like.
     */
    public LikeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updateIcon();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        isChecked = !isChecked;
        updateIcon();
        if (likeListener != null) {
            if (isChecked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    /** Sets the state without telling the listener. */
    public void setLiked(Boolean status) {
        isChecked = status != null && status;
        updateIcon();
    }

    public boolean isLiked() {
        return isChecked;
    }

    private void updateIcon() {
        icon.setImageResource(isChecked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }
}
