package com.obroto.rfp;

import java.nio.file.Path;

/**
 * Contract for loading one M023 flow file once its name and format have been checked.
 */
public interface IM023FlowLoadingScript {
	
	/**
	 * Extract data from a file, This method is implemented in the child class.
	 *
	 * @param path The path of the file to extract data from.
	 */
	void extractDataFromFile(Path path);
}
