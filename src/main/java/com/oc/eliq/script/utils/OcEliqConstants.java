package com.oc.eliq.script.utils;

import java.text.SimpleDateFormat;

/**
 * Holds shared constants only, so no instance is needed.
 */
public class OcEliqConstants {

	/**
	 * Format of the dates sent in the Eliq exports. SimpleDateFormat is not thread-safe, so this
	 * shared instance must not be used by several threads at once.
	 */
	public static final SimpleDateFormat sdfExport = new SimpleDateFormat("yyyy-MM-dd");
}
