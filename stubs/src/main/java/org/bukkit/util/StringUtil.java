// Stand-in for the Paper API's StringUtil.
package org.bukkit.util;

import java.util.*;

public final class StringUtil {
    private StringUtil() {}

    public static <T extends Collection<? super String>> T copyPartialMatches(
            String token, Iterable<String> originals, T collection) {
        // Null arguments throw NullPointerException; Bukkit throws IllegalArgumentException.
        for (String original : originals) {
            if (original.regionMatches(true, 0, token, 0, token.length())) collection.add(original);
        }
        return collection;
    }
}
