package com.obroto.rfp;

import com.obroto.factu.ReportingDto;
import com.obroto.rfp.m023.M023DocumentHelper;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.collections4.ListUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.rfp.IxnebexReturnCodeEnum;
import org.cyberix.model.rfp.IxnebexReturnRequest;
import org.cyberix.model.rfp.RfpStatusEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.rfp.IxnebexReturnRequestService;
import org.cyberix.service.rfp.RfpDetailService;
import org.cyberix.service.script.Script;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Base for scripts that send a batch of PRMs to the Ixnebex M023 web service and report one outcome
 * per request. Subclasses set requestType, statusParam, endPointParam, handleDates and
 * requestPeriod before execute runs.
 */
public abstract class CallWsM023Script extends Script {

	// Regular expression to validate PRM format - exactly 14 digits
    protected static final String VALID_PRM_REGEX = "\\d{14}";

    protected final transient ReportingDto report = new ReportingDto();
    protected final transient ParamBean param = ((ParamBeanFactory) getServiceInterface(ParamBeanFactory.class.getSimpleName())).getInstance();
    protected final transient ProviderService providerService = (ProviderService) getServiceInterface(ProviderService.class.getSimpleName());
    protected final transient IxnebexReturnRequestService ixnebexReturnRequestService = (IxnebexReturnRequestService) getServiceInterface(IxnebexReturnRequestService.class.getSimpleName());
    protected final transient RfpDetailService rfpDetailService = (RfpDetailService) getServiceInterface(RfpDetailService.class.getSimpleName());

    private static final String DEFAULT_ENDPOINT_URL = "";
    private static final String TWO_POINTS = ":";
    private static final String OPENCELL_ADMIN = "opencell.admin";
    private static final String BASIC = "Basic ";
    private static final String AUTHORIZATION = "Authorization";

    protected String endPointParam = DEFAULT_ENDPOINT_URL;
    protected String requestType = "";
    protected String statusParam = "";
    protected boolean handleDates = false;
    protected String statusColumn = "";
    protected int requestPeriod;
    protected int requestSizeLimit = 10000;

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        try {
            // Retrieve the provider
            Provider provider = providerService.getProvider();
            // Each context key read here must be present, because toString on a missing value
            // throws and execute then wraps it in a BusinessException.
            String rfpIdParam = methodContext.get("rfpId").toString().trim();
            String prmStatusParam = methodContext.get(statusParam).toString().trim();
            String prmListParam = methodContext.get("prmList").toString().trim();
            String strStarDate = "";
            String strEndDate = "";
            Date startDate =null;
            Date endDate =null;
            // Must run before getPrmList, which passes statusColumn to the PRM lookup. A
            // requestType other than MFI, MFA or ITC leaves it empty.
            setStatusColumn();

            if (handleDates) {
                strStarDate = methodContext.get("startDate").toString().trim();
                strEndDate = methodContext.get("endDate").toString().trim();
            }

            // Get the list of PRMs
            List<String> prmList = getPrmList(prmListParam, prmStatusParam, rfpIdParam);

            // An empty result with no explicit list means nothing matched the search. An empty
            // result from a non-blank list means every entry failed the 14-digit check, so those
            // entries are reported instead.
            if (prmList.isEmpty() && prmListParam.isBlank()) {
                // If prmList is empty and no PRMs are provided by prmListParam, stop here
                report.warn();
                report.rep("Aucun PRM trouvé avec les critères de recherche.");
                setJobReportData(methodContext);
                return;
            }else if(prmList.isEmpty()) {
            	displayWrongFormattedPrms(prmListParam);
            	setJobReportData(methodContext);
                return; 
            }

            if(handleDates) {
            	// Exactly one blank date is rejected. When both are blank, the defaults from
            	// getStartDate and getEndDate apply.
            	if((strStarDate.isBlank() && !strEndDate.isBlank()) || (!strStarDate.isBlank() && strEndDate.isBlank())) {
            		report.warn();
                    report.rep("Les dates de début et de fin doivent être renseignées ensemble.");
                    setJobReportData(methodContext);
                    return;
            	}else {
            		try {
            			startDate = getStartDate(strStarDate);
            			endDate = getEndDate(strEndDate);
                		// Parsing errors and an inverted range both end in this catch, so they
                		// produce a report warning rather than a job failure.
                		if (startDate.after(endDate)) {
                			throw new BusinessException("La date de début doit être inférieure à la date de fin.");
                		}
            		}catch (BusinessException e) {
            			report.warn();
                        report.rep(e.getMessage());
                        setJobReportData(methodContext);
                        return;
            		}
            	}
            }
            // Get the contract and login
            String ixnebexContrat = provider.getCfValue("cf_prv_ixnebex_contract").toString();
            String ixnebexLogin = provider.getCfValue("cf_prv_ixnebex_login").toString();

            // Already filtered when the list comes from prmList. For a service lookup this is the
            // first format check.
            List<String> validPrmList = prmList.stream().filter(prm -> prm.matches(VALID_PRM_REGEX)).collect(Collectors.toList());
            // Each batch of at most requestSizeLimit PRMs gets its own request. For example, 25000
            // PRMs with the limit at 10000 make batches of 10000, 10000 and 5000.
            List<List<String>> prmSubList = ListUtils.partition(validPrmList, requestSizeLimit); 

            // A failure in any batch raises an exception that aborts the remaining batches and the
            // final report.
            for(List<String> prmListSub : prmSubList) {
            	// IxnebexReturnRequest creation
                IxnebexReturnRequest ixnebexReturnRequest = new IxnebexReturnRequest();
                
                callWsIxnebex(prmListSub, startDate, endDate, ixnebexContrat, ixnebexLogin, ixnebexReturnRequest);
            }

            // Invalid entries are recomputed from the raw parameter string when one was given.
            // Otherwise they are taken as the difference between the lookup result and the valid
            // list.
            if(!prmListParam.isBlank()) {
            	displayWrongFormattedPrms(prmListParam);
            }else {
            	displayWrongFormattedPrms(prmList,validPrmList);
            }
            
            setJobReportData(methodContext);

        } catch (Exception e) {
            // Every failure, including early validation, ends up here with only the message kept.
            throw new BusinessException("Error executing CallWsM023Script: " + e.getMessage());
        }
    }

    private void callWsIxnebex(List<String> validPrmList, Date startDate, Date endDate, String ixnebexContrat, String ixnebexLogin, IxnebexReturnRequest ixnebexReturnRequest) {
        // Generate XML request
        M023DocumentHelper documentHelper = new M023DocumentHelper(requestType, validPrmList, startDate, endDate, ixnebexContrat, ixnebexLogin);
        String xml = documentHelper.generateXml();

        // Store the request for monitoring
        ixnebexReturnRequest.setRequestXml(xml);
        ixnebexReturnRequest.setRequestType(requestType);
        // If the property is not set, the empty default URL is used and the HTTP call fails.
        String endPoint = param.getProperty(endPointParam, DEFAULT_ENDPOINT_URL);
        log.info("Calling Ixnebex WS with endPoint: {}", endPoint);

        // Call Ixnebex WS
        getWsIxnebexHomologation(endPoint, xml, ixnebexReturnRequest);
    }

    /**
	 * Sets the status column based on the request type. This method assigns the appropriate status column value to the
	 * `statusColumn` variable based on the `requestType` keyword in switch.
	 */
	private void setStatusColumn() {
		// The column name chosen here is passed to listPrmByRfpIdOrC2C4Status to select which
		// status column is filtered.
		switch (requestType) {
		case "MFI":
			statusColumn = "loadCurveStatusId";
			break;
		case "MFA":
			statusColumn = "billedMeterReadingsStatusId";
			break;
		case "ITC":
			statusColumn = "ixnebexContractualDataStatusId";
			break;
		default:
			statusColumn = "";
			break;
		}
	}

	/**
	 * Displays a warning message for PRMs that belong to ELDs and for which the call is not made.
	 * 
	 * @param prmList List of PRMs to display.
	 */
	private void displayWrongFormattedPrms(List<String> prmList) {
		// An empty list produces no warning and leaves the warning count unchanged.
		if (!prmList.isEmpty()) {
			report.warn();
			report.rep("Liste des PRM appartenant à des ELD et pour lesquels l’appel n’est pas fait : "
					+ String.join(", ", prmList));
		}
	}

	/**
	 * Displays a warning message for PRMs that are in the initial list but not in the valid PRMs list.
	 * 
	 * @param prmList      The initial list of PRMs.
	 * @param validPrmList The list of valid PRMs.
	 */
	private void displayWrongFormattedPrms(List<String> prmList, List<String> validPrmList) {
		// A size comparison is enough because validPrmList is a filtered subset of prmList.
		if (prmList.size() > validPrmList.size()) {
			// Keep only PRMs that are not in the valid PRMs list
			List<String> wrongFormatPrmList = prmList.stream().filter(prm -> !validPrmList.contains(prm))
					.collect(Collectors.toList());

			displayWrongFormattedPrms(wrongFormatPrmList);
		}
	}

	/**
	 * Displays a warning message for PRMs in the string `prmListParam` that do not match the regex.
	 * 
	 * @param prmListParam Semicolon-separated list of PRMs.
	 */
	private void displayWrongFormattedPrms(String prmListParam) {
		// Keep only PRMs that do not match the regex
		List<String> wrongFormatPrmList = Arrays.stream(prmListParam.split(";"))
				.filter(prm -> !prm.matches(VALID_PRM_REGEX)).collect(Collectors.toList());

		displayWrongFormattedPrms(wrongFormatPrmList);
	}

	/**
	 * Converts a date string to a `Date` object. If the string is empty, it returns the default date.
	 * 
	 * @param strDate     The date string to convert.
	 * @param defaultDate The default date to use if the desired date is empty.
	 * @return The converted `Date` object or the default date.
	 */
	private Date getDateFromParam(String strDate, Date defaultDate) {
		try {
			// A null or blank string falls back to the default without parsing.
			if (strDate == null || strDate.isBlank()) {
				return defaultDate;
			}
			SimpleDateFormat sdf = new SimpleDateFormat(DateUtils.DATE_PATTERN);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them over.
			sdf.setLenient(false);
			return sdf.parse(strDate);
		} catch (Exception e) {
			// Any parse failure becomes a BusinessException, which execute turns into a report
			// warning.
			throw new BusinessException("Invalid date format: " + strDate);
		}
	}

	/**
	 * Returns the start date based on the provided parameter.
	 * If no date is provided, the default date is calculated by adding
	 * `requestPeriod` years to the current date.
	 * 
	 * @param strStarDate The start date as a string.
	 * @return The start date as a `Date` object.
	 */
	private Date getStartDate(String strStarDate) {
		// With a negative requestPeriod the default lies in the past. For example, -3 gives today
		// minus three years.
		Date defaultDate = DateUtils.addYearsToDate(new Date(), requestPeriod);
		return getDateFromParam(strStarDate, defaultDate);
	}

	/**
	 * Returns the end date based on the provided parameter.
	 * If no date is provided, the default date is the current date.
	 * 
	 * @param strEndDate The end date as a string.
	 * @return The end date as a `Date` object.
	 */
	private Date getEndDate(String strEndDate) {
		Date defaultDate = new Date();
		return getDateFromParam(strEndDate, defaultDate);
	}

    /**
	 * Sets the job report data in the provided method context.
	 * 
	 * @param methodContext The context map to which the report data will be added.
	 */
	private void setJobReportData(Map<String, Object> methodContext) {
		methodContext.put(JOB_RESULT_NB_WARN, report.getNbItemsProcessedWithWarning());
		methodContext.put(JOB_RESULT_REPORT, report.getReportBuilder().toString());
		methodContext.put(JOB_RESULT_NB_OK, report.getNbItemsCorrectlyProcessed());
		methodContext.put(JOB_RESULT_NB_KO, report.getNbItemsProcessedWithError());
	}

    private void getWsIxnebexHomologation(String endPoint, String xmlInput, IxnebexReturnRequest ixnebexReturnRequest) throws BusinessException {
        // A new client is created for each batch and closed in the finally block.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        try {
            HttpPost post = new HttpPost(endPoint);
            post.addHeader("accept", "application/xml");
            post.addHeader("content-type", "application/xml");

            // Basic credentials from the settings bouchon.opencell.login / bouchon.opencell.password,
            // opencell.admin for both when unset.
            String auth = param.getProperty("bouchon.opencell.login", OPENCELL_ADMIN) + TWO_POINTS
                    + param.getProperty("bouchon.opencell.password", OPENCELL_ADMIN);
            String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
            // BASIC already ends with a space, so the header value carries two spaces before the
            // encoded credentials.
            post.addHeader(AUTHORIZATION, BASIC + " " + encodedAuth);

            StringEntity input = new StringEntity(xmlInput, StandardCharsets.UTF_8);
            post.setEntity(input);

            CloseableHttpResponse response = httpClient.execute(post);
            HttpEntity entity = response.getEntity();

            // A response with no body is neither recorded nor counted in the report.
            if (entity != null) {
                String responseString = EntityUtils.toString(entity);
                handleResponse(responseString, ixnebexReturnRequest);
            }
        } catch (Exception e) {
        	throw new BusinessException("Error calling Ixnebex WS: " + e.getMessage());
        } finally {
			try {
				httpClient.close();
			} catch (Exception e) {
				log.error("Error closing http client", e);
			}
		}
    }

    /**
     * prmList is exclusive with both prmStatus and rfpId. If prmList is used alone, the list is
     * split on ';' and only 14-digit entries are kept.
     */
    public List<String> getPrmList(String prmListParam, String prmStatusParam, String rfpIdParam) {
        // prmList cannot be combined with prmStatus or rfpId
        if (!prmListParam.isBlank() && (!prmStatusParam.isBlank() || !rfpIdParam.isBlank())) {
            throw new BusinessException("prmList, prmStatus and rfpId cannot be set at the same time.");
        }else if (!prmListParam.isBlank()) {
        	// Convert the prmList string to a list of PRMs
        	return Arrays.stream(prmListParam.split(";")).filter(prm -> prm.matches(VALID_PRM_REGEX))
                    .collect(Collectors.toList());
        }else {
        	// Retrieve the PRM list
            RfpStatusEnum rfpStatus;
            Long rfpId;
            try {
                // An unknown status or an unparsable id becomes null instead of failing, and both
                // values are forwarded to the lookup as they are.
                rfpStatus = RfpStatusEnum.valueOf(prmStatusParam);
            } catch (IllegalArgumentException e) {
            	rfpStatus = null;
            }
            try {
            	rfpId = Long.parseLong(rfpIdParam);
            }catch (Exception e){ 
				rfpId = null;
			}
            return rfpDetailService.listPrmByRfpIdOrC2C4Status(rfpId, rfpStatus, statusColumn);
        }
    }

    private void handleResponse(String responseString, IxnebexReturnRequest ixnebexReturnRequest) {
        try {
            // Parse the response XML
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations to prevent external entity resolution
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // DTDs are disallowed above, so entity expansion is turned off as well.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(responseString)));

            // Get the envelope
            Element envelope = (Element) doc.getElementsByTagName("soap:Envelope").item(0);
            Element body = (Element) envelope.getElementsByTagName("soap:Body").item(0);
            
            // Save the response for monitoring
            ixnebexReturnRequest.setReturnXml(responseString);

            // Check if it's a success response
            if (body.getElementsByTagName("v1:affaireId").getLength() > 0) {
                // A returned affaire id means the request was accepted, and it is counted as OK.
                String affaireId = body.getElementsByTagName("v1:affaireId").item(0).getTextContent();
                ixnebexReturnRequest.setAffaireId(affaireId);
                report.rep("Demande " + affaireId + " au statut: En cours et à l'état : Recevable");
                report.ok();
            }
            // Check if it's a fault response
            else if (body.getElementsByTagName("soap:Fault").getLength() > 0) {
                Element fault = (Element) body.getElementsByTagName("soap:Fault").item(0);
                Element detail = (Element) fault.getElementsByTagName("detail").item(0);
                Element erreur = (Element) detail.getElementsByTagName("err:erreur").item(0);
                Element resultat = (Element) erreur.getElementsByTagName("resultat").item(0);
                String code = resultat.getAttribute("code");
                // valueOf throws if the code has no matching IxnebexReturnCodeEnum constant. The
                // outer catch then counts a second KO.
                IxnebexReturnCodeEnum returnCode = IxnebexReturnCodeEnum.valueOf(code);
                ixnebexReturnRequest.setReturnCode(returnCode);
                report.rep("Demande au statut: Close et à l'état : Non recevable");
                report.ko();
            } else {
                report.ko();
                // This throw is caught just below, so an unknown format records KO twice and the
                // request is never saved.
                throw new BusinessException("Unknown response format");
            }
            // The request is saved only for a recognised success or fault response.
            ixnebexReturnRequestService.create(ixnebexReturnRequest);
        } catch (Exception e) {
            report.ko();
            throw new BusinessException("Error parsing response: " + e.getMessage());
        }
    }

}
