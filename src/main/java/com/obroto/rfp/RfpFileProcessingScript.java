package com.obroto.rfp;

import com.obroto.factu.ReportingDto;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.SequenceWriter;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ExcelToCsv;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.script.Script;

/**
 * Base class for RFP file processing scripts that handle different file formats
 * including CSV and Excel files
 */
public abstract class RfpFileProcessingScript extends Script implements IRfpFileProcessingScript {

	protected static final String CSV_EXTENSION = ".csv";
	protected static final String EXCEL_EXTENSION = ".xls";
	protected static final String EXCEL_EXTENSION_2 = ".xlsx";
	protected static final String JSON_EXTENSION = ".json";

	protected static final String DEFAULT_CSV_SEPARATOR = ";";

	protected static final String REJECTION_REASON_FIELD = "rejection_reason";

	protected static final String PREFIX_FORMAT = "yyyy-MM-dd'_'HHmmss";

	protected transient ParamBean param = ((ParamBeanFactory) getServiceInterface(ParamBeanFactory.class.getSimpleName()))
			.getInstance();

	protected transient ProviderService providerService = (ProviderService) getServiceInterface(
			ProviderService.class.getSimpleName());

	// Attributs communs
	protected transient ReportingDto report = new ReportingDto();

	// Attributs principaux
	protected transient String inputDir;
	protected transient String archiveDir;
	protected transient String outputDir;
	protected transient String rejectDir;
	protected transient String errorDir;
	protected transient String rootDir;
	protected transient String csvSeparator;
	protected transient String csvHeaderPattern = "";

	// Gestion des fichiers CSV
	protected CsvMapper csvMapper = new CsvMapper();

	protected transient Charset fileEncoding = StandardCharsets.ISO_8859_1;

	/**
	 * Any exception, including one from directory setup, is reported into the job context and then
	 * rethrown.
	 */
	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		try {
			initDirectories(methodContext);
			processFilesInDirectory();
			updateContextWithJobResults(methodContext);
		} catch (Exception e) {
			handleExecutionException(methodContext, e);
		}
	}

	protected void handleExecutionException(Map<String, Object> methodContext, Exception e) {
		log.error(e.getLocalizedMessage(), e);
		report.rep(e.getLocalizedMessage());
		methodContext.put(JOB_RESULT_REPORT, report.getReportBuilder().toString());
		methodContext.put(JOB_RESULT_NB_KO, report.getNbItemsProcessedWithError());
		throw new BusinessException(e.getLocalizedMessage(), e);
	}

	protected void updateContextWithJobResults(Map<String, Object> methodContext) {
		methodContext.put(JOB_RESULT_NB_WARN, report.getNbItemsProcessedWithWarning());
		methodContext.put(JOB_RESULT_REPORT, report.getReportBuilder().toString());
		methodContext.put(JOB_RESULT_NB_OK, report.getNbItemsCorrectlyProcessed());
		methodContext.put(JOB_RESULT_NB_KO, report.getNbItemsProcessedWithError());
	}

	/**
	 * Processes all files in the input directory
	 */
	protected void processFilesInDirectory() {
		// Files.walk descends into subdirectories, so nested files are processed too. Temporary
		// CSVs created during Excel conversion go into inputDir while the walk is still open.
		try (Stream<Path> paths = Files.walk(Paths.get(inputDir))) {
			paths.filter(Files::isRegularFile).forEach(this::processFile);
		} catch (IOException e) {
			throw new BusinessException("Failed to process files", e);
		}
	}

	/**
	 * A failed rename counts as a warning, while a BusinessException counts as KO. Either way the
	 * file is moved to the error directory.
	 */
	protected void processFile(Path sourcePath) {
		try {
			try {
				sourcePath = normalize(sourcePath);
			} catch (IOException e) {
				// The original path is still used here because the move failed.
				moveToErrorDir(sourcePath);
				report.warn();
				report.rep("Impossible de normaliser le nom du fichier " + sourcePath.getFileName()
						+ " : " + e.getMessage());
				return;
			}

			validateAndProcessFile(sourcePath);
			// The archive move happens only when processing did not throw.
			moveToArchiveDir(sourcePath);
		} catch (BusinessException e) {
			moveToErrorDir(sourcePath);
			report.ko();
			report.rep(sourcePath.getFileName() + " : " + e.getMessage());
		}
	}

	protected void validateAndProcessFile(Path sourcePath) {
		try {
			String fileName = sourcePath.toString().toLowerCase();
			// The lowercased full path is tested, so extension matching ignores case.
			if (fileName.endsWith(EXCEL_EXTENSION) || fileName.endsWith(EXCEL_EXTENSION_2)) {
				convertAndProcessExcelFile(sourcePath);
			} else if (fileName.endsWith(CSV_EXTENSION)) {
				processCsvFile(sourcePath);
			} else {
				throw new BusinessException("Unsupported file format");
			}
		} catch (IOException e) {
			throw new BusinessException("Error processing file: " + sourcePath, e);
		}
	}

	protected void validateCsvHeader(Path csvFilePath) {
		try (BufferedReader reader = Files.newBufferedReader(csvFilePath, fileEncoding)) {
			String firstLine = reader.readLine();

			if (firstLine != null) {
				// The first line is trimmed before matching. With the default empty pattern,
				// find() matches any header. An empty file skips this check.
				firstLine = firstLine.replace("\uFEFF", "").trim(); // Nettoyage du BOM et espaces inutiles
				Pattern pattern = Pattern.compile(csvHeaderPattern);
				Matcher matcher = pattern.matcher(firstLine);

				if (!matcher.find()) {
					throw new BusinessException("The first line does not match the expected format.");
				}
			}
		} catch (IOException e) {
			log.error("Error reading file: " + csvFilePath, e);
			throw new BusinessException("Unable to validate header");
		}
	}

	/**
	 * Converts the Excel file to CSV format and processes the resulting CSV file,
	 * then deletes the temporary CSV.
	 */
	protected void convertAndProcessExcelFile(Path excelFilePath) {
		// replaceAll treats the extensions as regular expressions, so the dot matches any
		// character. ".xlsx" is replaced first so it does not become "x.csv". For example,
		// "a.xlsx" becomes "a.csv". Matching ignores case here, like the test in
		// validateAndProcessFile.
		String csvFileName = this.inputDir + File.separator
				+ excelFilePath.getFileName().toString()
					.replaceAll("(?i)" + EXCEL_EXTENSION_2, CSV_EXTENSION)
					.replaceAll("(?i)" + EXCEL_EXTENSION, CSV_EXTENSION);

		try {
			ExcelToCsv excelToCsv = new ExcelToCsv();
			excelToCsv.convertExcelToCSV(excelFilePath.toAbsolutePath().toString(), this.inputDir, this.csvSeparator);
			Path csvPath = Paths.get(csvFileName);
			processCsvFile(csvPath);
		} catch (IOException | InvalidFormatException e) {
			log.error("Error converting Excel to CSV for file: " + excelFilePath, e);
			throw new BusinessException("Error converting Excel to CSV for file: " + excelFilePath, e);
		} finally {
			// The temporary CSV is deleted even when processing fails.
			try {
				Path csvPath = Paths.get(csvFileName);
				Files.deleteIfExists(csvPath);
			} catch (IOException e) {
				log.error("Error deleting temporary CSV file: " + csvFileName, e);
			}
		}
	}

	/**
	 * Processes a CSV file by reading its rows, validating them, and writing the
	 * results to appropriate output files.
	 */
	protected void processCsvFile(Path sourcePath) throws IOException {
		// The BOM is stripped first so the first header name does not carry it.
		removeBomFromCsvFile(sourcePath);
		validateCsvHeader(sourcePath);
		List<Map<String, String>> linesProcessed = new ArrayList<>();
		List<Map<String, String>> linesRejected = new ArrayList<>();
		CsvSchema noHeaderRequired = CsvSchema.builder().build().withHeader();
		// Only the first character of the separator is used.
		CsvSchema inputSchema = noHeaderRequired.withColumnSeparator(csvSeparator.charAt(0));

		try (BufferedReader reader = Files.newBufferedReader(sourcePath, fileEncoding);
				MappingIterator<Map<String, String>> it = csvMapper.readerFor(Map.class)
						.with(inputSchema).readValues(reader)) {

			while (it.hasNext()) {
				try {
					Map<String, String> line = it.next();
					try {
						processRow(line, linesProcessed, linesRejected);
					} catch (Exception e) {
						// The reason is added to the row so it appears under the extra rejected
						// column.
						line.put(REJECTION_REASON_FIELD, e.getMessage());
						linesRejected.add(line);
					}
				} catch (Exception e) {
					log.error("Error processing row in CSV file: " + sourcePath, e);
					// A row that could not be parsed is recorded with only its reason. Map.of
					// rejects a null value, so a null exception message makes this line throw into
					// the outer catch.
					linesRejected.add(Map.of(REJECTION_REASON_FIELD, e.getMessage()));
				}
			}
		} catch (Exception e) {
			log.error("Error processing CSV file: " + sourcePath, e);
			throw new BusinessException("Error processing CSV file: " + sourcePath, e);
		}

		if (!linesProcessed.isEmpty()) {
			writeLinesToFile(linesProcessed, sourcePath, "_processed.csv", false);
		}
		if (!linesRejected.isEmpty()) {
			writeLinesToFile(linesRejected, sourcePath, "_rejected.csv", true);
		}

		// For example, 10 processed and 2 rejected gives a warning with "Rows imported 10/12".
		int nbLines = linesProcessed.size() + linesRejected.size();
		if (linesRejected.isEmpty() && linesProcessed.isEmpty()) {
			report.warn();
			report.rep(sourcePath.getFileName() + " : No data found in the file");
		} else if (linesRejected.size() == nbLines) {
			report.ko();
			report.rep(sourcePath.getFileName() + " : All rows rejected");
		} else if (linesProcessed.size() < nbLines) {
			report.warn();
			report.rep(sourcePath.getFileName() + " : Rows imported " + linesProcessed.size() + "/" + nbLines);
		} else {
			report.ok();
			report.rep(sourcePath.getFileName() + " : Rows imported " + linesProcessed.size() + "/" + nbLines);
		}
	}

	/**
	 * Writes a list of lines to a CSV file. This method determines the output
	 * directory and file name based on whether the lines are processed or
	 * rejected, normalizes the file name, and writes the data to the file.
	 */
	protected void writeLinesToFile(List<Map<String, String>> lines, Path originalFilePath, String fileSuffix,
		boolean isRejectedFile) throws IOException {

		String todayDateFormat = java.time.LocalDateTime.now()
				.format(java.time.format.DateTimeFormatter.ofPattern(PREFIX_FORMAT));

		String normalizedFileName = Normalizer
				.normalize(originalFilePath.getFileName().toString(), Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "") // enlève les accents
				.replaceAll("[^\\p{ASCII}]", "_"); // enlève les caractères non-ASCII

		// Only the first ".csv" occurrence is matched literally, and matching is case-sensitive. A
		// name ending in ".CSV" keeps its extension and gets no suffix.
		String newFileName = todayDateFormat + "_" + normalizedFileName.replace(".csv", fileSuffix);

		String destinationDirPath = isRejectedFile ? rejectDir : outputDir;
		// An output file of a same-named input written in the same second is kept (see freePath).
		Path destinationPath = freePath(Paths.get(destinationDirPath).resolve(newFileName), todayDateFormat);

		// Columns come from the source header line. A temporary CSV made from Excel is still on
		// disk at this point.
		CsvSchema schema = buildOutputSchema(originalFilePath, isRejectedFile);

		try (SequenceWriter writer = csvMapper.writer(schema).writeValues(destinationPath.toFile())) {
			writer.writeAll(lines);
		}
	}

	/**
	 * Constructs a {@link CsvSchema} for the given input file, based on the headers
	 * found in the file. If the file is marked as rejected, an additional
	 * "rejection_reason" column is included in the schema.
	 */
	protected CsvSchema buildOutputSchema(Path sourcePath, boolean isRejected) throws IOException {
		try (BufferedReader reader = Files.newBufferedReader(sourcePath, fileEncoding)) {
			String headerLine = reader.readLine();

			if (headerLine == null || headerLine.isEmpty()) {
				throw new IOException("No headers found in the file: " + sourcePath);
			}

			CsvSchema.Builder builderSchema = CsvSchema.builder();

			// split uses a regular expression, so the separator is quoted to be matched
			// literally.
			for (String header : headerLine.split(Pattern.quote(csvSeparator))) {
				builderSchema.addColumn(header.trim());
			}

			if (isRejected) {
				builderSchema.addColumn(REJECTION_REASON_FIELD); // colonne pour la raison de rejet
			}

			return builderSchema.build().withHeader().withColumnSeparator(csvSeparator.charAt(0));

		} catch (IOException e) {
			throw new RuntimeException("Failed to build output schema for file: " + sourcePath, e);
		}
	}

	/**
	 * Removes the BOM (Byte Order Mark) from a CSV file if present. This ensures
	 * the file can be safely read without unexpected characters at the beginning
	 * of the file.
	 */
	protected void removeBomFromCsvFile(Path csvFilePath) throws IOException {
		byte[] bytes = Files.readAllBytes(csvFilePath);

		// The file must be longer than the 3-byte BOM, so a file holding only a BOM is left
		// untouched.
		if (bytes.length > 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
			try (FileOutputStream fos = new FileOutputStream(csvFilePath.toFile())) {
				fos.write(bytes, 3, bytes.length - 3);
			}
		}
	}

	/**
	 * Moves a file to the specified directory, ensuring the file name is
	 * normalized, prefixed with the current date, and safely validated.
	 */
	protected void moveToDirectory(Path filePath, String directoryPath) {
		try {
			String todayDateFormat = LocalDateTime.now()
					.format(DateTimeFormatter.ofPattern(PREFIX_FORMAT));

			String safeFilename = Normalizer
					.normalize(todayDateFormat + "_" + filePath.getFileName(), Normalizer.Form.NFD)
					.replaceAll("\\p{M}", "")
					.replaceAll("[^\\p{ASCII}]", "_");

			// A same-named file of another input subdirectory moved in the same second is kept (see
			// freePath).
			Path destinationFilePath = freePath(Paths.get(directoryPath).resolve(safeFilename), todayDateFormat);
			// Copy, compare sizes, then delete, so the source is removed only after the copy has
			// the same length.
			Files.copy(filePath, destinationFilePath);

			long sourceSize = Files.size(filePath);
			long targetSize = Files.size(destinationFilePath);

			if (sourceSize != targetSize) {
				Files.deleteIfExists(destinationFilePath);
				throw new IOException("Copy corrupted, abort move");
			}

			Files.delete(filePath);
			log.info("Moved safely {} -> {}", filePath, destinationFilePath);

		} catch (IOException e) {
			// Failures are only logged, so the file can remain in its source directory.
			log.error("Failed to move file to {} directory: {}", directoryPath, filePath, e);
		}
	}

	/**
	 * The path itself when no file is there, else the same name with the first free counter after
	 * its timestamp prefix: timestamp_n_rest. Same-named files written in one second are all kept.
	 */
	private static Path freePath(Path path, String timestamp) {
		Path free = path;
		for (int n = 1; Files.exists(free); n++) {
			free = path.resolveSibling(timestamp + "_" + n + path.getFileName().toString().substring(timestamp.length()));
		}
		return free;
	}

	private Path normalize(Path filePath) throws IOException {
		String safeName = Normalizer.normalize(filePath.getFileName().toString(), Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "")
				.replaceAll("[^\\p{ASCII}]", "_");

		// Files.move without options fails if the normalized name already exists.
		Path target = filePath.resolveSibling(safeName);
		return Files.move(filePath, target);
	}

	/**
	 * Moves a file to the error directory
	 */
	protected void moveToErrorDir(Path filePath) {
		moveToDirectory(filePath, errorDir);
	}

	/**
	 * Moves a file to the archive directory
	 */
	protected void moveToArchiveDir(Path filePath) {
		moveToDirectory(filePath, archiveDir);
	}

	/**
	 * Retrieves the directory path based on the current provider code. If the
	 * directory does not exist, it will be created.
	 */
	protected String getProviderDir() {
		String dir = ParamBean.getInstance().getChrootDir(providerService.getProvider().getCode());
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return dir;
	}

	/**
	 * Initializes and prepares the necessary directories for processing. This
	 * method sets up input, output, archive, reject, and error directories based on
	 * the provider's chroot directory, and ensures the directories exist.
	 */
	protected void initDirectories(Map<String, Object> methodContext) {
		report = new ReportingDto();
		rootDir = getProviderDir();
		// inputDir has no trailing separator, but the other directories do. A missing key becomes
		// the text "null".
		inputDir = rootDir + File.separator + methodContext.get("inputDir");
		outputDir = rootDir + File.separator + methodContext.get("outputDir") + File.separator;
		archiveDir = rootDir + File.separator + methodContext.get("archiveDir") + File.separator;
		rejectDir = rootDir + File.separator + methodContext.get("rejectDir") + File.separator;
		errorDir = rootDir + File.separator + methodContext.get("errorDir") + File.separator;
		csvSeparator = Optional.ofNullable(methodContext.get("csvSeparator")).orElse(DEFAULT_CSV_SEPARATOR).toString();

		// Création des dossiers si non existants
		createDirectories(inputDir, outputDir, rejectDir, archiveDir, errorDir);
	}

	/**
	 * Creates the specified directories if they do not already exist. This method
	 * ensures that all required directories are available before processing
	 * starts.
	 */
	protected void createDirectories(String... directories) {
		for (String dir : directories) {
			try {
				Path path = Paths.get(dir);
				if (!Files.exists(path)) {
					Files.createDirectories(path);
				}
			} catch (IOException e) {
				log.error("Error creating directory: " + dir, e);
			}
		}
	}
}
