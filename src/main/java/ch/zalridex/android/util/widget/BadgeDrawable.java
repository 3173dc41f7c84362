/*
 * Settings are gathered in the builder and copied once, in the constructor, into two anti-aliased
 * paints and a fixed display text, so a built badge can't change its text, colours or size. Style
 * 2 shows the builder's text; any other style value shows the count. draw fills the bounds with a
 * circle or a pill and centres the text over it. The intrinsic size comes from the text size and
 * text width, and only alpha and colour filter can still change the paints afterwards.
 */
package ch.zalridex.android.util.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A coloured badge with a number (style 1, a circle) or a text (style 2, a rounded pill), built
 * with BadgeDrawableBuilder.
 */
public class BadgeDrawable extends Drawable {

    public static final int STYLE_NUMBER = 1;
    public static final int STYLE_TEXT = 2;

    private final int style;
    private final String text;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BadgeDrawable(BadgeDrawableBuilder builder) {
        style = builder.style;
        // Any style other than STYLE_TEXT falls to the count branch, so a count of 0 shows "0"; in
        // text style the text stays null if setText was never called, and draw and
        // getIntrinsicWidth then use "".
        text = style == STYLE_TEXT ? builder.text : String.valueOf(builder.count);
        backgroundPaint.setColor(builder.backgroundColor);
        textPaint.setColor(builder.textColor);
        textPaint.setTextSize(builder.textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (builder.typeface != null)
            textPaint.setTypeface(builder.typeface);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF rect = new RectF(bounds);
        // Half the shorter side: for 60x24 bounds the radius is 12, which gives the pill fully
        // rounded ends, while in number style a circle of radius 12 sits in the middle of the
        // wider bounds.
        float radius = Math.min(rect.width(), rect.height()) / 2f;
        if (style == STYLE_TEXT)
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        else
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, backgroundPaint);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down to centre the glyphs: with ascent -20 and descent 5, the baseline is
        // centreY + 7.5.
        float baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text == null ? "" : text, rect.centerX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicHeight() {
        // A text size of 20 px gives 32 px.
        return (int) (textPaint.getTextSize() * 1.6f);
    }

    @Override
    public int getIntrinsicWidth() {
        int height = getIntrinsicHeight();
        // The text width plus 0.6 of the height as side room, never narrower than the height: at
        // size 20 the height is 32 and "5" at about 11 px wide gives 30.2, so the width is 32 and
        // the badge is square; long text makes it wider.
        return Math.max(height, (int) (textPaint.measureText(text == null ? "" : text) + height * 0.6f));
    }

    @Override
    public void setAlpha(int alpha) {
        // Sets the alpha component of both paints' colours, replacing whatever alpha the builder's
        // colours had.
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Outside the circle or pill nothing is painted, and the colours may carry their own
        // alpha.
        return PixelFormat.TRANSLUCENT;
    }

    public static class BadgeDrawableBuilder {
        /**
         * Fields left unset keep Java's defaults: colours 0 (fully transparent) and text size 0,
         * which makes the intrinsic height 0.
         */
        private int style = STYLE_NUMBER;
        private int backgroundColor;
        private int count;
        private String text;
        private int textColor;
        private float textSize;
        private Typeface typeface;

        public BadgeDrawableBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        /**
         * The same as setStyle.
         */
        public BadgeDrawableBuilder setShape(int shape) {
            return setStyle(shape);
        }

        public BadgeDrawableBuilder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public BadgeDrawableBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * The text shown in style 2.
         */
        public BadgeDrawableBuilder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * The same as setText.
         */
        public BadgeDrawableBuilder setOverflowText(String text) {
            return setText(text);
        }

        public BadgeDrawableBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public BadgeDrawableBuilder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public BadgeDrawableBuilder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(this);
        }
    }
}
