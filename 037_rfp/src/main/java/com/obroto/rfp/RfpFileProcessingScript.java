/*
 * Abstract batch script that reads CSV and Excel files from an input directory under the
 * provider's chroot directory and hands each data row to processRow, together with lists of
 * accepted and rejected rows. execute first builds and creates the directories from the job
 * context, then processes every regular file, converting Excel to a temporary CSV and checking the
 * CSV's first line against a header regex. A successful file is archived and a file that raises a
 * BusinessException goes to the error directory. Accepted and rejected rows are written to
 * timestamped CSVs, and each file's outcome is tallied in a shared ReportingDto whose counts are
 * copied into the context.
 */
package com.obroto.rfp;

import com.obroto.factu.ReportingDto;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.SequenceWriter;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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

public abstract class RfpFileProcessingScript extends Script implements IRfpFileProcessingScript {
    protected static final String CSV_EXTENSION = ".csv";
    protected static final String EXCEL_EXTENSION = ".xls";
    protected static final String EXCEL_EXTENSION_2 = ".xlsx";
    /**
     * Used when the context has no csvSeparator. Jackson reads and writes with only its first
     * character, while header splitting in buildOutputSchema uses the whole string.
     */
    protected static final String DEFAULT_CSV_SEPARATOR = ";";
    /**
     * Extra column on rejected rows and in the reject file's schema, holding the message of the
     * exception that rejected the row.
     */
    protected static final String REJECTION_REASON_FIELD = "rejection_reason";
    /**
     * Prefix for every output and moved file name, with second resolution; freePath adds a counter
     * when two names collide.
     */
    protected static final String PREFIX_FORMAT = "yyyy-MM-dd'_'HHmmss";

    protected transient ParamBean param = ((ParamBeanFactory) getServiceInterface(ParamBeanFactory.class.getSimpleName())).getInstance();
    protected transient ProviderService providerService = (ProviderService) getServiceInterface(ProviderService.class.getSimpleName());
    /**
     * Replaced in initDirectories, so each execute starts from zero counts.
     */
    protected transient ReportingDto report = new ReportingDto();

    protected transient String inputDir;
    protected transient String archiveDir;
    protected transient String outputDir;
    protected transient String rejectDir;
    protected transient String errorDir;
    protected transient String rootDir;
    protected transient String csvSeparator;
    /**
     * With the default empty regex, find succeeds on any line, so every header passes until a
     * subclass sets a pattern.
     */
    protected transient String csvHeaderPattern = "";
    protected CsvMapper csvMapper = new CsvMapper();
    protected transient Charset fileEncoding = StandardCharsets.ISO_8859_1;

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        // Any exception from these steps, including an unchecked one escaping processFile, goes to
        // handleExecutionException, so the success counts are never written on that path.
        try {
            initDirectories(context);
            processFilesInDirectory();
            updateContextWithJobResults(context);
        } catch (Exception e) {
            handleExecutionException(context, e);
        }
    }

    /**
     * Puts only the report text and the KO count in the context, then rethrows, so the job still
     * fails after recording its partial report.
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

    private void processFilesInDirectory() {
        // Files.walk is recursive, so files in subdirectories of the input directory are processed
        // too.
        try (Stream<Path> paths = Files.walk(Paths.get(inputDir))) {
            paths.filter(Files::isRegularFile).forEach(this::processFile);
        } catch (IOException e) {
            throw new BusinessException("Failed to process files", e);
        }
    }

    /**
     * Only BusinessException is caught: a file archived here may still have had every row
     * rejected, since that case is reported as KO without throwing.
     */
    protected void processFile(Path path) {
        try {
            validateAndProcessFile(path);
            moveToArchiveDir(path);
        }catch(BusinessException e) {
        	moveToErrorDir(path);
            report.ko();
            report.rep(path.getFileName() + " : " + e.getMessage());
        } 
    }

    protected void validateAndProcessFile(Path path) {
        try {
            // Lower-casing the whole path makes the extension check case-insensitive, so "A.XLSX"
            // is taken as Excel.
            String fileName = path.toString().toLowerCase();
            if (fileName.endsWith(EXCEL_EXTENSION) || fileName.endsWith(EXCEL_EXTENSION_2)) {
                convertAndProcessExcelFile(path);
            } else if (fileName.endsWith(CSV_EXTENSION)) {
                processCsvFile(path);
            } else {
                throw new BusinessException("Unsupported file format");
            }
        } catch (IOException e) {
            throw new BusinessException("Error processing file: " + path, e);
        }
    }

    protected void validateCsvHeader(String csvFilePath) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(csvFilePath), fileEncoding))) {
            String firstLine = reader.readLine();
            if (firstLine != null) {
                // Strip the byte order mark before matching
                firstLine = firstLine.replace("\uFEFF", "").trim();
                // find searches anywhere in the line, so the pattern must be anchored to require a
                // match from the first character.
                Pattern pattern = Pattern.compile(csvHeaderPattern);
                Matcher matcher = pattern.matcher(firstLine);
                if (!matcher.find()) {
                    throw new BusinessException("The first line does not match the expected format.");
                }
            }
        } catch (IOException e) {
            log.error("Error reading file: " + csvFilePath, e);
            // The cause is only logged; the thrown exception carries just this fixed message.
            throw new BusinessException("Unable to validate header");
        }
    }

    protected void convertAndProcessExcelFile(Path excelFilePath) {
        // Expected path of the converted CSV: "Offers.XLSX" becomes "Offers.csv". It is always
        // built in inputDir, even for an Excel file found in a subdirectory.
        String csvFileName = inputDir + File.separator + excelFilePath.getFileName().toString().replaceAll("(?i)" + Pattern.quote(EXCEL_EXTENSION_2) + "$", CSV_EXTENSION).replaceAll("(?i)" + Pattern.quote(EXCEL_EXTENSION) + "$", CSV_EXTENSION);
        try {
            ExcelToCsv excelToCsv = new ExcelToCsv();
            excelToCsv.convertExcelToCSV(excelFilePath.toAbsolutePath().toString(), inputDir, csvSeparator);
            Path csvPath = Paths.get(csvFileName);
            processCsvFile(csvPath);
        } catch (IOException | InvalidFormatException e) {
            log.error("Error converting Excel to CSV for file: " + excelFilePath, e);
            throw new BusinessException("Error converting Excel to CSV for file: " + excelFilePath, e);
        } finally {
            try {
                Path tempCsvPath = Paths.get(csvFileName);
                Files.deleteIfExists(tempCsvPath);
            } catch (IOException ex) {
                log.error("Error deleting temporary CSV file: " + csvFileName, ex);
            }
        }
    }

    protected void processCsvFile(Path csvFilePath) throws IOException {
        // A file with no first line passes this check and ends as "No data found".
        validateCsvHeader(csvFilePath.toString());

        List<Map<String, String>> processedLines = new ArrayList<>();
        List<Map<String, String>> rejectedLines = new ArrayList<>();

        CsvSchema inputSchema = CsvSchema.builder()
                .build()
                .withHeader()
                .withColumnSeparator(csvSeparator.charAt(0));

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(csvFilePath.toFile()), fileEncoding));
             MappingIterator<Map<String, String>> it = csvMapper.readerFor(Map.class).with(inputSchema).readValues(reader)) {

            while (it.hasNext()) {
                try {
                    Map<String, String> rowData = it.next();
                    // A failure in processRow keeps the parsed row, adds the message under
                    // rejection_reason, and moves on to the next row.
                    try {
                        processRow(rowData, processedLines, rejectedLines);
                    } catch (Exception e) {
                        rowData.put(REJECTION_REASON_FIELD, e.getMessage());
                        rejectedLines.add(rowData);
                    }
                } catch (Exception e) {
                    log.error("Error processing row in CSV file: " + csvFilePath, e);
                    rejectedLines.add(Map.of(REJECTION_REASON_FIELD, e.getMessage()));
                }
            }
        } catch (Exception e) {
            log.error("Error processing CSV file: " + csvFilePath, e);
            throw new BusinessException("Error processing CSV file: " + csvFilePath, e);
        }

        if(!processedLines.isEmpty()){
            writeLinesToFile(processedLines, csvFilePath, "_processed.csv", false);
        }

        if(!rejectedLines.isEmpty()){
            writeLinesToFile(rejectedLines, csvFilePath, "_rejected.csv", true);
        }

        // Worked cases: 8 accepted and 2 rejected gives a warning "8/10"; 0 and 0 gives a warning
        // with no data; 0 and 3 gives KO; 10 and 0 gives OK "10/10".
        int nbLines = processedLines.size() + rejectedLines.size();
        if(!processedLines.isEmpty() && processedLines.size()<nbLines){
            report.warn();
            report.rep(csvFilePath.getFileName() + " : Rows imported "+processedLines.size()+ "/" + nbLines);
        } else if(rejectedLines.isEmpty() && processedLines.isEmpty()){
            report.warn();
            report.rep(csvFilePath.getFileName() + " : No data found in the file");
        } else if(rejectedLines.size() == nbLines){
            report.ko();
            report.rep(csvFilePath.getFileName() + " : All rows rejected");
        } else{
            report.ok();
            report.rep(csvFilePath.getFileName() + " : Rows imported "+processedLines.size()+ "/" + nbLines);
        }

    }

    protected void writeLinesToFile(List<Map<String, String>> lines, Path originalFilePath, String suffix, boolean isRejected) throws IOException {
        // The prefix has second resolution (yyyy-MM-dd_HHmmss), so output file names from runs
        // within the same second share a prefix. A file already there under that name is kept: a
        // counter after the timestamp gives this one a free name.
        String today = LocalDateTime.now().format(DateTimeFormatter.ofPattern(PREFIX_FORMAT));
        // "orders.csv" becomes "<timestamp>_orders_processed.csv"; every ".csv" in the name is
        // replaced, matching case exactly.
        String newFileName = today + "_" + originalFilePath.getFileName().toString().replace(CSV_EXTENSION, suffix);
        // Both directories end with a separator (see initDirectories), so plain concatenation
        // forms a valid path.
        String basePath = isRejected ? rejectDir : outputDir;
        Path newFilePath = freePath(Paths.get(basePath + newFileName), today);

        // The header is read again from the source CSV, so output columns keep the input's order.
        CsvSchema schema = buildOutputSchema(originalFilePath, isRejected);
        try (SequenceWriter sequenceWriter = csvMapper.writer(schema).writeValues(newFilePath.toFile())) {
            sequenceWriter.writeAll(lines);
        }
    }

    protected CsvSchema buildOutputSchema(Path path, boolean includeRejectionReason) throws IOException {
        String headerLine;
        // Only the first line is read; the stream is closed right away.
        try (Stream<String> fileLines = Files.lines(path, fileEncoding)) {
            headerLine = fileLines.findFirst().orElse("");
        }
        if (!headerLine.isEmpty()) {
            CsvSchema.Builder schemaBuilder = CsvSchema.builder();
            // Splitting uses the quoted separator, so a separator such as "|" is taken literally,
            // not as a regex; each name is trimmed.
            for (String header : headerLine.split(Pattern.quote(csvSeparator))) {
                schemaBuilder.addColumn(header.trim());
            }
            if (includeRejectionReason) {
                schemaBuilder.addColumn(REJECTION_REASON_FIELD);
            }
            return schemaBuilder.build().withHeader().withColumnSeparator(csvSeparator.charAt(0));
        } else {
            // Not reached from processCsvFile on an empty file, since nothing is written when both
            // row lists are empty.
            throw new IOException("No headers found in the file: " + path);
        }
    }

    protected void moveToDirectory(Path path, String destinationDir) {
        try {
            String today = LocalDateTime.now().format(DateTimeFormatter.ofPattern(PREFIX_FORMAT));
            // A same-named file of another input subdirectory moved in the same second is kept (see
            // freePath). A failed move is only logged, and the file stays where it is.
            Files.move(path, freePath(Paths.get(destinationDir + today + "_" + path.getFileName()), today));
            log.info("Moved to {} directory: {}", destinationDir, path);
        } catch (IOException e) {
            log.error("Failed to move file to {} directory: {}", destinationDir, path, e);
        }
    }

    /**
     * The path itself when no file is there, else the same name with the first free counter after
     * its timestamp prefix: timestamp_n_rest. Same-named files written in one second are all kept.
     */
    private static Path freePath(Path path, String today) {
        Path free = path;
        for (int n = 1; Files.exists(free); n++) {
            // With prefix T, "T_orders.csv" is tried as "T_1_orders.csv", then "T_2_orders.csv",
            // until no file exists; substring keeps everything after the prefix, so the name must
            // start with the timestamp.
            free = path.resolveSibling(today + "_" + n + path.getFileName().toString().substring(today.length()));
        }
        return free;
    }

    protected void moveToErrorDir(Path path) {
        moveToDirectory(path, errorDir);
    }

    protected void moveToArchiveDir(Path path) {
        moveToDirectory(path, archiveDir);
    }

    protected String getProviderDir() {
        // Chroot directory of the current provider's code, created if missing; the result of
        // mkdirs is not checked.
        String providerDir = ParamBean.getInstance().getChrootDir(providerService.getProvider().getCode());
        File f = new File(providerDir);
        if (!f.exists())
            f.mkdirs();
        return providerDir;
    }

    protected void initDirectories(Map<String, Object> context) {
        report = new ReportingDto();
        rootDir = getProviderDir();
        // A missing context key is concatenated as the text "null". inputDir has no trailing
        // separator because callers add one, while the other directories end with one because file
        // names are appended directly.
        inputDir = rootDir + File.separator + context.get("inputDir");
        outputDir = rootDir + File.separator + context.get("outputDir") + File.separator;
        archiveDir = rootDir + File.separator + context.get("archiveDir") + File.separator;
        rejectDir = rootDir + File.separator + context.get("rejectDir") + File.separator;
        errorDir = rootDir + File.separator + context.get("errorDir") + File.separator;
        // Any value in the context is turned into text with toString.
        csvSeparator = Optional.ofNullable(context.get("csvSeparator")).orElse(DEFAULT_CSV_SEPARATOR).toString();

        // Done before the walk; a directory that cannot be created is only logged, and the failure
        // shows up later when files are walked or moved.
        createDirectories(inputDir, outputDir, rejectDir, archiveDir, errorDir);
    }

    protected void createDirectories(String... dirs) {
        for (String dir : dirs) {
            try {
                Path path = Paths.get(dir);
                if (!Files.exists(path)) {
                    Files.createDirectories(path);
                }
            } catch (IOException e) {
                // A failure here does not stop the loop, so the remaining directories are still
                // attempted.
                log.error("Error creating directory: " + dir, e);
            }
        }
    }
}
