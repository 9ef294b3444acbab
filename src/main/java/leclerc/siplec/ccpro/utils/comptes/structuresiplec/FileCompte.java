/*
 * Reads an accounts JSON file, a top-level object with a comptes array, into CompteSiplec objects
 * through one shared ObjectMapper.
 */
package leclerc.siplec.ccpro.utils.comptes.structuresiplec;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

public class FileCompte {
	
	private static final ObjectMapper om = new ObjectMapper();
	
	
	public CompteSiplec[] comptes;
	
	/**
	 * File errors and malformed or non-matching JSON both surface as IOException.
	 */
	public static FileCompte ofFile(File file) throws IOException {
		return om
				.readerFor(FileCompte.class)
				.readValue(file);
	}
}
