/*
 * Validates an SLM sales report, serialises it to JSON, writes it to a file under the provider's
 * chroot directory, then records that file as a row of the SLM_FILE custom table with status
 * RECEIVED. The validation checks run first, then the write, then the record. The write swallows
 * its own IOException, so a row can be recorded for a file that was never written. The class also
 * handles terminal creation: it checks the required request fields, delegates to TerminalService,
 * and writes a history entry unless the request is a simulation.
 */
package org.cyberix.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.api.dto.custom.UnitaryCustomTableDataDto;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.dto.terminal.action.TerminalActionRequestDTO;
import org.cyberix.dto.terminal.action.TerminalActionResponseDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;
import org.cyberix.type.terminal.action.impl.Creation;

@Stateless
public class TerminalReportApi extends BaseApi {
	
    private static final Logger logger = Logger.getLogger(TerminalReportApi.class.getName());
    
    /**
     * Initial status given to each SLM_FILE row created by createSLMFile.
     */
    public final static String RECEIVED = "RECEIVED";
    private static final String FILENAME = "FILENAME";
    private static final String STATUS = "STATUS";
    private static final String CT_SLM_FILE = "SLM_FILE";
    private static final String CREATED = "CREATED";
    private static final String SELF_DECLARATION = "SELF_DECLARATION";
    private static final String BILLING_ACCOUNT_CODE = "billing_account_code";
    // Month period in MM/yyyy form
    private static final String DATE_REGEX = "^(0[1-9]|1[0-2])/([0-9]{4})$";
    
    @Inject
    private CustomTableApi customTableApi;

    @Inject
    private TerminalService terminalService;  
    
    @Inject
	private HistoryApi historyApi;    

    /**
     * Checks run in a fixed order and the first failure throws IngenicoBusinessException. The
     * month format is checked only when selfDeclaration is false, so a self declaration accepts
     * any non-blank period text.
     */
    public void integrateSLMReport(ReportRequestDTO reportRequestDTO, Boolean selfDeclaration) throws IngenicoBusinessException {
        if (StringUtils.isBlank(reportRequestDTO.getMonth())) {
        	throw new IngenicoBusinessException("Period field is missing or empty");
        }
        if (reportRequestDTO.getSales() == null || reportRequestDTO.getSales().size() == 0) {
        	throw new IngenicoBusinessException("sales is missing or empty");
        }
	    // This must run before the serial number check below, which streams each sale's terminals
	    // without a null test.
	    boolean foundUndefinedSalesTerminal = reportRequestDTO.getSales().stream().anyMatch(sale -> sale.getTerminals() == null || sale.getTerminals().size() == 0);
	    if (foundUndefinedSalesTerminal) {
	    	throw new IngenicoBusinessException("sales terminal is missing or empty");
	    }
	    if (!selfDeclaration && reportRequestDTO.getMonth() != null && !isDateValid(reportRequestDTO.getMonth())) {
	    	throw new IngenicoBusinessException("Period / Month field is not well formatted");
	    }
	    boolean foundUndefinedOrder = reportRequestDTO.getSales().stream().anyMatch(sale -> StringUtils.isBlank(sale.getSalesDoc()));
	    if (foundUndefinedOrder) {
	    	throw new IngenicoBusinessException("SalesDoc field is missing or empty");
	    }
	    boolean foundUndefinedTerminal = reportRequestDTO.getSales().stream().anyMatch(sale -> sale.getTerminals().stream().anyMatch(terminal -> StringUtils.isBlank(terminal.getSn())));
	    if (foundUndefinedTerminal) {
	    	throw new IngenicoBusinessException("Serial Number field is missing or empty");
	    }
	    
	    // generateString returns null when serialisation fails, and then neither a file nor a
	    // table row is produced, with no exception to the caller.
	    String reportRequestDTOString = generateString(reportRequestDTO);
	    
	    if (!StringUtils.isBlank(reportRequestDTOString)) {
	    	// The name is the customer id, or the sales org when the id is blank, then an
	    	// underscore and the current time in DateUtils.DATE_TIME_PATTERN; customer id C1 gives
	    	// C1_ followed by that timestamp.
	    	String filename = (StringUtils.isBlank(reportRequestDTO.getCustomerId()) ? reportRequestDTO.getSalesOrg() : reportRequestDTO.getCustomerId()) + "_" + DateUtils.formatDateWithPattern(new Date(), DateUtils.DATE_TIME_PATTERN);
			saveDataToFile(reportRequestDTOString, reportRequestDTO.getCustomerId(), filename);
			// Runs even if saveDataToFile failed, because that method logs its IOException instead
			// of rethrowing it.
			createSLMFile(reportRequestDTO, filename, selfDeclaration);
	    }
    }
    
    /**
     * Builds one SLM_FILE row whose column codes are the map keys; the LinkedHashMap keeps them in
     * insertion order. The billing account column takes the report's customer id, and the created
     * column takes the current time.
     */
    public void createSLMFile(ReportRequestDTO reportRequestDTO, String filename, boolean selfDeclation) {
		UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
		Date createdDate = new Date();
		CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
		LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
	    properties.put(FILENAME, filename);
	    properties.put(STATUS, RECEIVED);
	    properties.put(CREATED, createdDate);
	    properties.put(SELF_DECLARATION, selfDeclation);
	    properties.put(BILLING_ACCOUNT_CODE, reportRequestDTO.getCustomerId());
	    customTableRecordDto.setValues(properties);
	    unitaryCustomTableDataDto.setValue(customTableRecordDto);
	    unitaryCustomTableDataDto.setCustomTableCode(CT_SLM_FILE);
	    customTableApi.create(unitaryCustomTableDataDto);
    }
    
    /**
     * Writes to chroot/SLM/customerId/filename. mkdir creates only one level, so the provider
     * chroot must already exist. Any IOException, including a rejected path, is logged and
     * dropped.
     */
    private void saveDataToFile(String data, String customerId, String filename) {
	    try {
	        ParamBean parambean = paramBeanFactory.getInstance();
	        String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
	        String dir = providerRoot + "/SLM";
	        File directory = new File(dir);
	        if (!directory.exists()) {
	        	directory.mkdir();
	        }
	        String dirCust = dir + "/" + customerId;
	        File directoryCustomer = new File(dirCust);
	        // Rejects a customer id that resolves outside the SLM directory, for example one
	        // containing "../".
	        if (!isWithin(directory, directoryCustomer)) {
	        	throw new IOException("Invalid customer directory: " + dirCust);
	        }
	        if (!directoryCustomer.exists()) {
	        	directoryCustomer.mkdir();
	        }
	        filename = dirCust + "/" + filename;
	        // Checked again for the full path, because the filename can also carry path segments.
	        if (!isWithin(directory, new File(filename))) {
	        	throw new IOException("Invalid file location: " + filename);
	        }
	    	// FileWriter replaces any existing file of the same name and uses the platform default
	    	// charset.
	    	try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename));) {
	    		writer.write(data);
	    	}
	    } catch (IOException e) {
	        logger.log(Level.WARNING, "Unable to create file based on Billing Account : {}", filename);
	        e.printStackTrace();
	    }
    }
    
    /**
     * Compares canonical paths, so "." and ".." segments and links are resolved first. Adding the
     * separator stops a sibling such as /root/SLM2 from passing as inside /root/SLM.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }
    
    /**
     * Uses a fresh ObjectMapper with default settings and returns null if Jackson cannot serialise
     * the DTO.
     */
    private String generateString(ReportRequestDTO reportRequestDTO) {
    	ObjectMapper mapper = new ObjectMapper();
    	String value = null;
    	try {
			value = mapper.writeValueAsString(reportRequestDTO);
		} catch (JsonProcessingException e) {
			logger.log(Level.SEVERE, "Unable to convert ReportRequestDTO with Billing Account : {} to string", reportRequestDTO.getCustomerId());
		    e.printStackTrace();
		}
		return value;
    }
    
    /**
     * Accepts a two-digit month from 01 to 12, a slash and exactly four digits; a one-digit month
     * or month 13 fails.
     */
    private static boolean isDateValid(String date) {
        return Pattern.matches(DATE_REGEX, date);
    }
    
    /**
     * Each check only tests for null, so an empty serial number list still reaches
     * TerminalService.
     */
    public List<TerminalActionResponseDTO> addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO)
        throws IngenicoBusinessException {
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
        // Only the text "true", in any letter case, marks a simulation; any other value, such as
        // "yes", is treated as a real run. Locale.ROOT keeps the lower-casing independent of the
        // server locale.
        boolean isSimulation = terminalCreationRequestDTO.getIsSimulation().toLowerCase(Locale.ROOT).equals("true");
        
        if (!isSimulation) {
        	// History is written from the service's response list, so it records what the service
        	// reported rather than what was requested.
        	historyApi.create(list, billingAccountCode, new Creation());
        }
        
        return list;
    }          
}
