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
import java.util.Arrays;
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
	public static final String[] FILE_HEADERS_TO_CHECK_CX = new String[] { "EVENT_ID", "EXT_ID" };
	public static final String[] FILE_HEADERS_TO_CHECK_PS = new String[] { "ID", "ID_HEADER" };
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

	private Path csvFilePath;

	/**
	 * Constructor
	 *
	 * @param executionResult the job execution result to report to
	 * @param csvFilePath     the path of the csv file
	 */
	public PodEventFile(final JobExecutionResultImpl executionResult, Path csvFilePath) {
		this.executionResult = executionResult;
		this.csvFilePath = csvFilePath;
	}

	/**
	 * Check is a valid pod file by file name and headers.
	 *
	 * @return true if the file name and headers are valid
	 */
	public boolean isValidPodFile() {
		String fileName = this.csvFilePath.getFileName().toString();
		return fileName.contains(FILE_NAME) && fileName.endsWith(FILE_TYPE) && hasHeaders(getHeaders(fileName));
	}

	/**
	 * Get The headers
	 * 
	 * @param fileName the fie name
	 * @return the headers
	 */
	private String[] getHeaders(String fileName) {
		
		// The PS branch tests the current path through getFileName(), not the parameter; a name
		// matching no prefix gives null headers, which hasHeaders rejects.
		return (fileName.startsWith(STARTS_WITH_FILE_C12) || fileName.startsWith(STARTS_WITH_FILE_C15)) ? FILE_HEADERS_TO_CHECK_CX
				: (getFileName().startsWith(STARTS_WITH_FILE_PS)) ? FILE_HEADERS_TO_CHECK_PS : null;
	}

	/**
	 * Check if the file has the headers which has given as parameter.
	 *
	 * @param headers headers to check
	 * @return true if all headers are exist
	 */
	private boolean hasHeaders(String... headers) {
		if (headers == null) {
			return false;
		}
		try (Stream<String> csvFileLines = Files.lines(this.csvFilePath)) {
			// Only the first line is read, and every character other than letters, digits,
			// underscore and comma is dropped, so quotes, spaces or a byte order mark do not stop
			// a match.
			String[] fileHeaders = csvFileLines.findFirst().orElse("").strip().replaceAll("[^a-zA-Z0-9_,]", "").split(",");
			// Extra columns are allowed; every required header just has to appear somewhere in the
			// first line.
			return Stream.of(headers) .allMatch(fileHeader -> Stream.of(fileHeaders) .anyMatch(fileHeader::equals));
		} catch (IOException e) {
			executionResult.registerError("There was an error in reading headers from " + this.csvFilePath);
			logger.error("There was an error in reading headers from " + this.csvFilePath, e);
			return false;
		}
	}

	/**
	 * Move the file to rejected files folder.
	 */
	public void moveToRejected() {
		// The file is expected two levels below the root, as in root/in/name, so the target sits
		// beside "in"; a file in a deeper subfolder resolves to a different root.
		Path podRootPath = this.csvFilePath.getParent().getParent();
		moveTo(podRootPath.resolve(REJECTED_FOLDER + this.csvFilePath.getFileName()));
	}

	/**
	 * Move the file to processed files folder.
	 */
	public void moveToProcessed() {
		Path podRootPath = this.csvFilePath.getParent().getParent();
		moveTo(podRootPath.resolve(PROCESSED_FOLDER + this.csvFilePath.getFileName()));
	}

	/**
	 * Move the file from the current location to the given folder.
	 *
	 * @param destination file new given location to move in
	 */
	private void moveTo(Path destination) {
		try {
			if(!destination.toFile().getParentFile().exists())
			{
				destination.toFile().getParentFile().mkdirs();
			}
			// The stored path follows the file, so later moves and getFileName use the new
			// location; an existing file of the same name at the target is replaced.
			this.csvFilePath = Files.move(this.csvFilePath, destination, StandardCopyOption.REPLACE_EXISTING);
			this.executionResult.addReport("\nfile moved to " + destination.toAbsolutePath());
		} catch (IOException e) {
			this.executionResult.registerError("there was an error during file moving to" + destination.toAbsolutePath());
			logger.error("file moving to {} error \n {}", destination.toAbsolutePath(), e);
		}
	}

	/**
	 * The file contents in a list of PoD events.
	 *
	 * @return list of PoD events
	 */
	public List<Map<String, Object>> toPodEvents() {
		CsvMapper csvMapper = new CsvMapper();
		// An empty schema with a header makes the first line name the columns, so each row becomes
		// a map keyed by header name.
		CsvSchema podEventCsvSchema = CsvSchema.builder().build().withHeader();
		MappingIterator<Map<String, Object>> mappingIterator = null;
		try {
			mappingIterator = csvMapper.readerWithTypedSchemaFor(Map.class).with(podEventCsvSchema)
					.readValues(new File(this.csvFilePath.toUri()));
			return convertToType(mappingIterator.readAll());
		} catch (IOException e) {
			this.executionResult.registerError("there was a csv file parsing error");
			logger.error("there was a csv file parsing error");
			// A parse failure moves the file to rejected and returns an empty list, so the caller
			// stores nothing.
			moveToRejected();
			return Collections.emptyList();
		}
	}

	/**
	 * Convert the necessary pod event fields values to a type
	 *
	 * @param podEventLines all pod event lines
	 * @return pod event lines good typed
	 */
	private List<Map<String, Object>> convertToType(List<Map<String, Object>> podEventLines) {

		return podEventLines.stream().map(csvPodEventLine -> {

			HashMap<String, Object> convertedCsvPodEventLine = new HashMap<>();
			try {
				// convert boolean fields
				Arrays.asList("BORNE_FIXE", "SENSIBLE_PRM", "AUTOPRODUCTEUR", "AUTOCONSO_COLLECTIF", "TELE_OPER").stream()
						.filter(key -> Objects.nonNull(csvPodEventLine.get(key))).forEach(key -> {
							// Blank booleans become null; any other text becomes true only for
							// "true" in any case, and anything else becomes false.
							if (csvPodEventLine.get(key).toString().trim().isBlank())
								convertedCsvPodEventLine.put(key, null);
							else
								convertedCsvPodEventLine.put(key, Boolean.valueOf((String) csvPodEventLine.get(key)));
						});

				// keep numeric fields as is, blank values become null
				Arrays.asList("EVENT_ID", "PUISS_SOUSCRITE", "COEFF_LECTURE_COMPT", "NIV_OUVERT_COMPT",
						"INTENSITE_DISJONCTEUR", "PUISS_RACCORD", "PUISS_LIM").stream()
								.filter(key -> Objects.nonNull(csvPodEventLine.get(key))).forEach(key -> {
									if (csvPodEventLine.get(key).toString().isBlank())
										convertedCsvPodEventLine.put(key, null);
									else
										convertedCsvPodEventLine.put(key, csvPodEventLine.get(key));
								});

				// convert GPS fields
				Arrays.asList("GPS_LONGITUDE", "GPS_LATITUDE", "GPS_ALTITUDEVALEUR").stream()
						.filter(key -> Objects.nonNull(csvPodEventLine.get(key))).forEach(key -> {
							if (csvPodEventLine.get(key).toString().isBlank())
								convertedCsvPodEventLine.put(key, null);
							else
								convertedCsvPodEventLine.put(key, Double.valueOf((String) csvPodEventLine.get(key)));
						});

				// convert date fields
				Arrays.asList("DATE_DER_MODIF_FTA", "DATE_DER_AUGMENT_PS", "DATE_DER_DIMINU_PS", "DATE_COUP",
						"DATE_PREMIERE_POSE_LINKY").stream().filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
						.forEach(key -> {
							// A date that fails to parse is logged and its key is left out, so the
							// last step copies the raw text in its place.
							try {
								if (csvPodEventLine.get(key).toString().isBlank())
									convertedCsvPodEventLine.put(key, null);
								else
									convertedCsvPodEventLine.put(key, new SimpleDateFormat("dd/MM/yyyy")
											.parse(csvPodEventLine.get(key).toString()));
							} catch (ParseException e1) {
								this.executionResult.registerError("there was a csv file parsing error.");
								logger.error("{} date conversion failed", csvPodEventLine.get(key).toString(), e1);
							}
						});

				// keep the other fields as is when they are not null
				csvPodEventLine.forEach((key, value) -> {
					// Keys already converted, including the ones set to null, keep their converted
					// value; other blank fields are left out entirely.
					if (!convertedCsvPodEventLine.containsKey(key) && value != null
							&& !value.toString().trim().isBlank())
						convertedCsvPodEventLine.put(key, value);
				});

				return convertedCsvPodEventLine;
			} catch (Exception e) {
				this.executionResult.registerError("there was a csv file parsing error");
				logger.error("there was a csv file parsing error", e);
				return new HashMap<String, Object>();
			}
		}).collect(Collectors.toList());

	}

	/**
	 * Get the file name as string.
	 *
	 * @return the file name
	 */
	public String getFileName() {
		return this.csvFilePath.getFileName().toString();
	}

	/**
	 * Move the file to ongoing folder.
	 */
	public void moveToOngoing() {
		Path podRootPath = this.csvFilePath.getParent().getParent();
		moveTo(podRootPath.resolve(ONGOING_FOLDER + this.csvFilePath.getFileName()));
	}

	/**
	 * Generate list of type Map<String, Object>
	 * 
	 * @param listIdEvent the list of parameters value
	 * @return List des event PS
	 */
	public List<Map<String, Object>> toPsPodEvents(List<Long> listIdEvent) {

		CsvMapper mapper = new CsvMapper();
		CsvSchema schema = CsvSchema.builder().build().withHeader().withColumnSeparator(CSV_SEPARATOR.charAt(0));

		MappingIterator<Map<String, Object>> iterator = null;
		try {
			iterator = mapper.readerWithSchemaFor(Map.class).with(schema).readValues(this.csvFilePath.toFile());
			return converToPsPod(iterator.readAll(), listIdEvent);
		} catch (IOException | NumberFormatException e) {
			executionResult.registerError(String.format("Fichier PoD_Event %s est non conforme", getFileName()));
			logger.error("error when parsing file : " + getFileName(), e);
			moveToRejected();
			// Unlike toPodEvents, a parse failure returns null here.
			return null;
		}

	}

	/**
	 * Generate list Event PS
	 * 
	 * @param readAll     the list of same event_pd
	 * @param listIdEvent the list of parameters value
	 * @return List Event PS
	 */
	private List<Map<String, Object>> converToPsPod(List<Map<String, Object>> readAll, List<Long> listIdEvent) {

		// Rows are grouped only when equal IDs are adjacent; the same ID appearing again after
		// another one starts a second map.
		boolean isFindStartLine = true;
		Map<String, Object> mapPs = new HashMap<>();
		List<Map<String, Object>> listPs = new ArrayList<>();
		long idEventBefore = 0;
		int i = 1;

		for (final Map<String, Object> line : readAll) {
			// Every row must hold a numeric ID_HEADER; a missing or non-numeric value throws
			// NumberFormatException, which the caller treats as a parse failure.
			final long idEventCurrent = Long.parseLong(String.valueOf(line.get(FILE_FIELD_ID_HEADER)));

			if (!isFindStartLine) {
				if (idEventCurrent == idEventBefore) {

					// Rows sharing the previous ID_HEADER extend the current group; the counter i
					// numbers them, so three rows with ID_HEADER 7 give cf_pevent_ps_1 to
					// cf_pevent_ps_3 on one map.
					mapPs.put("cf_pevent_ps_".concat(String.valueOf(i)), line.get(FILE_FIELD_PS));
					mapPs.put("cf_pevent_ps_classe_".concat(String.valueOf(i)), line.get(FILE_FIELD_CLASSE_TEMPORELLE));

				} else {

					// An idEventBefore of 0 means no group has been finished yet, so an empty
					// group is not added; a header ID of 0 in the file is treated the same way.
					if (idEventBefore != 0) {
						listPs.add(mapPs);
					}

					i = 1;
					// Each new group's id is also appended to the caller's list, so that list is
					// filled as a side effect, in file order.
					listIdEvent.add(idEventCurrent);
					mapPs = new HashMap<>();
					mapPs.put(CF_PEVENT_ID_FIELD, idEventCurrent);
					mapPs.put("cf_pevent_ps_".concat(String.valueOf(i)), line.get(FILE_FIELD_PS));
					mapPs.put("cf_pevent_ps_classe_".concat(String.valueOf(i)), line.get(FILE_FIELD_CLASSE_TEMPORELLE));

				}
			} else {

				isFindStartLine = false;
				listIdEvent.add(idEventCurrent);
				mapPs.put(CF_PEVENT_ID_FIELD, idEventCurrent);
				mapPs.put("cf_pevent_ps_".concat(String.valueOf(i)), line.get(FILE_FIELD_PS));
				mapPs.put("cf_pevent_ps_classe_".concat(String.valueOf(i)), line.get(FILE_FIELD_CLASSE_TEMPORELLE));

			}
			idEventBefore = idEventCurrent;
			i++;

		}
		// The last group is never closed inside the loop, so it is added here; with no rows at all
		// this adds one empty map.
		listPs.add(mapPs);
		return listPs;

	}
}
