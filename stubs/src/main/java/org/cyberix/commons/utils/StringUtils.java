// Stand-in for the billing platform's StringUtils: only the members this project uses.
package org.cyberix.commons.utils;

public class StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static String truncate(String value, int size, boolean addDots) {
        if (value == null || value.length() <= size) {
            return value;
        }
        return addDots ? value.substring(0, Math.max(0, size - 3)) + "..." : value.substring(0, size);
    }

    public static String getDefaultIfEmpty(String value, String defaultValue) {
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
