/*
 * Supplies fixed version, build identifier and build time strings.
 */
package org.cyberix.util;

public final class Version {
    /**
     * Compile-time constants get inlined, so changing these requires recompiling callers.
     */
    public static final String appVersion = "16.5.9";
    public static final String buildNumber = "2041b3056ad7379ac927b7f6c344bc5f9859545f";
	public static final String build_time = "2025-06-23T16:54:26Z";
}
