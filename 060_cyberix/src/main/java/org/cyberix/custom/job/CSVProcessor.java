/*
 * Reads CSV files into per-row maps keyed by header names and groups those rows by the value of
 * one column. It also converts single cells of such row maps into Date, BigDecimal, Long or Double
 * values, throwing a BusinessException that carries the line number and a reference on malformed
 * data. Callers first group a file with groupByColumn or groupCsvLinesByColumn, then pass each row
 * map with its line number to validateMandatoryColumns and the csvColTo helpers. The converters
 * share one date parser guarded by a lock, and each converter returns null for an absent or blank
 * cell.
 */
package org.cyberix.custom.job;

import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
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
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance must lock on it,
	 * as csvColToDate does; its default lenient mode also rolls out-of-range month or day values
	 * into the next period instead of failing.
	 */
	private static final SimpleDateFormat SDF_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");
	private static final Logger log = LoggerFactory.getLogger(CSVProcessor.class);

	/**
	 * Uses the default comma separator and treats the first row as the header; groups are keyed by
	 * the raw cell text, so keys that differ only in spacing or case form separate groups, and
	 * each list keeps file order while the HashMap keeps no group order.
	 */
	public static Map<String, List<Map<String, String>>> groupByColumn(String filePath, String columnName) throws IOException {
		Map<String, List<Map<String, String>>> groupedLines = new HashMap<>();

		try (BufferedReader fileReader = new BufferedReader(new FileReader(filePath));
				CSVReader reader = new CSVReader(fileReader)) {

			// Lecture de l'en-tête
			String[] header = reader.readNext();
			if (header == null) {
				throw new BusinessException("Le fichier CSV est vide.");
			}

			// Index de la colonne utilisée pour le regroupement
			int columnIndex = Arrays.asList(header).indexOf(columnName);
			if (columnIndex == -1) {
				throw new BusinessException("La colonne de regroupement spécifiée n'existe pas.");
			}

			// Regroupement des lignes
			String[] nextLine;
			while ((nextLine = reader.readNext()) != null) {
				// Valeur de la colonne utilisée pour le regroupement
				String key = nextLine[columnIndex];

				// Ajout de la ligne dans le groupe correspondant
				Map<String, String> rowMap = new HashMap<>(header.length);
				// Each data row must have at least as many fields as the header, otherwise
				// indexing nextLine throws; extra trailing fields are dropped, and a repeated
				// header name keeps the value of its last column.
				for (int i = 0; i < header.length; i++) {
					rowMap.put(header[i], nextLine[i]);
				}
				groupedLines.computeIfAbsent(key, k -> new ArrayList<Map<String, String>>(10)).add(rowMap);
			}
		}

		return groupedLines;
	}

	// Vérification des colonnes obligatoires
	public static void validateMandatoryColumns(Map<String, String> map, String[] keys, String ref, int lineNumber) {
		// Stops at the first failing key in the order given; a key absent from the map is reported
		// as missing, while a present key whose value is null, empty or whitespace is reported as
		// empty.
		for (String key : keys) {
			if (!map.containsKey(key)) {
				throw new BusinessException("Ligne : " + lineNumber + " ERR_CHAMPS_MANQUANT : " + key + ", REF : " + ref);
			}
			if (StringUtils.isBlank(map.get(key))) {
				throw new BusinessException("Ligne : " + lineNumber + " ERR_CHAMPS_VIDE : " + key + ", REF : " + ref);
			}
		}
	}

	/**
	 * Returns null for an absent or blank cell, so callers that need a value must call
	 * validateMandatoryColumns first; any parse failure becomes a BusinessException without the
	 * original cause.
	 */
	public static Date csvColToDate(Map<String, String> csvLine, String colName, String ref, int lineNumber) {
		String colStringValue = csvLine.getOrDefault(colName, null);
		if (StringUtils.isNotBlank(colStringValue)) {
			try {
				log.info("csvColToDate value to parse : {}", colStringValue);
				synchronized (SDF_YYYY_MM_DD) {
					// Parses from the start of the string with pattern yyyy-MM-dd and ignores any
					// characters left after a complete date.
					return SDF_YYYY_MM_DD.parse(colStringValue);
				}
			} catch (Exception e) {
				throw new BusinessException("Ligne : " + lineNumber + "Invalid date format for " + colName + " REF : " + ref);
			}
		} else {
			return null;
		}
	}

	public static BigDecimal csvColToBigDecimal(Map<String, String> csvLine, String colName, String ref, int lineNumber) {
		String colStringValue = csvLine.getOrDefault(colName, null);
		if (StringUtils.isNotBlank(colStringValue)) {
			try {
				BigDecimal bigDecimalValue = new BigDecimal(colStringValue);
				// Fixes the scale at 12 decimals with half-up rounding: 1.5 becomes 1.500000000000
				// and 0.1234567890125 becomes 0.123456789013.
				bigDecimalValue = bigDecimalValue.setScale(12, BigDecimal.ROUND_HALF_UP);
				return bigDecimalValue;
			} catch (Exception e) {
				throw new BusinessException(
						"Ligne : " + lineNumber + " Invalid Numeric format for " + colName + " REF : " + ref + " expected (numeric(23,12))");
			}
		} else {
			return null;
		}
	}

	public static Long csvColToLong(Map<String, String> csvLine, String colName, String ref, int lineNumber) {
		String colStringValue = csvLine.getOrDefault(colName, null);
		if (StringUtils.isNotBlank(colStringValue)) {
			try {
				// parseLong accepts an optional sign but no spaces or decimal point, so " 12" or
				// "12.0" end in the exception below.
				return Long.parseLong(colStringValue);
			} catch (Exception e) {
				throw new BusinessException("Ligne : " + lineNumber + " Invalid Long format for " + colName + " REF : " + ref);

			}
		} else {
			return null;
		}
	}

	public static Double csvColToDouble(Map<String, String> csvLine, String colName, String ref, int lineNumber) {
		String colStringValue = csvLine.getOrDefault(colName, null);
		if (StringUtils.isNotBlank(colStringValue)) {
			try {
				// parseDouble trims surrounding whitespace and also accepts forms such as 1e3 and
				// NaN.
				return Double.parseDouble(colStringValue);
			} catch (Exception e) {
				throw new BusinessException("Ligne : " + lineNumber + " Invalid Double format for " + colName + " REF : " + ref);

			}
		} else {
			return null;
		}
	}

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

	/**
	 * Defaults to reading a header row and splitting fields on semicolons.
	 */
	public static Map<String, List<LineData>> groupCsvLinesByColumn(String filePath, String columnName) throws IOException {
		// Utilisez la version surchargée avec ignoreHeader à true par défaut
		return groupCsvLinesByColumn(filePath, columnName, true, ';');
	}

	public static Map<String, List<LineData>> groupCsvLinesByColumn(String filePath, String columnName, boolean ignoreHeader, char separator) throws IOException {
		Map<String, List<LineData>> groupedLines = new HashMap<>();

		try (BufferedReader fileReader = new BufferedReader(new FileReader(filePath));
				CSVReader reader = new CSVReader(fileReader, separator)) {
			if (ignoreHeader) {
				String[] header = reader.readNext();
				if (header == null) {
					// Unlike groupByColumn, an empty file or an unknown column is reported as
					// IOException rather than BusinessException.
					throw new IOException("Le fichier CSV est vide.");
				}

				int columnIndex = Arrays.asList(header).indexOf(columnName);
				if (columnIndex == -1) {
					throw new IOException("La colonne de regroupement spécifiée n'existe pas.");
				}

				// Counts data rows from 1, not file lines: the header is not counted, so the first
				// row after it gets 1, and a quoted field spanning several physical lines still
				// counts as one row.
				int lineNumber = 1;
				String[] nextLine;
				while ((nextLine = reader.readNext()) != null) {
					String key = nextLine[columnIndex];
					// LinkedHashMap keeps header order, which mapToCharArray in
					// CustomFlatFileProcessingV3 relies on when writing rows back out.
					LinkedHashMap<String, String> rowMap = new LinkedHashMap<>(header.length);
					for (int i = 0; i < header.length; i++) {
						rowMap.put(header[i], nextLine[i]);
					}
					LineData lineData = new LineData(lineNumber, rowMap);
					groupedLines.computeIfAbsent(key, k -> new ArrayList<>()).add(lineData);
					lineNumber++;
				}
			}
		}

		return groupedLines;
	}

}
