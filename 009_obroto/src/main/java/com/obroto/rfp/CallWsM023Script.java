/*
 * Resolves a list of PRM references, posts them in batches as XML requests to the Ixnebex web
 * service, and records each outcome in a shared report. The references come either from a
 * semicolon-separated parameter or from a query by RFP id and status through RfpDetailService.
 * execute drives the run: it parses segments, calls setStatusColumn, gets the PRMs through
 * getPrmList, checks the dates, then calls callWsIxnebex once per batch. callWsIxnebex builds the
 * XML with M023DocumentHelper and picks one of two HTTP senders from a provider custom field. Both
 * senders pass the body to handleResponse, which persists the IxnebexReturnRequest and, when it
 * returns true, lets updateCurveStatus mark the PRMs. Subclasses set requestType, statusParam,
 * endPointParam, handleDates and the related fields before execute runs.
 */
package com.obroto.rfp;

import com.obroto.factu.ReportingDto;
import com.obroto.rfp.m023.M023DocumentHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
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
import org.cyberix.model.rfp.Prm;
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
 * Classe abstraite pour appeler les webservices Ixnebex M023
 */

public abstract class CallWsM023Script extends Script {
    /**
     * A PRM is valid only when the whole string is exactly 14 digits, because String.matches must
     * match the entire input; "1234", a 15-digit value or a value with a leading space is
     * rejected.
     */
    protected static final String VALID_PRM_REGEX = "\\d{14}";
    protected static final String DEFAULT_ENDPOINT_URL = "";
    protected static final String TWO_POINTS = ":";
    protected static final String OPENCELL_ADMIN = "opencell.admin";
    protected static final String BASIC = "Basic ";
    protected static final String AUTHORIZATION = "Authorization";
    /**
     * Counts and message text add up over the whole run; setJobReportData copies them into the
     * context, which is why every early return in execute calls it first.
     */
    protected final transient ReportingDto report = new ReportingDto();
    protected final transient ParamBean param = ((ParamBeanFactory) getServiceInterface(ParamBeanFactory.class.getSimpleName())).getInstance();
    protected final transient ProviderService providerService = (ProviderService) getServiceInterface(ProviderService.class.getSimpleName());

    protected final transient IxnebexReturnRequestService ixnebexReturnRequestService = (IxnebexReturnRequestService)
            getServiceInterface(IxnebexReturnRequestService.class.getSimpleName());

    protected final transient RfpDetailService rfpDetailService = (RfpDetailService)
            getServiceInterface(RfpDetailService.class.getSimpleName());
    /**
     * endPointParam names the property that holds the URL, not the URL itself; requestType selects
     * the columns in setStatusColumn and goes into the XML; statusParam is the context key read
     * for the PRM status.
     */
    protected String endPointParam = DEFAULT_ENDPOINT_URL;
    protected String requestType = "";
    protected String statusParam = "";
    protected boolean handleDates = false;
    protected String statusColumn = "";
    protected String sqlColumn = "";
    /**
     * The years offset given to DateUtils.addYearsToDate when no start date is supplied; it stays
     * 0 unless a subclass sets it.
     */
    protected int requestPeriod;
    protected int requestSizeLimit = 10000;
    /**
     * getPrmList fills this list only on the RFP/status path, and displayEldsPrms reads it
     * afterwards, so both depend on running in that order within one execute.
     */
    protected transient List<Prm> prmObjList = new ArrayList<>();
    protected transient List<String> segmentList = new ArrayList<>();
    /**
     * When this is non-blank and the context holds a "segment" entry, a blank segment falls back
     * to it; when it is blank, segmentList is left untouched whatever the context says.
     */
    protected String defaultSegmentList = "";

    // Methode principale
    public void execute(Map<String, Object> methodContext) throws BusinessException {

     // Every exception, including the BusinessExceptions thrown by getPrmList, reaches the outer
     // catch and is rethrown with a prefixed message.
     try {
            Provider provider = providerService.getProvider();

            // The context must hold "rfpId", the key named by statusParam, and "prmList"; toString
            // on an absent entry throws, and the outer catch turns that into a BusinessException.
            String rfpIdParam = methodContext.get("rfpId").toString().trim();
            String prmStatusParam = methodContext.get(statusParam).toString().trim();
            String prmListParam = methodContext.get("prmList").toString().trim();
            String segmentParam = (String) methodContext.get("segment");
            // Example: "A; B ;C" becomes [A, B, C]. When the segment key is absent (null),
            // segmentList keeps its previous value.
            if (segmentParam != null && !defaultSegmentList.isBlank()) {
                if (segmentParam.isBlank()) {
                    segmentParam = defaultSegmentList;
                }

                segmentList = Arrays.stream(segmentParam.trim().split(";"))
                        .map(String::trim)
                        .collect(Collectors.toList());
            }

            // Initialiser les paramètres de date
            String strStarDate = "";
            String strEndDate = "";
            // This must run before getPrmList, because the query there filters on the statusColumn
            // chosen here.
            setStatusColumn();
            if (handleDates) {
                strStarDate = methodContext.get("startDate").toString().trim();
                strEndDate = methodContext.get("endDate").toString().trim();
            }

            // Filtrer les prmList pour ne récupérer que celles qui respectent le format
            List<String> prmList = getPrmList(prmListParam, prmStatusParam, rfpIdParam);
            // There are three early exits, each with a warning and the report saved: nothing found
            // by the query, a prmList was given but none of its entries is valid (the rejected
            // ones are listed), or only one of the two dates was filled in.
            if (prmList.isEmpty() && prmListParam.isBlank()) {
                report.warn();
                report.rep("Aucun PRM trouvé avec les critères de recherche.");
                setJobReportData(methodContext);
                return;
            } else if (prmList.isEmpty()) {
                displayWrongFormattedPrms(prmListParam);
                setJobReportData(methodContext);
                return;
            } else if ((handleDates && strStarDate.isBlank() && !strEndDate.isBlank()) || (!strStarDate.isBlank() && strEndDate.isBlank())) {
                report.warn();
                report.rep("Les dates de début et de fin doivent être renseignées ensemble.");
                setJobReportData(methodContext);
                return;
            }
            // vérifier format date
            Date startDate = null;
            Date endDate = null;
            // A blank date takes a default: getStartDate offsets now by requestPeriod years, and
            // getEndDate uses now. A parse error or a start date after the end date gives a
            // warning and a normal return, not an exception.
            if (handleDates) {
                try {
                    startDate = getStartDate(strStarDate);
                    endDate = getEndDate(strEndDate);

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

            // Both values are read once from the provider's custom fields and go into the document
            // for every batch.
            String ixnebexContrat = provider.getCfValue("cf_prv_ixnebex_contract").toString();
            String ixnebexLogin = provider.getCfValue("cf_prv_ixnebex_login").toString();


            // On the prmList path the list is already filtered, but references returned by the
            // query can still fail the format check here.
            List<String> validPrmList = prmList.stream().filter(prm -> prm.matches(VALID_PRM_REGEX)).collect(Collectors.toList());
            // Each batch of at most requestSizeLimit PRMs (10000 by default) becomes its own XML
            // request and its own IxnebexReturnRequest. For example, 25000 PRMs give three calls.
            List<List<String>> prmSubList = ListUtils.partition(validPrmList, requestSizeLimit);
            for (List<String> prmListSub : prmSubList) {
                IxnebexReturnRequest ixnebexReturnRequest = new IxnebexReturnRequest();
                callWsIxnebex(prmListSub, startDate, endDate, ixnebexContrat, ixnebexLogin, ixnebexReturnRequest);
            }

            // Given PRMs are checked again from the raw parameter, while queried PRMs are reported
            // as the difference between the query result and the valid subset.
            if (!prmListParam.isBlank()) {
                displayWrongFormattedPrms(prmListParam);
            } else {
                displayWrongFormattedPrms(prmList, validPrmList);
            }
            // This has content only on the RFP/status path, the only path where prmObjList is
            // filled.
            displayEldsPrms();
            setJobReportData(methodContext);
        } catch (Exception e) {
            throw new BusinessException("Error executing CallWsM023Script: " + e.getMessage());
        }
    }

    /**
     * This lists the PRMs with no distribution company, or with one not named "Ixnebex". These are
     * the ones left out of the calls.
     */
    protected void displayEldsPrms() {
        List<String> eldPrms = prmObjList
                .stream()
                .filter(prm -> prm.getElecDistributionCompany() == null || !"Ixnebex".equalsIgnoreCase(prm.getElecDistributionCompany().getName()))
                .map(Prm::getReference)
                .collect(Collectors.toList());
        // When the list is empty, no line is written and no warning is counted.
        if (!eldPrms.isEmpty()) {
            report.warn();
            report.rep("Liste des PRM appartenant à des ELD et pour lesquels l’appel n’est pas fait : "
                    + String.join(", ", eldPrms));
        }
    }

    /**
     * Builds the XML for one batch and stores it, together with requestType, on the new
     * IxnebexReturnRequest before sending, so the record persisted by handleResponse carries them.
     */
    protected void callWsIxnebex(List<String> validPrmList, Date startDate, Date endDate, String ixnebexContrat, String ixnebexLogin, IxnebexReturnRequest ixnebexReturnRequest) {
        M023DocumentHelper documentHelper = new M023DocumentHelper(requestType, validPrmList, startDate, endDate, ixnebexContrat, ixnebexLogin);
        // Generate XML
        String xml = documentHelper.generateXml();
        // Log the generated XML (can be used for debugging)
        log.info("XML: {}", xml);
        // Set the Ixnebex return request details
        ixnebexReturnRequest.setRequestXml(xml);
        ixnebexReturnRequest.setRequestType(requestType);
        // Retrieve the endpoint from parameters
        String endPoint = param.getProperty(endPointParam, DEFAULT_ENDPOINT_URL);
        log.info("Calling Ixnebex WS with endPoint: {}", endPoint);
        // Get the Ixnebex service choice from provider configuration
        String choiceWsIxnebex = (String) providerService.getProvider().getCfValue("cf_prv_choice_cmd_sous");
        // Call the appropriate Ixnebex WS based on the choice
        if ("HOMOLOGATION".equals(choiceWsIxnebex)) {
            log.info(xml);
            getWsIxnebex(endPoint, xml, ixnebexReturnRequest, validPrmList);
        } else {
            log.info(xml);
            getWsIxnebexBouchon(endPoint, xml, ixnebexReturnRequest, validPrmList);
        }
    }


    /**
     * Maps requestType to two column names: statusColumn for the getPrmList query and sqlColumn
     * for updateCurveStatus. For example, "MFA" gives billedMeterReadingsStatusId and
     * rfd_billed_meter_readings_status_id, and an unknown type blanks both.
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
            default:
                statusColumn = "";
                sqlColumn = "";
                break;
        }
    }

    /**
     * Méthode pour afficher les PRM avec un format incorrect
     *
     * @param prmList les prm pour lesquels l’appel n’est pas fait
     */
    protected void displayWrongFormattedPrms(List<String> prmList) {
        // An empty list writes nothing and counts no warning.
        if (!prmList.isEmpty()) {
            report.warn();
            report.rep("Liste des PRM avec un format incorrect et pour lesquels l’appel n’est pas fait : "
                    + String.join(", ", prmList));
        }
    }

    /**
     * Méthode pour afficher les PRM avec un format incorrect
     *
     * @param prmList      liste des PRMs
     * @param validPrmList liste des PRMs avec un format correct
     */
    protected void displayWrongFormattedPrms(List<String> prmList, List<String> validPrmList) {
        // Example: prmList [12345678901234, 12x] with validPrmList [12345678901234] gives sizes 2
        // > 1, so "12x" is reported. Equal sizes skip the scan.
        if (prmList.size() > validPrmList.size()) {
            displayWrongFormattedPrms(prmList.stream()
                    .filter(prm -> !validPrmList.contains(prm))
                    .collect(Collectors.toList()));
        }
    }

    /**
     * The raw parameter is split on ";" without trimming, the same way getPrmList does, so a token
     * with a space around it is reported as wrongly formatted.
     */
    protected void displayWrongFormattedPrms(String prmListParam) {
        List<String> wrongFormatPrmList = Arrays.stream(prmListParam.split(";"))
                .filter(prm -> !prm.matches(VALID_PRM_REGEX))
                .collect(Collectors.toList());
        displayWrongFormattedPrms(wrongFormatPrmList);
    }

    /**
     * Non-lenient parsing with DateUtils.DATE_PATTERN rejects out-of-range fields such as month
     * 13. Any failure becomes a BusinessException carrying the input text, which execute turns
     * into a warning.
     */
    protected Date getDateFromParam(String strDate, Date defaultDate) {
        try {
            if (strDate == null || strDate.isBlank()) {
                return defaultDate;
            }

            // A new SimpleDateFormat is created on each call, since instances of that class are
            // not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat(DateUtils.DATE_PATTERN);
            sdf.setLenient(false);
            return sdf.parse(strDate);
        } catch (Exception e) {
            throw new BusinessException("Invalid date format: " + strDate);
        }
    }

    protected Date getStartDate(String strStarDate) {
        return getDateFromParam(strStarDate, DateUtils.addYearsToDate(new Date(), requestPeriod));
    }

    protected Date getEndDate(String strEndDate) {
        return getDateFromParam(strEndDate, new Date());
    }


    /**
     * Publishes the four job result keys from the shared report; execute calls it on every path
     * that does not throw.
     */
    protected void setJobReportData(Map<String, Object> methodContext) {
        methodContext.put(JOB_RESULT_NB_WARN, report.getNbItemsProcessedWithWarning());
        methodContext.put(JOB_RESULT_REPORT, report.getReportBuilder().toString());
        methodContext.put(JOB_RESULT_NB_OK, report.getNbItemsCorrectlyProcessed());
        methodContext.put(JOB_RESULT_NB_KO, report.getNbItemsProcessedWithError());
    }

    /**
     * @param endPoint          l'adresse du webService
     * @param xmlInput          le XML de la requête
     * @param ixnebexReturnRequest la structure d'information
     * @throws BusinessException if any error occurs
     */
    protected void getWsIxnebexBouchon(String endPoint, String xmlInput, IxnebexReturnRequest ixnebexReturnRequest, List<String> validPrmList) throws BusinessException {

        // A new client is created on each call and closed in finally, even when the request fails;
        // a failure while closing is logged, not thrown.
        CloseableHttpClient httpClient = HttpClients.createDefault();

        try {
            HttpPost post = new HttpPost(endPoint);
            post.addHeader("accept", "application/xml");
            post.addHeader("content-type", "application/xml");

            // Basic credentials from the settings bouchon.opencell.login / bouchon.opencell.password,
            // opencell.admin for both when unset.
            String auth = param.getProperty("bouchon.opencell.login", OPENCELL_ADMIN) + TWO_POINTS
                    + param.getProperty("bouchon.opencell.password", OPENCELL_ADMIN);
            // getBytes() here uses the platform default charset.
            String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
            post.addHeader(AUTHORIZATION, BASIC + " " + encodedAuth);

            post.setEntity(new StringEntity(xmlInput, StandardCharsets.UTF_8));
            // The HTTP status is not checked on this path: any response with an entity is parsed.
            // A response with no entity records nothing and updates no status.
            CloseableHttpResponse response = httpClient.execute(post);

            // Parse the response
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String responseString = EntityUtils.toString(entity);
                // handleResponse returns true both for an accepted request and for a SOAP fault
                // that has a detail, and throws in every other case, so the status update follows
                // both of those outcomes.
                boolean successResponse = handleResponse(responseString, ixnebexReturnRequest);
                if (successResponse) {
                    updateCurveStatus(validPrmList);
                }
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
     * Updates the PRMs in chunks of 1000, passing the value 1 and the sqlColumn chosen by
     * setStatusColumn. For example, 2500 PRMs give updates of 1000, 1000 and 500. An empty list
     * makes no call.
     */
    protected void updateCurveStatus(List<String> validPrmList) {
        if (validPrmList.isEmpty()) {
            return;
        }
        int chunkSize = 1000;
        List<List<String>> chunks = ListUtils.partition(validPrmList, chunkSize);
        for (List<String> chunk : chunks) {
            rfpDetailService.updateLoadCurveStatusByPrmReferences(chunk, 1, sqlColumn);
        }
    }

    /**
     * @param endPoint          l'adresse du webService
     * @param xmlInput          le XML de la requête
     * @param ixnebexReturnRequest la structure d'information
     * @throws BusinessException if any error occurs
     */
    protected void getWsIxnebex(String endPoint, String xmlInput, IxnebexReturnRequest ixnebexReturnRequest, List<String> validPrmList) throws BusinessException {
        // The body is read from the input stream on status 200; otherwise from the error stream if
        // there is one, else from the input stream.
        StringBuilder outputString = new StringBuilder();

        log.info("call getWsIxnebex");

        try {
            HttpURLConnection httpConn = getHttpConnectWS(endPoint, xmlInput);
            InputStreamReader isr = null;
            // The request body was already written in getHttpConnectWS; getResponseCode waits for
            // and reads the reply status.
            int status = httpConn.getResponseCode();
            log.info(" Status = {}", status);

            if (status == 200) {
                isr = new InputStreamReader(httpConn.getInputStream());
            } else {
                if (httpConn.getErrorStream() != null) {
                    isr = new InputStreamReader(httpConn.getErrorStream());
                } else if (httpConn.getInputStream() != null) {
                    isr = new InputStreamReader(httpConn.getInputStream());
                }
            }

            // With neither stream available, a BusinessException is thrown; the catch below
            // rethrows it unchanged.
            if (isr == null) {
                throw new BusinessException("Réponse Ixnebex vide");
            }

            BufferedReader in = new BufferedReader(isr);
            String responseString;
            // readLine drops line terminators, so the response is joined into a single line before
            // XML parsing.
            while ((responseString = in.readLine()) != null) {
                outputString.append(responseString);
            }

            String formattedSOAPResponse = outputString.toString();
            log.info("FormattedSOAPResponse ={} ", formattedSOAPResponse);
            boolean successResponse = handleResponse(formattedSOAPResponse, ixnebexReturnRequest);
            if (successResponse) {
                updateCurveStatus(validPrmList);
            }

            in.close();
            httpConn.disconnect();
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            log.info(" ............ !! message={}", e.getMessage());
            throw new BusinessException(e.getMessage());
        }
    }


    /**
     * Opens the connection, sets the SOAP headers and writes the UTF-8 body at once; the response
     * is read by the caller. The cast requires an http or https endpoint.
     */
    private HttpURLConnection getHttpConnectWS(String endPoint, String xmlInput) throws IOException {
        URL url = new URL(endPoint);
        URLConnection connection = url.openConnection();
        HttpURLConnection httpConn = (HttpURLConnection) connection;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // The bytes are UTF-8, as the header declares.
        byte[] buffer = xmlInput.getBytes(StandardCharsets.UTF_8);
        bout.write(buffer);
        byte[] b = bout.toByteArray();

        // The SOAPAction header gets this fixed value on every call.
        String SOAPAction = "MUST";
        httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        httpConn.setRequestProperty("SOAPAction", SOAPAction);
        httpConn.setRequestProperty("Host", "sge-b2b.ixnebex.fr");
        httpConn.setRequestProperty("Connection", "Keep-Alive");
        httpConn.setRequestProperty("User-Agent", "Apache-HttpClient/4.5.2 (Java/12.0.1)");
        httpConn.setRequestMethod("POST");
        // setDoOutput(true) must come before getOutputStream, otherwise HttpURLConnection refuses
        // to give an output stream.
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        OutputStream out = httpConn.getOutputStream();

        out.write(b);
        out.close();
        return httpConn;
    }

    /**
     * prmList must not be combined with status or rfpId, and a combination throws. Example:
     * "12345678901234;abc" alone returns [12345678901234] with no query.
     */
    protected List<String> getPrmList( String prmListParam, String prmStatusParam, String rfpIdParam) {
        if (!prmListParam.isBlank() && (!prmStatusParam.isBlank() || !rfpIdParam.isBlank())) {
            throw new BusinessException("prmList, prmStatus and rfpId cannot be set at the same time.");
        } else if (!prmListParam.isBlank()) {
            return Arrays.stream(prmListParam.split(";"))
                    .filter(prm -> prm.matches(VALID_PRM_REGEX))
                    .collect(Collectors.toList());
        } else {

            // A blank status leaves rfpStatus null, and it is passed as null to the service. A
            // status that RfpStatusEnum.fromString rejects gives a BusinessException.
            RfpStatusEnum rfpStatus = null;
            try {
                if (prmStatusParam != null && !prmStatusParam.isBlank()) {
                    rfpStatus = RfpStatusEnum.fromString(prmStatusParam);
                }
            } catch (IllegalArgumentException e) {
                throw new BusinessException("Statut de PRM invalide : " + prmStatusParam);
            }

            List<Long> rfpIds = new ArrayList<>();
            // Example: "12;x;7" gives [12, 7], with "x" logged and skipped. A blank parameter
            // splits into one empty token, which fails to parse, so the id list is empty.
            for (String rfpIdStr : rfpIdParam.split(";")) {
                try {
                    long rfpId = Long.parseLong(rfpIdStr);
                    rfpIds.add(rfpId);
                } catch (Exception ignored) {
                    log.info("RfpId is not a number and it will be ignored"); // rfpId is not a number, ignore it
                }
            }

            // The result is stored in the field so that displayEldsPrms can later report the PRMs
            // not served by Ixnebex. When prmList is given, this line never runs and the field
            // stays empty.
            prmObjList = rfpDetailService.listPrmByRfpIdOrStatus(rfpIds, rfpStatus, statusColumn, segmentList);
            // For any type other than ITC, a second query with a segment list holding a single
            // null collects the PRMs reported as having no segment; ITC skips this query and
            // warning.
            List<String> prmWithoutSegment = requestType.equalsIgnoreCase("ITC") ? new ArrayList<>() : rfpDetailService.listPrmByRfpIdOrStatus(rfpIds, rfpStatus,
                                    statusColumn, Collections.singletonList(null))
                            .stream()
                            .map(Prm::getReference)
                            .collect(Collectors.toList());
            if (!prmWithoutSegment.isEmpty()) {
                report.warn();
                report.rep("Liste des PRM sans segment et pour lesquels l’appel n’est pas fait : "
                        + String.join(", ", prmWithoutSegment));
            }
            // Only PRMs whose distribution company is named "Ixnebex" (case-insensitive) are kept.
            // PRMs with no company, or with another one, are reported afterwards by
            // displayEldsPrms.
            return prmObjList
                    .stream()
                    .filter(prm -> prm.getElecDistributionCompany() != null && "Ixnebex".equalsIgnoreCase(prm.getElecDistributionCompany().getName()))
                    .map(Prm::getReference)
                    .collect(Collectors.toList());
        }
    }

    /**
     * DOCTYPE declarations are refused. Tag names are matched with their prefixes (soap:, v1:,
     * err:), because the factory is not namespace-aware. A reply with affaireId is marked ok, a
     * fault with a detail is marked ko with its return code, and both are persisted and return
     * true. Anything else throws.
     */
    protected boolean handleResponse(String responseString, IxnebexReturnRequest ixnebexReturnRequest) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations and external entities in the response
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document doc = builder.parse(new InputSource(new StringReader(responseString)));
            // A missing Envelope or Body gives a NullPointerException, which the catch turns into
            // a BusinessException.
            Element envelope = (Element) doc.getElementsByTagName("soap:Envelope").item(0);
            Element body = (Element) envelope.getElementsByTagName("soap:Body").item(0);
            // The raw reply is stored before branching, so the persisted record holds it whatever
            // the outcome.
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
                Element erreur = (Element) detail.getElementsByTagName("err:erreur").item(0);
                Element resultat = (Element) erreur.getElementsByTagName("resultat").item(0);
                String code = resultat.getAttribute("code");
                // valueOf throws IllegalArgumentException when the code is not a constant of
                // IxnebexReturnCodeEnum; the catch below turns it into a BusinessException.
                IxnebexReturnCodeEnum returnCode = IxnebexReturnCodeEnum.valueOf(code);
                ixnebexReturnRequest.setReturnCode(returnCode);
                report.rep("Demande au statut: Close et à l'état : Non recevable");
                report.ko();
            } else {
                report.ko();
                throw new BusinessException("Unknown response format");
            }

            // Reached only for the affaireId and fault-with-detail cases, so exactly those two
            // outcomes are persisted.
            ixnebexReturnRequestService.create(ixnebexReturnRequest);
            return true;
        } catch (Exception e) {
            // Every failure, including BusinessExceptions thrown above, is counted as ko here and
            // rethrown with the "Error parsing response: " prefix.
            report.ko();
            throw new BusinessException("Error parsing response: " + e.getMessage());
        }
    }
}
