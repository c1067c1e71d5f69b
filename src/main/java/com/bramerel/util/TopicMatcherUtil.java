/*
 * Compiles the given pattern and collects the full text of each match, in order. A null regex or
 * null text gives an empty list instead of throwing.
 */
package com.bramerel.util;

import com.wj.bean.TopicMatcherBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the topic tags (such as "#话题#") in a text.
 */
public class TopicMatcherUtil {

    /**
     * Every match of the regular expression in text, in order, each as a TopicMatcherBean holding
     * the matched text. Empty when there is none.
     */
    public static List<TopicMatcherBean> match(String regex, String text) {
        List<TopicMatcherBean> result = new ArrayList<TopicMatcherBean>();
        if (regex == null || text == null) {
            return result;
        }
        // The pattern is compiled on every call, and an invalid regex throws
        // PatternSyntaxException.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // Each find resumes after the previous match, so matches never overlap: "#[^#]+#" on
        // "#a##b#" gives "#a#" and then "#b#".
        while (matcher.find()) {
            TopicMatcherBean bean = new TopicMatcherBean();
            // Only the matched text is stored, not its position.
            bean.setMatcherStr(matcher.group());
            result.add(bean);
        }
        return result;
    }
}
