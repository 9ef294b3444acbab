/*
 * Accepts terminal sales reports, stores each one as a JSON file under the current provider's
 * storage root, and registers that file in the SLM_FILE custom table; it also adds terminals to a
 * subscription. A report goes through validation, Jackson serialization, saveDataToFile and then
 * createSLMFile. The V1 and V2 request types follow parallel paths. One generated filename links
 * the written file to its table row. The tracker variant fills in tracker and sales document
 * fields on each sales line and then takes the V1 path. Reads and writes compare canonical paths
 * so that files stay below the provider's SLM directory.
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

/**
 * Stateless session bean; paramBeanFactory and currentUser come from BaseApi and locate the
 * per-provider chroot directory used for all file access.
 */
@Stateless
public class TerminalReportApi extends BaseApi {

    private static final Logger logger = Logger.getLogger(TerminalReportApi.class.getName());

    /**
     * Writes the SLM_FILE rows that register each saved report.
     */
    @Inject
    private CustomTableApi customTableApi;

    /**
     * Performs the terminal additions in addTerminals.
     */
    @Inject
    private TerminalService terminalService;

    /**
     * Records history for terminal additions that are not simulations.
     */
    @Inject
    private HistoryApi historyApi;

    /**
     * Resolves a subscription code from a tracker name and an external reference.
     */
    @Inject
    private SubscriptionServiceIngenico subscriptionServiceIngenico;

    /**
     * Validation runs first and throws on a rejected request, so nothing is written for it.
     */
    public void integrateSLMReport(ReportRequestDTO reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {

        TerminalReportValidator.validateReportRequestDTO(reportRequestDTO, selfDeclaration);

        // Serialization returns null on failure, which counts as blank and skips both the file and
        // the table row.
        String reportRequestDTOString = generateString(reportRequestDTO);
        if (!StringUtils.isBlank(reportRequestDTOString)) {
            // The name is the customer id, or the sales org when the customer id is blank,
            // followed by an underscore and the current time; for example, an empty customer id
            // and sales org FR01 give FR01_ plus the timestamp.
            String filename = (StringUtils.isBlank(reportRequestDTO.getCustomerId()) ? reportRequestDTO.getSalesOrg() : reportRequestDTO.getCustomerId()) + "_" + DateUtils.formatDateWithPattern(new Date(), DateUtils.DATE_TIME_PATTERN);
            saveDataToFile(reportRequestDTOString, reportRequestDTO.getCustomerId(), filename);
            // The same filename goes to the file write and to the row, so the row points at the
            // file; selfDeclaration is unboxed here into a boolean parameter, so it must not be
            // null.
            createSLMFile(reportRequestDTO, filename, selfDeclaration);
        }
    }

    /**
     * Same sequence as integrateSLMReport for the V2 request type, using the V2 validator,
     * serializer and table writer.
     */
    public void integrateSLMReportV2(ReportRequestDTO_V2 reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {

        TerminalReportValidator.validateReportRequestDTO_V2(reportRequestDTO, selfDeclaration);

        String reportRequestDTOString = generateStringV2(reportRequestDTO);
        if (!StringUtils.isBlank(reportRequestDTOString)) {
            String filename = (StringUtils.isBlank(reportRequestDTO.getCustomerId()) ? reportRequestDTO.getSalesOrg() : reportRequestDTO.getCustomerId()) + "_" + DateUtils.formatDateWithPattern(new Date(), DateUtils.DATE_TIME_PATTERN);
            saveDataToFile(reportRequestDTOString, reportRequestDTO.getCustomerId(), filename);
            createSLMFileV2(reportRequestDTO, filename, selfDeclaration);
        }
    }

    /**
     * Builds one SLM_FILE custom table row whose STATUS is always RECEIVED. The LinkedHashMap
     * keeps the columns in insertion order. CREATED is taken here, separately from the timestamp
     * in the filename, so the two values can differ slightly.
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

        this.customTableApi.create(unitaryCustomTableDataDto);
    }

    /**
     * Writes the same SLM_FILE row as createSLMFile; only the request type differs, and only its
     * customer id is read.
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

        this.customTableApi.create(unitaryCustomTableDataDto);
    }

    /**
     * Writes data to SLM/customerId/filename under the provider's chroot directory. Any
     * IOException, including one from the path checks below, is logged and not rethrown, so the
     * caller goes on to create the table row.
     */
    private void saveDataToFile(String data, String customerId, String filename) {
        try {

            ParamBean parambean = paramBeanFactory.getInstance();

            String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());

            String dir = providerRoot + "/SLM";

            File directory = new File(dir);
            // mkdir creates only one level, so the provider root must already exist; otherwise the
            // later write fails with an IOException that is logged.
            if (!directory.exists()) directory.mkdir();

            String dirCust = dir + "/" + customerId;
            File directoryCustomer = new File(dirCust);
            // Rejects a customerId that climbs out of SLM: for example, ../other resolves to a
            // canonical path that no longer starts with the SLM path. An empty customerId resolves
            // to the SLM directory itself, which the equality check accepts, so the file then
            // lands directly in SLM.
            if (!isInsideDirectory(directory, directoryCustomer)) {
                throw new IOException("Billing account directory is outside of the SLM directory: " + customerId);
            }
            if (!directoryCustomer.exists()) directoryCustomer.mkdir();

            // filename now holds the full path, so a warning logged after this point shows the
            // full path instead of the bare name.
            filename = dirCust + "/" + filename;
            File file = new File(filename);
            // A second check, this time against the customer directory, bounds the filename part
            // as well.
            if (!isInsideDirectory(directoryCustomer, file)) {
                throw new IOException("File is outside of the billing account directory: " + filename);
            }
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write(data);
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Unable to create file based on Billing Account : {0}", filename);
            e.printStackTrace();
        }

    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The separator is
     * appended before the prefix test so that a sibling such as /root/SLMX is not counted as
     * inside /root/SLM. Throws IOException when a canonical path can't be resolved.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Serializes the V1 request to JSON with a new Jackson ObjectMapper; if Jackson can't
     * serialize it, the error is logged and null is returned.
     */
    private String generateString(ReportRequestDTO reportRequestDTO) {

        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(reportRequestDTO);
        } catch (JsonProcessingException e) {
            logger.log(Level.SEVERE, "Unable to convert ReportRequestDTO with Billing Account : {0} to string", reportRequestDTO.getCustomerId());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * V2 counterpart of generateString, with the same null-on-failure rule.
     */
    private String generateStringV2(ReportRequestDTO_V2 reportRequestDTO) {

        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(reportRequestDTO);
        } catch (JsonProcessingException e) {
            logger.log(Level.SEVERE, "Unable to convert ReportRequestDTO with Billing Account : {0} to string", reportRequestDTO.getCustomerId());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each of the four fields must be non-null, or a business exception is thrown before the
     * terminal service is called.
     */
    public List<TerminalActionResponseDTO> addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO) throws IngenicoBusinessException {
        if (terminalCreationRequestDTO.getTerminalSerialNumberList() == null)
            throw new IngenicoBusinessException("The terminal list is empty");
        if (terminalCreationRequestDTO.getBillingSubscriptionCode() == null)
            throw new IngenicoBusinessException("The subscription code is empty");
        if (terminalCreationRequestDTO.getBillingAccountCode() == null)
            throw new IngenicoBusinessException("The account code is empty");
        if (terminalCreationRequestDTO.getIsSimulation() == null)
            throw new IngenicoBusinessException("The simulation variable is empty");

        List<TerminalActionResponseDTO> list = this.terminalService.addTerminals(terminalCreationRequestDTO);
        String billingAccountCode = terminalCreationRequestDTO.getBillingAccountCode();
        // The simulation flag is a string compared with true ignoring case, so TRUE or True mean
        // simulation and any other value, such as yes, does not. Locale.ROOT keeps the lowercasing
        // independent of the server locale.
        boolean isSimulation = terminalCreationRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");

        // History is written only for real runs; a simulation still returns the service's result
        // list.
        if (!isSimulation)
            this.historyApi.create(list, billingAccountCode, new Creation());

        return list;
    }

    /**
     * Every sales line gets the tracker name. Its salesDoc is replaced only when a subscription
     * code is found for the tracker and the line's external reference; otherwise the submitted
     * value stays. The enriched report then goes through integrateSLMReport as a non-self-declared
     * report, so the stored JSON includes these changes.
     */
    public void integrateSLMReportWithTrackerName(String trackerName, ReportRequestDTO postData) throws IngenicoBusinessException {
        postData.getSales().stream().forEach(reportSalesRequestDTO -> {
            reportSalesRequestDTO.setTracker(trackerName);

            String salesDoc = this.subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference(trackerName, reportSalesRequestDTO.getExternalReference());
            if (salesDoc != null) {
                reportSalesRequestDTO.setSalesDoc(salesDoc);
            }
        });

        this.integrateSLMReport(postData, false);
    }

    /**
     * Reads a stored report back as text; when the path check or the read fails, it logs a warning
     * and returns null.
     */
    public String readDataFromFile(String customerId, String filename) {
        ParamBean parambean = paramBeanFactory.getInstance();

        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
        String filePath = providerRoot +"/SLM/"+ customerId + "/" + filename;
        try {
            // Only the SLM directory bounds the path here; customerId and filename together may
            // resolve anywhere below it, but not above it.
            if (!isInsideDirectory(new File(providerRoot + "/SLM"), new File(filePath))) {
                throw new IOException("File is outside of the SLM directory: " + filePath);
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
                StringBuilder data = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with a newline character, so CRLF line endings in the
                    // file come back as plain LF.
                    data.append(line).append("\n");
                }
                return data.toString().trim(); // Trim to remove the trailing newline if present
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Unable to read file based on filePath : {0}", filePath);
            e.printStackTrace();
        }
        return null;
    }
}
