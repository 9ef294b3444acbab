/*
 * Accepts SLM reports and terminal additions for the current user's provider. Each report, in
 * either request version, is validated, serialized to JSON with Jackson and written under the
 * provider's chroot in SLM/<customerId>/. It is then recorded as a RECEIVED row in the SLM_FILE
 * custom table, using the name the file actually got. File names combine the customer id, or the
 * sales org, with a millisecond timestamp, and get a numeric suffix on collision. Paths are
 * resolved canonically and rejected when they leave the SLM tree, both on write and on read.
 * addTerminals checks the request, delegates to TerminalService and writes history unless the
 * request is a simulation.
 */
package org.cyberix.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.api.dto.custom.UnitaryCustomTableDataDto;
import org.cyberix.api.validator.TerminalReportValidator;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.dto.terminal.action.TerminalActionRequestDTO;
import org.cyberix.dto.terminal.action.TerminalActionResponseDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;
import org.cyberix.type.terminal.action.impl.Creation;

@Stateless
public class TerminalReportApi extends BaseApi {
    private static final Logger logger = Logger.getLogger(TerminalReportApi.class.getName());
    @Inject
    private CustomTableApi customTableApi;
    @Inject
    private TerminalService terminalService;
    @Inject
    private HistoryApi historyApi;
    @Inject
    private SubscriptionServiceIngenico subscriptionServiceIngenico;


    /**
     * Validation runs first and may throw. A report that cannot be serialized gives null, which
     * isBlank treats as blank, so it is skipped with no file, no table row and no exception. The
     * same createdDate feeds both the file name and the CREATED column.
     */
    public void integrateSLMReport(ReportRequestDTO reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {

        TerminalReportValidator.validateReportRequestDTO(reportRequestDTO, selfDeclaration);

        String reportRequestDTOString = generateString(reportRequestDTO);

        if (!StringUtils.isBlank(reportRequestDTOString)) {
            Date createdDate = new Date();
            // The name prefix is the customer id, falling back to the sales org when the id is
            // blank; e.g. customer "ACC1" gives "ACC1_" followed by the timestamp.
            String filename = (StringUtils.isBlank(reportRequestDTO.getCustomerId()) ? reportRequestDTO.getSalesOrg() : reportRequestDTO.getCustomerId())
                    + "_"
                    + DateUtils.formatDateWithPattern(createdDate, DateUtils.DATE_TIME_MS_NOZONE_PATTERN);
            // save to file system and to table
            String realFilename = saveDataToFile(reportRequestDTOString, reportRequestDTO.getCustomerId(), filename);
            // The row stores realFilename, which includes any collision suffix. When the write
            // failed, saveDataToFile returns the unsuffixed name and the row is still created.
            createSLMFile(reportRequestDTO, realFilename, selfDeclaration, createdDate);
        }

    }

    /**
     * Same flow as integrateSLMReport for the V2 request type, with its own validator and
     * serializer.
     */
    public void integrateSLMReportV2(ReportRequestDTO_V2 reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {

        TerminalReportValidator.validateReportRequestDTO_V2(reportRequestDTO, selfDeclaration);

        String reportRequestDTOString = generateStringV2(reportRequestDTO);

        if (!StringUtils.isBlank(reportRequestDTOString)) {
            Date createdDate = new Date();
            // Same prefix rule as above: the customer id when it is not blank, otherwise the sales
            // org.
            String filename = (!StringUtils.isBlank(reportRequestDTO.getCustomerId()) && reportRequestDTO.getCustomerId() != null ? reportRequestDTO.getCustomerId() : reportRequestDTO.getSalesOrg())
                    + "_"
                    + DateUtils.formatDateWithPattern(createdDate, DateUtils.DATE_TIME_MS_NOZONE_PATTERN);
            // save to file system and to table
            String realFilename = saveDataToFile(reportRequestDTOString, reportRequestDTO.getCustomerId(), filename);
            createSLMFileV2(reportRequestDTO, realFilename, selfDeclaration, createdDate);
        }
    }

    /**
     * Builds one SLM_FILE row. LinkedHashMap keeps the columns in insertion order. STATUS always
     * starts as RECEIVED, and billing_account_code holds the customer id, which is blank whenever
     * the file name fell back to the sales org.
     */
    public void createSLMFile(ReportRequestDTO reportRequestDTO, String filename, boolean isSelfDeclaration, Date createdDate) {

        UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
        CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
        LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
        properties.put("FILENAME", filename);
        properties.put("STATUS", "RECEIVED");
        properties.put("CREATED", createdDate);
        properties.put("SELF_DECLARATION", isSelfDeclaration);
        properties.put("billing_account_code", reportRequestDTO.getCustomerId());
        customTableRecordDto.setValues(properties);
        unitaryCustomTableDataDto.setValue(customTableRecordDto);
        unitaryCustomTableDataDto.setCustomTableCode("SLM_FILE");
        customTableApi.create(unitaryCustomTableDataDto);
    }

    /**
     * Same row layout as createSLMFile, fed from the V2 request.
     */
    public void createSLMFileV2(ReportRequestDTO_V2 reportRequestDTO, String filename, boolean isSelfDeclaration, Date createdDate) {

        UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
        CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
        LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
        properties.put("FILENAME", filename);
        properties.put("STATUS", "RECEIVED");
        properties.put("CREATED", createdDate);
        properties.put("SELF_DECLARATION", isSelfDeclaration);
        properties.put("billing_account_code", reportRequestDTO.getCustomerId());
        customTableRecordDto.setValues(properties);
        unitaryCustomTableDataDto.setValue(customTableRecordDto);
        unitaryCustomTableDataDto.setCustomTableCode("SLM_FILE");
        customTableApi.create(unitaryCustomTableDataDto);
    }

    /**
     * Returns the name actually written, relative to the customer directory. Any IOException,
     * including a failed path check, is logged and the original name is returned, so the result
     * alone does not show whether the write succeeded.
     */
    private String saveDataToFile(String data, String customerId, String filename) {

        try {
            ParamBean parambean = paramBeanFactory.getInstance();
            String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
            String dir = providerRoot + "/SLM";
            File directory = new File(dir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String dirCust = dir + "/" + customerId;
            File directoryCustomer = new File(dirCust);
            // The canonical check stops a customer id such as "../other" from placing the
            // directory outside SLM.
            if (!isWithin(directory, directoryCustomer)) {
                throw new IOException("Customer directory is outside of the SLM directory");
            }
            if (!directoryCustomer.exists()) {
                // mkdir creates only this last level, which is enough because SLM was created just
                // above.
                directoryCustomer.mkdir();
            }
            String newFilename = filename;
            File file = new File(dirCust + "/" + newFilename);
            if (!isWithin(directoryCustomer, file)) {
                throw new IOException("File is outside of the customer directory");
            }

            // append a numeric suffix until the file name is free
            int counter = 1;
            while (file.exists()) {
                // The suffix is zero-padded to three digits: if "X" is taken, "X_001" is tried,
                // then "X_002". Past 999 the number simply grows, e.g. "X_1000".
                newFilename = filename + "_" + String.format("%03d", counter++);
                file = new File(dirCust + "/" + newFilename);
            }

            // FileWriter uses the platform default charset; try-with-resources closes the writer
            // even if write throws.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(dirCust + "/" + newFilename))) {
                writer.write(data);
            }

            return newFilename;

        } catch (IOException e) {
            logger.log(Level.WARNING, "Unable to create file based on Billing Account : {0}", filename);
            e.printStackTrace();
            return filename;
        }

    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. Requiring a separator
     * after the base stops a sibling such as "/root/SLM2" from counting as inside "/root/SLM"; the
     * base itself counts as inside.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Creates a new ObjectMapper on each call. On failure the error is logged and null is
     * returned, which callers treat as nothing to save.
     */
    private String generateString(ReportRequestDTO reportRequestDTO) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(reportRequestDTO);
        } catch (JsonProcessingException e) {
            logger.log(Level.SEVERE, "Unable to convert ReportRequestDTO with Billing Account : {0} to string", reportRequestDTO.getCustomerId());
            e.printStackTrace();
            return null;
        }
    }

    private String generateStringV2(ReportRequestDTO_V2 reportRequestDTO) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(reportRequestDTO);
        } catch (JsonProcessingException e) {
            logger.log(Level.SEVERE, "Unable to convert ReportRequestDTO with Billing Account : {0} to string", reportRequestDTO.getCustomerId());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The four checks run in order and the first null field throws. Only null is tested, so an
     * empty terminal list still reaches the service.
     */
    public List<TerminalActionResponseDTO> addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO) throws IngenicoBusinessException {

        if (terminalCreationRequestDTO.getTerminalSerialNumberList() == null) {
            throw new IngenicoBusinessException("The terminal list is empty");
        } else if (terminalCreationRequestDTO.getBillingSubscriptionCode() == null) {
            throw new IngenicoBusinessException("The subscription code is empty");
        } else if (terminalCreationRequestDTO.getBillingAccountCode() == null) {
            throw new IngenicoBusinessException("The account code is empty");
        } else if (terminalCreationRequestDTO.getIsSimulation() == null) {
            throw new IngenicoBusinessException("The simulation variable is empty");
        }

        // The service runs for simulations too; only the history write below depends on the flag.
        List<TerminalActionResponseDTO> responseDTO = terminalService.addTerminals(terminalCreationRequestDTO);

        String billingAccountCode = terminalCreationRequestDTO.getBillingAccountCode();
        // Case-insensitive match on "true" using Locale.ROOT, so "TRUE" or "True" mean simulation.
        // Any other text, e.g. "yes", counts as a real run.
        boolean isSimulation = terminalCreationRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");

        if (!isSimulation)
            historyApi.create(responseDTO, billingAccountCode, new Creation());

        return responseDTO;
    }

    /**
     * Stamps every sales line with the tracker name and the report's command post, then runs the
     * normal flow as a non-self-declaration report. The DTO passed in is modified in place.
     */
    public void integrateSLMReportWithTrackerName(String trackerName, ReportRequestDTO postData) throws IngenicoBusinessException {
        postData.getSales().stream().forEach(reportSalesRequestDTO -> {
            reportSalesRequestDTO.setTracker(trackerName);
            reportSalesRequestDTO.setCommandPost(postData.getCommandPost());
        });

        integrateSLMReport(postData, false);
    }


    public String readDataFromFile(String customerId, String filename) {
        ParamBean parambean = paramBeanFactory.getInstance();
        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        // The filename is relative to the customer directory, matching what saveDataToFile
        // returns.
        String filePath = providerRoot + "/SLM/" + customerId + "/" + filename;

        try {
            // Containment is checked against the SLM directory; a path that leaves it is handled
            // like any other read error.
            if (!isWithin(new File(providerRoot + "/SLM"), new File(filePath))) {
                throw new IOException("File is outside of the SLM directory");
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
                StringBuilder data = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with "\n" whatever line endings the file used, and the
                    // final trim also drops leading and trailing whitespace of the content.
                    data.append(line).append("\n");
                }
                return data.toString().trim(); // Return the content of the file as a string and trim any leading/trailing whitespace
            }
        } catch (IOException e) {
            // A missing file also ends up here, since FileNotFoundException is an IOException.
            logger.log(Level.WARNING, "Unable to read file based on filePath : {0}", filePath);
            e.printStackTrace();
            return null; // Return null in case of errors
        }
    }


}
