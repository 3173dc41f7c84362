// Stand-in for the norbsoft typeface-helper library (not served to this build): a set of
// Typefaces keyed by text style (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC).
package com.norbsoft.typefacehelper;

import android.graphics.Typeface;
import android.util.SparseArray;

public class TypefaceCollection {

    private final SparseArray<Typeface> typefaces = new SparseArray<>(4);

    private TypefaceCollection() {
    }

    /** The typeface for the style; styles that were not set fall back to NORMAL. */
    public Typeface getTypeface(int style) {
        Typeface typeface = typefaces.get(style);
        return typeface != null ? typeface : typefaces.get(Typeface.NORMAL);
    }

    public static class Builder {

        private final TypefaceCollection collection = new TypefaceCollection();

        public Builder set(int style, Typeface typeface) {
            if (style != Typeface.NORMAL && style != Typeface.BOLD && style != Typeface.ITALIC
                    && style != Typeface.BOLD_ITALIC) {
                throw new IllegalArgumentException("Invalid typeface style: " + style);
            }
            collection.typefaces.put(style, typeface);
            return this;
        }

        public TypefaceCollection create() {
            if (collection.typefaces.get(Typeface.NORMAL) == null) {
                throw new IllegalStateException("A typeface for Typeface.NORMAL is required");
            }
            return collection;
        }
    }
}
