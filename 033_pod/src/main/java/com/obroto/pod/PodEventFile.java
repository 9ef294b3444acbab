/*
 * Wraps one pod-event CSV file inside a pod folder tree. It checks the file's name and header
 * line, moves the file between sibling folders, and parses its rows into typed maps. The path
 * field is replaced after each successful move, so later moves and getFileName use the current
 * location. Errors are registered on the shared job result and logged, never thrown. The moves
 * assume the file sits one level below the pod root; for example, root/ongoing/x.csv moves to
 * root/processed/x.csv.
 */
package com.obroto.pod;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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


    public Logger logger  = LoggerFactory.getLogger(PodEventFile.class);
    public static final String CSV_SEPARATOR = ",";
    /**
     * Each of these names must appear as a whole column name somewhere in the first line, in any
     * order.
     */
    public static final String[] HEADERS_TO_CHECK = {
            "EVENT_ID",
            "EXT_ID"
    };

    /**
     * Shared result: every error and report from this class is added to it.
     */
    protected final JobExecutionResultImpl executionResult;
    /**
     * Relative to the pod root. The trailing slash lets the file name be appended by plain string
     * concatenation.
     */
    public static final String REJECTED_FOLDER = "rejected/";
    private static final String PROCESSED_FOLDER = "processed/";
    private static final String ONGOING_FOLDER = "ongoing/";
    /**
     * Not final, because moveTo replaces it with the destination returned by a successful move.
     */
    private Path csvFilePath;

    public PodEventFile(JobExecutionResultImpl executionResult, Path csvFilePath) {
        this.executionResult = executionResult;
        this.csvFilePath = csvFilePath;
    }

    /**
     * @return true if the file matches all constraints defined by the business process
     * @apiNote this method check validation constraints including filename and headers
     */
    public boolean isValidPodFile() {
        String fileName = csvFilePath.getFileName().toString();
        // The name checks are case-sensitive. Example: "POD_EVENT_A.csv" passes, while
        // "pod_event_a.csv" fails. Because && short-circuits, the file is opened only after the
        // name checks pass.
        return fileName.startsWith("POD_EVENT") && fileName.endsWith(".csv") && hasHeaders(HEADERS_TO_CHECK);
    }

    private boolean hasHeaders(String... headers) {
        try (Stream<String> csvFileLines = Files.lines(csvFilePath)) {
            // The first line is stripped, every character other than letters, digits, underscore
            // and comma is removed (quotes included), and the rest is split on commas. Example:
            // "\"EVENT_ID\",\"EXT_ID\"" gives EVENT_ID and EXT_ID. An empty file yields one empty
            // name and fails the check.
            String[] fileHeaders = csvFileLines.findFirst().orElse("").strip().replaceAll("[^a-zA-Z0-9_,]", "").split(CSV_SEPARATOR);
            return Stream.of(headers)
                    .allMatch(fileHeader -> Stream.of(fileHeaders).anyMatch(fileHeader::equals));
        } catch (IOException e) {
            executionResult.registerError("There was an error in reading headers from " + csvFilePath);
            logger.error("There was an error in reading headers from " + csvFilePath, e);
            return false;
        }
    }

    public void moveToRejected() {
        // The first getParent gives the folder holding the file; the second gives the pod root
        // that holds the sibling folders.
        var podRootPath = csvFilePath.getParent().getParent();
        moveTo(podRootPath.resolve(PodEventFile.REJECTED_FOLDER + csvFilePath.getFileName()));
    }

    public void moveToProcessed() {
        var podRootPath = csvFilePath.getParent().getParent();
        moveTo(podRootPath.resolve(PROCESSED_FOLDER + csvFilePath.getFileName()));
    }

    private void moveTo(Path destination) {
        try {
            // Files.move without options fails when the destination already exists. The field then
            // keeps the old path and an error is registered.
            this.csvFilePath = Files.move(csvFilePath, destination);
            executionResult.addReport("\nfile moved to " + destination.toAbsolutePath());
        } catch (IOException e) {
            executionResult.registerError("there was an error during file moving to" + destination.toAbsolutePath());
            logger.error("file moving to {} error \n {}", destination.toAbsolutePath(), e);
        }
    }

    public List<Map<String, Object>> toPodEvents() {
        CsvMapper csvMapper = new CsvMapper();
        // No columns are declared; withHeader makes the file's first row supply the map keys for
        // every later row.
        CsvSchema podEventCsvSchema = CsvSchema.builder().build().withHeader();
        MappingIterator<Map<String, Object>> mappingIterator = null;
        try {
            mappingIterator = csvMapper.readerWithTypedSchemaFor(Map.class)
                    .with(podEventCsvSchema)
                    .readValues(new File(csvFilePath.toUri()));
            // All rows are read into memory before conversion.
            return convertToType(mappingIterator.readAll());
        } catch (IOException e) {
            this.executionResult.registerError("there was a csv file parsing error");
            logger.error("there was a csv file parsing error");
            // On a read failure, the file is moved to rejected and the method falls through to an
            // empty list. An empty result therefore covers both a file with no rows and a file
            // that failed to parse.
            moveToRejected();
        }
        return Collections.emptyList();
    }

    /**
     * Each row becomes a new map. Listed boolean, numeric-text, coordinate and date columns are
     * converted, a blank listed value becomes an explicit null entry, and every other non-null
     * column is copied as is. Any uncaught exception in a row turns that row into an empty map, so
     * the row count is kept.
     */
    private List<Map<String, Object>> convertToType(List<Map<String, Object>> podEventLines) {
        return podEventLines.stream().map(csvPodEventLine -> {
            HashMap<String, Object> convertedCsvPodEventLine = new HashMap<>();
            try {
                Arrays.asList("BORNE_FIXE", "SENSIBLE_PRM", "AUTOPRODUCTEUR", "AUTOCONSO_COLLECTIF", "TELE_OPER")
                        .stream()
                        .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                        .forEach(key -> {
                            if (csvPodEventLine.get(key).toString().isBlank()) {
                                convertedCsvPodEventLine.put(key, null);
                            } else {
                                // Boolean.valueOf gives true only for "true" in any letter case;
                                // values such as "1" or "oui" become false.
                                convertedCsvPodEventLine.put(key, Boolean.valueOf((String) csvPodEventLine.get(key)));
                            }
                        });

                // These columns keep their text value; only blank values are replaced by null.
                Arrays.asList("EVENT_ID", "PUISS_SOUSCRITE", "COEFF_LECTURE_COMPT", "NIV_OUVERT_COMPT", "INTENSITE_DISJONCTEUR", "PUISS_RACCORD", "PUISS_LIM")
                        .stream()
                        .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                        .forEach(key -> {
                            if (csvPodEventLine.get(key).toString().isBlank()) {
                                convertedCsvPodEventLine.put(key, null);
                            } else {
                                convertedCsvPodEventLine.put(key, csvPodEventLine.get(key));
                            }
                        });

                Arrays.asList("GPS_LONGITUDE", "GPS_LATITUDE", "GPS_ALTITUDEVALEUR")
                        .stream()
                        .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                        .forEach(key -> {
                            if (csvPodEventLine.get(key).toString().isBlank()) {
                                convertedCsvPodEventLine.put(key, null);
                            } else {
                                // A value that is not a number throws NumberFormatException. The
                                // outer catch then turns the whole row into an empty map.
                                convertedCsvPodEventLine.put(key, Double.valueOf((String) csvPodEventLine.get(key)));
                            }
                        });

                Arrays.asList("DATE_DER_MODIF_FTA", "DATE_DER_AUGMENT_PS", "DATE_DER_DIMINU_PS", "DATE_COUP")
                        .stream()
                        .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                        .forEach(key -> {
                            // A date parse error is caught here, so no entry is put for this key.
                            // The copy loop below then adds the original text, and the row keeps
                            // the unparsed string.
                            try {
                                if (csvPodEventLine.get(key).toString().isBlank()) {
                                    convertedCsvPodEventLine.put(key, null);
                                } else {
                                    // SimpleDateFormat is lenient by default, so a day past the
                                    // end of its month rolls over into the next month instead of
                                    // failing.
                                    convertedCsvPodEventLine.put(key, new SimpleDateFormat("dd/MM/yyyy").parse(csvPodEventLine.get(key).toString()));
                                }
                            } catch (ParseException e) {
                                executionResult.registerError("there was a csv file parsing error.");
                                logger.error("{} date conversion failed", csvPodEventLine.get(key).toString(), e);
                            }

                        });

                // Copies the columns that the typed lists did not handle. Null values are skipped
                // here, unlike blank typed columns, which are kept as explicit null entries.
                csvPodEventLine.forEach((key, value) -> {
                    if (!convertedCsvPodEventLine.containsKey(key) && value != null) {
                        convertedCsvPodEventLine.put(key, value);
                    }
                });

            } catch (Exception e) {
                executionResult.registerError("there was a csv file parsing error");
                logger.error("there was a csv file parsing error", e);
                return new HashMap<String, Object>();

            }
            return convertedCsvPodEventLine;
        }).collect(Collectors.toList());
    }

    public String getFileName() {
        return csvFilePath.getFileName().toString();
    }

    public void moveToOngoing() {
        var podRootPath = csvFilePath.getParent().getParent();
        // Moves the file into the ongoing folder beside its current folder.
        moveTo(podRootPath.resolve(ONGOING_FOLDER + csvFilePath.getFileName()));
    }
}
