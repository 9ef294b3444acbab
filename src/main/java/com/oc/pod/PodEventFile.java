/*
 * Wraps one pod-event CSV file on disk, together with the job result that collects reports and
 * errors for it. A caller first checks the file name and header row, then parses the rows into
 * maps in one of two ways: typed per column in toPodEvents, or grouped by ID_HEADER into PS events
 * in toPsPodEvents. The file is moved between the ongoing, processed and rejected folders under
 * its grandparent directory, and each successful move updates the tracked path so later reads use
 * the new location. A parse failure registers an error, moves the file to rejected and returns an
 * empty list. Rejected rows can be written to a separate "_rejected" CSV in the rejected folder.
 */
package com.oc.pod;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.SequenceWriter;
import com.fasterxml.jackson.dataformat.csv.CsvGenerator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.util.StringUtil;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PodEventFile {
    public static final String CSV_SEPARATOR = ",";
    public static final String REJECTED_FOLDER = "rejected/";
    public static final String STARTS_WITH_FILE_C15 = "C15";
    public static final String STARTS_WITH_FILE_ADIF = "ADIF";
    public static final String STARTS_WITH_FILE_C12 = "C12";
    public static final String STARTS_WITH_FILE_PS = "B2B_PS";
    public static final String FILE_NAME = "_POD_EVENT_";
    public static final String FILE_TYPE = ".csv";
    public static final String CF_PEVENT_PS = "cf_pevent_ps_";
    public static final String CF_PEVENT_PS_CLASSE = "cf_pevent_ps_classe_";
    /**
     * Columns the header row must contain when the file name starts with C12, C15 or ADIF.
     */
    protected static final String[] FILE_HEADERS_TO_CHECK_CX = new String[]{"EVENT_ID", "EXT_ID"};
    private static final String FILE_FIELD_ID_HEADER = "ID_HEADER";
    /**
     * Columns the header row must contain when the file name starts with B2B_PS.
     */
    protected static final String[] FILE_HEADERS_TO_CHECK_PS = new String[]{"ID", FILE_FIELD_ID_HEADER};
    private static final String PROCESSED_FOLDER = "processed/";
    private static final String ONGOING_FOLDER = "ongoing/";
    private static final String CF_PEVENT_ID_FIELD = "cf_pevent_id";
    private static final String FILE_FIELD_PS = "PS";
    private static final String FILE_FIELD_CLASSE_TEMPORELLE = "CLASSE_TEMPORELLE";

    private static final Logger logger = LoggerFactory.getLogger(PodEventFile.class);
    /**
     * One pattern serves both directions: it parses the date columns when reading and formats Date
     * values back to text when rejected rows are saved.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    protected final JobExecutionResultImpl executionResult;
    /**
     * Not final because moveTo reassigns it after each successful move, so later reads, moves and
     * rejected-file paths follow the file.
     */
    private Path csvFilePath;


    public PodEventFile(JobExecutionResultImpl executionResult, Path csvFilePath) {
        this.executionResult = executionResult;
        this.csvFilePath = csvFilePath;
    }

    /**
     * The checks run left to right, so the file itself is only opened when the name contains
     * _POD_EVENT_ and ends with .csv. For example, "C15_POD_EVENT_1.csv" must then have EVENT_ID
     * and EXT_ID in its header row. An unrecognised prefix gives null headers and so false.
     */
    public boolean isValidPodFile() {
        String fileName = this.getFileName();
        return fileName.contains(FILE_NAME) && fileName.endsWith(FILE_TYPE) && this.hasHeaders(this.getHeaders(fileName));
    }

    /**
     * Returns null for any name that starts with none of the four known prefixes.
     */
    private String[] getHeaders(String fileName) {
        if (fileName.startsWith(STARTS_WITH_FILE_C12) || fileName.startsWith(STARTS_WITH_FILE_C15) || fileName.startsWith(STARTS_WITH_FILE_ADIF)) {
            return FILE_HEADERS_TO_CHECK_CX;
        } else if (fileName.startsWith(STARTS_WITH_FILE_PS)) {
            return FILE_HEADERS_TO_CHECK_PS;
        } else return null;
    }

    /**
     * Only the first line is read. Strip and the regex remove every character except letters,
     * digits, underscore and comma, so a header line such as "EVENT_ID", "EXT_ID" becomes
     * EVENT_ID,EXT_ID before it is split. An empty file yields a single empty name, so every
     * required header counts as missing.
     */
    private boolean hasHeaders(String... headers) {
        if (headers == null) {
            return false;
        }
        try (Stream<String> csvFileLines = Files.lines(this.csvFilePath)) {
            List<String> fileHeaders = Arrays
                    .stream(csvFileLines
                            .findFirst()
                            .orElse("")
                            .strip()
                            .replaceAll("[^a-zA-Z0-9_,]", "")
                            .split(CSV_SEPARATOR))
                    .toList();
            // Matching is exact and case-sensitive against the cleaned header names.
            List<String> missing = Stream.of(headers).filter(header -> !fileHeaders.contains(header)).toList();
            if (!missing.isEmpty()) {
                logger.error("these headers are missing {}", missing);
            }
            return missing.isEmpty();
        } catch (IOException e) {
            // A read failure is recorded on the job result and the method falls through to return
            // false.
            executionResult.registerError("There was an error in reading headers from " + this.csvFilePath);
            logger.error("There was an error {} in reading headers from {} ", e.getMessage(), this.csvFilePath);
            logger.error(e.getMessage(), e);
        }
        return false;
    }

    public void moveToRejected() {
        // The file must sit at least two levels deep: root/ongoing/x.csv is moved to
        // root/rejected/x.csv.
        Path podRootPath = this.csvFilePath.getParent().getParent();
        this.moveTo(podRootPath.resolve(REJECTED_FOLDER + this.csvFilePath.getFileName()));
    }

    public void moveToProcessed() {
        Path podRootPath = this.csvFilePath.getParent().getParent();
        this.moveTo(podRootPath.resolve(PROCESSED_FOLDER + this.csvFilePath.getFileName()));
    }

    /**
     * Missing destination folders are created first; the result of mkdirs is only logged. On
     * failure the error is registered, nothing is thrown and csvFilePath keeps its old value.
     */
    private void moveTo(Path destination) {
        try {
            if (!destination.toFile().getParentFile().exists()) {
                logger.debug("create parent file {}", destination.toFile().getParentFile().mkdirs());
            }
            // REPLACE_EXISTING overwrites any same-named file already at the destination, and
            // Files.move returns the target, which becomes the new tracked path.
            this.csvFilePath = Files.move(this.csvFilePath, destination, StandardCopyOption.REPLACE_EXISTING);
            this.executionResult.addReport("\nfile moved to " + destination.toAbsolutePath());
        } catch (IOException e) {
            this.executionResult.registerError("there was an error during file moving to" + destination.toAbsolutePath());
            logger.error("file moving to {} error \n {}", destination.toAbsolutePath(), e.getMessage());
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Every row is read into memory before conversion. On failure the file is moved to rejected
     * and an empty list is returned, so callers can only tell a failure from an empty file through
     * the job result.
     */
    public List<Map<String, Object>> toPodEvents() {
        CsvMapper csvMapper = new CsvMapper();
        // The schema declares no columns; withHeader makes the first line supply the map keys.
        CsvSchema podEventCsvSchema = CsvSchema.builder().build().withHeader();
        try (MappingIterator<Map<String, Object>> mappingIterator = csvMapper
                .readerWithTypedSchemaFor(Map.class)
                .with(podEventCsvSchema)
                .readValues(new File(this.csvFilePath.toUri()))) {
            // convertToType runs inside the try, so a NumberFormatException from a double column
            // is caught here and rejects the whole file.
            return this.convertToType(mappingIterator.readAll());
        } catch (IOException | NumberFormatException e) {
            this.executionResult.registerError("there was a csv file parsing error");
            logger.error("there was a csv file parsing error {}", e.getMessage());
            logger.error(e.getMessage(), e);
            this.moveToRejected();
        }
        return Collections.emptyList();
    }

    /**
     * Each row gets a fresh map. The typed helpers run first and claim their keys, then the loop
     * below copies every other non-blank value as read. Listed typed columns that are blank become
     * explicit null entries, while blank columns that are not listed are left out. For example,
     * {EVENT_ID:"", NAME:"", GPS_LATITUDE:"45.1"} becomes {EVENT_ID:null, GPS_LATITUDE:45.1}.
     */
    private List<Map<String, Object>> convertToType(List<Map<String, Object>> podEventLines) {
        return podEventLines
                .stream()
                .map(csvPodEventLine -> {
                    HashMap<String, Object> convertedCsvPodEventLine = new HashMap<>();
                    //String to boolean converting
                    this.parsingBooleanValues(csvPodEventLine, convertedCsvPodEventLine);
                    //integer fields: blank values to null
                    this.parsingIntegerValues(csvPodEventLine, convertedCsvPodEventLine);
                    //String to Double converting
                    this.parsingDoubleValues(csvPodEventLine, convertedCsvPodEventLine);
                    //String to Date converting
                    this.parsingDateValues(csvPodEventLine, convertedCsvPodEventLine);

                    //we consider every field that isn't an integer, boolean, double or date is a csv String field
                    csvPodEventLine.forEach((key, value) -> {
                        //exclude null or blank values (csv empty field) and values that have been previously converted
                        if (!convertedCsvPodEventLine.containsKey(key) && value != null && !value.toString().trim().isBlank()) {
                            // The containsKey check stops a raw string from overwriting a
                            // converted value or a deliberate null.
                            convertedCsvPodEventLine.put(key, value);
                        }
                    });

                    return convertedCsvPodEventLine;
                })
                .collect(Collectors.toList());
    }

    public String getFileName() {
        return this.csvFilePath.getFileName().toString();
    }

    public void moveToOngoing() {
        Path podRootPath = this.csvFilePath.getParent().getParent();
        this.moveTo(podRootPath.resolve(ONGOING_FOLDER + this.csvFilePath.getFileName()));
    }

    /**
     * listIdEvent is an output parameter: one id is appended each time a new event starts. Ids
     * appended before a mid-file parse failure stay in the caller's list.
     */
    public List<Map<String, Object>> toPsPodEvents(List<Long> listIdEvent) {
        CsvMapper mapper = new CsvMapper();
        CsvSchema schema = CsvSchema.builder().build().withHeader()
                .withColumnSeparator(CSV_SEPARATOR.charAt(0));
        try (MappingIterator<Map<String, Object>> iterator = mapper
                .readerWithSchemaFor(Map.class)
                .with(schema)
                .readValues(this.csvFilePath.toFile())) {
            return this.convertToPsPod(iterator.readAll(), listIdEvent);
        } catch (IOException | NumberFormatException e) {
            String fileName = this.getFileName();
            this.executionResult.registerError(String.format("Fichier PoD_Event %s est non conforme", fileName));
            logger.error("error when parsing file {} ==> {}", fileName, e.getMessage());
            logger.error(e.getMessage(), e);
            this.moveToRejected();
        }
        return Collections.emptyList();
    }

    /**
     * Consecutive lines with the same ID_HEADER are merged into one map, with their PS and
     * CLASSE_TEMPORELLE values under numbered keys. For example, ids 5,5,7 give [{cf_pevent_id:5,
     * cf_pevent_ps_1, cf_pevent_ps_classe_1, cf_pevent_ps_2, cf_pevent_ps_classe_2},
     * {cf_pevent_id:7, cf_pevent_ps_1, cf_pevent_ps_classe_1}] and add 5 and 7 to listIdEvent. The
     * same id appearing again later, after other ids, starts a separate map.
     */
    private List<Map<String, Object>> convertToPsPod(List<Map<String, Object>> readAll, List<Long> listIdEvent) {
        boolean isFindStartLine = true;
        Map<String, Object> mapPs = new HashMap<>();
        List<Map<String, Object>> listPs = new ArrayList<>();
        long idEventBefore = 0L;
        int i = 1;
        for (Map<String, Object> line : readAll) {
            // ID_HEADER must hold a number on every line; Long.parseLong throws
            // NumberFormatException otherwise, which the caller catches and then rejects the
            // file.
            long idEventCurrent = Long.parseLong(String.valueOf(line.get(FILE_FIELD_ID_HEADER)));

            if (!isFindStartLine) {
                //Same event id as the previous line: add the next PS to the current event
                if (idEventCurrent == idEventBefore) {
                    mapPs.put(CF_PEVENT_PS + i, line.get(FILE_FIELD_PS));
                    mapPs.put(CF_PEVENT_PS_CLASSE + i, line.get(FILE_FIELD_CLASSE_TEMPORELLE));
                }
                //Different event id from the previous line: start a new event
                else {
                    // Add the previous event to the list unless nothing was read before
                    if (idEventBefore != 0) {
                        // Put the map PS pod in the list PS pod
                        listPs.add(mapPs);
                    }
                    // Reset to 1 for the new event's first pair; the increment at the end of the
                    // loop then makes the next same-id line use index 2.
                    i = 1;
                    // add idEvent to the list of events
                    listIdEvent.add(idEventCurrent);
                    // Add idEventcurrent to the mapPs
                    mapPs = new HashMap<>();
                    mapPs.put(CF_PEVENT_ID_FIELD, idEventCurrent);

                    // Add PS to the Ps event
                    mapPs.put(CF_PEVENT_PS + i, line.get(FILE_FIELD_PS));

                    // add classeTemporelle to the classe temporelle event
                    mapPs.put(CF_PEVENT_PS_CLASSE + i, line.get(FILE_FIELD_CLASSE_TEMPORELLE));
                }
            } else { // First data line
                // Change the boolean is find start line
                isFindStartLine = false;
                // add idEvent to the list of events
                listIdEvent.add(idEventCurrent);
                // Add idEventcurrent to the mapPs
                mapPs.put(CF_PEVENT_ID_FIELD, idEventCurrent);

                // Add PS to the Ps event
                mapPs.put(CF_PEVENT_PS + i, line.get(FILE_FIELD_PS));
                // add classeTemporelle to the classe temporelle event
                mapPs.put(CF_PEVENT_PS_CLASSE + i, line.get(FILE_FIELD_CLASSE_TEMPORELLE));
            }
            // Compared against the next line's id to decide whether that line continues this
            // event.
            idEventBefore = idEventCurrent;
            i++;
        }
        // Add the last map Ps
        listPs.add(mapPs);
        return listPs;
    }

    /**
     * parsing String to boolean
     *
     * @param csvPodEventLine         csv row
     * @param convertedCsvPodEventLine csv row with corresponding java type
     */
    private void parsingBooleanValues(Map<String, Object> csvPodEventLine, Map<String, Object> convertedCsvPodEventLine) {
        // Boolean.valueOf gives true only for "true" in any letter case; "1" or "yes" becomes
        // false. The cast assumes the reader produced String values.
        Stream
                .of("BORNE_FIXE", "SENSIBLE_PRM", "AUTOPRODUCTEUR", "AUTOCONSO_COLLECTIF", "TELE_OPER")
                .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                .forEach(key -> {
                    Object obj = csvPodEventLine.get(key);
                    if (obj.toString().trim().isBlank()) {
                        convertedCsvPodEventLine.put(key, null);
                    } else {
                        convertedCsvPodEventLine.put(key, Boolean.valueOf((String) obj));
                    }
                });
    }

    /**
     * parsing to double values
     *
     * @param csvPodEventLine         csv row
     * @param convertedCsvPodEventLine csv row with corresponding java type
     */
    private void parsingDoubleValues(Map<String, Object> csvPodEventLine, Map<String, Object> convertedCsvPodEventLine) {
        // Double.valueOf throws NumberFormatException on text such as "45,1", which aborts the
        // whole file in toPodEvents; leading and trailing spaces are accepted.
        Stream
                .of("GPS_LONGITUDE", "GPS_LATITUDE", "GPS_ALTITUDEVALEUR")
                .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                .forEach(key -> {
                    if (csvPodEventLine.get(key).toString().isBlank()) {
                        convertedCsvPodEventLine.put(key, null);
                    } else {
                        convertedCsvPodEventLine.put(key, Double.valueOf((String) csvPodEventLine.get(key)));
                    }
                });
    }

    /**
     * parsing to date value
     *
     * @param csvPodEventLine         csv row
     * @param convertedCsvPodEventLine csv row with corresponding java type
     */
    private void parsingDateValues(Map<String, Object> csvPodEventLine, Map<String, Object> convertedCsvPodEventLine) {
        // Values must follow dd/MM/yyyy. A failed parse only registers an error: the key stays
        // unset, so the later copy loop in convertToType keeps the raw string for that column and
        // the row is still returned.
        Stream
                .of("DATE_DER_MODIF_FTA", "DATE_DER_AUGMENT_PS", "DATE_DER_DIMINU_PS", "DATE_COUP", "DATE_PREMIERE_POSE_LINKY")
                .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                .forEach(key -> {
                    try {
                        if (csvPodEventLine.get(key).toString().isBlank()) {
                            convertedCsvPodEventLine.put(key, null);
                        } else {
                            convertedCsvPodEventLine.put(key, this.dateFormat.parse(csvPodEventLine.get(key).toString()));
                        }
                    } catch (ParseException e) {
                        this.executionResult.registerError("there was a csv file parsing error.");
                        logger.error("{} date conversion failed", csvPodEventLine.get(key), e);
                    }
                });
    }

    /**
     * integer fields: blank values become null, other values are kept as read
     *
     * @param csvPodEventLine         csv row
     * @param convertedCsvPodEventLine csv row with corresponding java type
     */
    private void parsingIntegerValues(Map<String, Object> csvPodEventLine, Map<String, Object> convertedCsvPodEventLine) {
        // Only blank values are normalised to null; other values keep the form they were read in,
        // with no numeric conversion.
        Stream
                .of("EVENT_ID", "PUISS_SOUSCRITE", "COEFF_LECTURE_COMPT", "NIV_OUVERT_COMPT", "INTENSITE_DISJONCTEUR", "PUISS_RACCORD", "PUISS_LIM")
                .filter(key -> Objects.nonNull(csvPodEventLine.get(key)))
                .forEach(key -> {
                    if (csvPodEventLine.get(key).toString().isBlank()) {
                        convertedCsvPodEventLine.put(key, null);
                    } else {
                        convertedCsvPodEventLine.put(key, csvPodEventLine.get(key));
                    }
                });

    }
    /**
     * An empty set returns without creating a file. The columns come from the source file's header
     * row, with ERROR_MESSAGE appended when absent. Every value is written as a quoted string. A
     * write failure is only logged and is not registered on the job result.
     */
    public void saveRejectedEvents(Set<Map<String, Object>> rejectedEvents) {
        if (rejectedEvents.isEmpty()) {
            return;
        }

        CsvMapper csvMapper = new CsvMapper();

        CsvSchema.Builder builder = CsvSchema.builder();

        csvMapper.configure(CsvGenerator.Feature.ALWAYS_QUOTE_STRINGS, true);
        // Cleaned the same way as in hasHeaders; if the file cannot be read the list is empty and
        // the schema holds only ERROR_MESSAGE.
        List<String> headers = this.extractHeaders();
        headers.forEach(builder::addColumn);

        if (!headers.contains("ERROR_MESSAGE")) {
            builder.addColumn("ERROR_MESSAGE");
        }

        CsvSchema schema = builder
                .build()
                .withHeader()
                .withColumnSeparator(CSV_SEPARATOR.charAt(0))
                .withQuoteChar('"')
                .withUseHeader(true);

        // Built before writing, so the rejected folder exists by the time FileWriter opens the
        // file.
        Path rejectedFilePath = this.buildRejectedFilePath();

        try {
            // Each row keeps its entry order through LinkedHashMap; the merge function is never
            // used since entry keys are unique. Converting null to "" matters because
            // Collectors.toMap rejects null values.
            List<Map<String, String>> quotedList = rejectedEvents.stream()
                    .map(row -> row.entrySet().stream()
                            .collect(Collectors.toMap(
                                    Map.Entry::getKey,
                                    this.parsingValueToString(),
                                    (a, b) -> a,
                                    LinkedHashMap::new)))
                    .collect(Collectors.toList());
            // FileWriter truncates any earlier rejected file with the same name;
            // try-with-resources closes both writers.
            try (SequenceWriter sequenceWriter = csvMapper.writer(schema).writeValues(new FileWriter(rejectedFilePath.toFile()))) {
                sequenceWriter.writeAll(quotedList);
            }
            // The count is the size of the input set, reported only after the write succeeds.
            this.addReport(rejectedEvents.size() + " rejected events saved to " + rejectedFilePath.getFileName());
        } catch (IOException e) {
            logger.error("rejected events saving to {} error \n {}", rejectedFilePath.toAbsolutePath(), e.getMessage());
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * String.replace swaps every ".csv" in the name: "C15_POD_EVENT_1.csv" becomes
     * "C15_POD_EVENT_1_rejected.csv" under root/rejected/.
     */
    private Path buildRejectedFilePath() {
        String rejectedFileName = this.getFileName().replace(FILE_TYPE, "_rejected" + FILE_TYPE);
        Path podRootPath = this.csvFilePath.getParent().getParent();
        Path rejectedFilePath = podRootPath.resolve(REJECTED_FOLDER + rejectedFileName);

        if (!rejectedFilePath.getParent().toFile().exists()) {
            logger.debug("create rejected folder {}", rejectedFilePath.toFile().getParentFile().mkdirs());
        }
        return rejectedFilePath;
    }

    /**
     * Same first-line cleanup as hasHeaders. A read error is logged and gives an empty list
     * instead of an exception.
     */
    private List<String> extractHeaders() {
        try (Stream<String> csvFileLines = Files.lines(this.csvFilePath)) {
            return Arrays.stream(
                    csvFileLines
                            .findFirst()
                            .orElse("")
                            .strip()
                            .replaceAll("[^a-zA-Z0-9_,]", "")
                            .split(CSV_SEPARATOR))
                    .toList();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    /**
     * Null becomes "" and Date values use the shared dd/MM/yyyy pattern; everything else goes
     * through String.valueOf.
     */
    private Function<Map.Entry<String, Object>, String> parsingValueToString() {
        return e -> {
            Object value = e.getValue();
            if (value == null) {
                return "";
            }
            if (value instanceof Date date) {
                return this.dateFormat.format(date);
            }
            return String.valueOf(value);
        };
    }

    /**
     * Blank messages are dropped; the others are prefixed with a newline so each report starts on
     * its own line.
     */
    public void addReport(String message) {
        if (StringUtil.isNotBlank(message)) {
            this.executionResult.addReport("\n".concat(message));
        }
    }
}
