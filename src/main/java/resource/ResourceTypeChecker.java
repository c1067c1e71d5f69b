/*
 * Checks a link's resource type against a fixed, unmodifiable set of names. Matching is exact and
 * case-sensitive, and null is never supported.
 */
package resource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The resource types of in-app links (app://type/...) that the app can open.
 */
public class ResourceTypeChecker {

    private static final Set<String> SUPPORTED = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "thread", "forum", "wechat_mini", "product", "exhibit", "lecture", "user", "medal", "exam",
            "cvma", "coin", "tool", "setting", "stat", "common", "placement", "message")));

    public static boolean isSupported(String resourceType) {
        return resourceType != null && SUPPORTED.contains(resourceType);
    }
}
