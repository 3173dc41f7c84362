/*
 * Draws coloured action backgrounds with labels behind offer rows while they are swiped in a
 * RecyclerView, and hands each finished swipe to a HolderCallback. The constructor resolves all
 * labels, colours and text metrics once. getMovementFlags decides which rows may be swiped,
 * onChildDraw picks a background for each frame, and onSwiped reports the final direction. One
 * Paint is shared by both draw helpers, so each helper sets the colour again before each rect and
 * each text it draws. In pause mode a left swipe draws the delete background instead of the
 * status-dependent pause or activate one.
 */
package ch.zalridex.android.adapter.touch;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import ch.zalridex.android.FontPaths;
import ch.zalridex.android.R;
import ch.zalridex.android.adapter.OfferAdapter;
import ch.zalridex.android.callback.HolderCallback;
import ch.zalridex.android.offer.Offer;

import java.util.HashMap;

public class SwipeActionCallback extends ItemTouchHelper.Callback {

    private final float horizontalMargin;

    private final String pauseLabel;
    private final String activateLabel;
    private final String deleteLabel;

    private final Paint paint;

    private final int pauseColor;
    private final int activateColor;
    private final int deleteColor;

    /**
     * Height in pixels of a lowercase "a" in the label font, used to centre each label's baseline
     * vertically in its row.
     */
    private final float textHeight;

    private final HolderCallback callback;

    private final int fontSize;

    /**
     * When true, both swipe directions draw the delete background and the offer's status is never
     * read.
     */
    private boolean pauseMode = false;

    /**
     * Status per offer id, stored while the finger is on the row and read back once it is
     * released, so the label drawn after release comes from the status seen during the touch.
     */
    private final HashMap<Long, String> statusCache = new HashMap<>();


    public SwipeActionCallback(Resources res, HolderCallback callback, boolean pauseMode) {
        this.pauseMode = pauseMode;

        fontSize = res.getDimensionPixelSize(R.dimen.font_size_default);
        horizontalMargin = res.getDimensionPixelSize(R.dimen.activity_horizontal_margin);

        pauseLabel = res.getString(R.string.swipe_pause).toUpperCase();
        activateLabel = res.getString(R.string.swipe_activate).toUpperCase();
        deleteLabel = res.getString(R.string.swipe_delete).toUpperCase();

        pauseColor = res.getColor(R.color.colorPause);
        activateColor = res.getColor(R.color.colorActivate);
        deleteColor = res.getColor(R.color.colorDelete);

        paint = new Paint();

        Typeface font = Typeface.createFromAsset(res.getAssets(),
                FontPaths.getLightFontPath());
        paint.setTypeface(font);
        paint.setTextSize(fontSize);

        Rect bounds = new Rect();
        paint.getTextBounds("a", 0, 1, bounds);

        textHeight = bounds.height();

        this.callback = callback;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // View types 0, 1 and 2 get no movement flags, so those rows can be neither dragged nor
        // swiped; every other type may be swiped left or right but never dragged.
        if (viewHolder.getItemViewType() == 0 || viewHolder.getItemViewType() == 1 || viewHolder.getItemViewType() == 2) {
            return (0);
        } else {
            return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows are never reordered, so a drag never moves an item.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Left swipes go to onHolderAttached and right swipes go to onHolderDetached; any other
        // direction is ignored.
        if (direction == ItemTouchHelper.LEFT)
            callback.onHolderAttached(viewHolder);

        if (direction == ItemTouchHelper.RIGHT)
            callback.onHolderDetached(viewHolder);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                   RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                   int actionState, boolean isCurrentlyActive) {

        // Do nothing when nothing is loaded yet
        if (viewHolder.getAdapterPosition() == -1) {
            // not interested in those
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            // A holder with no adapter position cannot be mapped to an offer, so only the default
            // drawing runs for it.
            return;
        }

        // Draw whenever the user swipes
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;

            // dX is the row's horizontal offset: a positive value means it was swiped to the
            // right, which exposes a gap on the left.
            if (dX > 0) {
                drawDeleteBackground(c, dX, itemView);
            } else {
                if (pauseMode) {
                    drawDeleteBackground(c, dX, itemView);
                } else {
                    drawStatusBackground(c, recyclerView, viewHolder, dX, isCurrentlyActive, itemView);
                }
            }

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }


        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

    }



    private void drawStatusBackground(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                      float dX, boolean isCurrentlyActive, View itemView) {
        String actionName;
        // The adapter must be an OfferAdapter, or this cast throws.
        Offer offer = ((OfferAdapter) recyclerView.getAdapter()).getOffer(viewHolder.getAdapterPosition());

        String status = offer.status;

        // Remember the status while the item is touched and use the remembered one afterwards
        if (isCurrentlyActive)
            statusCache.put(offer.id, status);
        else
            status = statusCache.get(offer.id);

        // Set the color depending on the status we have
        actionName = "undefined status";
        // Only PAUSED and ACTIVE, compared ignoring case, choose a label and colour; any other
        // status, or null when nothing is cached for this id, leaves the "undefined status" text.
        if (status != null) {
            if (status.equalsIgnoreCase("PAUSED")) {
                paint.setColor(activateColor);
                actionName = activateLabel;
            }

            if (status.equalsIgnoreCase("ACTIVE")) {
                paint.setColor(pauseColor);
                actionName = pauseLabel;
            }
        }

        // Draw text box
        c.drawRect(itemView.getRight() + dX,
                itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);

        // Prepare the drawing on Canvas
        float textSize = paint.measureText(actionName);
        // textX puts the label's right edge horizontalMargin pixels in from the row's right side.
        float textX, textY;

        // Draw Text
        textX = itemView.getWidth() - textSize - horizontalMargin;
        // Example: top 0, height 120 and textHeight 20 put the baseline at 70, so a glyph of that
        // height spans 50 to 70 around the row's middle at 60.
        textY = itemView.getTop() + (itemView.getHeight() / 2.0F) + (textHeight / 2);

        paint.setColor(Color.WHITE);
        c.drawText(actionName, textX, textY, paint);
    }

    private void drawDeleteBackground(Canvas c, float dX, View itemView) {
        paint.setColor(deleteColor);

        float textX;

        // Right to left
        if (dX < 0) {
            // dX is negative here, so getRight() + dX lies left of the right edge, and the rect
            // fills the strip the row has uncovered.
            c.drawRect(itemView.getRight() + dX,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);

            float textSize = paint.measureText(this.deleteLabel);
            textX = itemView.getWidth() - textSize - horizontalMargin;
        } else {
            // Left to Right
            c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), paint);
            // On a right swipe the label sits a fixed horizontalMargin from the left, however far
            // the row has moved.
            textX = horizontalMargin;
        }

        float textY = itemView.getTop() + (itemView.getHeight() / 2.0F) + (textHeight / 2);
        paint.setColor(Color.WHITE);
        c.drawText(this.deleteLabel, textX, textY, paint);
    }
}
