/*
 * Runs one job step for a single invoice or bordereau record. It builds the XML through a script
 * named by the subclass, writes it to a dated file when the send mode includes SFTP, and posts it
 * through the Mulesoft API call script when the mode includes API. It then records the resulting
 * status. Subclasses supply the entity lookup, its number, seller and customer account, the status
 * update and the custom-table id column. init must run before execute, because it stores the
 * context that holds the token across records. Steps exchange data through context keys, and once
 * REGISTER_KO_AND_MSG is set, every later guarded step is skipped.
 */
package com.obroto.mulesoft;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityManager;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptInstanceService;

public abstract class AbsractEinvoiceTemplateJobScript extends Script {
    /**
     * Context key for the send mode: a comma-separated list of SFTP and API, defaulting to SFTP
     * when absent.
     */
    protected static final String SEND_MODE = "mode_envoi";
    protected static final String SFTP_MODE = "SFTP";
    protected static final String API_MODE = "API";

    protected static final String E_INVOICE_RECORD_VARIABLE_NAME="record";

    /**
     * Status values written to the record: ENVOYE after an API send, GENERE after a file-only run,
     * and ERR_EINV_003 when that success update itself throws.
     */
    protected static final String CT_E_INVOICE_STATUS_GENERE ="GENERE";
    protected static final String CT_E_INVOICE_STATUS_SEND ="ENVOYE";
    protected static final String CT_E_INVOICE_STATUS_ERR_E_INV_003 ="ERR_EINV_003";

    /**
     * Custom table that tracks API submissions, with the column names that
     * addOrUpdateCtEInvoiceConnect fills.
     */
    protected static final String CT_E_INVOICE_CONNECT = "ct_einvoice_connect";
    protected static final String CT_E_INVOICE_CONNECT_SUBMISSION_ID = "submission_id";
    protected static final String CT_E_INVOICE_CONNECT_SENDING_STATUS = "sending_status";
    protected static final String CT_E_INVOICE_CONNECT_CUSTOMER_ACCOUNT_ID = "customer_account_id";
    protected static final String CT_E_INVOICE_CONNECT_SELLER_ID = "seller_id";

    protected static final String CT_E_INVOICE_CONNECT_INVOICE_ID = "billing_invoice_id";
    protected static final String CT_E_INVOICE_CONNECT_BORDEREAU_ID = "bordereau_id";
    protected static final String CT_E_INVOICE_CONNECT_IDENTIFICATION_NUMBER = "invoice_number";
    protected static final String CT_E_INVOICE_CONNECT_CREATOR = "creator";
    protected static final String CT_E_INVOICE_CONNECT_CREATED = "created";
    protected static final String CT_E_INVOICE_CONNECT_UPDATER = "updater";
    protected static final String CT_E_INVOICE_CONNECT_UPDATED = "updated";

    protected static final String GET_INITIAL_TOKEN_ERROR_MESSAGE = "La récuperation du token a rencontré une erreur";

    protected static final String ERR_E_INV_003 = "%s : ERR_EINV_003 - Impossible de MAJ le statut invoice à généré";

    /**
     * Context keys shared with the build-XML script: the XML text, and an error map whose status,
     * report and database messages are passed to saveError. INVOICE_CODE carries the invoice
     * number to the API script.
     */
    protected static final String INVOICE_XML_DATA = "INVOICE_XML_DATA";
    protected static final String INVOICE_CODE = "INVOICE_CODE";
    protected static final String CREATE_XML_ERROR = "CREATE_XML_ERROR";
    protected static final String CREATE_XML_ERROR_STATUS = "CREATE_XML_ERROR_STATUS";
    protected static final String CREATE_XML_ERROR_REPORT_MESSAGE = "CREATE_XML_ERROR_REPORT_MESSAGE";
    protected static final String CREATE_XML_ERROR_DB_MESSAGE = "CREATE_XML_ERROR_DB_MESSAGE";

    /**
     * Keys shared with the Mulesoft API call script. The action value is set before each run of
     * that script, and its EInvoiceResponseDto is read back under MULESOFT_CALL_RESPONSE.
     */
    protected static final String TOKEN = "TOKEN";
    protected static final String MULESOFT_API_ACTION = "MULESOFT_API_ACTION";
    protected static final String GET_MULESOFT_TOKEN = "GET_MULESOFT_TOKEN";
    protected static final String POST_MULESOFT_INVOICE = "POST_MULESOFT_INVOICE";
    protected static final String POST_MULESOFT_SELLER_CODE = "POST_MULESOFT_SELLER_CODE";
    protected static final String MULESOFT_CALL_RESPONSE = "MULESOFT_CALL_RESPONSE";

    /**
     * Keys looked up in the success data returned by a post; their values are copied into the
     * connect table.
     */
    protected static final String SUBMISSION_ID = "SUBMISSION_ID";
    protected static final String INVOICE_SEND_STATUS = "INVOICE_SEND_STATUS";


    protected static final String MULESOFT_API_CALL_SCRIPT = "com.obroto.mulesoft.MulesoftAPICallScript";

    protected EntityManager entityManager;
    protected final ScriptInstanceService scriptInstanceService=
            (ScriptInstanceService) getServiceInterface(ScriptInstanceService.class.getSimpleName());
    protected final InvoiceService invoiceService =
            (InvoiceService) getServiceInterface(InvoiceService.class.getSimpleName());
    protected final ProviderService providerService =
            (ProviderService) EjbUtils.getServiceInterface(ProviderService.class.getSimpleName());
    protected final CustomTableService customTableService =
            (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());


    /**
     * The context given to init. It is kept across execute calls, so the token stored under TOKEN
     * is reused for later records instead of being fetched each time.
     */
    protected Map<String, Object> initialContext;

    @Override
    public void init(Map<String, Object> context) throws BusinessException {
        initialContext = context;
        // Entries are split on commas without trimming, so 'SFTP,API' enables both modes, while
        // 'SFTP, API' yields ' API', which matches no mode.
        List<String> sendMode = List.of(((String) initialContext.getOrDefault(SEND_MODE, SFTP_MODE)).split(","));

        // Only API mode needs a token. When none valid can be obtained, init throws, so execute
        // never runs without one.
        if(sendMode.contains(API_MODE)){
            refreshToken();
            if (isTokenInvalid()){
                throw new BusinessException(GET_INITIAL_TOKEN_ERROR_MESSAGE);
            }
        }
    }

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        entityManager = scriptInstanceService.getEntityManager();
        List<String> sendMode = List.of(((String) initialContext.getOrDefault(SEND_MODE, SFTP_MODE)).split(","));
        // The record variable arrives as a BigInteger id. It is used both to load the entity and
        // as the key for the status and connect updates.
        long invoiceOrBordereauId = ((BigInteger) context.get(E_INVOICE_RECORD_VARIABLE_NAME)).longValue();
        Object entity = getEntity(invoiceOrBordereauId);
        String invoiceIdentification=getInvoiceNumber(entity);
        String sellerCode = getSellerCode(entity);
        long sellerId = getSellerId(entity);
        long customerAccountId = getCustomerAccountId(entity);
        String xml = null;

        // buildXML records any error itself. Each following step is guarded by
        // doNotHaveErrorInContext, so a failure stops the chain for this record.
        buildXML(context, invoiceOrBordereauId);
        if (doNotHaveErrorInContext(context)) {
            xml = (String) context.get(INVOICE_XML_DATA);
        }

        Map<String, Object> mulesoftData = null;
        if (doNotHaveErrorInContext(context)) {
            mulesoftData = processInvoice(context, sendMode, xml, invoiceIdentification , invoiceOrBordereauId, sellerCode);
        }

        if(doNotHaveErrorInContext(context)){
            try {
                // A run with both modes gets ENVOYE, because the API check takes precedence over
                // SFTP here.
                String successStatus = sendMode.contains(API_MODE) ? CT_E_INVOICE_STATUS_SEND : CT_E_INVOICE_STATUS_GENERE;
                updateCtEInvoiceStatus(context, invoiceOrBordereauId, successStatus, null, mulesoftData);
                if (sendMode.contains(API_MODE)) {
                    addOrUpdateCtEInvoiceConnect(context, invoiceOrBordereauId, invoiceIdentification, mulesoftData,sellerId, customerAccountId);
                }
            }catch (Exception e) {
                saveError(context, invoiceOrBordereauId, CT_E_INVOICE_STATUS_ERR_E_INV_003, String.format(ERR_E_INV_003, invoiceIdentification), String.format(ERR_E_INV_003, invoiceIdentification) );
            }
        }

        if(doNotHaveErrorInContext(context)){
            // Reached only when no step failed; for example, 'OK : F123' becomes the job report.
            putMessageInContext(context, "OK : " + invoiceIdentification);
        }
    } 

    /**
     * Writes the record status. It is called with the success status and the Mulesoft data, or
     * from saveError with an error status, a database message and null data.
     */
    protected abstract void updateCtEInvoiceStatus(Map<String, Object> context, Long invoiceOrBordereauId, String ctEInvoiceStatus, String dbErrorMessage , Map<String, Object> mulesoftData);

    /**
     * Puts the subclass's id column into the given map. The map serves as the lookup filter, and
     * the same call also fills a new connect row.
     */
    protected abstract void addInvoiceOrBordereauId(Map<String, Object> connect, Long invoiceOrBordereauId);

    /**
     * Loads the record once per execute. The getters below read the number, seller code and ids
     * from this object.
     */
    protected abstract Object getEntity(Long invoiceOrBordereauId);

    protected abstract String getInvoiceNumber(Object entity);

    protected abstract String getSellerCode(Object entity);

    protected abstract Long getSellerId(Object entity);

    protected abstract Long getCustomerAccountId(Object entity);

    /**
     * Name of the script that buildXML runs. execute reads its XML from INVOICE_XML_DATA, or its
     * failure from CREATE_XML_ERROR, afterwards.
     */
    protected abstract String getBuildXMLScript();

    protected abstract String getXMLBaseDirectory(Map<String, Object> context);

    /**
     * Upserts the tracking row. When rows match the id, only the first one found gets the updater,
     * time, submission id and send status. Otherwise a full row is created with the creator,
     * seller, customer account and number. Submission id and status are null when no Mulesoft data
     * came back.
     */
    protected void addOrUpdateCtEInvoiceConnect(Map<String, Object> context, Long invoiceOrBordereauId, String invoiceNumber, Map<String, Object> mulesoftData, long sellerId, long customerAccountId) {
        Map<String, Object> filter = new HashMap<>();
        addInvoiceOrBordereauId(filter, invoiceOrBordereauId);

        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);

        Optional<Map<String, Object>> econnectOptional = customTableService.list(CT_E_INVOICE_CONNECT, paginationConfiguration).stream().findFirst();

        if (econnectOptional.isPresent()) {
            Map<String, Object> econnect = econnectOptional.get();
            econnect.put(CT_E_INVOICE_CONNECT_UPDATER, ((CyberixUser) context.get(CONTEXT_CURRENT_USER)).getUserName());
            econnect.put(CT_E_INVOICE_CONNECT_UPDATED, new Date());
            econnect.put(CT_E_INVOICE_CONNECT_SUBMISSION_ID, mulesoftData != null ? mulesoftData.get(SUBMISSION_ID) : null);
            econnect.put(CT_E_INVOICE_CONNECT_SENDING_STATUS, mulesoftData != null ? mulesoftData.get(INVOICE_SEND_STATUS) : null);
            customTableService.update(CT_E_INVOICE_CONNECT, econnect);
        } else {
            Map<String, Object> connectToCreate = new HashMap<>();
            connectToCreate.put(CT_E_INVOICE_CONNECT_SUBMISSION_ID, mulesoftData != null ? mulesoftData.get(SUBMISSION_ID) : null);
            connectToCreate.put(CT_E_INVOICE_CONNECT_SENDING_STATUS, mulesoftData != null ? mulesoftData.get(INVOICE_SEND_STATUS) : null);
            addInvoiceOrBordereauId(connectToCreate, invoiceOrBordereauId);
            connectToCreate.put(CT_E_INVOICE_CONNECT_CUSTOMER_ACCOUNT_ID, customerAccountId);
            connectToCreate.put(CT_E_INVOICE_CONNECT_SELLER_ID, sellerId);
            connectToCreate.put(CT_E_INVOICE_CONNECT_IDENTIFICATION_NUMBER, invoiceNumber);
            connectToCreate.put(CT_E_INVOICE_CONNECT_CREATED, new Date());
            connectToCreate.put(CT_E_INVOICE_CONNECT_CREATOR, ((CyberixUser) context.get(CONTEXT_CURRENT_USER)).getUserName());
            customTableService.create(CT_E_INVOICE_CONNECT, connectToCreate);
        }
    }

    private void buildXML(Map<String, Object> context, Long billingInvoiceId) {
        context.put(MULESOFT_API_ACTION, POST_MULESOFT_INVOICE);

        scriptInstanceService.execute(getBuildXMLScript(), context);
        // An error map left by the build script goes through saveError, which writes its status
        // and sets the context error.
        Map<String, String> error = (Map<String, String>) context.get(CREATE_XML_ERROR);
        if (error != null) {
            saveError(context, billingInvoiceId, error.get(CREATE_XML_ERROR_STATUS), error.get(CREATE_XML_ERROR_REPORT_MESSAGE), error.get(CREATE_XML_ERROR_DB_MESSAGE));
        }
    }

    /**
     * Writes the file first, and attempts the API post only when that write left no error. Returns
     * the post's success data, or null in SFTP-only mode or when the post fails.
     */
    private Map<String, Object> processInvoice(Map<String, Object> context,List<String> sendMode, String xml, String invoiceNumber , Long invoiceOrBordereauId, String sellerCode) {
        if (sendMode.contains(SFTP_MODE)) {
            createXMLFile(context, xml, invoiceNumber);
        }

        if (sendMode.contains(API_MODE) && doNotHaveErrorInContext(context)) {
            // The token is refreshed only when missing or reported invalid, so a token fetched in
            // init serves many records.
            if (isTokenInvalid()) {
                refreshToken();
            }
            return postMulesoftInvoice(context, invoiceOrBordereauId, invoiceNumber, sellerCode);
        }

        return null;
    }

    /**
     * Writes under the provider chroot as base/yyyyMM/yyyyMMdd_number.xml, for example
     * base/202405/20240517_F123.xml. A failed write puts an error in the context, so the record is
     * not marked as generated.
     */
    private void createXMLFile(Map<String, Object> context, String xmlBody, String invoice_number) {
        String xmlBaseDirectory = getXMLBaseDirectory(context);

        String rootPath = getProviderDir();
        Date dateNow = new Date();
        SimpleDateFormat directoryDateFormat = new SimpleDateFormat("yyyyMM");

        String outputDirectory = xmlBaseDirectory + "/" + directoryDateFormat.format(dateNow);
        File file = new File(rootPath, outputDirectory);
        if (!file.mkdirs()) {
            log.error("Can't create dir: {}", rootPath);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        File newFile = new File(file, dateFormat.format(dateNow) + "_" + invoice_number + ".xml");

        try {
            // When a file for the same day and number already exists, this only logs, and the
            // writer below then overwrites it.
            if (!newFile.createNewFile()) {
                log.error("file can't be created: {}", newFile.getAbsolutePath());
            }
        } catch (IOException e) {
            log.error("while creating {} : {}", newFile.getName(), e.getMessage());
            // Returning here skips the write step entirely.
            putErrorInContext(context, invoice_number + " - " + e.getMessage());
            return;
        }
        try {
            final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(newFile));
            bufferedWriter.write(xmlBody);
            bufferedWriter.close();
        } catch (IOException e) {
            log.error("while writing {} : {}", newFile.getName(), e.getMessage());
            putErrorInContext(context, invoice_number + " - " + e.getMessage());
        }
    }

    /**
     * Output files are rooted at the chroot directory for the current provider's code, which is
     * created when absent.
     */
    private String getProviderDir() {
        String providerDir = ParamBean.getInstance()
                .getChrootDir(providerService.getProvider().getCode());
        File f = new File(providerDir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                log.error("Can't create root dir: {}", providerDir);
            }
        }
        return providerDir;
    }

    private void getMulesoftToken(Map<String, Object> context) {
        context.put(MULESOFT_API_ACTION, GET_MULESOFT_TOKEN);
        scriptInstanceService.execute(MULESOFT_API_CALL_SCRIPT, context);
    }

    /**
     * Runs the API script with the seller code and invoice number in the record context. It then
     * removes the response, so a later call cannot read a stale one.
     */
    private Map<String, Object> postMulesoftInvoice(Map<String, Object> context, Long invoiceOrBordereauId, String invoiceNumber, String sellerCode) {
        context.put(MULESOFT_API_ACTION, POST_MULESOFT_INVOICE);
        context.put(POST_MULESOFT_SELLER_CODE, sellerCode);
        context.put(INVOICE_CODE, invoiceNumber);
        scriptInstanceService.execute(MULESOFT_API_CALL_SCRIPT, context);
        EInvoiceResponseDto response = (EInvoiceResponseDto) context.remove(MULESOFT_CALL_RESPONSE);
        // A token returned by the call that differs from the stored one replaces it in
        // initialContext for the next records.
        boolean tokenIsUpdated = response.getToken() != null && !response.getToken().equals(initialContext.get(TOKEN));
        if (tokenIsUpdated) {
            initialContext.put(TOKEN, response.getToken());
        }
        // Non-empty success data is the result. Otherwise an error block is saved, with its code
        // as the status, and null is returned. Empty data with no error also returns null without
        // any context error, so execute still sets ENVOYE with null submission fields.
        if (response.getSuccessResponseData() != null && !response.getSuccessResponseData().isEmpty()){
            return response.getSuccessResponseData();
        } else  if (response.getError() != null) {
            EInvoiceErrorResponseDto error = response.getError();
            saveError(context, invoiceOrBordereauId, error.getCode(), invoiceNumber + " - " + error.getReportMessage(), error.getBddMessage());
            return null;
        }
        return null;
    }

    /**
     * A missing token counts as invalid, so right after refreshToken this is true only if the
     * script returned no valid token.
     */
    private boolean isTokenInvalid() {
        TokenDto token = (TokenDto) initialContext.get(TOKEN);
        return token == null || !token.isValid();
    }
    /**
     * Clears the old token first, so that when the script returns none, isTokenInvalid reports
     * true instead of reusing a stale value. The call runs with initialContext, not the record's
     * context.
     */
    private void refreshToken() {
        initialContext.remove(TOKEN);
        getMulesoftToken(initialContext);
        EInvoiceResponseDto response = (EInvoiceResponseDto) initialContext.remove(MULESOFT_CALL_RESPONSE);
        if (response != null && response.getToken() != null) {
            initialContext.put(TOKEN, response.getToken());
        }
    }

    /**
     * This key is the single error flag that doNotHaveErrorInContext tests. A later call
     * overwrites the earlier message.
     */
    protected void putErrorInContext(Map<String, Object> context, String errorMessage) {
        context.put("REGISTER_KO_AND_MSG", "KO : " + errorMessage);
    }

    /**
     * Sets the job's success report flags and message, overwriting any earlier report text.
     */
    protected void putMessageInContext(Map<String, Object> context, String message) {
        context.put("ONLY_WARNING", false);
        context.put("ONLY_COMMENT_OK", true);
        context.put(JOB_RESULT_REPORT, message);
    }

    protected boolean doNotHaveErrorInContext(Map<String, Object> context) {
        return context.get("REGISTER_KO_AND_MSG") == null;
    }

    /**
     * Writes the error status first, and reports the message only after that. If the write throws,
     * the report instead carries the id and the exception message, for example '42 : Erreur
     * technique : timeout F123 - ...'. Either way, the context error ends up set.
     */
    protected void saveError(Map<String, Object> context,Long invoiceOrBordereauId, String ctEInvoiceStatus, String rapportErrorMessage, String dbErrorMessage){
        try {
            updateCtEInvoiceStatus(context, invoiceOrBordereauId, ctEInvoiceStatus, dbErrorMessage, null);
            putErrorInContext(context, rapportErrorMessage);
        } catch (Exception exception) {
            putErrorInContext(
                    context,
                    invoiceOrBordereauId + " : " +
                            "Erreur technique : " +
                            exception.getMessage()
                            + " "
                            + rapportErrorMessage);
        }
    }
}
