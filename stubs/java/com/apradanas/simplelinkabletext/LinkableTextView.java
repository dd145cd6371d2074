// Small working stand-in for the simplelinkabletext library's LinkableTextView: build() makes every
// match of each link's pattern a ClickableSpan that hands the matched text to the link's listener.
package com.apradanas.simplelinkabletext;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class LinkableTextView extends TextView {
    private final List<Link> links = new ArrayList<>();
    private String text = "";

    public LinkableTextView(Context context) {
        super(context);
    }

    public LinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the plain text and forgets the links of an earlier build. */
    public LinkableTextView setText(String text) {
        this.text = text == null ? "" : text;
        links.clear();
        super.setText(this.text);
        return this;
    }

    public LinkableTextView addLink(Link link) {
        links.add(link);
        return this;
    }

    public LinkableTextView addLinks(List<Link> links) {
        this.links.addAll(links);
        return this;
    }

    public LinkableTextView build() {
        SpannableString spannable = new SpannableString(text);
        for (final Link link : links) {
            Matcher matcher = link.getPattern().matcher(text);
            while (matcher.find()) {
                final String matched = matcher.group();
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (link.getClickListener() != null) {
                            link.getClickListener().onClick(matched);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(link.isUnderlined());
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int style = toTypefaceStyle(link.getTextStyle());
                if (style != Typeface.NORMAL) {
                    spannable.setSpan(new StyleSpan(style), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setMovementMethod(LinkMovementMethod.getInstance());
        super.setText(spannable);
        return this;
    }

    private static int toTypefaceStyle(Link.TextStyle style) {
        switch (style) {
            case BOLD:
                return Typeface.BOLD;
            case ITALIC:
                return Typeface.ITALIC;
            case BOLD_ITALIC:
                return Typeface.BOLD_ITALIC;
            default:
                return Typeface.NORMAL;
        }
    }
}
