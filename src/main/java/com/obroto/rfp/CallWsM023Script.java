/*
 * Runs a batch job that picks PRM references, sends them in batches as XML requests to a web
 * service and records each answer. execute reads the launch parameters, which are ignored when the
 * launch is automatic, and gets the PRMs either from a semicolon list or from RFP details filtered
 * by ids, status and segment. It then splits them into batches of requestSizeLimit, and each batch
 * goes through callWsIxnebex, which posts over SSL or with basic auth depending on a provider
 * custom field. handleResponse parses the SOAP answer, saves an IxnebexReturnRequest and, once the
 * answer is handled, updateCurveStatus sets the status column that setStatusColumn chose. The
 * shared report collects messages and counters, which setJobReportData copies into the job context
 * before execute returns normally.
 */
package com.obroto.rfp;

import com.obroto.api.IxnebexEndPointLocator;
import com.obroto.api.IxnebexService;
import com.obroto.api.IxnebexSslContextBuilder;
import com.obroto.factu.ReportingDto;
import com.obroto.rfp.m023.M023DocumentHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.mediation.Access;
import org.cyberix.model.rfp.IxnebexReturnCodeEnum;
import org.cyberix.model.rfp.IxnebexReturnRequest;
import org.cyberix.model.rfp.Prm;
import org.cyberix.model.rfp.RfpStatusEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.medina.impl.AccessService;
import org.cyberix.service.rfp.IxnebexReturnRequestService;
import org.cyberix.service.rfp.RfpDetailService;
import org.cyberix.service.script.Script;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Abstract: the protected settings below start empty, false or zero here and drive execute, with
 * requestType choosing both the XML request type and, through setStatusColumn, the status column
 * that is filtered and updated.
 */
public abstract class CallWsM023Script extends Script {

	private static final long serialVersionUID = 1L;
	private static final String CF_PRV_ENDIS_CONTRACT = "cf_prv_ixnebex_contract";
	private static final String CF_PRV_IXNEBEX_LOGIN = "cf_prv_ixnebex_login";
	private static final String CF_PRV_IXNEBEX_LOGIN_AEF = "cf_prv_ixnebex_login_aef";
	private static final String CF_PRV_ENDIS_CONTRACT_AEF = "cf_prv_ixnebex_contract_aef";
	private static final Date DATE_9999_12_31 = DateUtils.newDate(9999, 11, 31, 23, 59, 59);
	/**
	 * String.matches needs the whole string to match, so exactly fourteen digits pass:
	 * "12345678901234" passes, while "1234567890123" and " 12345678901234" (list entries are not
	 * trimmed) fail.
	 */
	protected static final String VALID_PRM_REGEX = "\\d{14}";
	protected static final String DEFAULT_ENDPOINT_URL = "";
	protected static final String TWO_POINTS = ":";
	protected static final String OPENCELL_ADMIN = "opencell.admin";
	protected static final String BASIC = "Basic ";
	protected static final String AUTHORIZATION = "Authorization";

	/**
	 * One report shared by every method of this object: warn, ok and ko count items, rep appends
	 * text, and setJobReportData publishes both.
	 */
	protected final transient ReportingDto report = new ReportingDto();
	protected final transient ParamBean param = ((ParamBeanFactory) getServiceInterface(
			ParamBeanFactory.class.getSimpleName())).getInstance();
	protected final transient ProviderService providerService = (ProviderService) getServiceInterface(
			ProviderService.class.getSimpleName());
	protected final transient IxnebexReturnRequestService ixnebexReturnRequestService = (IxnebexReturnRequestService) getServiceInterface(
			IxnebexReturnRequestService.class.getSimpleName());
	protected final transient RfpDetailService rfpDetailService = (RfpDetailService) getServiceInterface(
			RfpDetailService.class.getSimpleName());
	private final transient AccessService accessService = (AccessService) getServiceInterface(
			AccessService.class.getSimpleName());
	private final transient SellerService sellerService = (SellerService) getServiceInterface(
			SellerService.class.getSimpleName());

	protected String endPointParam = DEFAULT_ENDPOINT_URL;
    protected IxnebexService ixnebexService;
    protected String requestType = "";
    protected String statusParam = "";
    protected boolean handleDates = false;
    protected String statusColumn = "";
    protected String sqlColumn = "";
    protected int requestPeriod;
    /**
     * Largest number of PRMs per web service call; 25000 valid PRMs give batches of 10000, 10000
     * and 5000.
     */
    protected int requestSizeLimit = 10000;
    /**
     * Set by getPrmList only on the rfpId/status path and then read by displayEldsPrms; on the
     * prmList path it keeps its earlier content, which starts empty.
     */
    protected transient List<Prm> prmObjList = new ArrayList<>();
	/**
	 * Segments passed to the RFP detail query; execute fills it only when a segment value is
	 * present and defaultSegmentList is not blank.
	 */
	protected transient List<String> segmentList = new ArrayList<>();
	protected String defaultSegmentList = "";

	/**
	 * Copies the current user so that the protected forcedAuthentication flag can be read through
	 * isForced.
	 */
	private static class UserDto extends CyberixUser {
		public UserDto(CyberixUser cyberixUser) {
			super(cyberixUser);
		}

		public boolean isForced() {
			return this.forcedAuthentication;
		}
	}

	private transient boolean automaticJobLaunch = false;

	/**
	 * Sets automaticJobLaunch, which execute reads next; a forced authentication or the user name
	 * opencell.admin, compared without case, counts as automatic.
	 */
	private void isJobLaunchAutomatic(Map<String, Object> context) {
		CyberixUser cyberixUser = (CyberixUser) context.get(Script.CONTEXT_CURRENT_USER);
		UserDto currentUser = new UserDto(cyberixUser);

		// lancement automatique (authentification forcée ou admin) : on calcule les données par défaut
		// lancement manuel : on prend les données renseignées par l'utilisateur
		automaticJobLaunch = currentUser.isForced() || OPENCELL_ADMIN.equalsIgnoreCase(currentUser.getUserName());
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		try {
			Provider provider = providerService.getProvider();
			isJobLaunchAutomatic(methodContext);

			// On a manual launch the context must hold rfpId, the key named by statusParam and
			// prmList, since toString on a missing value throws NullPointerException, which the
			// outer catch wraps.
			String rfpIdParam = automaticJobLaunch ? "" : methodContext.get("rfpId").toString().trim();
			String prmStatusParam = automaticJobLaunch ? "" : methodContext.get(statusParam).toString().trim();
			String prmListParam = automaticJobLaunch ? "" : methodContext.get("prmList").toString().trim();
			String segmentParam = automaticJobLaunch ? "" : (String) methodContext.get("segment");
			// On an automatic launch segmentParam is "" rather than null, so a non-blank
			// defaultSegmentList is used: with "A;B" the list becomes [A, B], and a manual " C ; D
			// " becomes [C, D].
			if (segmentParam != null && !defaultSegmentList.isBlank()) {
				if (segmentParam.isBlank()) {
					segmentParam = defaultSegmentList;
				}
				segmentList = Arrays.stream(segmentParam.trim().split(";"))
						.map(String::trim)
						.collect(Collectors.toList());
			}
			String strStarDate = "";
			String strEndDate = "";
			// Must run before getPrmList, which filters on statusColumn, and before any
			// updateCurveStatus, which writes sqlColumn.
			setStatusColumn();
			if (handleDates && !automaticJobLaunch) {
				strStarDate = methodContext.get("startDate").toString().trim();
				strEndDate = methodContext.get("endDate").toString().trim();
			}

			// An empty result with a blank prmList means the search found nothing; an empty result
			// with a non-blank prmList means every given entry failed the format, so those entries
			// are reported instead.
			List<String> prmList = getPrmList(prmListParam, prmStatusParam, rfpIdParam);
			// handle missing or wrongly formatted PRMs
			if (prmList.isEmpty() && prmListParam.isBlank()) {
				report.warn();
				report.rep("Aucun PRM trouvé avec les critères de recherche.");
				setJobReportData(methodContext);
				return;
			} else if (prmList.isEmpty()) {
				displayWrongFormattedPrms(prmListParam);
				setJobReportData(methodContext);
				return;
			}

			// handle dates and time period
			if((handleDates && strStarDate.isBlank()  && !strEndDate.isBlank())
					|| !strStarDate.isBlank()  && strEndDate.isBlank()) {
				// Reached when exactly one date is given: a start without an end is caught whether
				// or not handleDates is set, an end without a start only when it is.
				report.warn();
				report.rep("Les dates de début et de fin doivent être renseignées ensemble.");
				setJobReportData(methodContext);
				return;
			}

			// Blank dates fall back to defaults, so an automatic launch with handleDates uses the
			// current date shifted by requestPeriod years up to the current date.
			Date startDate = null, endDate = null;
			if (handleDates) {
				try {
					startDate = getStartDate(strStarDate);
					endDate = getEndDate(strEndDate);
					// Equal dates pass; only a start strictly after the end is rejected, and the
					// message goes to the report instead of failing the job.
					if (startDate.after(endDate)) {
						throw new BusinessException("La date de début doit être inférieure à la date de fin.");
					}
				} catch (BusinessException e) {
					report.warn();
					report.rep(e.getMessage());
					setJobReportData(methodContext);
					return;
				}
			}

			// Harmise la liste des prm et prend que les prms qui ont le bon format
			List<String> validPrmList = prmList.stream()
					.filter(prm -> prm.matches(VALID_PRM_REGEX))
					.collect(Collectors.toList());
			// PRMs from the database are not format-checked by getPrmList, so the regex filter
			// here is what keeps malformed references out of the requests.
			List<List<String>> prmSubList = ListUtils.partition(validPrmList, requestSizeLimit);
			String ixnebexLogin = (String) provider.getCfValue(CF_PRV_IXNEBEX_LOGIN);
			String ixnebexContrat = (String) provider.getCfValue(CF_PRV_ENDIS_CONTRACT);
			// Built once and shared by every batch; it is only used when the provider choice
			// routes a batch to getWsIxnebex.
			SSLContext sslContext = IxnebexSslContextBuilder.getSslContext(null);
			for (List<String> prmListSub : prmSubList) {
				IxnebexReturnRequest ixnebexReturnRequest = new IxnebexReturnRequest();
				// Each batch gets its own IxnebexReturnRequest so that each call is saved as a
				// separate row.
				callWsIxnebex(prmListSub, startDate, endDate, ixnebexContrat, ixnebexLogin, ixnebexReturnRequest, sslContext);
			}
			// With a prmList the rejected entries are found again from the raw parameter;
			// otherwise they are the database PRMs that failed the filter above.
			if (!prmListParam.isBlank())
				displayWrongFormattedPrms(prmListParam);
			else
				displayWrongFormattedPrms(prmList, validPrmList);
			displayEldsPrms();
			setJobReportData(methodContext);
			return;
		} catch (Exception e) {
			// Every exception, including a BusinessException from a batch, is rewrapped with this
			// prefix, so later batches are not sent and the report is not copied into the context.
			throw new BusinessException("Error executing CallWsM023Script: " + e.getMessage());
		}
	}

	/**
	 * Lists PRMs from prmObjList whose distribution company is missing or not named Ixnebex, the
	 * ones getPrmList dropped before the calls.
	 */
	protected void displayEldsPrms(){
		List<String> eldPrms = prmObjList.stream()
				.filter(prm -> prm.getElecDistributionCompany() == null ||
						!"Ixnebex".equalsIgnoreCase(prm.getElecDistributionCompany().getName()))
				.map(Prm::getReference)
				.collect(Collectors.toList());
		if(!eldPrms.isEmpty()){
			report.warn();
			report.rep("Liste des PRM appartenant à des ELD et pour lesquels l’appel n’est pas fait : " + String.join(", ", eldPrms));
		}
	};

	/**
	 * Fills the request XML and type on ixnebexReturnRequest before the call, so that
	 * handleResponse saves them together with the answer.
	 */
	protected void callWsIxnebex(List<String> validPrmList, Date startDate, Date endDate, String ixnebexContrat, String ixnebexLogin, IxnebexReturnRequest ixnebexReturnRequest, SSLContext sslContext) {
		M023DocumentHelper documentHelper = new M023DocumentHelper(requestType, validPrmList, startDate, endDate,
				ixnebexContrat, ixnebexLogin);
		String xml = documentHelper.generateXml();
		ixnebexReturnRequest.setRequestXml(xml);
		ixnebexReturnRequest.setRequestType(requestType);

		// The provider custom field is read again for each batch, so each call sees the current
		// provider value.
		String endPoint = IxnebexEndPointLocator.getEndPoint(ixnebexService);
		String choiceWsIxnebex = (String) providerService.getProvider().getCfValue("cf_prv_choice_cmd_sous");
		// Only IXNEBEX_PROD and HOMOLOGATION reach the real service over SSL; any other value posts
		// to the same endpoint with basic auth. A null value makes the switch throw
		// NullPointerException.
		switch (choiceWsIxnebex) {
			case "IXNEBEX_PROD":
			case "HOMOLOGATION":
				getWsIxnebex(endPoint, sslContext, xml, ixnebexReturnRequest, validPrmList);
				break;
			default:
				getWsIxnebexBouchon(endPoint, xml, ixnebexReturnRequest, validPrmList);
		}
	}

	private SSLContext getSslContext(List<String> validPrmList) {
		SSLContext sslContext = null;
		if (CollectionUtils.isNotEmpty(validPrmList)) {
			String firstPrm = validPrmList.get(0);
			if (StringUtils.isNoneBlank(firstPrm)) {
				Seller seller = getSellerByAccesUserId(firstPrm.trim());
				sslContext = IxnebexSslContextBuilder.getSslContext(seller);
			}
		}
		if (sslContext == null) {
			throw new BusinessException("Cannot define SSL context for PRMs : " + String.join(", ", validPrmList));
		}
		return sslContext;
	}

	private Seller getSellerByAccesUserId(String pointId) {
		Map<String, Object> apFilter = new HashMap<>();
		apFilter.put("accessUserId", pointId.trim());
		apFilter.put("endDate", DATE_9999_12_31);
		apFilter.put("disabled", false);
		PaginationConfiguration pg = new PaginationConfiguration(apFilter);
		List<Access> accessList = this.accessService.list(pg);
		if (CollectionUtils.isEmpty(accessList)) {
			log.warn("Aucun AccessPoint trouvé pour le PDL : {}", pointId);
			return null;
		}
		Access access = accessList.get(0);
		Subscription subscription = access.getSubscription();
		if (subscription == null) {
			log.warn("Aucune Souscription associée à l'AccessPoint pour le PDL : {}", pointId);
			return null;
		}
		UserAccount userAccount = subscription.getUserAccount();
		if (userAccount == null) {
			log.warn("Aucun UserAccount associé à la Souscription pour le PDL : {}", pointId);
			return null;
		}
		BillingAccount billingAccount = userAccount.getBillingAccount();
		if (billingAccount == null) {
			log.warn("Aucun BillingAccount associé au UserAccount pour le PDL : {}", pointId);
			return null;
		}
		String sellerCode = (String) billingAccount.getCfValue("cf_ba_fournisseur");
		if (StringUtils.isBlank(sellerCode)) {
			Seller subscriptionSeller = subscription.getSeller();
			if (subscriptionSeller == null || StringUtils.isBlank(subscriptionSeller.getCode())) {
				log.warn("Pas de fournisseur associé au PDL : {}", pointId);
				return null;
			}
			sellerCode = subscriptionSeller.getCode();
		}
		if (StringUtils.isBlank(sellerCode)) {
			log.warn("Pas de seller associé au PDL " + pointId);
			return null;
		}
		Seller seller = sellerService.findByCode(sellerCode);
		if (seller == null) {
			log.warn("Le Fournisseur associé au PDL " + pointId + " est inconnu");
			return null;
		}
		return seller;
	}

	/**
	 * Maps requestType to the entity property used for filtering and the SQL column used for
	 * updates; an unknown type leaves both empty.
	 */
	protected void setStatusColumn() {
		switch (requestType) {
			case "MFI":
				statusColumn = "loadCurveDemandStatusId";
				sqlColumn = "rfd_load_curve_demand_status_id";
				break;
			case "MFA":
				statusColumn = "billedMeterReadingsStatusId";
				sqlColumn = "rfd_billed_meter_readings_status_id";
				break;
			case "ITC":
				statusColumn = "ixnebexContractualDataStatusId";
				sqlColumn = "rfd_ixnebex_contractual_data_status_id";
				break;
			case "MFI_INDEX":
				statusColumn = "loadIndexDemandStatusId";
				sqlColumn = "rfd_load_index_demand_status_id";
				break;
			default:
				statusColumn = "";
				sqlColumn = "";
		}
	}
	
	protected void displayWrongFormattedPrms(List<String> prmList) {
		if (!prmList.isEmpty()) {
			report.warn();
			report.rep("Liste des PRM avec un format incorrect et pour lesquels l’appel n’est pas fait : " + String.join(", ", prmList));
		}
	}
	
	/**
	 * The size test is a shortcut: when no PRM was filtered out, both lists have the same size and
	 * nothing is reported.
	 */
	protected void displayWrongFormattedPrms(List<String> prmList, List<String> validPrmList) {
		if (prmList.size() > validPrmList.size()) {
			displayWrongFormattedPrms(prmList.stream()
					.filter(prm -> !validPrmList.contains(prm))
					.collect(Collectors.toList()));
		}
	}
	
	/**
	 * Splits the raw parameter the same way getPrmList does and reports each entry that fails the
	 * format, empty ones included.
	 */
	protected void displayWrongFormattedPrms(String prmListParam) {
		List<String> wrongFormatPrmList = Arrays.stream(prmListParam.split(";"))
				.filter(prm -> !prm.matches(VALID_PRM_REGEX))
				.collect(Collectors.toList());
		displayWrongFormattedPrms(wrongFormatPrmList);
	}
	
	/**
	 * Parses with DateUtils.DATE_PATTERN in strict mode, so a day or month out of range is
	 * rejected rather than rolled over; blank input returns defaultDate.
	 */
	protected Date getDateFromParam(String strDate, Date defaultDate) {
		try {
			if (StringUtils.isBlank(strDate)) {
				return defaultDate;
			}
			SimpleDateFormat sdf = new SimpleDateFormat(DateUtils.DATE_PATTERN);
			sdf.setLenient(false);
			return sdf.parse(strDate);
		} catch (Exception e) {
			throw new BusinessException("Invalid date format: " + strDate);
		}
	}
	
	/**
	 * Default start is the current date shifted by requestPeriod years through
	 * DateUtils.addYearsToDate.
	 */
	protected Date getStartDate(String strStarDate) {
		return getDateFromParam(strStarDate, DateUtils.addYearsToDate(new Date(), requestPeriod));
	}
	
	protected Date getEndDate(String strEndDate) {
		return getDateFromParam(strEndDate, new Date());
	}
	
	/**
	 * Called on each path where execute returns normally, so the job result shows the warning, ok
	 * and error counts plus the report text.
	 */
	protected void setJobReportData(Map<String, Object> methodContext) {
		methodContext.put(JOB_RESULT_NB_WARN, report.getNbItemsProcessedWithWarning());
		methodContext.put(JOB_RESULT_REPORT, report.getReportBuilder().toString());
		methodContext.put(JOB_RESULT_NB_OK, report.getNbItemsCorrectlyProcessed());
		methodContext.put(JOB_RESULT_NB_KO, report.getNbItemsProcessedWithError());
	}

	/**
	 * Posts the XML with Apache HttpClient and basic auth; any failure, including one from
	 * handleResponse, becomes a BusinessException with this message, and the client is closed in
	 * every case.
	 */
	protected void getWsIxnebexBouchon(String endPoint, String xmlInput, IxnebexReturnRequest ixnebexReturnRequest,
									  List<String> validPrmList) throws BusinessException {

		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			HttpPost post = new HttpPost(endPoint);
			post.addHeader("accept", "application/xml");
			post.addHeader("content-type", "application/xml");
			// The stand-in's Basic credentials come from the settings that WorkflowHelper reads too
			// (bouchon.opencell.login / bouchon.opencell.password), opencell.admin for both when unset.
			String auth = param.getProperty("bouchon.opencell.login", OPENCELL_ADMIN) + ":"
					+ param.getProperty("bouchon.opencell.password", OPENCELL_ADMIN);
			String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
			post.addHeader(AUTHORIZATION, BASIC + " " + encodedAuth);
			
			post.setEntity(new StringEntity(xmlInput, StandardCharsets.UTF_8));

			// The status code is not checked; any response with a body is passed to
			// handleResponse, and a response without a body updates nothing.
			CloseableHttpResponse response = httpClient.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String responseString = EntityUtils.toString(entity);
				boolean successResponse = handleResponse(responseString, ixnebexReturnRequest);
				if(successResponse)
					updateCurveStatus(validPrmList);
			}
		} catch (Exception e) {
			throw new BusinessException("Error calling Ixnebex WS: " + e.getMessage());
		} finally {
			try {
				httpClient.close();
			} catch (Exception ex) {
				log.error("Error closing http client", ex);
			}
		}

	}

	/**
	 * Sets status value 1 in sqlColumn for the batch in slices of 1000, so 2500 PRMs take three
	 * updates of 1000, 1000 and 500.
	 */
	protected void updateCurveStatus(List<String> validPrmList) {
		if (validPrmList.isEmpty())
			return;
		final int chunkSize = 1000;
		List<List<String>> chunks = ListUtils.partition(validPrmList, chunkSize);
		for (List<String> chunk : chunks) {
			rfpDetailService.updateLoadCurveStatusByPrmReferences(chunk, 1, sqlColumn);
		}
	}

	/**
	 * Call the Ixnebex WS and handle the response:
	 * - if success -> retrieve the affaireId and save it in the DB
	 * - if the response is a fault -> save the Ixnebex return code in the DB
	 * - if the response cannot be read -> throw a BusinessException
	 */
	protected void getWsIxnebex(String endPoint, SSLContext sslContext, String xmlInput, IxnebexReturnRequest ixnebexReturnRequest,
							   List<String> validPrmList) throws BusinessException {

		String formattedSOAPResponse, responseString;
		StringBuilder outputString = new StringBuilder();
		log.info("call getWsIxnebex");
		try {
			HttpsURLConnection httpConn = getHttpConnectWS(endPoint, sslContext, xmlInput);
			InputStreamReader isr = null;

			// getResponseCode is what sends the request written by getHttpConnectWS and waits for
			// the answer.
			int status = httpConn.getResponseCode();
			log.info(" Status = {}", status);

			if (status == 200) {
				isr = new InputStreamReader(httpConn.getInputStream());
			} else {
				// For a non-200 status the error stream is preferred; HttpURLConnection can throw
				// IOException from getInputStream on an error status, which the generic catch
				// below turns into a BusinessException.
				if (httpConn.getErrorStream() != null) {
					isr = new InputStreamReader(httpConn.getErrorStream());
				} else if (httpConn.getInputStream() != null) {
					isr = new InputStreamReader(httpConn.getInputStream());
				}
			}

			if(isr == null) {
				throw new BusinessException("Réponse Ixnebex vide");
			}

			BufferedReader in = new BufferedReader(isr);
			// Lines are joined without separators, which leaves the XML readable for the parser
			// since line breaks between elements carry no data.
			while ((responseString = in.readLine()) != null) {
				outputString.append(responseString);
			}
			formattedSOAPResponse = outputString.toString();
			log.info("FormattedSOAPResponse ={} ", formattedSOAPResponse);
			// get the affaireId and save it in the DB
			boolean successResponse = handleResponse(formattedSOAPResponse, ixnebexReturnRequest);
			if(successResponse)
				updateCurveStatus(validPrmList);
			// close the reader
			in.close();
			httpConn.disconnect();
		} catch (BusinessException be) {
			// Do not transform this exception because it already contains a defined message
			throw be;
		}
		catch (Exception e) {
			log.info(" ............ !! message={}", e.getMessage());
			throw new BusinessException(e.getMessage());
		}
	}

	/**
	 * Opens the HTTPS connection with the given SSL context, sets the SOAP headers and writes the
	 * body; the request properties must be set before getOutputStream connects, or
	 * HttpURLConnection throws IllegalStateException.
	 */
	private HttpsURLConnection getHttpConnectWS(String endPoint, SSLContext sslContext, String xmlInput) throws IOException {

		URL url = new URL(endPoint);
		URLConnection connection = url.openConnection();
		HttpsURLConnection httpConn = (HttpsURLConnection) connection;
		httpConn.setSSLSocketFactory(sslContext.getSocketFactory());

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// The body is encoded in UTF-8, as the header declares.
		byte[] buffer = xmlInput.getBytes(StandardCharsets.UTF_8);
		bout.write(buffer);
		byte[] b = bout.toByteArray();
		// Set the appropriate HTTP parameters.
		final String SOAP_ACTION = "MUST";
		final String CONTENT_TYPE = "Content-Type";
		final String HOST = "Host";
		final String KEEP_ALIVE = "Keep-Alive";
		final String USER_AGENT = "User-Agent";
		final String POST = "POST";

		String soapAction = SOAP_ACTION;

		httpConn.setRequestProperty(CONTENT_TYPE, "text/xml; charset=utf-8");
		httpConn.setRequestProperty(
				"SOAPAction", soapAction);
		httpConn.setRequestProperty(HOST, "sge-b2b.ixnebex.fr");
		httpConn.setRequestProperty("Connection", KEEP_ALIVE);
		httpConn.setRequestProperty(USER_AGENT, "Apache-HttpClient/4.5.2 (Java/12.0.1)");
		httpConn.setRequestMethod(POST);
		// Output must be enabled or getOutputStream throws.
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		// Everything's set up; send the XML that was read in to b.
		OutputStream out = httpConn.getOutputStream();
		out.write(b);
		out.close();
		return httpConn;
	}


	/**
	 * Returns references to call: either the well-formed entries of the semicolon list, or
	 * references of RFP details matched by ids, status and segments and belonging to the Ixnebex
	 * distribution company.
	 */
	protected List<String> getPrmList(String prmListParam, String prmStatusParam, String rfpIdParam) {
		// A PRM list cannot be combined with a status or an rfpId; status and rfpId can be
		// combined with each other.
		if (!prmListParam.isBlank() && (!prmStatusParam.isBlank() || !rfpIdParam.isBlank())) {
			throw new BusinessException("prmList, prmStatus and rfpId cannot be set at the same time.");
		}

		if (!prmListParam.isBlank()) {
			return Arrays.stream(prmListParam.split(";"))
					.filter(prm -> prm.matches(VALID_PRM_REGEX))
					.collect(Collectors.toList());
		}

		// Use the status parameter to filter the PRM list if it is set
		RfpStatusEnum rfpStatus;
		try {
			rfpStatus = (prmStatusParam != null && !prmStatusParam.isBlank()) ? RfpStatusEnum.fromString(prmStatusParam) : null;
		} catch (IllegalArgumentException e) {
			throw new BusinessException("Statut de PRM invalide : " + prmStatusParam);
		}

		List<Long> rfpIds = new ArrayList<>();
		// Entries that are not numbers are skipped, so "12;x;7" gives [12, 7] and a blank
		// parameter gives an empty id list.
		for (String rfpIdStr : rfpIdParam.split(";")) {
			try {
				long rfpId = Long.parseLong(rfpIdStr);
				rfpIds.add(rfpId);
			} catch (Exception e) {
				log.info("RfpId is not a number and it will be ignored");
			}
		}

		// statusColumn tells the service which status property the status filter applies to, so
		// setStatusColumn must have run before.
		prmObjList = rfpDetailService.listPrmByRfpIdOrStatus(rfpIds, rfpStatus, statusColumn, segmentList);

		// A second query with a single null segment finds PRMs that have no segment, which are
		// only reported; this check is skipped for ITC.
		List<String> prmWithoutSegment = (requestType.equalsIgnoreCase("ITC")) ?
				new ArrayList<>() :
				rfpDetailService.listPrmByRfpIdOrStatus(rfpIds, rfpStatus, statusColumn, Collections.singletonList(null)).stream()
						.map(Prm::getReference)
						.collect(Collectors.toList());

		if (!prmWithoutSegment.isEmpty()) {
			report.warn();
			report.rep("Liste des PRM sans segment et pour lesquels l’appel n’est pas fait : " + String.join(", ", prmWithoutSegment));
		}

		// Only PRMs whose distribution company is named Ixnebex, compared without case, are called;
		// the rest stay in prmObjList and are reported by displayEldsPrms.
		return prmObjList.stream()
				.filter(prm -> prm.getElecDistributionCompany() != null &&
						"Ixnebex".equalsIgnoreCase(prm.getElecDistributionCompany().getName()))
				.map(Prm::getReference)
				.collect(Collectors.toList());
	}

	/**
	 * parse and handle the response
	 * 
	 * @param responseString
	 * @param ixnebexReturnRequest
	 */
	protected boolean handleResponse(String responseString, IxnebexReturnRequest ixnebexReturnRequest ) {
		try {
			// Parses the SOAP answer, saves it and scores the report: an affaireId counts as ok, a
			// fault with a known return code as ko, and anything else throws.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// This parser feature rejects any document with a DOCTYPE, so such a response fails
			// parsing and ends in the catch below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(responseString)));
			// The factory is not namespace-aware, so tags are matched by their literal prefixed
			// names; an answer using other prefixes finds no Envelope, throws NullPointerException
			// and is caught below.
			Element envelope = (Element) doc.getElementsByTagName("soap:Envelope").item(0);
			Element body = (Element) envelope.getElementsByTagName("soap:Body").item(0);
			// The raw answer is stored before the branches so that it is saved with a success and
			// with a recognized fault alike.
			ixnebexReturnRequest.setReturnXml(responseString);
			if (body.getElementsByTagName("v1:affaireId").getLength() > 0) {
				String affaireId = body.getElementsByTagName("v1:affaireId").item(0).getTextContent();
				ixnebexReturnRequest.setAffaireId(affaireId);
				report.rep("Demande " + affaireId + " au statut: En cours et à l'état : Recevable");
				report.ok();
			} else if (body.getElementsByTagName("soap:Fault").getLength() > 0) {
				Element fault = (Element) body.getElementsByTagName("soap:Fault").item(0);
				Element detail = (Element) fault.getElementsByTagName("detail").item(0);
				if (detail == null) {
					report.ko();
					report.rep("Erreur lors de l'appel au WS Ixnebex");
					throw new BusinessException("Error parsing response: " + responseString);
				}
				// A fault that has a detail is expected to hold err:erreur and resultat; a missing
				// element gives a NullPointerException, and a code outside IxnebexReturnCodeEnum
				// makes valueOf throw IllegalArgumentException, both caught below.
				Element erreur = (Element) detail.getElementsByTagName("err:erreur").item(0);
				Element resultat = (Element) erreur.getElementsByTagName("resultat").item(0);
				String code = resultat.getAttribute("code");
				IxnebexReturnCodeEnum returnCode = IxnebexReturnCodeEnum.valueOf(code);
				ixnebexReturnRequest.setReturnCode(returnCode);
				report.rep("Demande au statut: Close et à l'état : Non recevable");
				report.ko();
			}  else {
				report.ko();
				throw new BusinessException("Unknown response format");
			}

			// The record is saved only when one of the first two branches completed, and the
			// method then returns true, for a recognized fault as well.
			ixnebexReturnRequestService.create(ixnebexReturnRequest);
			return true;
		} catch (Exception e) {
			// Every failure, including the BusinessExceptions thrown above, is counted as ko here
			// and rethrown with the parse message prefix.
			report.ko();
			throw new BusinessException("Error parsing response: " + e.getMessage());
		}
	}
}
