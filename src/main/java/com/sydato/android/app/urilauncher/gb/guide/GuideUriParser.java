/*
 * Parses a guide URI string by matching it against one regular expression built from allowed
 * schemes and hosts, then splitting the matched path into segments and reading query parameters
 * through Android's Uri. Allowed schemes and hosts come from fixed lists plus one app string
 * resource each, gathered at construction. A string that does not match throws ParseException. The
 * guide id and module path come from capture groups 1 and 2.
 */
package com.sydato.android.app.urilauncher.gb.guide;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuideUriParser {

    /**
     * Entries are regular-expression fragments, hence the escaped dots. createHostPattern joins
     * them into one alternation.
     */
    private static final String[] DEFAULT_HOSTS = {
            "",
            "m\\.guidebook\\.com",
            "guidebook\\.com",
            "dev\\.guidebook\\.com"
    };

    /**
     * Also joined into an alternation; initValidSchemes drops any empty entry.
     */
    private final static String[] DEFAULT_SCHEMES = {
            "http",
            "gb",
            "guidebook"
    };

    /**
     * Scheme, host and separator groups are non-capturing, so the guide digits are group 1 and the
     * module path is group 2. Any capturing group added before them shifts these indexes.
     */
    private static final int INDEX_GUIDE_ID = 1;
    private static final int INDEX_MODULES = 2;

    private static final String PATTERN_GUIDE = "guide/([0-9]+)";
    /**
     * Must start with a slash and hold only letters, digits and slashes, so a path containing '-'
     * or '.' makes the whole match fail.
     */
    private static final String PATTERN_MODULES = "(/[a-zA-Z0-9/]+)?";
    /**
     * The query is only matched loosely here; Uri parses it later in GbUriMatch.
     */
    private static final String PATTERN_PARAMETERS = "(?:\\?.*)?";
    private static final String PATTERN_OPTIONAL_SEPARATOR = "(?:/)?";

    private final Set<String> validHosts;
    private final Set<String> validSchemes;
    private final String uriString;

    public GuideUri parse() {
        // The pattern is rebuilt and compiled on every call, from the host and scheme sets fixed
        // at construction.
        Pattern pattern = createPattern();
        MatchResult m = match(pattern);
        GbUriMatch match = new GbUriMatch(uriString, m);
        return new GuideUri(match.getGuideId(), match.getModules(), match.getParameters());
    }

    public GuideUriParser(String uriString, Context context) {
        this.validHosts = initValidHosts(context);
        this.validSchemes = initValidSchemes(context);
        this.uriString = uriString;
    }

    private MatchResult match(Pattern pattern) {
        Matcher m = pattern.matcher(uriString);
        // matches() requires the whole string to fit the pattern, not just a prefix.
        if(!m.matches()) {
            throw new ParseException(String.format("String '%s' does not match pattern '%s'", uriString, pattern.pattern()));
        }
        return m.toMatchResult();
    }

    private Pattern createPattern() {
        String patternString = createPatternString();
        return Pattern.compile(patternString);
    }

    private String createPatternString() {
        return createSchemePattern()
               + createHostPattern()
               + PATTERN_OPTIONAL_SEPARATOR
               + PATTERN_GUIDE
               + PATTERN_MODULES
               + PATTERN_OPTIONAL_SEPARATOR
               + PATTERN_PARAMETERS
               + PATTERN_OPTIONAL_SEPARATOR;
    }

    private String createHostPattern() {
        // The trailing "?" makes the host optional. HashSet order does not change which strings
        // match, because matches() tries every alternative.
        return "(?:" + Util.joinCollection("|", validHosts) + ")?";
    }

    private String createSchemePattern() {
        return "(?:" + Util.joinCollection("|", validSchemes) + ")://";
    }

    private Set<String> initValidHosts(Context context) {
        Set<String> validHosts = new HashSet<String>();
        for(String host : DEFAULT_HOSTS) {
            validHosts.add(host);
        }
        // A host from the resources that repeats a default collapses into one set entry.
        validHosts.add(context.getString(R.string.app_host_http));
        return validHosts;
    }

    private Set<String> initValidSchemes(Context context) {
           Set<String> validSchemes = new HashSet<String>();
           for(String scheme : DEFAULT_SCHEMES) {
               if(!TextUtils.isEmpty(scheme)) {
                   validSchemes.add(scheme);
               }
           }
           validSchemes.add(context.getString(R.string.app_scheme));
           return validSchemes;
       }

    private static class GbUriMatch {

        private final String guideIdString;
        private final String moduleString;
        private final Uri uri;

        private int getGuideId() {
            // -1 stands for no guide id, as GuideUri.hasGuideId expects.
            return guideIdString == null ? -1 : Util.parseId(guideIdString);
        }

        private GuideUri.Segment[] getModules() {
            GuideUri.Segment[] segments;
            // Group 2 is null when the URI has no module path, which gives an empty array rather
            // than null.
            if(moduleString == null) {
                segments = new GuideUri.Segment[0];
            } else {
                List<GuideUri.Segment> segmentList = new ArrayList<GuideUri.Segment>();
                // The leading slash yields an empty first section, and doubled slashes give more;
                // the isEmpty check skips them.
                String[] sections = moduleString.split("/");
                for(int i = 0; i < sections.length; i++) {
                    String name = sections[i];
                    if(!TextUtils.isEmpty(name)) {
                        // For "/poi/5/map" the sections are "", "poi", "5", "map". If Util.parseId
                        // reads "5" as 5, "poi" gets id 5 and "5" is skipped; "map" is last, so it
                        // gets -1.
                        int id = getId(i, sections);

                        // A numeric section following a name is that segment's id, so skip it.
                        if(id > 0) {
                            i++;
                        }
                        segmentList.add(id < 0 ? new GuideUri.Segment(name) : new GuideUri.Segment(name, id));
                    }
                }
                segments = segmentList.toArray(new GuideUri.Segment[segmentList.size()]);
            }

            return segments;
        }

        private GuideUri.Parameters getParameters() {
            GuideUri.Parameters params = new GuideUri.Parameters();
            for(String name : Util.getQueryParameterNames(uri)) {
                // getQueryParameter decodes the value and, for a repeated name, returns only the
                // first one.
                params.put(name, uri.getQueryParameter(name));
            }
            return params;
        }

        private GbUriMatch(String uriString, MatchResult matchResult) {
            guideIdString = matchResult.group(INDEX_GUIDE_ID);
            moduleString = matchResult.group(INDEX_MODULES);
            // The whole string is parsed by Uri only to read the query parameters.
            uri = Uri.parse(uriString);
        }

        private static int getId(int index, String[] sections) {
            // The last section has nothing after it, so it never carries an id.
            return index == sections.length - 1 ? -1 : Util.parseId(sections[index + 1]);
        }
    }

    /**
     * Unchecked, so it propagates unless caught, as GuideUriLauncher.parseUri does when it wraps
     * it.
     */
    public static class ParseException extends RuntimeException {
        public ParseException(String detailMessage) {
            super(detailMessage);
        }
    }
}
