package com.obroto.rfp;

import java.util.List;
import java.util.Map;

/**
 * Contract for handling one parsed row. Headers and all rows are supplied for lookups across rows.
 */
public interface IRfpFileProcessingScript {
	
	/**
	 * Processes a row from a file.
	 *
	 * @param values 	The row values from an input file.
	 * @param headers	The headers of the file.
	 * @param rows		The rows of the file.
	 */
	void processRow(Map<String, String> values, List<Map<String, String>> headers, List<Map<String, String>> rows);

}
