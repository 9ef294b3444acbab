/*
 * Runs a file-driven batch job that takes exactly one spreadsheet or CSV file from a provider's
 * input directory, hands each row to the subclass's processRow, and writes accepted and rejected
 * rows to separate timestamped CSV files. execute drives the order: initDirectories resolves the
 * directories and resets the shared report, processFilesInDirectory picks the single file, and the
 * results held in the report are copied into the job context. Excel files are first converted to a
 * temporary CSV and then follow the CSV path. The subclass's getOperation only chooses the wording
 * of each report line.
 */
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
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ExcelToCsv;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.script.Script;

public abstract class RfpProjectionFileProcessingScript extends Script implements IRfpFileProcessingScript {

	// Constants
	protected static final String CSV_EXTENSION = ".csv";
	protected static final String EXCEL_EXTENSION = ".xls";
	protected static final String EXCEL_EXTENSION_2 = ".xlsx";
	protected static final String DEFAULT_CSV_SEPARATOR = ";";
	protected static final String REJECTION_REASON_FIELD = "rejection_reason";
	protected static final String PREFIX_FORMAT = "yyyy-MM-dd'_'HHmmss";

	
	/**
	 * Per-run state shared by every step; report is replaced on each initDirectories call, so
	 * counts never carry over between runs.
	 */
	protected transient ParamBean param;
	protected transient ProviderService providerService;
	protected transient ReportingDto report;

	// Directories used for file processing
	protected transient String inputDir;
	protected transient String archiveDir;
	protected transient String outputDir;
	protected transient String rejectDir;
	protected transient String errorDir;
	protected transient String rootDir;
	protected transient String csvSeparator;
	/**
	 * With this default empty pattern, find() matches any first line, so the header check only
	 * rejects files once a non-empty pattern is assigned.
	 */
	protected transient String csvHeaderPattern ="";

	protected CsvMapper csvMapper;
	/**
	 * Used both to read input rows and to re-read the header when building output schemas, so the
	 * two stay consistent.
	 */
	protected transient Charset fileEncoding = StandardCharsets.ISO_8859_1;

	
	public RfpProjectionFileProcessingScript() {
		super();
		this.param = ((ParamBeanFactory) getServiceInterface(ParamBeanFactory.class.getSimpleName())).getInstance();
		this.providerService = (ProviderService) getServiceInterface(ProviderService.class.getSimpleName());
		this.report = new ReportingDto();
		this.csvMapper = new CsvMapper();
	}
	
	@Override
	public void execute(Map<String, Object> context) throws BusinessException {

		// initDirectories must run first because every other step reads the directory fields and
		// the report it resets.
		try {
			initDirectories(context);
			processFilesInDirectory(); // Process the single file of the input directory
			updateContextWithJobResults(context); // Prepare job results
		} catch (Exception e) {
			handleExecutionException(context, e);
		}
	}

	/**
	 * Stores the partial report and KO count in the context before rethrowing, so the job result
	 * is filled in even when the run fails.
	 */
	private void handleExecutionException(Map<String, Object> context, Exception e) {
		log.error(e.getLocalizedMessage(), e);

		report.rep(e.getLocalizedMessage());
		context.put(JOB_RESULT_REPORT, report.getReportBuilder().toString());
		context.put(JOB_RESULT_NB_KO, report.getNbItemsProcessedWithError());

		throw new BusinessException(e.getLocalizedMessage(), e);
	}

	protected void updateContextWithJobResults(Map<String, Object> context) {
		context.put(JOB_RESULT_NB_WARN, report.getNbItemsProcessedWithWarning());
		context.put(JOB_RESULT_REPORT, report.getReportBuilder().toString());
		context.put(JOB_RESULT_NB_OK, report.getNbItemsCorrectlyProcessed());
		context.put(JOB_RESULT_NB_KO, report.getNbItemsProcessedWithError());
	}

	/**
	 * Files.walk also descends into subdirectories, so a file placed in a nested folder counts
	 * toward the one-file limit.
	 */
	private void processFilesInDirectory() {
		try (Stream<Path> paths = Files.walk(Paths.get(inputDir))) {
			var files = paths.filter(Files::isRegularFile).collect(Collectors.toList());
			if (files.isEmpty()) {
				throw new BusinessException("Aucun fichier dans le dossier source " + inputDir + ", veuillez déposer un fichier");
			}
			if (files.size() > 1) {
				throw new BusinessException("Plusieurs fichier dans le dossier source " + inputDir + ", veuillez supprimer les fichier non désirés");
			}
			processFile(files.get(0)); 
		} catch (IOException e) {
			throw new BusinessException("Failed to process files", e);
		}
	}

	/**
	 * Only a BusinessException sends the file to the error directory. A CSV whose rows were all
	 * rejected still returns normally and is archived.
	 */
	protected void processFile(Path path) {
		try {
			validateAndProcessFile(path);
			moveToArchiveDir(path);
		} catch (BusinessException e) {
			moveToErrorDir(path);
			report.ko();
			report.rep(path.getFileName() + " : " + e.getMessage());
		}
	}

	protected void validateAndProcessFile(Path path) {
		try {
			// Lower-casing makes the extension test case-insensitive, so "DATA.XLSX" is treated as
			// Excel.
			String fileName = path.toString().toLowerCase();
			if (fileName.endsWith(EXCEL_EXTENSION) || fileName.endsWith(EXCEL_EXTENSION_2)) {
				convertAndProcessExcelFile(path);
			} else if (fileName.endsWith(CSV_EXTENSION)) {
				processCsvFile(path);
			} else {
				throw new BusinessException("Format de fichier d’entrée invalide - fichier déplacé dans ERRORS");
			}
		} catch (IOException e) {
			throw new BusinessException("Error processing file: " + path, e);
		}
	}

	protected void validateCsvHeader(Path csvFilePath) {
		try (BufferedReader reader = Files.newBufferedReader(csvFilePath, fileEncoding)) {
			String firstLine = reader.readLine();
			if (firstLine != null) {
				// Remove BOM if present
				firstLine = firstLine.replace("\uFEFF", "").trim();

				Pattern pattern = Pattern.compile(csvHeaderPattern);
				
				
				
				Matcher matcher = pattern.matcher(firstLine);
				if (!matcher.find()) {
					throw new BusinessException("Entête de fichier manquant - fichier déplacé dans ERRORS");
				}

			}
		} catch (IOException e) {
			log.error("Error reading file: " + csvFilePath, e);
			throw new BusinessException("Unable to validate header");
		}
	}

	protected void convertAndProcessExcelFile(Path excelFilePath) {
		// ".xlsx" is replaced before ".xls" so that "Data.XLSX" becomes "Data.csv". In the reverse
		// order it would become "Data.csvx".
		String csvFileName = inputDir + File.separator + excelFilePath.getFileName().toString().replaceAll("(?i)" + EXCEL_EXTENSION_2, CSV_EXTENSION).replaceAll("(?i)" + EXCEL_EXTENSION, CSV_EXTENSION) ;
		try {
			ExcelToCsv excelToCsv = new ExcelToCsv();
			excelToCsv.convertExcelToCSV(excelFilePath.toAbsolutePath().toString(), inputDir, csvSeparator);
			var tempCsvPath = Paths.get(csvFileName);
			processCsvFile(tempCsvPath);
		} catch (IOException | InvalidFormatException e) {
			log.error("Error converting Excel to CSV for file: " + excelFilePath, e);
			throw new BusinessException("Error converting Excel to CSV for file: " + excelFilePath, e);
		} finally {
			// The temporary CSV is deleted even after a failure, so it cannot remain as a second
			// file in the input directory and block the next run's single-file check.
			try {
				var tempCsvPath = Paths.get(csvFileName);
				Files.deleteIfExists(tempCsvPath);
			} catch (IOException e) {
				log.error("Error deleting temporary CSV file: " + csvFileName, e);
			}
		}
	}

	protected void processCsvFile(Path csvFilePath) throws IOException {
		// The byte-order mark is stripped from the file on disk before both the header check and
		// the row parsing read it.
		removeBomFromCsvFile(csvFilePath);
		validateCsvHeader(csvFilePath);

		List<Map<String, String>> processedLines = new ArrayList<>();
		List<Map<String, String>> rejectedLines = new ArrayList<>();

		// Only the first character of csvSeparator is used, and column names come from the file's
		// first line.
		CsvSchema inputSchema = CsvSchema.builder().build().withHeader().withColumnSeparator(csvSeparator.charAt(0));

		try (BufferedReader reader = Files.newBufferedReader(csvFilePath, fileEncoding);
				MappingIterator<Map<String, String>> it = csvMapper.readerFor(Map.class).with(inputSchema)
						.readValues(reader)) {
			while (it.hasNext()) {
				// The outer catch handles rows the parser cannot read and records only a reason.
				// The inner catch keeps the row's values and adds the reason to them.
				try {
					var rowData = it.next();
					try {
						processRow(rowData, processedLines, rejectedLines);
					} catch (Exception e) {
						rowData.put(REJECTION_REASON_FIELD, e.getMessage());
						rejectedLines.add(rowData);
					}
				} catch (Exception e) {
					log.error("Error processing row in CSV file: " + csvFilePath, e);
					rejectedLines.add(Map.of("rejection_reason", e.getMessage()));
				}
			}
		} catch (Exception e) {
			log.error("Error processing CSV file: " + csvFilePath, e);
			throw new BusinessException("Error processing CSV file: " + csvFilePath, e);
		}

		if (!processedLines.isEmpty()) {
			writeLinesToFile(processedLines, csvFilePath, "_processed.csv", false);
		}

		if (!rejectedLines.isEmpty()) {
			writeLinesToFile(rejectedLines, csvFilePath, "_rejected.csv", true);
		}

		// Example: 7 processed and 3 rejected out of 10 gives a warning. 0 and 0 gives a warning
		// for an empty file. 0 and 3 gives KO. 10 and 0 gives OK.
		int nbLines = processedLines.size() + rejectedLines.size();
		if (!processedLines.isEmpty() && processedLines.size() < nbLines) {
			report.warn();
			if(Operation.PROJECTION_CDC.equals(getOperation())) {
				report.rep(csvFilePath.getFileName() + " - PRM traités partiellement - PRM invalides renseignées dans fichier ERRORS");
			}
			else if(Operation.EXPORT_PROJECTED_CDC.equals(getOperation())) {
				report.rep(csvFilePath.getFileName() + " - CDC exportées partiellement - CDC invalides renseignées dans " +errorDir );
			}
			else {
				report.rep(csvFilePath.getFileName() + " - Mise à jour réussis avec quelques PRM invalides - fichier source déplacé dans ERRORS" + " - prms modifiés " + processedLines.size() + "/" + nbLines);
			}
		} else if (rejectedLines.isEmpty() && processedLines.isEmpty() ) {
			report.warn();
			if(Operation.PROJECTION_CDC.equals(getOperation())) {
				report.rep(csvFilePath.getFileName() + " - Le fichier ne contient aucune ref de PRM - fichier source déplacé dans ERRORS");
			}
			else if(Operation.EXPORT_PROJECTED_CDC.equals(getOperation())) {
				report.rep(csvFilePath.getFileName() + " - Le fichier ne contient aucune ref de PRM - fichier source déplacé dans ERRORS");
			}
			else {
				report.rep(csvFilePath.getFileName() + " - Aucun PRM valide renseignés - fichier source déplacé dans ERRORS");
			}
			
		} else if(rejectedLines.size() == nbLines) {
			report.ko();
			if(Operation.PROJECTION_CDC.equals(getOperation())) {
				report.rep(csvFilePath.getFileName() + " - Aucun PRM avec courbe valide renseigné - les causes d'invalidité sont listés dans ERRORS");
			}
			else if(Operation.EXPORT_PROJECTED_CDC.equals(getOperation())) {
				report.rep(csvFilePath.getFileName() + " - Aucune CDC exportée - PRM invalides listés dans ERRORS");
			} else {
				report.rep(csvFilePath.getFileName() + " - Aucun PRM valide renseignés - fichier source déplacé dans ERRORS");
			}
		}else {
			report.ok();
			if(Operation.PROJECTION_CDC.equals(getOperation())) {
				report.rep(csvFilePath.getFileName() + " - PRM tous valides - fichier source placé dans ARCHIVE");
			}
			else if(Operation.EXPORT_PROJECTED_CDC.equals(getOperation())) {
				report.rep(csvFilePath.getFileName() + " - CDC exportées avec succès - fichier source placé dans ARCHIVE");
			}
			else {
				report.rep(csvFilePath.getFileName() + " - Mise à jour des statuts terminé - fichier source placé dans ARCHIVE" + " - prms modifiés " + processedLines.size() + "/" + nbLines);
			}
			
		}

	}

	/**
	 * Selects the message set used in processCsvFile. MAJ_STATUS, and any value not named there,
	 * falls into the else branches.
	 */
	public abstract Operation getOperation();

	public enum Operation {
		MAJ_STATUS,
		PROJECTION_CDC,
		EXPORT_PROJECTED_CDC;
	}

	protected void writeLinesToFile(List<Map<String, String>> lines, Path originalFilePath, String suffix,
			boolean isRejected) throws IOException {
		// The pattern yields year-month-day, an underscore, then hours, minutes and seconds, so
		// two runs within the same second produce the same prefix.
		String today = LocalDateTime.now().format(DateTimeFormatter.ofPattern(PREFIX_FORMAT));
		// NFD decomposition splits accented letters into a base letter plus a mark. The marks are
		// then dropped and any other non-ASCII character becomes "_", so "Prévision.csv" becomes
		// "Prevision.csv".
		String safeFileName = Normalizer.normalize(originalFilePath.getFileName().toString(), Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "").replaceAll("[^\\p{ASCII}]", "_");
		// The literal, case-sensitive ".csv" is swapped for the suffix, for example
		// "Prevision.csv" becomes "<timestamp>_Prevision_processed.csv".
		String newFileName = today + "_" + safeFileName.replace(CSV_EXTENSION, suffix);
		String basePath = isRejected ? rejectDir : outputDir;
		Path newFilePath = Paths.get(basePath).resolve(newFileName);

		CsvSchema schema = buildOutputSchema(originalFilePath, isRejected);
		try (SequenceWriter writer = csvMapper.writer(schema).writeValues(newFilePath.toFile())) {
			writer.writeAll(lines);
		}
	}

	/**
	 * The header is re-read from the source file so output columns keep its order. Rejected output
	 * gets rejection_reason as an extra last column.
	 */
	protected CsvSchema buildOutputSchema(Path path, boolean includeRejectionReason) throws IOException {
		try (BufferedReader reader = Files.newBufferedReader(path, fileEncoding)) {
			var headerLine = reader.readLine();
			if (headerLine == null || headerLine.isEmpty()) {
				throw new IOException("No headers found in the file: " + path);
			}

			CsvSchema.Builder schemaBuilder = CsvSchema.builder();
			// split uses a regular expression, so the separator is quoted to be matched
			// literally.
			for (String header : headerLine.split(Pattern.quote(csvSeparator))) {
				schemaBuilder.addColumn(header.trim());
			}

			if (includeRejectionReason) {
				schemaBuilder.addColumn(REJECTION_REASON_FIELD);
			}

			return schemaBuilder.build().withHeader().withColumnSeparator(csvSeparator.charAt(0));
		} catch (IOException e) {
			// The IOException is wrapped in an unchecked exception, so it is not the
			// BusinessException that processFile catches.
			throw new RuntimeException("Failed to build output schema for file: " + path, e);
		}
	}

	protected void removeBomFromCsvFile(Path csvFilePath) throws IOException {
		byte[] bytes = Files.readAllBytes(csvFilePath);
		// The whole file is read into memory and rewritten in place only when it starts with the
		// UTF-8 byte-order mark. Because the test requires more than three bytes, a file holding
		// only the mark is left unchanged.
		if (bytes.length > 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
			try (FileOutputStream fos = new FileOutputStream(csvFilePath.toFile())) {
				fos.write(bytes, 3, bytes.length - 3);
			}
		}
	}

	protected void moveToDirectory(Path path, String destinationDir) {
		try {
			// The timestamp prefix keeps earlier files from being overwritten by a later file of
			// the same name. REPLACE_EXISTING only applies when the names collide within the same
			// second.
			String today = LocalDateTime.now().format(DateTimeFormatter.ofPattern(PREFIX_FORMAT));
			String safeFilename = Normalizer.normalize(today + "_" + path.getFileName(), Normalizer.Form.NFD)
					.replaceAll("\\p{M}", "").replaceAll("[^\\p{ASCII}]", "_");
			Files.move(path, Paths.get(destinationDir).resolve(safeFilename), StandardCopyOption.REPLACE_EXISTING);
			log.info("Moved to {} directory: {}", destinationDir, path);
		} catch (IOException e) {
			// A failed move is logged but not thrown, so the file stays in the input directory and
			// the next run finds it again.
			log.error("Failed to move file to {} directory: {}", destinationDir, path, e);
		}
	}

	protected void moveToErrorDir(Path path) {
		moveToDirectory(path, errorDir);
	}

	protected void moveToArchiveDir(Path path) {
		moveToDirectory(path, archiveDir);
	}

	protected String getProviderDir() {
		// The provider's chroot directory is created if it is missing, before the job's
		// subdirectories are built under it.
		String providerDir = ParamBean.getInstance().getChrootDir(providerService.getProvider().getCode());
		File f = new File(providerDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return providerDir;
	}

	protected void initDirectories(Map<String, Object> context) {
		report = new ReportingDto();
		rootDir = getProviderDir();
		// Each context value is joined as text, so a missing key becomes the path segment "null".
		// Only inputDir has no trailing separator.
		inputDir = rootDir + File.separator + context.get("inputDir");
		outputDir = rootDir + File.separator + context.get("outputDir") + File.separator;
		archiveDir = rootDir + File.separator + context.get("archiveDir") + File.separator;
		rejectDir = rootDir + File.separator + context.get("rejectDir") + File.separator;
		errorDir = rootDir + File.separator + context.get("errorDir") + File.separator;
		// Falls back to ";" when the context has no csvSeparator entry.
		csvSeparator = Optional.ofNullable(context.get("csvSeparator")).orElse(DEFAULT_CSV_SEPARATOR).toString();
		createDirectories(inputDir, outputDir, rejectDir, archiveDir, errorDir);
	}

	/**
	 * Each directory is created independently. A failure is logged and the loop continues with the
	 * remaining directories.
	 */
	protected void createDirectories(String... dirs) {
		for (String dir : dirs) {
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
