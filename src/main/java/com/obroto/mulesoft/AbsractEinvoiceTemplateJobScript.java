/*
 * Processes one invoice or bordereau record per execute call of a job. A script named by the
 * subclass builds its XML; the XML is written to a dated file under the provider directory when
 * the send mode lists SFTP, and posted through the API call script when it lists API. The outcome
 * is written back through updateCtEInvoiceStatus and, for API, the ct_einvoice_connect custom
 * table, and each step after the build runs only while no error key is set in the per-record
 * context. init must run first: it keeps the job context, which holds the token shared by all
 * records, and fetches that token when API is enabled. Calls to execute are throttled under one
 * lock to one per two seconds, and terminate resets that throttle for the next run.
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
import java.util.concurrent.TimeUnit;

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
     * Key in the init context whose value is a comma-separated list of send modes, read as SFTP
     * when absent; entries are compared exactly, so SFTP,API enables both.
     */
    protected static final String SEND_MODE = "mode_envoi";
    protected static final String SFTP_MODE = "SFTP";
    protected static final String API_MODE = "API";
    protected static final String E_INVOICE_RECORD_VARIABLE_NAME = "record";
    /**
     * Status values passed to updateCtEInvoiceStatus: GENERE after a file-only success, ENVOYE
     * after an API success, ERR_EINV_003 when writing the success status itself fails.
     */
    protected static final String CT_E_INVOICE_STATUS_GENERE = "GENERE";
    protected static final String CT_E_INVOICE_STATUS_SEND = "ENVOYE";
    protected static final String CT_E_INVOICE_STATUS_ERR_E_INV_003 = "ERR_EINV_003";
    /**
     * Custom table holding one row per sent record, keyed by the column set in
     * addInvoiceOrBordereauId; the column names follow.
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
    /**
     * Format template whose single placeholder takes the invoice identification.
     */
    protected static final String ERR_E_INV_003 = "%s : ERR_EINV_003 - Impossible de MAJ le statut invoice à généré";
    protected static final String INVOICE_XML_DATA = "INVOICE_XML_DATA";
    protected static final String INVOICE_CODE = "INVOICE_CODE";
    // Variables returned by the build XML script
    protected static final String CREATE_XML_ERROR = "CREATE_XML_ERROR";
    protected static final String CREATE_XML_ERROR_STATUS = "CREATE_XML_ERROR_STATUS";
    protected static final String CREATE_XML_ERROR_REPORT_MESSAGE = "CREATE_XML_ERROR_REPORT_MESSAGE";
    protected static final String CREATE_XML_ERROR_DB_MESSAGE = "CREATE_XML_ERROR_DB_MESSAGE";
    // Variables used to call MulesoftAPICallScript.java script
    protected static final String TOKEN = "TOKEN";
    protected static final String MULESOFT_API_ACTION = "MULESOFT_API_ACTION";
    protected static final String GET_MULESOFT_TOKEN = "GET_MULESOFT_TOKEN";
    protected static final String POST_MULESOFT_INVOICE = "POST_MULESOFT_INVOICE";
    protected static final String POST_MULESOFT_SELLER_CODE = "POST_MULESOFT_SELLER_CODE";
    /**
     * Key where the API call script leaves its EInvoiceResponseDto; callers remove it after
     * reading so a later call does not see a stale response.
     */
    protected static final String MULESOFT_CALL_RESPONSE = "MULESOFT_CALL_RESPONSE";
    /**
     * Keys read from the response's success data and copied into the connect row.
     */
    protected static final String SUBMISSION_ID = "SUBMISSION_ID";
    protected static final String INVOICE_SEND_STATUS = "INVOICE_SEND_STATUS";

    protected static final String MULESOFT_API_CALL_SCRIPT = "com.obroto.mulesoft.MulesoftAPICallScript";


    /**
     * Replaced at the start of each doExecute, before the subclass hooks run, so they can use it.
     */
    protected EntityManager entityManager;
    protected final ScriptInstanceService scriptInstanceService = (ScriptInstanceService)
            getServiceInterface(ScriptInstanceService.class.getSimpleName());

    protected final InvoiceService invoiceService =
            (InvoiceService) getServiceInterface(InvoiceService.class.getSimpleName());

    protected final ProviderService providerService =
            (ProviderService) EjbUtils.getServiceInterface(ProviderService.class.getSimpleName());

    protected final CustomTableService customTableService =
            (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());

    /**
     * Context given to init; kept for the whole run and holding the send mode and the shared
     * token.
     */
    protected Map<String, Object> initialContext;
    /**
     * Calls are spaced at least two seconds apart: firstExecutionTime is moved on each call to the
     * time that call is let through.
     */
    private static final long DELAI_NANOS = TimeUnit.SECONDS.toNanos(2);
    /**
     * Shared by the throttle in execute and by the token handling.
     */
    private final Object lock = new Object();
    // Volatile pour garantir la visibilité entre threads
    private volatile boolean firstCallDone = false;
    /**
     * Holds a System.nanoTime value, the slot reserved by the latest call, not a wall-clock time.
     */
    private volatile long firstExecutionTime;


    @Override
    public void init(Map<String, Object> context) throws BusinessException {
        initialContext = context;
        List<String> sendMode = List.of(((String) initialContext.getOrDefault(SEND_MODE, SFTP_MODE)).split(","));
        // A token is fetched only when API is among the modes, and init fails with a
        // BusinessException when none is obtained.
        if (sendMode.contains(API_MODE)) {
            refreshToken();
            if (isTokenInvalid()) {
                throw new BusinessException(GET_INITIAL_TOKEN_ERROR_MESSAGE);
            }
        }
    }

    /**
     * Clearing both fields lets the first execute of the next run pass at once, whatever slot the
     * last run reserved.
     */
    @Override
    public void terminate(Map<String, Object> context) throws BusinessException {
        // réinitialisation de la variable après traitement
        firstCallDone = false;
        firstExecutionTime = 0;
    }

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        long waitTime;


        // The first call of a run goes through at once; each later call waits until two seconds
        // after the previous one and reserves its own slot.
        synchronized (lock) {
            if (!firstCallDone) {
                firstCallDone = true;
                firstExecutionTime = System.nanoTime();
                waitTime = 0;
            } else {
                // Calcul du temps d'attente restant
                long now = System.nanoTime();
                long elapsed = now - firstExecutionTime;
                // Example: first call at 0 s; a call at 0.5 s waits 1.5 s and reserves 2.0 s; a
                // call at 0.7 s gets elapsed -1.3 s, waits 3.3 s and reserves 4.0 s. A call
                // arriving after its slot gets a negative wait and reserves now.
                waitTime = DELAI_NANOS - elapsed;
                firstExecutionTime = now + Math.max(waitTime, 0);
            }
        }

        // Attente hors du synchronized pour ne pas bloquer mais ne
        // bloquer que le thread en cours
        if (waitTime > 0) {
            try {
                TimeUnit.NANOSECONDS.sleep(waitTime);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();  // Restaure le flag
                // An interrupt ends this record with a BusinessException, and doExecute is
                // skipped.
                throw new BusinessException("Interrupted", e);
            }
        }

        doExecute(context);
    }

    /**
     * Runs the steps for one record in order: entity lookup, XML build, file write or API post,
     * then status and connect-row updates, each step after the build only if no error key was set.
     */
    private void doExecute(Map<String, Object> context) throws BusinessException {
        entityManager = scriptInstanceService.getEntityManager();
        List<String> sendMode = List.of(((String) initialContext.getOrDefault(SEND_MODE, SFTP_MODE)).split(","));

        // The record entry must be a BigInteger id of an invoice or bordereau; anything else fails
        // the cast.
        long invoiceOrBordereauId = ((BigInteger) context.get(E_INVOICE_RECORD_VARIABLE_NAME)).longValue();
        Object entity = getEntity(invoiceOrBordereauId);

        String invoiceIdentification;

        String sellerCode;
        long sellerId;
        long customerAccountId;

        String xml = null;
        // Values taken from the entity here are used later for file names, the API post and the
        // connect row.
        invoiceIdentification = getInvoiceNumber(entity);
        sellerCode = getSellerCode(entity);
        sellerId = getSellerId(entity);
        customerAccountId = getCustomerAccountId(entity);
        // The same context is passed through, so the build script's output and any error it
        // reports land in it.
        buildXML(context, invoiceOrBordereauId);
        if (doNotHaveErrorInContext(context)) {
            xml = (String) context.get(INVOICE_XML_DATA);
        }

        Map<String, Object> mulesoftData = null;

        // mulesoftData stays null in SFTP-only mode and when the API returns neither success data
        // nor an error.
        if (doNotHaveErrorInContext(context)) {
            mulesoftData = processInvoice(context, sendMode, xml, invoiceIdentification, invoiceOrBordereauId, sellerCode);
        }


        if (doNotHaveErrorInContext(context)) {
            try {
                // When API is listed, ENVOYE is written even if mulesoftData is null, and the
                // connect row then gets a null submission id and sending status.
                String successStatus = (sendMode.contains(API_MODE)) ? CT_E_INVOICE_STATUS_SEND : CT_E_INVOICE_STATUS_GENERE;
                updateCtEInvoiceStatus(context, invoiceOrBordereauId, successStatus, null, mulesoftData);
                if (sendMode.contains(API_MODE)) {
                    addOrUpdateCtEInvoiceConnect(
                        context,
                        invoiceOrBordereauId,
                        invoiceIdentification,
                        mulesoftData,
                        sellerId,
                        customerAccountId
                    );
                }
            } catch (Exception e) {
                // A failure in either update goes to saveError, which tries the status update
                // again with ERR_EINV_003; if that throws too, saveError stores a technical-error
                // message instead. Either way the error key is set, so no OK report follows.
                saveError(
                    context,
                    invoiceOrBordereauId,
                    CT_E_INVOICE_STATUS_ERR_E_INV_003,
                    String.format(ERR_E_INV_003, invoiceIdentification),
                    String.format(ERR_E_INV_003, invoiceIdentification)
                );
            }
        }

        if (doNotHaveErrorInContext(context)) {
            // The OK report is written only when every step passed; otherwise the KO message under
            // the error key stands.
            putMessageInContext(context, "OK : " + invoiceIdentification);
        }
    }


    /**
     * Subclass write of the record's status: called with dbErrorMessage null on success, and with
     * mulesoftData null from saveError.
     */
    protected abstract void updateCtEInvoiceStatus(Map<String, Object> context,
                                                   Long invoiceOrBordereauId,
                                                   String ctEInvoiceStatus,
                                                   String dbErrorMessage,
                                                   Map<String, Object> mulesoftData);

    /**
     * Puts the record id under the subclass's key column; used both for the lookup filter and the
     * inserted row, so the two match.
     */
    protected abstract void addInvoiceOrBordereauId(Map<String, Object> connect, Long invoiceOrBordereauId);


    protected abstract Object getEntity(Long invoiceOrBordereauId);

    protected abstract String getInvoiceNumber(Object entity);

    protected abstract String getSellerCode(Object entity);

    protected abstract Long getSellerId(Object entity);

    protected abstract Long getCustomerAccountId(Object entity);

    protected abstract String getBuildXMLScript();

    protected abstract String getXMLBaseDirectory(Map<String, Object> context);

    /**
     * Updates the first connect row whose key column matches the record, setting updater, update
     * time, submission id and sending status; with no match it inserts a row with all columns. The
     * current user is read from the context and must be a CyberixUser.
     */
    protected void addOrUpdateCtEInvoiceConnect(Map<String, Object> context,
                                                Long invoiceOrBordereauId,
                                                String invoiceNumber,
                                                Map<String, Object> mulesoftData,
                                                long sellerId,
                                                long customerAccountId) {
        Map<String, Object> filter = new HashMap<>();
        addInvoiceOrBordereauId(filter, invoiceOrBordereauId);
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        Optional<Map<String, Object>> econnectOptional = customTableService
                .list(CT_E_INVOICE_CONNECT, paginationConfiguration)
                .stream().findFirst();
        if (econnectOptional.isPresent()) {
            // Update
            Map<String, Object> econnect = econnectOptional.get();
            econnect.put(CT_E_INVOICE_CONNECT_UPDATER, ((CyberixUser) context.get(Script.CONTEXT_CURRENT_USER)).getUserName());
            econnect.put(CT_E_INVOICE_CONNECT_UPDATED, new Date());
            econnect.put(CT_E_INVOICE_CONNECT_SUBMISSION_ID, mulesoftData != null ? mulesoftData.get(SUBMISSION_ID) : null);
            econnect.put(CT_E_INVOICE_CONNECT_SENDING_STATUS, mulesoftData != null ? mulesoftData.get(INVOICE_SEND_STATUS) : null);
            customTableService.update(CT_E_INVOICE_CONNECT, econnect);
        } else {
            // insert
            Map<String, Object> connectToCreate = new HashMap<>();
            connectToCreate.put(CT_E_INVOICE_CONNECT_SUBMISSION_ID, mulesoftData != null ? mulesoftData.get(SUBMISSION_ID) : null);
            connectToCreate.put(CT_E_INVOICE_CONNECT_SENDING_STATUS, mulesoftData != null ? mulesoftData.get(INVOICE_SEND_STATUS) : null);
            addInvoiceOrBordereauId(connectToCreate, invoiceOrBordereauId);
            connectToCreate.put(CT_E_INVOICE_CONNECT_CUSTOMER_ACCOUNT_ID, customerAccountId);
            connectToCreate.put(CT_E_INVOICE_CONNECT_SELLER_ID, sellerId);
            connectToCreate.put(CT_E_INVOICE_CONNECT_IDENTIFICATION_NUMBER, invoiceNumber);
            connectToCreate.put(CT_E_INVOICE_CONNECT_CREATED, new Date());
            connectToCreate.put(CT_E_INVOICE_CONNECT_CREATOR, ((CyberixUser) context.get(Script.CONTEXT_CURRENT_USER)).getUserName());
            customTableService.create(CT_E_INVOICE_CONNECT, connectToCreate);
        }
    }

    /**
     * Runs the subclass's build script on the record context with the action set to
     * POST_MULESOFT_INVOICE; if the script leaves an error map under CREATE_XML_ERROR, its status
     * and messages go to saveError, which sets the error key.
     */
    private void buildXML(Map<String, Object> context, Long billingInvoiceId) {
        context.put(MULESOFT_API_ACTION, POST_MULESOFT_INVOICE);
        scriptInstanceService.execute(getBuildXMLScript(), context);
        Map<String, String> error = (Map<String, String>) context.get(CREATE_XML_ERROR);
        if (error != null) {
            saveError(context, billingInvoiceId,
                error.get(CREATE_XML_ERROR_STATUS),
                error.get(CREATE_XML_ERROR_REPORT_MESSAGE),
                error.get(CREATE_XML_ERROR_DB_MESSAGE));
        }
    }

    private Map<String, Object> processInvoice(Map<String, Object> context,
                                               List<String> sendMode, // mode d'envoi
                                               String xml, // xml d'une facture
                                               String invoiceNumber, // invoice_number
                                               Long invoiceOrBordereauId, // id de la facture parcouru
                                               String sellerCode) {
        // With both modes the file is written first, and a write error then blocks the API post.
        if (sendMode.contains(SFTP_MODE)) {
            createXMLFile(context, xml, invoiceNumber);
        }

        if (sendMode.contains(API_MODE) && doNotHaveErrorInContext(context)) {
            // A missing or invalid token is replaced before posting.
            if (isTokenInvalid()) {
                refreshToken();
            }
            return postMulesoftInvoice(context, invoiceOrBordereauId, invoiceNumber, sellerCode);
        }

        return null;
    }

    private void createXMLFile(Map<String, Object> context, String xmlBody, String invoice_number) {
        createXMLFile(context, xmlBody, invoice_number, "");
    }

    /**
     * Writes under the chroot directory: base directory, year-month folder, then prefix,
     * eight-digit day stamp, underscore and invoice number with .xml; for invoice F1 and no prefix
     * the name is the day stamp followed by _F1.xml.
     */
    protected void createXMLFile(Map<String, Object> context, String xmlBody, String invoice_number, String prefix) {
        String xmlBaseDirectory = getXMLBaseDirectory(context);

        String rootPath = getProviderDir();
        Date dateNow = new Date();
        SimpleDateFormat directoryDateFormat = new SimpleDateFormat("yyyyMM");
        String outputDirectory = xmlBaseDirectory + "/" + directoryDateFormat.format(dateNow);
        File file = new File(rootPath, outputDirectory);
        // mkdirs also returns false when the folder already exists; only the log entry results,
        // and writing goes on.
        if (!file.mkdirs()) {
            log.error("Can't create dir: {}", rootPath);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        File newFile = new File(file, prefix + dateFormat.format(dateNow) + "_" + invoice_number + ".xml");
        try {
            // If the file already exists, createNewFile returns false, and the FileWriter below
            // overwrites its content.
            if (!newFile.createNewFile()) {
                log.error("file can't be created: {}", newFile.getAbsolutePath());
            }
        } catch (IOException e) {
            log.error("while creating {} : {}", newFile.getName(), e.getMessage());
            putErrorInContext(context, invoice_number + " - while creating " + newFile.getName() + " : " + e.getMessage());
            return;
        }
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(newFile));
            bufferedWriter.write(xmlBody);
            bufferedWriter.close();
        } catch (IOException e) {
            log.error("while writing response : {}", e.getMessage());
            putErrorInContext(context, invoice_number + " - while writing " + newFile.getName() + " : " + e.getMessage());
        }
    }

    /**
     * Resolves the provider's chroot directory from ParamBean by provider code, creating it when
     * absent; a failure to create it is only logged.
     */
    private String getProviderDir() {
        String providerDir = ParamBean.getInstance().getChrootDir(providerService.getProvider().getCode());
        File f = new File(providerDir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                log.error("Can't create root dir: {}", providerDir);
            }
        }
        return providerDir;
    }

    /**
     * Asks the API call script for a token; the response is left in the given context.
     */
    private void getMulesoftToken(Map<String, Object> context) {
        context.put(MULESOFT_API_ACTION, GET_MULESOFT_TOKEN);
        scriptInstanceService.execute(MULESOFT_API_CALL_SCRIPT, context);
    }

    private Map<String, Object> postMulesoftInvoice(Map<String, Object> context,
                                                    Long invoiceOrBordereauId,
                                                    String invoiceNumber,
                                                    String sellerCode) {
        context.put(MULESOFT_API_ACTION, POST_MULESOFT_INVOICE);
        context.put(POST_MULESOFT_SELLER_CODE, sellerCode); // info: Le seller code est l'un des param de scriptInstanceService.execute
        context.put(INVOICE_CODE, invoiceNumber);
        scriptInstanceService.execute(MULESOFT_API_CALL_SCRIPT, context);
        // Removing the response keeps it from being read again on the next call; the script must
        // always set it, as the token check below dereferences it.
        EInvoiceResponseDto response = (EInvoiceResponseDto) context.remove(MULESOFT_CALL_RESPONSE);

        //info: si le token a été mis à jour
        boolean tokenIsUpdated = response.getToken() != null && !response.getToken().equals(initialContext.get(TOKEN));
        // A token differing from the stored one is written to initialContext under the lock, so
        // isTokenInvalid sees it for later records.
        if (tokenIsUpdated) {
            synchronized (lock) {
                initialContext.put(TOKEN, response.getToken());
            }
        }

        // Non-empty success data is returned to the caller; otherwise an error, if present, is
        // saved with the invoice number prefixed to its report text, and null is returned either
        // way.
        if (response.getSuccessResponseData() != null && !response.getSuccessResponseData().isEmpty()) {
            return response.getSuccessResponseData();
        } else if (response.getError() != null) {
            EInvoiceErrorResponseDto error = response.getError();
            saveError(context, invoiceOrBordereauId, error.getCode(), invoiceNumber + " - " + error.getReportMessage(), error.getBddMessage());
            return null;
        } else {
            return null;
        }
    }

    /**
     * Treats a missing token as invalid, so a failed refresh makes this return true.
     */
    private boolean isTokenInvalid() {
        synchronized (lock) {
            TokenDto token = (TokenDto) initialContext.get(TOKEN);
            return token == null || !token.isValid();
        }
    }

    private void refreshToken() {
        synchronized (lock) {
            if (initialContext == null) {
                initialContext = new HashMap<>();
            }
            // The old token is dropped before fetching, so if no new token comes back the key
            // stays empty rather than holding the old one.
            initialContext.remove(TOKEN);
            getMulesoftToken(initialContext);
            EInvoiceResponseDto response = (EInvoiceResponseDto) initialContext.remove(MULESOFT_CALL_RESPONSE);
            if (response != null && response.getToken() != null) {
                initialContext.put(TOKEN, response.getToken());
            }
        }
    }

    /**
     * Setting this key marks the record as failed; doNotHaveErrorInContext checks only its
     * presence, so the last message written wins.
     */
    protected void putErrorInContext(Map<String, Object> context, String errorMessage) {
        context.put("REGISTER_KO_AND_MSG", "KO : " + errorMessage);
    }

    protected void putMessageInContext(Map<String, Object> context, String message) {
        context.put("ONLY_WARNING", false);
        context.put("ONLY_COMMENT_OK", true);
        context.put(Script.JOB_RESULT_REPORT, message);
    }

    protected boolean doNotHaveErrorInContext(Map<String, Object> context) {
        return context.get("REGISTER_KO_AND_MSG") == null;
    }

    /**
     * Records a failure: writes the status and database message with no response data, then sets
     * the error key with the report message. If the status write throws, the key holds the record
     * id, the exception text and the report message instead.
     */
    protected void saveError(Map<String, Object> context,
                             Long invoiceOrBordereauId,
                             String ctEInvoiceStatus,
                             String rapportErrorMessage,
                             String dbErrorMessage) {
        try {
            updateCtEInvoiceStatus(context, invoiceOrBordereauId, ctEInvoiceStatus, dbErrorMessage, null);
            putErrorInContext(context, rapportErrorMessage);
        } catch (Exception exception) {
            putErrorInContext(context,
                invoiceOrBordereauId + " : Erreur technique : " + exception.getMessage() + " " + rapportErrorMessage);
        }
    }
}
