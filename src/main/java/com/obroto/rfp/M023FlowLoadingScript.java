package com.obroto.rfp;

import com.obroto.factu.ReportingDto;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.rfp.JsonR63Service;
import org.cyberix.service.rfp.JsonValidationService;
import org.cyberix.service.script.Script;

/**
 * This script is responsible for processing the M023 flow loading. It reads the
 * files from the input directory, validates them, extracts their data, and moves
 * rejected files to the rejected directory.
 *
 */
public abstract class M023FlowLoadingScript extends Script implements IM023FlowLoadingScript{
	
    /**
     * These status and error codes are written to the log rows through saveLogRow.
     */
    protected static final String TO_TREAT = "TO_TREAT";
    protected static final String ERR_CHAR_900 = "ERR_CHAR_900";
    protected static final String TREATED = "TREATED";
    protected static final String ERR_CHAR_400 = "ERR_CHAR_400";
    protected static final String REJECTED = "REJECTED";
    protected static final String ERR_CHAR_002 = "ERR_CHAR_002";
    
    protected final transient ReportingDto report = new ReportingDto();
    protected transient String inputDir;
    protected transient String outputDir;
    protected transient String rejectedDir;
    protected transient String rootDir;
    protected transient String processedDir;
    protected transient String jsonSchemaPath;
    protected transient String flowCode;
    protected transient String fileNameRegex;
    protected transient String specVersion;
	protected final transient ProviderService providerService = (ProviderService) getServiceInterface(ProviderService.class.getSimpleName());
	protected final transient JsonValidationService jsonValidationService = (JsonValidationService) getServiceInterface(JsonValidationService.class.getSimpleName());
	private final transient JsonR63Service jsonR63Service = (JsonR63Service) getServiceInterface(JsonR63Service.class.getSimpleName());
    

    public void execute(Map<String, Object> methodContext) throws BusinessException {
        // The pattern has an extra brace, so a literal "}" follows the flow code in the log line.
        log.info("Executing {}} loading script", this.flowCode);
        
    	try {
            // Initialize directories
            initDirectories(methodContext);

            // Process the files in the input directory
            processFilesInDirectory();

            // Write the results of the job report
            writeJobReportResults(methodContext);

        } catch (Exception e) {
            // Only failures outside per-file processing reach here, because processFile catches
            // its own errors.
            report.ko();
            throw new BusinessException("Failed to execute file dispatch script :" + e.getMessage());
        }
    }

    
    /**
     * Writes the results of the job report to the method context.
     * 
     * @param methodContext The method context where the results will be stored.
     *                      This map will be updated with the job report data such as the number of warnings, 
     *                      the report message, the number of successfully processed items, 
     *                      and the number of items processed with errors.
     */
    protected void writeJobReportResults(Map<String, Object> methodContext) {
        methodContext.put(JOB_RESULT_NB_WARN, report.getNbItemsProcessedWithWarning());
        methodContext.put(JOB_RESULT_REPORT, report.getReportBuilder().toString());
        methodContext.put(JOB_RESULT_NB_OK, report.getNbItemsCorrectlyProcessed());
        methodContext.put(JOB_RESULT_NB_KO, report.getNbItemsProcessedWithError());
    }

    

 	/**
 	 * Processes a file at the given path. This involves validating the file name, validating
 	 * the file format, and extracting data from the file. 
 	 *
 	 * @param path The path of the file to be processed.
 	 */
    protected void processFile(Path path) {
        try {
            String fileName = path.getFileName().toString();
            // Order matters here. The name is checked before the JSON schema, and each check moves
            // a failing file to rejected and throws, so later steps never see it.
            verifyFileName(fileName);
            validateFileFormat(path);
            extractDataFromFile(path);
        } catch (Exception e) {            
            // One bad file is reported and counted as KO without stopping the remaining files.
            report.rep("Failed to process file: " + path.getFileName() + " : " + e.getMessage());
            report.ko();
        }
    }
    
    /**
     * Validates the format of a file located at the given path.
     * <p>
     * This method uses the {@code JsonValidationService} to validate the JSON file format. 
     * If the validation fails, the file is moved to the rejected directory, a log row is saved with the appropriate error code 
     * and status, and a {@code BusinessException} is thrown.
     * 
     * @param path the path of the file to be validated.
     */
    protected void validateFileFormat(Path path) {
        try {
            jsonValidationService.validateJson(path.toString(), jsonSchemaPath, specVersion);
        } catch (Exception e) {
            // Move the file to the rejected directory if validation fails
            moveToDirectory(path, rejectedDir);
         // Save a log row with the appropriate error code and status
            saveLogRow(flowCode, path.toString(), ERR_CHAR_400, REJECTED);
            
            // The file has already been moved at this point. The exception only stops processFile
            // for this file.
            throw new BusinessException("JSON invalide");
        }
    }



 	/**
 	 * Verifies that the given file name matches the expected regex pattern. 
 	 * If the file name does not match the pattern, the file is moved to the rejected directory.
 	 *
 	 * @param fileName The name of the file to be verified.
 	 * @throws BusinessException If the file name does not match the expected pattern.
 	 */
	protected void verifyFileName(String fileName) {
         // fileNameRegex must be set by the subclass, and matches() requires the whole name to
         // match.
         Pattern pattern = Pattern.compile(this.fileNameRegex);
         Matcher matcher = pattern.matcher(fileName);
 
         if (!matcher.matches()) {
             // Move the file to the rejected directory if it doesn't match the regex pattern
             moveToDirectory(Paths.get(inputDir + fileName), rejectedDir);
             // Save a log row with the appropriate error code and status
             saveLogRow(flowCode, fileName, ERR_CHAR_002, REJECTED);
             throw new BusinessException("Nom de fichier invalide");
         }
	}
    
    
    /**
     * Process all files in the input directory.
     */
    protected void processFilesInDirectory() {
        // Move files from the processed directory to the input directory if any
        moveFilesFromProcessedToIn();
        
        // Files.walk recurses into subdirectories, while the reject moves assume top-level files
        // only.
        try (Stream<Path> paths = Files.walk(Paths.get(inputDir))) {
            paths.filter(Files::isRegularFile)
                    .forEach(this::processFile);
        } catch (IOException e) {
            throw new BusinessException("Failed to process files", e);
        }
    }
    
    /**
     * Moves all files from the processed directory to the input directory.
     */
    protected void moveFilesFromProcessedToIn() {
        // Files left in processed are put back into the input directory so they are processed
        // again in this run.
        try (Stream<Path> paths = Files.walk(Paths.get(processedDir))) {
            paths.filter(Files::isRegularFile)
                 .forEach(f -> moveToDirectory(f, inputDir));
        } catch (Exception e) {
            throw new BusinessException("Failed to move files to inputDir", e);
        }
    }
    
    /**
     * Moves the given file to the specified destination directory, logging an error if it cannot be moved.
     *
     * @param path The file to move.
     * @param destinationDir The directory to move the file to.
     */
    protected void moveToDirectory(Path path, String destinationDir) {
        try {
            // A file with the same name in the destination is overwritten. A failed move is only
            // logged, so the caller carries on as if it had succeeded.
            Files.move(path, Paths.get(destinationDir + path.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            log.info("Moved to {} directory: {}", destinationDir, path);
        } catch (IOException e) {
            log.error("Failed to move file to {} directory: {}", destinationDir, path, e);
        }
    }

    /**
     * Creates directories for the given paths, logging any errors.
     * @param dirs The directories to create.
     */
    protected void createDirectories(String ... dirs) {
        for (String dir : dirs) {
            try {
                Path path = Paths.get(dir);
                // Creation errors are logged, not thrown. A missing directory shows up later as an
                // I/O failure.
                if (!Files.exists(path)) {
                    Files.createDirectories(path);
                }
            } catch (IOException e) {
                log.error("Error creating directory: " + dir, e);
            }
        }
    }
    
    /**
     * Initializes the necessary directories for the M023 load script. This method creates directories for input,
     * processed, rejected, and output files, and sets the path for the JSON schema file.
     *
     * @param context The context of the job, which includes the base directory and the JSON schema file name.
     */
    protected void initDirectories(Map<String, Object> context) {
        // Get the root directory of the provider
        rootDir = getProviderDir();
        // baseDir and jsonSchemaFile must both be present in the context, or toString throws.
        String baseDir = context.get("baseDir").toString().trim();

        // Create directories for input, processed, rejected, and output files
        inputDir = rootDir + File.separator + baseDir + File.separator + "in/";
        processedDir = rootDir + File.separator + baseDir + File.separator + "processed/";
        rejectedDir = rootDir + File.separator + baseDir + File.separator + "rejected/";
        outputDir = rootDir + File.separator + baseDir + File.separator + "out/";

        // Create all the directories if they don't exist
        createDirectories(inputDir, outputDir, rejectedDir, processedDir);

        // Set the path for the JSON schema file
        jsonSchemaPath = rootDir + File.separator + context.get("jsonSchemaFile").toString().trim();
    }

    
    /**
     * Returns the root directory of the current provider. If the directory does not exist, it creates it.
     *
     * @return The root directory of the current provider.
     */
    protected String getProviderDir() {
        String providerDir = ParamBean.getInstance().getChrootDir(providerService.getProvider().getCode());
        File f = new File(providerDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return providerDir;
    }

    
	/**
	 * Saves a log row with the provided parameters.
	 *
	 * @param flow      The flow code associated with the log.
	 * @param fileName  The name of the file.
	 * @param errorCode The error code to be logged.
	 * @param status    The status of the operation.
	 */
    protected void saveLogRow(String flow, String fileName, String errorCode, String status) {
        jsonR63Service.saveLogRow(flow, fileName, errorCode, status);
    }

}
