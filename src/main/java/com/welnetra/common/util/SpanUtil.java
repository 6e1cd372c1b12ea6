/*
 * Shows text in a TextView with the first case-insensitive match of a target coloured and, when a
 * LinkSpan callback is given, clickable.
 */
package com.welnetra.common.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * 文字中某一段的着色与点击
 */
public class SpanUtil {

    public interface LinkSpan {
        void onClick(View widget);
    }

    /**
     * 显示 fullText，其中第一次出现的 target（不分大小写）用 color 着色，link 不为空时可点击
     */
    public static void highlightFirst(TextView textView, int color, LinkSpan link, String fullText, String target) {
        SpannableString spannable = new SpannableString(fullText);
        // Both strings are lowercased with Locale.ROOT, so the search does not depend on the
        // device language; the index found is then applied to the original text. A null or empty
        // target leaves the text unstyled.
        int start = target == null || target.isEmpty() ? -1
                : fullText.toLowerCase(Locale.ROOT).indexOf(target.toLowerCase(Locale.ROOT));
        if (start >= 0) {
            int end = start + target.length();
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (link != null) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        link.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Keeps the link in the highlight colour and drops the default underline.
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        textView.setText(spannable);
    }
}
