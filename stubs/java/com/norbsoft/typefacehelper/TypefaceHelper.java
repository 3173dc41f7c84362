// Stand-in for the norbsoft typeface-helper library (not served to this build). It applies the
// TypefaceCollection given to init() to every TextView of a view tree, by each view's text style,
// and wraps texts in a span that draws them in the collection's NORMAL typeface.
package com.norbsoft.typefacehelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypefaceHelper {

    private static TypefaceCollection collection;

    public static void init(TypefaceCollection typefaceCollection) {
        collection = typefaceCollection;
    }

    /** Applies the typefaces to the activity's whole content view. */
    public static void typeface(Activity activity) {
        typeface((View) activity.findViewById(android.R.id.content));
    }

    /** Applies the typefaces to the view and, for a ViewGroup, to all its descendants. */
    public static <V extends View> V typeface(V view) {
        checkInit();
        apply(view, collection);
        return view;
    }

    public static SpannableString typeface(Context context, int strResId) {
        return typeface(context.getString(strResId));
    }

    public static SpannableString typeface(CharSequence sequence) {
        checkInit();
        SpannableString text = new SpannableString(sequence == null ? "" : sequence);
        text.setSpan(new TypefaceSpan(collection.getTypeface(Typeface.NORMAL)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    private static void apply(View view, TypefaceCollection typefaces) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typefaces);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            int style = current == null ? Typeface.NORMAL : current.getStyle();
            textView.setTypeface(typefaces.getTypeface(style));
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    private static void checkInit() {
        if (collection == null) {
            throw new IllegalStateException("TypefaceHelper.init() has not been called");
        }
    }

    private static class TypefaceSpan extends MetricAffectingSpan {

        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
