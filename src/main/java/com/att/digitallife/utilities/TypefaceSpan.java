/*
 * A text span that applies a typeface loaded by name from assets and turns on subpixel text
 * positioning, both when text is measured and when it is drawn. Typefaces are kept in a static
 * cache of at most 12 entries, in front of the unbounded cache in Typefaces.
 */
package com.att.digitallife.utilities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;

public class TypefaceSpan extends MetricAffectingSpan {

    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

    private Typeface mTypeface;
    private static final String fontDelim= "fonts/%s";
    public TypefaceSpan(Context context, String typefaceName) {

        mTypeface = sTypefaceCache.get(typefaceName);

        if (mTypeface == null) {
            mTypeface = Typefaces.get(context, typefaceName);
            sTypefaceCache.put(typefaceName, mTypeface);
        }
    }

    /**
     * Measuring and drawing get identical settings, so measured widths match the drawn text.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
