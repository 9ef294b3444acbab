/*
 * Checks, moves and parses one POD event CSV file for the import jobs. isFileValid accepts a file
 * by its name, csv extension and expected header names. toPodEvents removes stray quotes into a
 * temporary copy and reads the semicolon-separated rows as header-keyed maps. A flag picks the
 * converter: typed event fields per column, or subscribed-power slots for PS files. The move
 * methods relocate the file to sibling processed, rejected or ongoing folders and keep filePath
 * pointing at the new location. Parse failures are reported on the shared execution result and
 * send the file to rejected.
 */
package com.cytemex.pod;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PodEventValidator {
    /**
     * The two markers pick the expected header set; the PS marker does not contain the B2B marker
     * as a substring, so a name matches one of them or neither.
     */
    public static final String B2B_FILE = "B2B_POD_EVENT";
    public static final String PS_B2B_FILE = "B2B_PS_POD_EVENT";
    private static final String FILE_NAME = "POD_EVENT";
    private static final String FILE_TYPE = "csv";
    private static final String FILE_HEADER_B2B = "EVENT_ID,EXT_ID";
    private static final String FILE_HEADER_PS_B2B = "ID,ID_HEADER";
    private static final String PROCESSED_FOLDER = "processed/";
    private static final String REJECTED_FOLDER = "rejected/";
    private static final String ONGOING_FOLDER = "ongoing/";
    /**
     * Each column array lists the CSV columns that convertToType turns into one type. No name
     * appears in two arrays, so merging the results never overwrites a value, and columns left out
     * of every array are dropped.
     */
    private static final String[] columnsString = new String[]{"EXT_ID",
            "EVENT_NATURE", "GRID_CONTRACT", "ARP_EIC_CODE", "SUPPLIER_EIC_CODE", "ADDRESS_STREET_NUM",
            "ADDRESS_STREET", "ADDRESS_STAIRCASE", "ADDRESS_FLOOR", "LOCALITY", "ZIP_CODE", "CITY",
            "COUNTRY", "CODE_INSEE", "ETAT_CONTRACTUEL_IXNEBEX",
            "TYPE_HEBERGEMENT", "FTA", "CAL_FOUR", "CAL_DIST", "SEGMENT_PRM", "NUM_DEPANNAGE",
            "TYPE_COMPTEUR", "NUM_SERIE", "PPT_COMPT", "ACCESS_COMPT", "ID_PLAGE_HEURES_CREUSES",
            "PLAGE_HEURES_CREUSES", "CALIBRE_DISJONCTEUR", "PERIODICITE_RELEVE",
            "CAT_CLIENT", "RESID_CLIENT", "ETAT_ALIM_PRM", "DOMAINE_TENSION",
            "TENSION_LIVRAISON", "MODE_ALIMENTATION", "MOTIF_COUP", "LOCAL_COUP",
            "MOTIF_LIM", "BRANCHEMENT_PROVISOIRE", "GPS_ALTITUDEUNITE", "GPS_QUALITE",
            "EVENT_TYPE", "PROFIL", "PUISS_SOUSCRITE_UNITE", "ID_STRUCTURE_HOROSAISONNIERE",
            "ID_GROUPE_PERIODE_MOBILE", "PLAGE_REL", "MODE_TRAIT_COMPT", "TRANS_COURANT_POSITION"};
    private static final String[] columnsBoolean = new String[]{"BORNE_FIXE", "TELE_OPER",
            "SENSIBLE_PRM", "AUTOPRODUCTEUR", "AUTOCONSO_COLLECTIF"};
    private static final String[] columnsDouble = new String[]{"GPS_LONGITUDE","GPS_LATITUDE",  "GPS_ALTITUDEVALEUR"};
    private static final String[] columnsDate = new String[]{"EVENT_DATE", "DATE_DER_MODIF_FTA",
            "DATE_DER_AUGMENT_PS", "DATE_DER_DIMINU_PS", "DATE_COUP", "LAST_OT_UPDATE", "DATE_DER_MODIF_PS"};
    /**
     * Long columns are parsed through Double and truncated, so a decimal value is accepted.
     */
    private static final String[] columnsLong = new String[] {"EVENT_ID","PUISS_SOUSCRITE", "COEFF_LECTURE_COMPT", "INTENSITE_DISJONCTEUR", "NIV_OUVERT_COMPT",
            "PUISS_RACCORD", "PUISS_LIM"};
    final JobExecutionResultImpl executionResult;
    public Logger logger = LoggerFactory.getLogger(PodEventValidator.class);
    /**
     * Not final because toFolder replaces it with the moved file's path.
     */
    Path filePath;

    public PodEventValidator(JobExecutionResultImpl jobExecutionResultImpl, Path filePath) {
        this.filePath = filePath;
        this.executionResult = jobExecutionResultImpl;
    }

    /**
     * A null path returns false before any disk access; otherwise the name must contain POD_EVENT,
     * end in csv in any case and pass hasHeader.
     */
    public boolean isFileValid() {
        var fileName = filePath != null ? this.getFileName() : null;

        return fileName != null
                && fileName.contains(FILE_NAME)
                && FilenameUtils.getExtension(fileName).equalsIgnoreCase(FILE_TYPE)
                && hasHeader();
    }

    public boolean hasHeader() {
        // The B2B marker is tested first; a name with neither marker fails the header check
        // without reading the file.
        String headers = getFileName().contains(B2B_FILE) ? FILE_HEADER_B2B : getFileName().contains(PS_B2B_FILE) ? FILE_HEADER_PS_B2B : null;
        if (headers == null) {
            return false;
        }
        try (Stream<String> fileLine = Files.lines(filePath)) {
            // An empty file yields no header cells, so the header check fails.
            var currentHeader = fileLine.findFirst().map(header -> header.strip().split(",")).orElse(new String[0]);
            // Each expected name must be a substring of some cell of the first line split on
            // commas. A semicolon-separated first line "EVENT_ID;EXT_ID;..." becomes one cell,
            // which contains both EVENT_ID and EXT_ID, so it passes.
            return Arrays.asList(headers.split(",")).stream().allMatch(header -> Stream.of(currentHeader).anyMatch(currentH -> currentH.contains(header)));
        } catch (IOException e) {
            executionResult.registerError("There was an error in reading headers from " + filePath);
            logger.error("There was an error in reading headers from "+ filePath, e);
        }
        return false;
    }

    private void toFolder(String folder) {
        Path toPath = null;
        try {
            // Goes two levels up and into the target folder: base/in/x.csv becomes
            // base/processed/x.csv.
            toPath = filePath.getParent().getParent().resolve(folder + filePath.getFileName());
            Files.createDirectories(toPath.getParent());
            // Keeping the returned path makes getFileName and later moves act on the new location;
            // REPLACE_EXISTING overwrites a file of the same name there.
            filePath = Files.move(filePath, toPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // On failure the error is registered and logged, and filePath still points at the old
            // location.
            executionResult.registerError("error when moving file to " + toPath.toAbsolutePath());
            logger.error("error when moving file from " + getFileName() + " to " + toPath.getFileName().toString(), e);
        }

    }

    public void toProcessedFolder() {
        this.toFolder(PROCESSED_FOLDER);
    }

    public void toRejectedFolder() {
        this.toFolder(REJECTED_FOLDER);
    }

    public void toOngoingFolder() {
        this.toFolder(ONGOING_FOLDER);
    }

    // Writes a temporary copy of the file in which quoted fields have their inner quotes removed
    private Path preprocessFile(Path originalPath) throws IOException {
        List<String> lines = Files.readAllLines(originalPath);
        List<String> cleanedLines = new ArrayList<>();

        for (String line : lines) {
            // The -1 limit keeps trailing empty fields, so each line keeps its column count.
            String[] fields = line.split(";", -1);

            for (int i = 0; i < fields.length; i++) {
                String field = fields[i];
                // Only a field wrapped in quotes is changed: "a"b" becomes "ab", keeping the outer
                // pair and dropping inner quotes.
                if (field != null && field.length() >= 2 && field.startsWith("\"") && field.endsWith("\"")) {
                    String inner = field.substring(1, field.length() - 1).replace("\"", "");
                    fields[i] = "\"" + inner + "\"";
                }
            }

            cleanedLines.add(String.join(";", fields));
        }

        // The cleaned text goes to a new temporary file, and the original file stays as it was.
        Path tempFile = Files.createTempFile("cleaned_", ".csv");
        Files.write(tempFile, cleanedLines);
        return tempFile;
    }


    private String cleanQuotes(String input) {
        // Applies to a single value the same rule preprocessFile applies to each field.
        if (input == null || input.length() < 2) return input;

        if (input.startsWith("\"") && input.endsWith("\"")) {
            String inner = input.substring(1, input.length() - 1).replace("\"", "");
            return "\"" + inner + "\"";
        }

        return input;
    }

    public List<Map<String, Object>> toPodEvents(boolean isPsPod) {

        CsvMapper mapper = new CsvMapper();
        // With a header the first row supplies the map keys; the semicolon separator matches the
        // split in preprocessFile.
        CsvSchema schema = CsvSchema.builder()
                .build()
                .withHeader()
                .withColumnSeparator(';');

        MappingIterator<Map<String, Object>> iterator = null;

        try {

            Path fileToParse = preprocessFile(filePath);

            iterator = mapper.readerWithSchemaFor(Map.class).with(schema)
                    .readValues(fileToParse.toFile());

            // Both converters read the whole file into memory.
            if(!isPsPod) { return convertToType(iterator.readAll()); }
            else { return converToPsPod(iterator.readAll()); }

        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            // NumberFormatException is an IllegalArgumentException, so bad numbers and dates also
            // end here: the file is reported, moved to rejected, and null is returned, which
            // callers must handle.
            executionResult.addReport(String.format("Fichier PoD_Event %s est non conforme", getFileName()));
            logger.error("Error when parsing file : " + getFileName(), e);
            this.toRejectedFolder();
            return null;
        }
    }

    public List<Map<String, Object>> converToPsPod(List<Map<String, Object>> psPodLines) {
        // Each PS row becomes a map with ID_HEADER, indexClass and, for TURPE rows with a known
        // time class, one power slot and its class label.
        List<Map<String, Object>> podEventList = psPodLines.stream().map(psPod -> {

            Map<String, Object> convertedCsvPodEventLines = new HashMap<>();

            String type = (String) psPod.get("TYPE");
            String classTemporelle = (String) psPod.get("CLASSE_TEMPORELLE");
            String indexClass = "";

            // TYPE and CLASSE_TEMPORELLE are compared ignoring case. Other rows keep only
            // ID_HEADER and an empty indexClass.
            if (StringUtils.isNotEmpty(type) && type.equalsIgnoreCase("TURPE")) {
                if (StringUtils.isNotEmpty(classTemporelle)) {
                    if(classTemporelle.equalsIgnoreCase("HPH")) {
                        // A missing or non-numeric PS value throws here and is caught by
                        // toPodEvents, which rejects the file.
                        convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_1", Double.valueOf((String) psPod.get("PS")));
                        convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_classe_1", "HPH");
                        indexClass = "1";
                    }
                    if(classTemporelle.equalsIgnoreCase("HCH")) {
                        convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_2", Double.valueOf((String) psPod.get("PS")));
                        convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_classe_2", "HCH");
                        indexClass = "2";
                    }
                    // HPE and HPB share slot 3 with label HPE, and HCE and HCB share slot 4 with
                    // label HCE. For example, TYPE turpe, class hpb and PS "36" give
                    // cf_pevent_elec_puiss_souscrite_3 = 36.0 and indexClass "3".
                    if(classTemporelle.equalsIgnoreCase("HPE") || classTemporelle.equalsIgnoreCase("HPB")) {
                        convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_3", Double.valueOf((String) psPod.get("PS")));
                        convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_classe_3", "HPE");
                        indexClass = "3";
                    }
                    if(classTemporelle.equalsIgnoreCase("HCE") || classTemporelle.equalsIgnoreCase("HCB")) {
                        convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_4", Double.valueOf((String) psPod.get("PS")));
                        convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_classe_4", "HCE");
                        indexClass = "4";
                    }
                    if(classTemporelle.equalsIgnoreCase("Pointe")) {
                        convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_5", Double.valueOf((String) psPod.get("PS")));
                        convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_classe_5", "POINTE");
                        indexClass = "5";
                    }
                }
            }
            convertedCsvPodEventLines.put("ID_HEADER", psPod.get("ID_HEADER"));
            convertedCsvPodEventLines.put("indexClass", indexClass);
            return convertedCsvPodEventLines;
        }).collect(Collectors.toList());

        return podEventList;
    }

    private List<Map<String, Object>> convertToType(List<Map<String, Object>> podLines) {
        List<Map<String, Object>> podEvent = podLines.stream().map(csvLines -> {
            Map<String, Object> convertedCsvPodEventLines = new HashMap<>();

            // The row is rebuilt from the five typed groups, so only listed columns survive.
            convertedCsvPodEventLines.putAll(convertToPodType(csvLines, String.class, columnsString));
            convertedCsvPodEventLines.putAll(convertToPodType(csvLines, Boolean.class, columnsBoolean));
            convertedCsvPodEventLines.putAll(convertToPodType(csvLines, Double.class, columnsDouble));
            convertedCsvPodEventLines.putAll(convertToPodType(csvLines, Date.class, columnsDate));
            convertedCsvPodEventLines.putAll(convertToPodType(csvLines, Long.class, columnsLong));

            return convertedCsvPodEventLines;
        }).collect(Collectors.toList());

        return podEvent;
    }

    private Map<String, Object> convertToPodType(Map<String, Object> line, Class<?> type, String... columns) {
        Map<String, Object> newLine = new HashMap<>();
        // A column absent from the row or holding null gets no key at all, while a blank value
        // gets a key mapped to null.
        Arrays.asList(columns).stream().filter(key -> !Objects.isNull(line.get(key))).forEach(column -> {
            if (line.get(column).toString().isBlank()) {
                newLine.put(column, null);
            } else {
                switch (type.getSimpleName()) {
                    case "String" -> {
                        String originalValue = (String) line.get(column);
                        // String values pass through cleanQuotes, so a value still wrapped in
                        // quotes loses any inner quotes.
                        newLine.put(column, cleanQuotes(originalValue));
                    }
                    case "Boolean" -> {
                        // Boolean.valueOf gives true only for "true" in any case; every other text
                        // becomes false.
                        newLine.put(column, Boolean.valueOf((String) line.get(column)));
                    }
                    case "Double" -> {
                       newLine.put(column, Double.valueOf((String) line.get(column)));
                    }
                    case "Date" -> {
                        try {
                            // On a parse error the file is moved to rejected and conversion
                            // stops, so toPodEvents returns null.
                            newLine.put(column, new SimpleDateFormat("yyyy-MM-dd").parse(line.get(column).toString()));
                        } catch (ParseException e) {
                            executionResult.registerError("There was a csv file parsing error.");
                            logger.error("Error while parsing. Conversion failed", e);
                            this.toRejectedFolder();
                            throw new IllegalArgumentException("Unparseable date in column " + column, e);
                        }
                    }
                    case "Long" -> {
                        // For example, "12.7" becomes 12 because the fraction is truncated.
                        newLine.put(column, Double.valueOf((String)line.get(column)).longValue());
                    }
                }
            }
        });
        return newLine;
    }

    public String getFileName() {
        // With no path the name is the empty string, which fails every name check in isFileValid.
        return this.filePath != null ? this.filePath.getFileName().toString() : "";
    }


}
