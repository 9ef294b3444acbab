package org.cyberix.custom.job;

import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class CSVProcessor {
    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by every caller, so
     * csvColToDate synchronizes on it while parsing. It parses leniently, so
     * "2024-13-01" rolls over into the next year instead of failing.
     */
    private static final SimpleDateFormat SDF_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");

    private static final Logger log = LoggerFactory.getLogger(CSVProcessor.class);

    /**
     * Méthode pour lire le fichier CSV, regrouper les lignes par une colonne spécifique
     * @param filePath      Chemin du fichier CSV
     * @param columnName    Nom de la colonne à utiliser pour le groupement
     * @return              Une Map où la clé est la valeur de la colonne et la valeur est une List de Map représentant les lignes courantes
     * @throws IOException  En cas d'erreur lecture fichier
     */
    public static Map<String, List<Map<String, String>>> groupByColumn(String filePath, String columnName) throws IOException {
        Map<String, List<Map<String, String>>> groupedLines = new HashMap<>();

        try (BufferedReader fileReader = new BufferedReader(new FileReader(filePath)); CSVReader reader = new CSVReader(fileReader)) {

            String[] header = reader.readNext();
            if (header == null) {
                throw new BusinessException("Le fichier CSV est vide.");
            }

            // Trouver l'index de la colonne à utiliser pour le regroupement
            int columnIndex = Arrays.asList(header).indexOf(columnName);
            if (columnIndex == -1) {
                throw new BusinessException("La colonne de regroupement spécifiée n'existe pas.");
            }

            // Lire les données et les regrouper
            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                // The same length rule applies to the key: a row shorter than columnIndex + 1
                // fails here before the map is built.
                String key = nextLine[columnIndex]; // Extraire la valeur de la colonne utilisée pour le regroupement
                Map<String, String> rowMap = new HashMap<>(header.length);
                for (int i = 0; i < header.length; i++) {
                    // Each data row must have at least as many fields as the header, or this
                    // throws ArrayIndexOutOfBoundsException; extra fields past the header are
                    // dropped. A duplicate header name keeps only the last field's value.
                    rowMap.put(header[i], nextLine[i]);
                }
                // Ajouter la ligne dans le groupe approprié
                groupedLines.computeIfAbsent(key, k -> new ArrayList<>(10)).add(rowMap);
            }
        }

        return groupedLines;
    }

    /**
     * Méthode pour valider la presence des colonnes
     * Leves une exception si une colonnes est manquante ou vide
     * @param map     ligne a verifier
     * @param keys       colonnes a  verifier
     */
    public static void validateMandatoryColumns(Map<String, String> map, String[] keys, String ref, int lineNumber) {
        for (String key : keys) {
            // A column that is missing and a column that is present but blank give different error
            // codes. The check stops at the first failing key, in the order of keys.
            if (!map.containsKey(key)) {
                throw new BusinessException("Ligne : " + lineNumber + " ERR_CHAMPS_MANQUANT : " + key + ", REF : " + ref);
            }
            if (StringUtils.isBlank(map.get(key))) {
                throw new BusinessException("Ligne : " + lineNumber + " ERR_CHAMPS_VIDE : " + key + ", REF : " + ref);
            }
        }
    }

    /**
     * @param csvLine       ligne en  cours
     * @param colName       nom de la colonnes a parser
     * @param ref           numeor de ref a utiliser dans le message d'erreur si exception
     * @param lineNumber    numero de la ligne dans le message d'erreur
     * @return              Date , null si pas de valeur
     */
    public static Date csvColToDate(Map<String, String> csvLine, String colName, String ref, int lineNumber) {
        // A missing column and a blank value both give null, so callers cannot tell them apart;
        // use validateMandatoryColumns first when the value is required.
        String colStringValue = csvLine.getOrDefault(colName, null);
        if (StringUtils.isNotBlank(colStringValue)) {
            try {
                log.info("csvColToDate value to parse : {}", colStringValue);
                synchronized (SDF_YYYY_MM_DD) {
                    return SDF_YYYY_MM_DD.parse(colStringValue);
                }
            } catch (Exception e) {
                throw new BusinessException("Ligne : " + lineNumber + "Invalid date format for " + colName + " REF : " + ref);
            }
        }
        return null;
    }

    /**
     * @param csvLine       ligne en  cours
     * @param colName       nom de la colonnes a parser
     * @param ref           numeor de ref a utiliser dans le message d'erreur si exception
     * @param lineNumber    numero de la ligne dans le message d'erreur
     * @return              BigDecimal, null si pas de valeur
     */
    public static BigDecimal csvColToBigDecimal(Map<String, String> csvLine, String colName, String ref, int lineNumber) {
        String colStringValue = csvLine.getOrDefault(colName, null);
        if (StringUtils.isNotBlank(colStringValue)) {
            try {
                BigDecimal bigDecimalValue = new BigDecimal(colStringValue);
                // Every value is rounded to 12 decimals, half up, to fit numeric(23,12):
                // "1.0000000000005" becomes 1.000000000001. The 23-digit precision itself is not
                // checked here, so too many integer digits still pass.
                bigDecimalValue = bigDecimalValue.setScale(12, RoundingMode.HALF_UP);  // numeric(23,12)
                return bigDecimalValue;
            } catch (Exception e) {
                throw new BusinessException("Ligne : " + lineNumber + " Invalid Numeric format for " + colName + " REF : " + ref + " expected (numeric(23,12))");
            }
        }
        return null;
    }

    /**
     * @param csvLine       ligne en  cours
     * @param colName       nom de la colonnes a parser
     * @param ref           numeor de ref a utiliser dans le message d'erreur si exception
     * @param lineNumber    numero de la ligne dans le message d'erreur
     * @return              Long, null si pas de valeur
     */
    public static Long csvColToLong(Map<String, String> csvLine, String colName, String ref, int lineNumber) {
        String colStringValue = csvLine.getOrDefault(colName, null);
        if (StringUtils.isNotBlank(colStringValue)) {
            try {
                // The text must be a plain integer within the long range. Surrounding spaces,
                // decimals and overflow all fail, for example "12.0" or " 12".
                return Long.parseLong(colStringValue);
            } catch (Exception e) {
                throw new BusinessException("Ligne : " + lineNumber + " Invalid Long format for " + colName + " REF : " + ref);
            }
        }
        return null;
    }


    /**
     * @param csvLine       ligne en  cours
     * @param colName       nom de la colonnes a parser
     * @param ref           numeor de ref a utiliser dans le message d'erreur si exception
     * @param lineNumber    numero de la ligne dans le message d'erreur
     * @return              Double, null si pas de valeur
     */
    public static Double csvColToDouble(Map<String, String> csvLine, String colName, String ref, int lineNumber) {
        String colStringValue = csvLine.getOrDefault(colName, null);
        if (StringUtils.isNotBlank(colStringValue)) {
            try {
                // Double.parseDouble trims spaces and also accepts forms such as "NaN", "Infinity"
                // or "1e3".
                return Double.parseDouble(colStringValue);
            } catch (Exception e) {
                throw new BusinessException("Ligne : " + lineNumber + " Invalid Double format for " + colName + " REF : " + ref);
            }
        }
        return null;
    }


    /**
     * Holds one row together with its data line number, so callers can still report errors by line
     * after the rows have been regrouped.
     */
    public static class LineData {
        private final int lineNumber;
        private final LinkedHashMap<String, String> data;

        public LineData(int lineNumber, LinkedHashMap<String, String> data) {
            this.lineNumber = lineNumber;
            this.data = data;
        }

        public int getLineNumber() {
            return lineNumber;
        }

        public LinkedHashMap<String, String> getData() {
            return data;
        }

        @Override
        public String toString() {
            return "LineData{" + "lineNumber=" + lineNumber + ", data=" + data + '}';
        }
    }

    public static Map<String, List<LineData>> groupCsvLinesByColumn(String filePath, String columnName) throws IOException {
        // Defaults to a header line and ';' as the separator, while groupByColumn uses the
        // CSVReader default separator.
        return groupCsvLinesByColumn(filePath, columnName, true, ';');
    }

    public static Map<String, List<LineData>> groupCsvLinesByColumn(String filePath, String columnName, boolean ignoreHeader, char separator) throws IOException {
        Map<String, List<LineData>> groupedLines = new HashMap<>();

        try (BufferedReader fileReader = new BufferedReader(new FileReader(filePath)); CSVReader reader = new CSVReader(fileReader, separator)) {
            // When ignoreHeader is false, nothing is read and an empty map is returned, because
            // grouping needs the header to find the column.
            if(ignoreHeader) {
                String[] header = reader.readNext();
                if (header == null) {
                    // This overload reports an empty file or an unknown column as IOException,
                    // while groupByColumn throws BusinessException for the same cases.
                    throw new IOException("Le fichier CSV est vide.");
                }

                int columnIndex = Arrays.asList(header).indexOf(columnName);
                if (columnIndex == -1) {
                    throw new IOException("La colonne de regroupement spécifiée n'existe pas.");
                }

                // The line number counts data rows from 1 and does not include the header, so the
                // first row after the header is 1, not the file line 2. It follows file order
                // across all groups.
                int lineNumber = 1;
                String[] nextLine;
                while ((nextLine = reader.readNext()) != null) {
                    String key = nextLine[columnIndex];
                    // LinkedHashMap keeps the header's column order for each row, unlike
                    // groupByColumn, which uses a HashMap.
                    LinkedHashMap<String, String> rowMap = new LinkedHashMap<>(header.length);
                    for (int i = 0; i < header.length; i++) {
                        rowMap.put(header[i], nextLine[i]);
                    }

                    LineData lineData = new LineData(lineNumber, rowMap);
                    // The groups map is a HashMap, so the order of keys is not the file order.
                    // Within one key, rows keep the order they were read in.
                    groupedLines.computeIfAbsent(key, k -> new ArrayList<>()).add(lineData);
                    lineNumber++;
                }
            }
        }

        return groupedLines;
    }

    public static List<List<String>> getCSVAllContent(String filePath, char separator) throws IOException {
        List<List<String>> lines = new ArrayList<>();
        try (BufferedReader fileReader = new BufferedReader(new FileReader(filePath)); CSVReader reader = new CSVReader(fileReader, separator)) {
            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                // Each row is copied into its own ArrayList, so callers may change it. Rows can
                // have different lengths.
                List<String> columns = new ArrayList<>(Arrays.asList(nextLine));
                lines.add(columns);
            }

            // Checked only after reading, so a file with no lines at all is an error, while a
            // single header-only line is returned as content.
            if (lines.isEmpty()) {
                throw new IOException("Le fichier CSV est vide.");
            }
        }
        return lines;
    }
}
