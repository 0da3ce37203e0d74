/*
 * Turns an HTML string into styled text whose links call a listener instead of opening a browser.
 * getClickableHtml parses the HTML, finds every URLSpan, and has setLinkClickable swap each one
 * for a ClickableSpan that reports the href.
 */
package com.q1.sdk.abroad.util;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

public class SpannableUtils {

    /**
     * Replaces the URLSpan with a ClickableSpan of its exact range and flags. The click passes the
     * original href to the listener, and the link is drawn underlined in #03A9F4.
     */
    private static void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                         final URLSpan urlSpan, final onClickListener listener) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                listener.onClick(urlSpan.getURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#03A9F4"));
                ds.setUnderlineText(true);
            }
        };

        // Start, end and flags are read while the URLSpan is still attached, because a removed
        // span no longer has a position. The old span is then removed so that only the new click
        // handler reacts.
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
        clickableHtmlBuilder.removeSpan(urlSpan);
    }

    public static CharSequence getClickableHtml(String html, onClickListener listener) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // getSpans returns an array of the spans, so replacing spans inside the loop does not
        // disturb the iteration.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span, listener);
        }
        return clickableHtmlBuilder;
    }


    /**
     * Receives the raw href of the tapped link, and the caller decides how to open it.
     */
    public interface onClickListener {
        void onClick(String url);
    }
}
