/*
 * Turns LinkSpec entries into clickable styled spans over a TextView's text. build first replaces
 * each pattern spec with one literal spec per regex match, recording where each match starts. It
 * then rewrites the text with prefixes and suffixes, and marks every literal occurrence of each
 * spec's text with a StyledLinkSpan in one shared SpannableString. In mode 2, which from uses, the
 * result is also set on the TextView and LinkTouchMovementMethod is installed.
 */
package com.calnelor.baselib.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkBuilder {
    private CharSequence text;
    private TextView textView;
    private List<LinkSpec> links = new ArrayList<>();
    /** Where each pattern match starts in text; applyAffixes moves them as the text grows. */
    private Map<LinkSpec, Integer> matchStarts = new IdentityHashMap<>();
    /**
     * Created by the first applySpan from the text as it stands after affixes; all specs' spans go
     * into this one object.
     */
    private SpannableString spannable;
    private Context context;
    /**
     * When true, pattern expansion and highlighting stop after the first match.
     */
    private boolean onlyFirst = false;

    private int mode;

    private LinkBuilder(int mode) {
        this.mode = mode;
    }

    /**
     * 根据TextView创建LinkBuilder
     */
    public static LinkBuilder from(TextView textView) {
        LinkBuilder linkBuilder = new LinkBuilder(2);
        linkBuilder.setContext(textView.getContext());
        linkBuilder.setTextView(textView);
        return linkBuilder;
    }

    private void applyMovementMethod() {
        if (textView == null) return;
        MovementMethod existingMethod = textView.getMovementMethod();
        // Check if the supplied TextView has an existing MovementMethod
        if (existingMethod == null || !(existingMethod instanceof LinkTouchMovementMethod)) {
            // The view is left untouched when its links are not clickable or when it already has a
            // LinkTouchMovementMethod.
            if (textView.getLinksClickable()) {
                // If not, set our own instance, so we can handle long and short click.
                textView.setMovementMethod(LinkTouchMovementMethod.getInstance());
            }
        }
    }

    /**
     * 添加多个LinkSpec
     */
    public LinkBuilder addLinks(List<LinkSpec> linkSpecs) {
        // The caller's spec objects are added, not copies, so later setText and clearListeners
        // calls change the caller's objects too.
        if (linkSpecs.isEmpty()) {
            return this;
        }
        links.addAll(linkSpecs);
        return this;
    }

    @SuppressWarnings("ConstantConditions")
    private void highlightAll(Spannable spannable, LinkSpec link) {
        // Pattern.quote makes the text match literally, and every occurrence gets a span, not only
        // the one an affix rewrote. Example: spec "tag" over "tag or tag" marks 0-3 and 7-10.
        Matcher matcher = Pattern.compile(Pattern.quote(link.text)).matcher(this.text);
        // 设置Link的点击事件
        while (matcher.find()) {
            int start = matcher.start();
            if (start >= 0 && link.text != null) {
                int end = start + link.text.length();
                setLinkSpan(link, new Range(start, end), spannable);
            }
            // 只处理第一个匹配
            if (onlyFirst) {
                break;
            }
        }
    }

    private void applySpan(LinkSpec link) {
        if (spannable == null) {
            spannable = SpannableString.valueOf(text);
        }

        highlightAll(spannable, link);
    }

    /**
     * Finds all the matches to the pattern of a link and
     * adds each match as a separate link with the same properties.
     *
     * @param link A link with a pattern
     */
    private void collectMatches(LinkSpec link) {
        Matcher matcher = link.pattern.matcher(text);
        if (matcher == null) {
            return;
        }
        // Each match becomes a copy whose setText clears the pattern, so the copy is literal. Its
        // start offset is keyed by object identity in matchStarts.
        while (matcher.find()) {
            LinkSpec newLink = new LinkSpec(link);
            newLink.setText(text.subSequence(matcher.start(), matcher.end()).toString());
            links.add(newLink);
            matchStarts.put(newLink, matcher.start());
            if (onlyFirst) {
                break;
            }
        }
    }

    /**
     * Affixes are joined with one space and rewrite a pattern match where it was found, or a literal
     * spec's first occurrence. link is the same object as links.get(i), so the suffix is added to
     * the already prefixed text. Example: "tag" with prefix "#" and suffix "!" becomes "# tag !".
     */
    private void applyAffixes() {
        for (int i = 0; i < links.size(); i++) {
            LinkSpec link = links.get(i);
            String prefix = link.prefix;
            if (prefix != null) {
                String text = prefix + " " + link.text;
                this.text = affix(link, text);
                links.get(i).setText(text);
            }
            String suffix = link.suffix;
            if (suffix != null) {
                String text = link.text + " " + suffix;
                this.text = affix(link, text);
                links.get(i).setText(text);
            }
        }
    }

    private CharSequence affix(LinkSpec link, String affixed) {
        // A pattern copy is rewritten at its recorded start, and a literal spec at the first
        // occurrence of its text; text without it comes back unchanged. Recorded starts past the
        // rewrite point shift by the growth. Example: "go tag and tag" with matches at 3 and 11
        // and prefix "#": the first rewrite adds 2, the second start becomes 13, and the text ends
        // as "go # tag and # tag".
        Integer start = matchStarts.get(link);
        int at = start != null ? start : TextUtils.indexOf(this.text, link.text);
        if (at < 0) {
            return this.text;
        }
        for (Map.Entry<LinkSpec, Integer> match : matchStarts.entrySet()) {
            if (match.getValue() > at) {
                match.setValue(match.getValue() + affixed.length() - link.text.length());
            }
        }
        return new SpannableStringBuilder(this.text).replace(at, at + link.text.length(), affixed);
    }

    private void setLinkSpan(LinkSpec link, Range range, Spannable spannable) {
        StyledLinkSpan[] subSpans = spannable.getSpans(range.start, range.end, StyledLinkSpan.class);
        // A new span that fully covers existing spans replaces them. If any existing span only
        // partly overlaps, the new span is not added, and spans already removed in the loop are
        // not restored.
        if (subSpans == null || subSpans.length == 0) { // No collision, add the span
            spannable.setSpan(new StyledLinkSpan(context, link), range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            boolean canAddSpan = true;
            for (StyledLinkSpan subSpan : subSpans) {
                int subSpanStart = this.spannable.getSpanStart(subSpan);
                int subSpanEnd = this.spannable.getSpanEnd(subSpan);
                if (range.start <= subSpanStart && range.end >= subSpanEnd) {  //The old span is inside the new span. Remove the
                    // old
                    spannable.removeSpan(subSpan);                         //span, keep looking for collisions
                } else {
                    canAddSpan = false;
                    break;
                }
            }
            if (canAddSpan) {
                spannable.setSpan(new StyledLinkSpan(context, link), range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private class Range {
        private int start;
        private int end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    private void expandPatterns() {
        int len = this.links.size();
        // Removing in place and advancing only past literal specs visits each original entry once.
        // Copies appended by collectMatches lie past len and are not revisited. Example: [P
        // (pattern), B] becomes [B, P1, P2].
        for (int i = 0; i < len; ) {
            LinkSpec link = this.links.get(i);
            if (link.pattern != null) {
                collectMatches(link);
                this.links.remove(i);
                len--;
                continue;
            }
            i++;
        }
    }

    /**
     * 创建Link对应的CharSequence
     */
    public CharSequence build() {
        expandPatterns();

        // With no specs left, null is returned before the TextView is touched.
        if (links.size() == 0) {
            return null;
        }

        // Affixes go in before any span so that span offsets refer to the final text.
        applyAffixes();

        //apply span
        for (LinkSpec link : links) {
            applySpan(link);
        }

        if (this.mode == 2) {
            textView.setText(spannable);
            applyMovementMethod();
        }

        return spannable;
    }

    /**
     * 清除所有Link的监听器
     */
    public void clear() {
        // Clears the specs held now, which after build are the literal copies rather than the
        // removed pattern specs.
        if (links != null && links.size() > 0) {
            for (LinkSpec link : links) {
                link.clearListeners();
            }
        }
    }

    public LinkBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public LinkBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public LinkBuilder setTextView(TextView textView) {
        this.textView = textView;
        // Copies the view's text at this moment; build does not see later changes to the view.
        this.setText(textView.getText());
        return this;
    }
}
