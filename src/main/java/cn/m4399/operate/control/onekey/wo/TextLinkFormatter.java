/*
 * Turns a plain string into clickable text on one TextView: applyLinks builds a spannable with a
 * ClickableSpan over each LinkSpec's text, sets it on the view and enables link movement. Each
 * span forwards clicks to its listener and draws its text without underline, in a color that
 * TextColorUtil takes from the view.
 */
package cn.m4399.operate.control.onekey.wo;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.TextColorUtil;

class TextLinkFormatter {
    private final TextView textView;

    TextLinkFormatter(@NonNull final TextView textView) {
        this.textView = textView;
    }

    private SpannableStringBuilder buildSpannable(
            @NonNull String content, LinkSpec... linkSpecs) {
        SpannableStringBuilder builder;

        try {
            builder = new SpannableStringBuilder(content);

            for (LinkSpec spec : linkSpecs) {
                // Only the first occurrence is linked; if the text is absent, indexOf gives -1,
                // setSpan throws, and the catch below shows the whole content with no links at
                // all.
                int start = content.indexOf(spec.text);
                builder.setSpan(
                        createClickableSpan(spec.listener),
                        start, start + spec.text.length(),
                        SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Built afresh, so spans already set before the failure are dropped as well.
            builder = new SpannableStringBuilder(content);
        }

        return builder;
    }

    static LinkSpec link(String text, View.OnClickListener listener) {
        return new LinkSpec(text, listener);
    }

    void applyLinks(@NonNull String content, LinkSpec... linkSpecs) {
        textView.setText(buildSpannable(content, linkSpecs));
        // Without LinkMovementMethod the ClickableSpans never receive taps; the transparent
        // highlight hides the box drawn over a pressed link.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }


    private ClickableSpan createClickableSpan(final View.OnClickListener listener) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(TextColorUtil.getTextColor(textView));
            }
        };
    }

    static class LinkSpec {
        String text;
        View.OnClickListener listener;

        LinkSpec(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }
}
