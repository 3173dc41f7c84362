// Stand-in for jd-alexander's LikeButton library (not served to this build): told when a
// LikeButton is toggled by the user.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
