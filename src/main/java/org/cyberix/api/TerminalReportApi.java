/*
 * Accepts SLM terminal reports in two DTO formats and stores each one. A report is validated,
 * serialized to JSON and written to a file under the provider's SLM directory, then registered in
 * the SLM_FILE custom table with status RECEIVED. File paths go through resolveInside so that
 * customer and file names cannot point outside the SLM tree. The class also reads stored report
 * files back, and adds terminals through the terminal service, recording history only for
 * non-simulation runs.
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
     * The validator runs first. If serialization fails, the method returns quietly with no file
     * and no table row. The file is named after customerId, or after salesOrg when customerId is
     * blank, followed by "_" and the current time in DateUtils.DATE_TIME_PATTERN. For example,
     * customer C1 gives C1_ followed by the formatted time.
     */
    public void integrateSLMReport(ReportRequestDTO reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {
        /* Validate ReportRequestDTO */
        TerminalReportValidator.validateReportRequestDTO(reportRequestDTO, selfDeclaration);
        String reportRequestDTOString = generateString(reportRequestDTO);

        // Save property object to file
        if (!StringUtils.isBlank(reportRequestDTOString)) {
            String filename =
                    (StringUtils.isBlank(reportRequestDTO.getCustomerId())
                            ? reportRequestDTO.getSalesOrg()
                            : reportRequestDTO.getCustomerId()) +
                            "_" +
                            DateUtils.formatDateWithPattern(new Date(), DateUtils.DATE_TIME_PATTERN);
            // The directory always comes from customerId, even when the name above fell back to
            // salesOrg. A write error is only logged, so the table row below is still created.
            saveDataToFile(reportRequestDTOString, reportRequestDTO.getCustomerId(), filename);
            createSLMFile(reportRequestDTO, filename, selfDeclaration);

        }
    }

    /**
     * Follows the same flow as integrateSLMReport for the V2 request, using its own validator and
     * serializer.
     */
    public void integrateSLMReportV2(ReportRequestDTO_V2 reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {
        /* Validate ReportRequestDTO */
        TerminalReportValidator.validateReportRequestDTO_V2(reportRequestDTO, selfDeclaration);
        String reportRequestDTOString = generateStringV2(reportRequestDTO);

        // Save property object to file
        if (!StringUtils.isBlank(reportRequestDTOString)) {
            String filename =
                    (StringUtils.isBlank(reportRequestDTO.getCustomerId())
                            ? reportRequestDTO.getSalesOrg()
                            : reportRequestDTO.getCustomerId()) +
                            "_" +
                            DateUtils.formatDateWithPattern(new Date(), DateUtils.DATE_TIME_PATTERN);
            saveDataToFile(reportRequestDTOString, reportRequestDTO.getCustomerId(), filename);
            createSLMFileV2(reportRequestDTO, filename, selfDeclaration);

        }
    }

    /**
     * Inserts one SLM_FILE row whose columns keep their insertion order in the LinkedHashMap.
     * CREATED is a fresh Date taken here, so it can differ slightly from the timestamp inside the
     * file name.
     */
    public void createSLMFile(ReportRequestDTO reportRequestDTO, String filename, boolean selfDeclation) {
        UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
        Date createdDate = new Date();
        CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
        LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
        properties.put("FILENAME", filename);
        properties.put("STATUS", "RECEIVED");
        properties.put("CREATED", createdDate);
        properties.put("SELF_DECLARATION", selfDeclation);
        properties.put("billing_account_code", reportRequestDTO.getCustomerId());
        customTableRecordDto.setValues(properties);
        unitaryCustomTableDataDto.setValue(customTableRecordDto);
        unitaryCustomTableDataDto.setCustomTableCode("SLM_FILE");
        customTableApi.create(unitaryCustomTableDataDto);
    }

    /**
     * Builds the same SLM_FILE row as createSLMFile, taking the customer id from the V2 request.
     */
    public void createSLMFileV2(ReportRequestDTO_V2 reportRequestDTO, String filename, boolean isSelfDeclation) {
        UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
        Date createdDate = new Date();
        CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
        LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
        properties.put("FILENAME", filename);
        properties.put("STATUS", "RECEIVED");
        properties.put("CREATED", createdDate);
        properties.put("SELF_DECLARATION", isSelfDeclation);
        properties.put("billing_account_code", reportRequestDTO.getCustomerId());
        customTableRecordDto.setValues(properties);
        unitaryCustomTableDataDto.setValue(customTableRecordDto);
        unitaryCustomTableDataDto.setCustomTableCode("SLM_FILE");
        customTableApi.create(unitaryCustomTableDataDto);
    }

    /**
     * Writes data to <chroot dir of the current user's provider>/SLM/<customerId>/<filename>,
     * overwriting any file of that name using FileWriter's default charset. Any IOException,
     * including a path rejected by resolveInside, is logged as a warning and not rethrown.
     */
    private void saveDataToFile(String data, String customerId, String filename) {
        try {
            ParamBean parambean = paramBeanFactory.getInstance();
            String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
            String dir = providerRoot + "/SLM";
            // Create directory if it doesn't exist
            File directory = new File(dir);
            // mkdir creates only this one level, so the provider's chroot directory must already
            // exist.
            if (!directory.exists()) {
                directory.mkdir();
            }
            // Create directory for customer if it doesn't exist
            String dirCust = dir + "/" + customerId;
            // Rejects a customerId that resolves outside SLM, such as one containing "..", before
            // any directory is created for it.
            File directoryCustomer = resolveInside(directory, dirCust);
            if (!directoryCustomer.exists()) {
                directoryCustomer.mkdir();
            }
            // From here on, filename holds the full path, and that full path is what the warning
            // log shows if writing fails.
            filename = dirCust + "/" + filename;
            File file = resolveInside(directoryCustomer, filename);
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write(data);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Unable to create file based on Billing Account : {0}", filename);
            e.printStackTrace();
        }
    }

    /**
     * Canonicalizes both paths, resolving ".", ".." and symbolic links, and accepts the target
     * only if it lies inside the base. Path.startsWith compares whole name elements, so
     * /root/SLM/C1 passes for base /root/SLM while /root/SLMX does not. The base itself also
     * passes.
     */
    private static File resolveInside(File baseDir, String path) throws IOException {
        File base = baseDir.getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IOException("Path is outside of directory " + base.getPath());
        }
        return target;
    }

    /**
     * Serializes with a fresh, default-configured Jackson ObjectMapper. On failure it returns
     * null, which the caller treats as nothing to store.
     */
    private String generateString(ReportRequestDTO reportRequestDTO) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(reportRequestDTO);
        } catch (JsonProcessingException e) {
            logger.log(
                    Level.SEVERE,
                    "Unable to convert ReportRequestDTO with Billing Account : {0} to string",
                    reportRequestDTO.getCustomerId());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like generateString for the V2 request and also returns null on failure.
     */
    private String generateStringV2(ReportRequestDTO_V2 reportRequestDTO) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(reportRequestDTO);
        } catch (JsonProcessingException e) {
            logger.log(
                    Level.SEVERE,
                    "Unable to convert ReportRequestDTO with Billing Account : {0} to string",
                    reportRequestDTO.getCustomerId());
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Only checks that the four request fields are non-null, so an empty serial number list is
     * passed on. The terminal service does the per-terminal work and builds the responses. History
     * is recorded unless isSimulation equals "true" ignoring case.
     */
    public List<TerminalActionResponseDTO> addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO) throws IngenicoBusinessException {
        if (terminalCreationRequestDTO.getTerminalSerialNumberList() == null) {
            throw new IngenicoBusinessException("The terminal list is empty");
        }
        if (terminalCreationRequestDTO.getBillingSubscriptionCode() == null) {
            throw new IngenicoBusinessException("The subscription code is empty");
        }
        if (terminalCreationRequestDTO.getBillingAccountCode() == null) {
            throw new IngenicoBusinessException("The account code is empty");
        }
        if (terminalCreationRequestDTO.getIsSimulation() == null) {
            throw new IngenicoBusinessException("The simulation variable is empty");
        }
        List<TerminalActionResponseDTO> list = terminalService.addTerminals(terminalCreationRequestDTO);
        String billingAccountCode = terminalCreationRequestDTO.getBillingAccountCode();
        boolean isSimulation = terminalCreationRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");
        if (!isSimulation) {
            historyApi.create(list, billingAccountCode, new Creation());
        }
        return list;
    }

    /**
     * Sets trackerName on every sales entry of the given DTO in place, then integrates it as a
     * non-self-declaration report. A null sales list throws NullPointerException before any
     * validation.
     */
    public void integrateSLMReportWithTrackerName(String trackerName, ReportRequestDTO postData) throws IngenicoBusinessException {
        postData.getSales().stream().forEach(reportSalesRequestDTO -> reportSalesRequestDTO.setTracker(trackerName));
        integrateSLMReport(postData,false);
    }


    /**
     * Reads a stored report back from the same location saveDataToFile uses. Both the customer
     * directory and the file must resolve inside the SLM tree. A rejected path, a missing file or
     * a read error is logged and returns null.
     */
    public String readDataFromFile(String customerId, String filename) {
        ParamBean parambean = paramBeanFactory.getInstance();
        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        String filePath = providerRoot + "/SLM/" + customerId + "/" + filename;
        try (BufferedReader reader = new BufferedReader(new FileReader(
                resolveInside(resolveInside(new File(providerRoot + "/SLM"), providerRoot + "/SLM/" + customerId), filePath)))) {
            StringBuilder data = new StringBuilder();
            String line;
            // readLine drops line endings and each line gets "\n" appended. The final trim removes
            // the trailing newline along with any outer whitespace, so "a\r\nb\n" becomes "a\nb".
            while ((line = reader.readLine()) != null) {
                data.append(line).append("\n");
            }
            return data.toString().trim();
        } catch (IOException e) {
            logger.log(Level.WARNING, "Unable to read file based on filePath : {0}", filePath);
            e.printStackTrace();
            return null;
        }
    }
}
