/*
 * execute starts one asynchronous task per line through CustomFlatFileWithoutHeaderProcessing and
 * then waits for all of them. The two writers, the result and the script instance are shared by
 * every task, each of which gets its own copy of the context and the unproxied current user. The
 * script is initialized before any task starts and terminated only after every future has been
 * awaited. The input file is removed afterwards, even when some lines failed.
 */
package org.cyberix.custom.job;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.script.ScriptInstanceService;
import org.cyberix.service.script.ScriptInterface;
import org.slf4j.Logger;

/**
 * Processes one headerless file of CustomFlatFileProcessingWithoutHeaderJob: every line (its fields,
 * ';' separated) is given to the script under "line", through CustomFlatFileWithoutHeaderProcessing.
 * Lines that pass are written to "name.processed" in the output directory, failing ones to
 * "name.rejected" in the reject directory; the input file is then deleted. With formatTransfo
 * "Xlsx_to_Csv" the first sheet of an Excel file is read instead.
 */
@Stateless
public class CustomFlatFileProcessingJobWithoutHeaderBean {

    /**
     * Compared exactly and case-sensitively; any other formatTransfo, null included, reads the
     * file as ';' separated CSV.
     */
    private static final String XLSX_TO_CSV = "Xlsx_to_Csv";

    @Inject
    private Logger log;

    @Inject
    private ScriptInstanceService scriptInstanceService;

    @Inject
    private CustomFlatFileWithoutHeaderProcessing customFlatFileWithoutHeaderProcessing;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    /**
     * No transaction is open here; each task runs on its own.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, String inputDir, String outputDir, String rejectDir, File file, String scriptInstanceFlowCode,
            Map<String, Object> initContext, String formatTransfo) throws BusinessException {
        String fileName = file.getName();
        ScriptInterface script = scriptInstanceService.getScriptInstance(scriptInstanceFlowCode);
        Map<String, Object> context = new HashMap<>(initContext);
        context.put("fileName", fileName);
        script.init(context);
        // The plain user object is taken on the job's thread and handed to every task.
        CyberixUser lastCurrentUser = currentUser.unProxy();
        // The suffix is appended to the full name, so "a.csv" gives "a.csv.processed"; both
        // writers are open for every task until all futures are done.
        try (PrintWriter outputWriter = new PrintWriter(new File(outputDir, fileName + ".processed"), StandardCharsets.UTF_8.name());
                PrintWriter rejectWriter = new PrintWriter(new File(rejectDir, fileName + ".rejected"), StandardCharsets.UTF_8.name())) {
            // Without a header, every line, the first included, is sent to the script.
            List<List<String>> lines = XLSX_TO_CSV.equals(formatTransfo) ? readExcel(file) : CSVProcessor.getCSVAllContent(file.getAbsolutePath(), ';');
            // Added to the existing count, so several files processed under one result add up.
            result.setNbItemsToProcess(result.getNbItemsToProcess() + lines.size());
            List<Future<String>> futures = new ArrayList<>();
            // All tasks are submitted before any is awaited, so lines may run concurrently and in
            // no fixed order.
            for (List<String> line : lines) {
                futures.add(customFlatFileWithoutHeaderProcessing.processFileAsync(result, script, new HashMap<>(context), line, lastCurrentUser, fileName,
                    rejectWriter, outputWriter));
            }
            // Waits in submission order; the block, and with it both writers, closes only after
            // this loop ends.
            for (Future<String> future : futures) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // A task that throws surfaces here as ExecutionException; its cause is logged
                    // and registered, with no line number.
                    log.error("Failed to process a line of {}", fileName, e.getCause());
                    result.registerError("file=" + fileName + " : " + e.getCause().getMessage());
                }
            }
        } catch (IOException e) {
            // Raised when the writers cannot be opened or the file cannot be read, before any task
            // starts; the file is then not deleted.
            throw new BusinessException("Cannot process file " + fileName + " : " + e.getMessage(), e);
        } finally {
            // Runs after every future has been awaited, or at once when opening or reading failed.
            script.terminate(context);
        }
        try {
            // Deletion happens whatever the line outcomes; a failure only adds a warning and
            // leaves the file in place.
            Files.delete(file.toPath());
        } catch (IOException e) {
            log.error("Cannot delete {}", fileName, e);
            result.registerWarning("Cannot delete " + fileName + " : " + e.getMessage());
        }
    }

    private List<List<String>> readExcel(File file) throws IOException {
        List<List<String>> lines = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = WorkbookFactory.create(file)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                List<String> line = new ArrayList<>();
                // Reads the first sheet only; a missing cell gives "" so the columns keep their
                // positions.
                for (int col = 0; col < row.getLastCellNum(); col++) {
                    line.add(row.getCell(col) == null ? "" : formatter.formatCellValue(row.getCell(col)));
                }
                lines.add(line);
            }
        }
        return lines;
    }
}
