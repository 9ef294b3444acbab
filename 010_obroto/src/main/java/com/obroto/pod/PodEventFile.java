/*
 * Wraps one POD event CSV file: it checks the file name and header row, turns the rows into maps
 * of field values, and moves the file between sibling status folders. isValidPodFile checks the
 * name and picks which header set to expect from the name prefix. toPodEvents and toPsPodEvents
 * then parse the file in one of two layouts. Every read or move failure is recorded on the shared
 * executionResult. csvFilePath is updated after each successful move, so later moves and reads
 * start from the file's current location.
 */
package com.obroto.pod;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PodEventFile {
    public Logger logger = LoggerFactory.getLogger(PodEventFile.class);
       
    public static final String CSV_SEPARATOR = ",";
	
	public static final String[] FILE_HEADERS_TO_CHECK_CX = {"EVENT_ID", "EXT_ID"};
	public static final String[] FILE_HEADERS_TO_CHECK_PS = {"ID", "ID_HEADER"};
	
	/**
	 * Collects the error and report messages from every method; it is supplied by the caller and
	 * shared with it.
	 */
	protected final JobExecutionResultImpl executionResult;
	
	public static final String REJECTED_FOLDER = "rejected/";
	private static final String PROCESSED_FOLDER = "processed/";
	private static final String ONGOING_FOLDER = "ongoing/";
    
	public static final String STARTS_WITH_FILE_C15 = "C15";
	public static final String STARTS_WITH_FILE_C12 = "C12";
	public static final String STARTS_WITH_FILE_PS = "B2B_PS";
	
	public static final String FILE_NAME = "_POD_EVENT_";
	public static final String FILE_TYPE = ".csv"; 
	
	private static final String CF_PEVENT_ID_FIELD = "cf_pevent_id";
	private static final String FILE_FIELD_PS = "PS";
	private static final String FILE_FIELD_ID_HEADER = "ID_HEADER";
	private static final String FILE_FIELD_CLASSE_TEMPORELLE = "CLASSE_TEMPORELLE";
	
	/**
	 * Not final, because moveTo replaces it with the path the file was moved to.
	 */
	private Path csvFilePath;
    
    public PodEventFile(JobExecutionResultImpl executionResult, Path csvFilePath) {
        this.executionResult = executionResult;
        this.csvFilePath = csvFilePath;
    }
    
    public boolean isValidPodFile() {
    	String fileName =csvFilePath.getFileName().toString(); 
    	
    	// The name checks run first and short-circuit, so the file is only opened when its name
    	// already looks like a POD event CSV.
    	return fileName.contains(FILE_NAME) && 
    			fileName.endsWith(FILE_TYPE) &&
    			hasHeaders(getHeaders(fileName));
    }

	private String[] getHeaders(String fileName) {		
		// C12 and C15 files must carry EVENT_ID and EXT_ID, and B2B_PS files must carry ID and
		// ID_HEADER. Any other prefix yields null, which hasHeaders treats as invalid.
		return !(fileName.startsWith(STARTS_WITH_FILE_C12) || fileName.startsWith(STARTS_WITH_FILE_C15)) ?
				(getFileName().startsWith(STARTS_WITH_FILE_PS) ?  FILE_HEADERS_TO_CHECK_PS  : null)
				: FILE_HEADERS_TO_CHECK_CX ;	
	}

	/**
	 * Null headers, given for files of unknown prefix, report the file as invalid.
	 */
	private boolean hasHeaders(String...headers) {
		if (headers == null)
			return false;
    	try (Stream<String> csvFileLines = Files.lines(csvFilePath)) {

    		// Only the first line is read. Characters other than letters, digits, underscore and
    		// comma are removed before splitting, so quotes, spaces or a leading byte-order mark
    		// do not stop a match. An empty file gives a single empty header, which fails any
    		// required name.
    		String[] fileHeaders = csvFileLines.findFirst().orElse("")
                                                         .strip()
                                                         .replaceAll("[^a-zA-Z0-9_,]", "")
                                                         .split(CSV_SEPARATOR);
    		
    		// Extra columns and any column order are accepted; each required header only has to
    		// appear somewhere in the row.
    		return Stream.of(headers).allMatch(header -> 
                Stream.of(fileHeaders).anyMatch(header::equals));
    		
    	} catch (IOException e) {
    			executionResult.registerError("There was an error in reading headers from " + csvFilePath);
    			logger.error("There was an error in reading headers from " + csvFilePath,e);
    			return false;
    		}
    }
    
    public void moveToRejected() {
        // Status folders sit next to the file's current folder. For example,
        // root/incoming/C15_POD_EVENT_1.csv is moved to root/rejected/C15_POD_EVENT_1.csv.
        Path podRootPath = csvFilePath.getParent().getParent();
        moveTo(podRootPath.resolve(REJECTED_FOLDER + csvFilePath.getFileName()));
    }
    
    public void moveToProcessed() {
        Path podRootPath = csvFilePath.getParent().getParent();
        moveTo(podRootPath.resolve(PROCESSED_FOLDER + csvFilePath.getFileName()));
    }
      	
	private void moveTo(Path destination) {
    	try {
    		// Creates the status folder on first use so Files.move has a place to land.
    		if(!destination.toFile().getParentFile().exists())  	
    			destination.toFile().getParentFile().mkdirs();
    		
    		// REPLACE_EXISTING overwrites a file of the same name already in the destination. If
    		// the move fails, csvFilePath keeps the old location.
    		this.csvFilePath = Files.move(csvFilePath, destination, StandardCopyOption.REPLACE_EXISTING);
    		executionResult.addReport("\nfile moved to " + destination.toAbsolutePath());
    			
    	} catch (IOException e) {
    		executionResult.registerError("there was an error during file moving to" + destination.toAbsolutePath());
			logger.error("file moving to {} error \n {}",destination.toAbsolutePath(), e);
        }
    }
    
    public List<Map<String, Object>> toPodEvents() {
        CsvMapper csvMapper = new CsvMapper();
        // The schema has no fixed columns; withHeader takes the column names from the file's first
        // line, and each row becomes a map keyed by them.
        CsvSchema podEventCsvSchema = CsvSchema.builder().build().withHeader();
        
        MappingIterator<Map<String, Object>> mappingIterator = null;
        try {
        	mappingIterator = csvMapper.readerWithTypedSchemaFor(Map.class)
                    .with(podEventCsvSchema)
                    .readValues(new File(csvFilePath.toUri()));
                    return convertToType(mappingIterator.readAll());
        } catch (IOException e) {        	
        	executionResult.registerError("there was a csv file parsing error "+ e.getLocalizedMessage());
        	executionResult.addReport("there was a csv file parsing error "+ e.getLocalizedMessage());
        	logger.error("there was a csv file parsing error"+ e.getLocalizedMessage());
        	// On a parse failure the file is rejected and an empty list is returned, so callers
        	// get no partial rows.
        	moveToRejected();
        	return Collections.emptyList();
        }  
    }
    
	private List<Map<String, Object>> convertToType(List<Map<String, Object>> podEventLines) {    	     
		return podEventLines
            .stream()            
            .map(csvPodEventLine -> {
		    	// Each row is rebuilt into a new map. Keys named in the typed groups below are
		    	// handled first, and the final pass copies whatever is left.
		    	HashMap<String, Object> convertedCsvPodEventLine = new HashMap<>();
		    	try {
		    	List.of("BORNE_FIXE", "SENSIBLE_PRM", "AUTOPRODUCTEUR", "AUTOCONSO_COLLECTIF", "TELE_OPER")
		    	    .stream()
		    	    .filter(key->Objects.nonNull(csvPodEventLine.get(key)))		    	    
		    	    .forEach(key -> {
		    	    	// Boolean.valueOf gives true only for "true" in any letter case, so a
		    	    	// value such as "1" or "oui" becomes false. A blank value is stored as an
		    	    	// explicit null.
		    	    	if(csvPodEventLine.get(key).toString().trim().isBlank())
		    	    		convertedCsvPodEventLine.put(key, null);
		    	    	else
		    	    		convertedCsvPodEventLine.put(key, Boolean.valueOf(csvPodEventLine.get(key).toString()));		    	    	   
		    	    });
		    	   
		    	List.of("EVENT_ID","PUISS_SOUSCRITE","COEFF_LECTURE_COMPT",
		    		    "NIV_OUVERT_COMPT","INTENSITE_DISJONCTEUR",
		    		    "PUISS_RACCORD", "PUISS_LIM")
		    	    .stream()
		    	    .filter(key->Objects.nonNull(csvPodEventLine.get(key)))		    	    
		    	    .forEach(key -> {
		    	    	// These columns keep the parsed value unchanged; only a blank value is
		    	    	// swapped for null.
		    	    	if(csvPodEventLine.get(key).toString().isBlank())
		    	    		convertedCsvPodEventLine.put(key, null);
		    	    	else
		    	    		convertedCsvPodEventLine.put(key, csvPodEventLine.get(key));		    	    	   
		    	    });

		    	// A value that is not a valid number throws NumberFormatException. The outer catch
		    	// turns that whole row into an empty map.
		    	List.of("GPS_LONGITUDE", "GPS_LATITUDE", "GPS_ALTITUDEVALEUR")
		    	    .stream()
		    	    .filter(key->Objects.nonNull(csvPodEventLine.get(key)))		    	    
		    	    .forEach(key -> {
		    	    	if(csvPodEventLine.get(key).toString().isBlank())
		    	    		convertedCsvPodEventLine.put(key, null);
		    	    	else
		    	    		convertedCsvPodEventLine.put(key, Double.valueOf(csvPodEventLine.get(key).toString()));		    	    	   
		    	    });
		    
		    	List.of("DATE_DER_MODIF_FTA", "DATE_DER_AUGMENT_PS", "DATE_DER_DIMINU_PS","DATE_COUP", "DATE_PREMIERE_POSE_LINKY")
		    	    .stream()
		    	    .filter(key->Objects.nonNull(csvPodEventLine.get(key)))		    	    
		    	    .forEach(key -> {
		    	    	// Dates must be day/month/year, for example 05/03/2021. A new
		    	    	// SimpleDateFormat is made for each value.
		    	    	try {
							if(csvPodEventLine.get(key).toString().isBlank())
								convertedCsvPodEventLine.put(key, null);
							else
								convertedCsvPodEventLine.put(key, new SimpleDateFormat("dd/MM/yyyy")
									.parse(csvPodEventLine.get(key).toString()));
						} catch (ParseException e) {
			    			// A failed date leaves its key out of the converted map, so the copy
			    			// pass below stores the raw string instead and the row is kept.
			    			executionResult.registerError("there was a csv file parsing error.");
			    			logger.error("{} date conversion failed", csvPodEventLine.get(key).toString(),e);   			
						}    	    	   
		    	    });
		    		
		    		// Copies the remaining columns, dropping null and blank values. Unlike the
		    		// typed keys above, these leave no null entry behind.
		    		csvPodEventLine.forEach((key,value) -> {
						if(!convertedCsvPodEventLine.containsKey(key) && value != null && ! value.toString().trim().isBlank())
							convertedCsvPodEventLine.put(key, value);
					});		    		
		    	}
		    	catch (Exception e) {
		    			executionResult.registerError("there was a csv file parsing error" );
		    			logger.error("there was a csv file parsing error" ,e);
		    			// A row that fails conversion stays in the result as an empty map, so the
		    			// output has one map per CSV row.
		    			return new HashMap<>();
		    	}		    	
                    return convertedCsvPodEventLine;
                }
            )
            .collect(Collectors.toList());
    }
	
	public String getFileName() {
		return csvFilePath.getFileName().toString();
	}

	public void moveToOngoing() {
		Path podRootPath = csvFilePath.getParent().getParent();
        moveTo(podRootPath.resolve(ONGOING_FOLDER + csvFilePath.getFileName()));
	}

	/**
	 * listIdEvent is filled in place with each group's ID_HEADER, in file order. On failure the
	 * file is rejected and null is returned, not an empty list.
	 */
	public List<Map<String, Object>> toPsPodEvents(List<Long> listIdEvent) {    	
		CsvMapper mapper = new CsvMapper();
		CsvSchema schema = CsvSchema.builder()
        		.build()
        		.withHeader()
        		.withColumnSeparator(CSV_SEPARATOR.charAt(0));
		MappingIterator<Map<String, Object>> iterator = null;

		try {
			iterator = mapper.readerWithSchemaFor(Map.class)
			  .with(schema)
			  .readValues(csvFilePath.toFile());
			
			return converToPsPod(iterator.readAll(), listIdEvent );
		} catch (IOException | NumberFormatException e) {
			executionResult.registerError(String.format("Fichier PoD_Event %s est non conforme", getFileName()));
        	logger.error("error when parsing file : " + getFileName(),e);
        	moveToRejected();
		}		
		return null;
	}

	// Groups consecutive lines sharing the same ID_HEADER into one map of numbered PS values and time classes
	private List<Map<String, Object>> converToPsPod(List<Map<String, Object>> readAll, List<Long> listIdEvent) {
		boolean isFindStartLine = true;
		Map<String,Object> mapPs = new HashMap<>();
		List<Map<String,Object>> listPs = new ArrayList<>();
		long idEventBefore = 0;
		int i = 1;
		// i numbers the PS values within the current group. For ID_HEADER values 7, 7, 9, the
		// first map is built from cf_pevent_id 7 with cf_pevent_ps_1 and cf_pevent_ps_2. It is
		// closed when 9 appears, and a new map for 9 starts again at cf_pevent_ps_1. listIdEvent
		// receives 7 then 9.
		for (Map<String, Object> line : readAll) {			
			// A missing or non-numeric ID_HEADER throws NumberFormatException, which the caller
			// handles by rejecting the file.
			long idEventCurrent = Long.parseLong(String.valueOf(line.get(PodEventFile.FILE_FIELD_ID_HEADER)));
			if (!isFindStartLine) {
				if (idEventCurrent == idEventBefore) {
					mapPs.put("cf_pevent_ps_" + i, line.get(PodEventFile.FILE_FIELD_PS));
					mapPs.put("cf_pevent_ps_classe_" + i, line.get(PodEventFile.FILE_FIELD_CLASSE_TEMPORELLE));					
				} else {
					if(idEventBefore != 0) {						
						listPs.add(mapPs);
					}
					// Reset to 1 here and raised to 2 by the i++ at the end of the loop, ready for
					// the group's next line.
					i=1;
					listIdEvent.add(idEventCurrent);					
					mapPs = new HashMap<>();
					mapPs.put(CF_PEVENT_ID_FIELD, idEventCurrent);
					mapPs.put("cf_pevent_ps_" + i, line.get(PodEventFile.FILE_FIELD_PS));
					mapPs.put("cf_pevent_ps_classe_" + i, line.get(PodEventFile.FILE_FIELD_CLASSE_TEMPORELLE));
				}
			} else {
				isFindStartLine = false;
				listIdEvent.add(idEventCurrent);				
				mapPs.put(CF_PEVENT_ID_FIELD, idEventCurrent);
				mapPs.put("cf_pevent_ps_" + i, line.get(PodEventFile.FILE_FIELD_PS));
				mapPs.put("cf_pevent_ps_classe_" + i, line.get(PodEventFile.FILE_FIELD_CLASSE_TEMPORELLE));
			}
			idEventBefore = idEventCurrent;				
			i++;
		}
		// The last open group has no following ID to close it, so it is added after the loop. An
		// empty file still adds one empty map here.
		listPs.add(mapPs);
		return listPs;
	}
}
