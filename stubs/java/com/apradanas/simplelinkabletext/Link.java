// Stand-in for the simplelinkabletext library's Link: a regex pattern, its style, and what a tap on
// a match does.
package com.apradanas.simplelinkabletext;

import java.util.regex.Pattern;

public class Link {
    public enum TextStyle {
        NORMAL, BOLD, ITALIC, BOLD_ITALIC
    }

    public interface OnClickListener {
        void onClick(String text);
    }

    private final Pattern pattern;
    private boolean underlined;
    private TextStyle textStyle = TextStyle.NORMAL;
    private OnClickListener clickListener;

    public Link(Pattern pattern) {
        this.pattern = pattern;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    public Link setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
        return this;
    }

    public Link setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }
}
