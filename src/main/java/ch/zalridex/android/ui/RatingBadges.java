/*
 * Fills a container with icon views for a user's rating stars and, when bound is false, for the
 * employee, angel, helper and identified flags. All the work happens in the constructor. The
 * container is emptied first, so building again over the same container replaces the icons instead
 * of appending to them.
 */
package ch.zalridex.android.ui;

import android.view.ViewGroup;
import android.widget.ImageView;

import ch.zalridex.android.R;
import ch.zalridex.android.model3.UserProfile;

public class RatingBadges {
    private final UserProfile ratingInfo;
    private final ViewGroup container;

    public RatingBadges(ViewGroup container, UserProfile ratingInfo, boolean bound) {
        this.container = container;
        this.ratingInfo = ratingInfo;
        container.removeAllViews();
        // Each non-zero star value adds one icon: 1 half, 2 green, 3 gold half, 4 gold; any other
        // value adds an ImageView with resource 0.
        for (int i : ratingInfo.stars) {
            if (i != 0) {
                switch (i) {
                    case 0:
                        addIcon(container, R.drawable.ic_star_off);
                        break;
                    case 1:
                        addIcon(container, R.drawable.ic_star_half);
                        break;
                    case 2:
                        addIcon(container, R.drawable.ic_star_green);
                        break;
                    case 3:
                        addIcon(container, R.drawable.ic_star_gold_half);
                        break;
                    case 4:
                        addIcon(container, R.drawable.ic_star_gold);
                        break;
                    default:
                        addIcon(container, 0);
                        break;
                }
            }
        }

        // Flag icons follow the stars in a fixed order: employee, angel, volunteer,
        // identification.
        if (!bound) {
            if (ratingInfo.employee) {
                addIcon(container, R.drawable.ic_employee);
            }
            if (ratingInfo.angel) {
                addIcon(container, R.drawable.ic_angel);
            }
            if (ratingInfo.helper) {
                addIcon(container, R.drawable.ic_volunteer);
            }
            if (ratingInfo.identified) {
                addIcon(container, R.drawable.ic_identification);
            }
        }
    }

    /**
     * adjustViewBounds lets each icon keep its aspect ratio when the container limits its size.
     */
    private void addIcon(ViewGroup container, int icon) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setImageResource(icon);
        imageView.setAdjustViewBounds(true);
        container.addView(imageView);
    }
}
