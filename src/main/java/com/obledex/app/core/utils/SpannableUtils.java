/*
 * Builds styled CharSequences by wrapping text in Android spans. The varargs helpers join their
 * texts into a new SpannableStringBuilder and cover the whole result with one newly made span:
 * openTags parks the span at position 0 and closeTags stretches it to the final length. The ranged
 * overload instead applies its spans to a given start and end of existing text.
 */
package com.obledex.app.core.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import androidx.annotation.DrawableRes;

import com.obledex.app.core.android.text.style.EloImageSpan;

/**
 * Utility class to easily make spans.
 */
public class SpannableUtils {

    /**
     * Example: bold("ab", "c") yields "abc" with one bold span from 0 to 3; with no texts or only
     * empty ones, the span is removed and an empty builder is returned.
     */
    private static CharSequence apply(CharSequence[] s, Object... spans) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        openTags(ssb, spans);
        for (CharSequence text : s) {
            ssb.append(text);
        }
        closeTags(ssb, spans);
        return ssb;
    }

    /**
     * Every span gets the same range, and exclusive-exclusive means text inserted later at start
     * or end falls outside it. An out-of-range start or end makes setSpan throw.
     */
    public static CharSequence apply(CharSequence text, int start, int end, Object... spans) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        for (Object span : spans) {
            ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Marks the given spans at the start of the text, before any text is appended.
     * @param ssb Spannable to insert spans into
     * @param spans Spans to open
     */
    static void openTags(Spannable ssb, Object[] spans) {
        for (Object span : spans) {
            ssb.setSpan(span, 0, 0, Spanned.SPAN_MARK_MARK);
        }
    }

    /**
     * Stretches the given spans over the whole text, or removes them if the text is empty.
     *
     * @param ssb Spannable to change spans
     * @param spans Spans to close
     */
    static void closeTags(Spannable ssb, Object[] spans) {
        final int length = ssb.length();
        for (Object span : spans) {
            if (length > 0) {
                ssb.setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.removeSpan(span);
            }
        }
    }

    /**
     * Each call makes its own span object, because one span instance on a Spannable can cover only
     * one range.
     */
    public static CharSequence bold(CharSequence... texts) {
        return apply(texts, new StyleSpan(Typeface.BOLD));
    }

    public static CharSequence bold(CharSequence text, int start, int end) {
        return apply(text, start, end, new StyleSpan(Typeface.BOLD));
    }

    public static CharSequence italic(CharSequence... texts) {
        return apply(texts, new StyleSpan(Typeface.ITALIC));
    }

    public static CharSequence color(int color, CharSequence... texts) {
        return apply(texts, new ForegroundColorSpan(color));
    }

    public static CharSequence strikethrough(CharSequence... texts) {
        return apply(texts, new StrikethroughSpan());
    }

    /**
     * The single space is the text the image span covers, giving the drawable one character to
     * occupy.
     */
    public static CharSequence drawable(Drawable drawable) {
        return drawable(drawable, " ");
    }

    public static CharSequence drawableAtBaseline(Drawable drawable) {
        return drawable(drawable, DynamicDrawableSpan.ALIGN_BASELINE , " ");
    }

    public static CharSequence drawable(Drawable drawable, CharSequence... texts) {
        return apply(texts, new EloImageSpan(drawable));
    }

    public static CharSequence drawable(Drawable drawable, int verticalAlignment, CharSequence... texts) {
        return apply(texts, new EloImageSpan(drawable, verticalAlignment));
    }

    public static CharSequence drawable(Context context, @DrawableRes int drawableRes, CharSequence... texts) {
        return apply(texts, new EloImageSpan(context, drawableRes));
    }

    /**
     * Uses the same one-space placeholder, with the image loaded from a Uri.
     */
    public static CharSequence imageSpan(Context context, Uri uri) {
        return apply(new CharSequence[] { " " }, new EloImageSpan(context, uri));
    }

}
