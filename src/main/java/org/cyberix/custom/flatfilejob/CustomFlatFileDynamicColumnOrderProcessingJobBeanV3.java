/*
 * execute drives a single input file. It initializes the flow script on a copy of initContext,
 * loads every line into memory, writes the header to each output, then walks the data lines in
 * order. Each line goes to UnitFlatFileProcessingJobBean with its own context. The loop stops on
 * job stop, on a stopping failure or at the end, and the script is always terminated. The file is
 * archived and the history script is given the ok/ko counts. Nothing is archived or passed to
 * history when an output file cannot be opened.
 */
package org.cyberix.custom.flatfilejob;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.UnitFlatFileProcessingJobBean;
import org.cyberix.custom.job.CSVProcessor;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.service.job.JobExecutionService;
import org.cyberix.service.script.ScriptInstanceService;
import org.cyberix.service.script.ScriptInterface;
import org.slf4j.Logger;

/**
 * Processes one file of the dynamic column order flat file job (v3). The first line is the header:
 * each following line is given to the script as a map from column name to value, so the columns may
 * come in any order. Each line runs in its own transaction.
 *
 * Lines that pass go to the output file, failing ones to the reject file (and to the retry file when
 * a retry directory is set). With errorAction STOP or ROLLBACK the first failing line stops the file;
 * lines already processed stay committed. The input file is then moved to the archive directory and
 * the history script, if any, is run once with the file's counts.
 */
@Stateless
public class CustomFlatFileDynamicColumnOrderProcessingJobBeanV3 {

    /**
     * Used both to split CSV input and to join every line written out, so the outputs are ';'
     * joined even when the input was Excel.
     */
    private static final char SEPARATOR = ';';

    @Inject
    private Logger log;

    @Inject
    private ScriptInstanceService scriptInstanceService;

    @Inject
    private UnitFlatFileProcessingJobBean unitFlatFileProcessingJobBean;

    @Inject
    private JobExecutionService jobExecutionService;

    /**
     * NEVER makes execute run outside any transaction, and the container refuses a caller that has
     * one open; a failing line therefore cannot undo earlier ones.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, String outputDir, String archiveDir, String rejectDir, String retryDir, String retryFilename, File file,
            String scriptInstanceFlowCode, String scriptInstanceHistoryFlowCode, String recordVariableName, Map<String, Object> initContext,
            String filenameVariableName, String errorAction, Long nbRuns, Long waitingMillis) throws BusinessException {

        String fileName = file.getName();
        ScriptInterface script = scriptInstanceService.getScriptInstance(scriptInstanceFlowCode);
        // A copy, so initContext itself is not altered; it carries the file name and is the base
        // for each line context.
        Map<String, Object> context = new HashMap<>(initContext);
        context.put(filenameVariableName, fileName);
        script.init(context);

        List<List<String>> lines;
        try {
            // The whole file is read before any line is processed, so memory grows with the file
            // size.
            lines = readLines(file);
        } catch (IOException e) {
            throw new BusinessException("Cannot read file " + fileName + " : " + e.getMessage(), e);
        }
        // An empty file gives an empty header: each output gets one empty line, the loop does not
        // run, and the file is still archived with counts 0 and 0.
        List<String> header = lines.isEmpty() ? new ArrayList<>() : lines.get(0);
        // The text after the last dot is dropped, so "orders.v2.csv" gives "orders.v2"; a name
        // without a dot is kept whole.
        String baseName = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;

        long nbOk = 0;
        long nbKo = 0;
        // No retry file when retryDir is null; a blank retryFilename falls back to baseName +
        // ".retry.csv". PrintWriter truncates an existing file, so a fixed retryFilename is
        // rewritten for each file processed.
        File retryFile = retryDir == null ? null : new File(retryDir, StringUtils.isBlank(retryFilename) ? baseName + ".retry.csv" : retryFilename);
        // Try-with-resources skips a null resource at close, which lets retryWriter be absent.
        try (PrintWriter outputWriter = new PrintWriter(new File(outputDir, baseName + ".processed.csv"), StandardCharsets.UTF_8.name());
                PrintWriter rejectWriter = new PrintWriter(new File(rejectDir, baseName + ".rejected.csv"), StandardCharsets.UTF_8.name());
                PrintWriter retryWriter = retryFile == null ? null : new PrintWriter(retryFile, StandardCharsets.UTF_8.name())) {
            // Each output starts with the input's column names in the same order.
            String headerLine = StringUtils.join(header, SEPARATOR);
            outputWriter.println(headerLine);
            rejectWriter.println(headerLine);
            if (retryWriter != null) {
                retryWriter.println(headerLine);
            }
            for (int i = 1; i < lines.size(); i++) {
                // Checked before each line; when the job no longer runs here, the remaining lines
                // go to no output, yet the file is still archived and the history script gets the
                // counts so far.
                if (!jobExecutionService.isJobRunningOnThis(result.getJobInstance())) {
                    break;
                }
                List<String> line = lines.get(i);
                LinkedHashMap<String, String> record = new LinkedHashMap<>();
                for (int col = 0; col < header.size(); col++) {
                    record.put(header.get(col), col < line.size() ? line.get(col) : null);
                }
                // A fresh shallow copy per line, so keys a script adds do not reach the next line,
                // though objects inside the map are shared.
                Map<String, Object> lineContext = new HashMap<>(context);
                lineContext.put(recordVariableName, record);
                try {
                    unitFlatFileProcessingJobBean.execute(script, lineContext);
                    // The full raw line is written, including fields past the header.
                    outputWriter.println(StringUtils.join(line, SEPARATOR));
                    result.registerSucces();
                    nbOk++;
                } catch (Exception e) {
                    nbKo++;
                    rejectWriter.println(StringUtils.join(line, SEPARATOR));
                    if (retryWriter != null) {
                        retryWriter.println(StringUtils.join(line, SEPARATOR));
                    }
                    result.registerError("file=" + fileName + ", line=" + (i + 1) + " : " + e.getMessage());
                    // Only STOP and ROLLBACK end the file, and both act alike here; any other
                    // value, null included, moves on to the next line. The constant is the
                    // receiver, so a null errorAction cannot throw.
                    if (CustomFlatFileDynamicColumnOrderProcessingJobV3.STOP.equals(errorAction)
                            || CustomFlatFileDynamicColumnOrderProcessingJobV3.ROLLBACK.equals(errorAction)) {
                        result.addReport("Processing of " + fileName + " stopped at line " + (i + 1) + " (" + errorAction + ")");
                        break;
                    }
                }
                // The pause follows every line that does not break the loop. After an interrupt
                // the flag is restored, so each later sleep throws at once and the waits are in
                // effect skipped.
                if (waitingMillis != null && waitingMillis > 0) {
                    try {
                        Thread.sleep(waitingMillis);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } catch (IOException e) {
            // Covers failures to open the output files, an unknown encoding included; the file is
            // then neither archived nor passed to the history script.
            throw new BusinessException("Cannot write the output files of " + fileName + " : " + e.getMessage(), e);
        } finally {
            // Runs on every exit from the block with the base context, and before the archive
            // step.
            script.terminate(context);
        }

        try {
            // An archived file of the same name is overwritten; a failed move is only a warning,
            // so the file then stays where it was.
            Files.move(file.toPath(), new File(archiveDir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error("Cannot archive {}", fileName, e);
            result.registerWarning("Cannot archive " + fileName + " : " + e.getMessage());
        }

        // Built from initContext rather than from the base or line contexts, so it holds only the
        // initial entries, the file name and the two counts.
        if (StringUtils.isNotBlank(scriptInstanceHistoryFlowCode)) {
            Map<String, Object> historyContext = new HashMap<>(initContext);
            historyContext.put(filenameVariableName, fileName);
            historyContext.put("nbLinesOk", nbOk);
            historyContext.put("nbLinesKo", nbKo);
            // The counts cover only the lines reached, so after a stop nbLinesOk + nbLinesKo can
            // be fewer than the data lines.
            scriptInstanceService.execute(scriptInstanceHistoryFlowCode, historyContext);
        }
    }

    /** Lines of a csv (';' separated) or Excel (first sheet) file, header included. */
    private List<List<String>> readLines(File file) throws IOException {
        // The extension test ignores case, so ".XLSX" is read as Excel; any other extension is
        // read as CSV.
        String lowerName = file.getName().toLowerCase();
        if (!lowerName.endsWith(".xlsx") && !lowerName.endsWith(".xls")) {
            return CSVProcessor.getCSVAllContent(file.getAbsolutePath(), SEPARATOR);
        }
        List<List<String>> lines = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = WorkbookFactory.create(file)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                List<String> line = new ArrayList<>();
                // DataFormatter returns each cell's text as formatted in the sheet; a missing cell
                // gives "", and a row without cells yields an empty line because getLastCellNum is
                // then -1.
                for (int col = 0; col < row.getLastCellNum(); col++) {
                    line.add(row.getCell(col) == null ? "" : formatter.formatCellValue(row.getCell(col)));
                }
                lines.add(line);
            }
        }
        return lines;
    }
}
