/*
 * Reads a whole JSON file whose cartes array holds CarteSiplec objects, using the same dd/MM/yyyy
 * date pattern as CarteSiplec's own mapper.
 */
package leclerc.siplec.ccpro.utils.cartes.structuresiplec;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class FileCarte {
	
	private static final ObjectMapper om = new ObjectMapper().setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
	public CarteSiplec[] cartes;
	
	/**
	 * Unreadable files and parse errors surface as IOException; if the cartes property is absent,
	 * the array stays null.
	 */
	public static FileCarte ofFile(File file) throws IOException {
		return om.readerFor(FileCarte.class).readValue(file);
	}

}
