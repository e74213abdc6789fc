/*
 * Turns plain text into a Spannable with URL spans, added in a fixed order: email addresses first,
 * then load ids when a pattern is given, then web URLs, then phone numbers. When a portal pattern
 * is given, each web URL goes to exactly one of two passes: matching URLs are rewritten to the
 * tordevio-portal scheme, and the rest get an http or https prefix. Separate passes can mark
 * overlapping text, so removeOverlaps keeps only the earliest-starting link in each overlapping
 * group.
 */
package com.tordevio.app;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.text.util.Linkify.MatchFilter;
import android.text.util.Linkify.TransformFilter;
import android.util.Pair;
import android.util.Patterns;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public class Linkifier {
    /**
     * Accepts five shapes: ddd-ddd-dddd, (ddd)ddd-dddd with an optional space or dash after the
     * parenthesis, ten bare digits, ddd/ddd-dddd, and d-ddd-ddd-dddd.
     */
    public static final String PHONE_REGEX = "\\d\\d\\d-\\d\\d\\d-\\d\\d\\d\\d|\\(\\d\\d\\d\\)[ -]?\\d\\d\\d-\\d\\d\\d\\d|\\d{10}|\\d\\d\\d/\\d\\d\\d-\\d\\d\\d\\d|\\d-\\d\\d\\d-\\d\\d\\d-\\d\\d\\d\\d";

    public static Spannable linkify(String str, String host, @Nullable String portalPattern, @Nullable Pattern loadIdPattern) {
        SpannableString spannable = new SpannableString(str);

        Linkify.addLinks(spannable, Linkify.EMAIL_ADDRESSES);

        // Add loads
        if (loadIdPattern != null) {
            Linkify.addLinks(spannable, loadIdPattern, "tordevio://" + host + "/loads/");
        }

        // Matches web urls
        Pattern webUrlPattern = Pattern.compile(Patterns.WEB_URL.toString(), Pattern.CASE_INSENSITIVE);

        // Accepts every match and is used when there is no portal pattern.
        MatchFilter acceptAllFilter = (s, start, end) -> true;

        // Force add http:// or https://
        TransformFilter urlTransform = (matcher, url) -> {
            String[] prefixes = {"http://", "https://"};

            boolean hasPrefix = false;

            for (int i = 0, prefixesLength = prefixes.length; i < prefixesLength; i++) {
                String prefix = prefixes[i];

                if (url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                    hasPrefix = true;
                    // matches a prefix; fix capitalized mistakes
                    if (!url.regionMatches(false, 0, prefix, 0, prefix.length())) {
                        // actually lowercase it
                        url = prefix + url.substring(prefix.length());
                    }

                    break;
                }
            }
            if (!hasPrefix) {
                // does not contain the prefix entirely
                url = prefixes[0] + url;
            }
            return url;
        };

        // Handle the portal links
        if (portalPattern != null) {
            Pattern trpPattern = Pattern.compile(portalPattern);
            // Runs portalPattern with find over just the matched URL text, so the pattern may
            // match anywhere inside the URL.
            MatchFilter trpMatchFilter = (s, start, end) -> {
                String url = s.subSequence(start, end).toString();
                return trpPattern.matcher(url).find();
            };

            // The exact complement of the portal filter, so no URL is linked by both passes.
            MatchFilter webUrlFilter = (s, start, end) -> !trpMatchFilter.acceptMatch(s, start, end);

            // The link is the scheme followed by group 2, "/", then groups 3 and 4 of the WEB_URL
            // match. The case-insensitive copy keeps the same group numbering.
            Linkify.addLinks(spannable,
                    webUrlPattern,
                    "tordevio-portal://",
                    trpMatchFilter,
                    (matcher, url) -> new StringBuilder(matcher.group(2))
                            .append("/")
                            .append(matcher.group(3))
                            .append(matcher.group(4)).toString());

            // Add the rest of the urls, no scheme
            Linkify.addLinks(spannable, webUrlPattern, "", webUrlFilter, urlTransform);
        } else {
            Linkify.addLinks(spannable, webUrlPattern, "", acceptAllFilter, urlTransform);
        }

        // Phone numbers
        Pattern phonePattern = Pattern.compile(PHONE_REGEX);
        // The tel: scheme is prepended to the matched text as written, with any dashes and
        // parentheses left in.
        Linkify.addLinks(spannable, phonePattern, "tel:");

        // Drop links that overlap an earlier one
        removeOverlaps(spannable);

        return spannable;
    }

    /**
     * Sorts spans by start and keeps a span only if it starts at or after the end of the last kept
     * span. With spans [0,10), [5,12) and [10,15), the span at 5 is removed and the span at 10 is
     * kept, because links that only touch are allowed.
     */
    protected static void removeOverlaps(SpannableString spannable) {
        ArrayList<Pair<Integer, URLSpan>> spans = new ArrayList<Pair<Integer, URLSpan>>();
        int text_length = spannable.length();
        for(URLSpan span: spannable.getSpans(0, text_length, URLSpan.class)) {
            int sStart = spannable.getSpanStart(span);
            spans.add(new Pair<Integer, URLSpan>(sStart, span));
        }
        // Collections.sort is stable, so when two spans share a start, getSpans order decides
        // which one survives.
        Collections.sort(spans, (lhs, rhs) -> lhs.first.compareTo(rhs.first));

        // Starting at 0 keeps any span that begins at the start of the text.
        int last_end = 0;
        for(Pair<Integer, URLSpan> p: spans) {
            int sStart = p.first;
            URLSpan span = p.second;

            int sEnd = spannable.getSpanEnd(span);

            if(sStart < last_end) {
                // The span cannot start before the last span finished
                // We should remove this
                spannable.removeSpan(span);
            } else {
                last_end = sEnd;
            }
        }
    }
}
