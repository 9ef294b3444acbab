/*
 * Builds an e-invoice XML for each record id by running a script that a subclass names, then
 * writes the XML to a monthly folder under the provider's chroot directory, posts it through the
 * Mulesoft call script, or both, depending on the comma-separated send mode, and records the
 * outcome in custom tables. init keeps the job context and, in API mode, fetches a token that
 * later executions reuse and renew. execute spaces calls two seconds apart, then doExecute runs
 * the build, the send, the status update and the connect-table upsert in that order. Errors travel
 * through the per-record context: a "REGISTER_KO_AND_MSG" entry stops every later step, and
 * saveError both stores the failing status and sets that entry. Subclasses supply the entity
 * lookup, the field extraction, the status persistence and the id column used to match rows.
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
     * Key in initialContext whose value is a comma-separated list, e.g. "SFTP,API" enables both
     * modes; when absent, only SFTP is used.
     */
    protected static final String SEND_MODE = "mode_envoi";
    protected static final String SFTP_MODE = "SFTP";
    protected static final String API_MODE = "API";

    /**
     * Context key holding the record id, which doExecute casts to BigInteger.
     */
    protected static final String E_INVOICE_RECORD_VARIABLE_NAME = "record";

    /**
     * Statuses passed to updateCtEInvoiceStatus: GENERE on success without API, ENVOYE on success
     * with API, ERR_EINV_003 when the success update itself throws.
     */
    protected static final String CT_E_INVOICE_STATUS_GENERE = "GENERE";
    protected static final String CT_E_INVOICE_STATUS_SEND = "ENVOYE";
    protected static final String CT_E_INVOICE_STATUS_ERR_E_INV_003 = "ERR_EINV_003";

    /**
     * Custom table name and column names written by addOrUpdateCtEInvoiceConnect.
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
     * Format template whose %s is filled with the invoice number.
     */
    protected static final String ERR_E_INV_003 = "%s : ERR_EINV_003 - Impossible de MAJ le statut invoice à généré";

    /**
     * Keys shared with the build script: it leaves the XML under INVOICE_XML_DATA, or on failure a
     * map under CREATE_XML_ERROR keyed by the three CREATE_XML_ERROR_* names.
     */
    protected static final String INVOICE_XML_DATA = "INVOICE_XML_DATA";
    protected static final String INVOICE_CODE = "INVOICE_CODE";
    protected static final String CREATE_XML_ERROR = "CREATE_XML_ERROR";
    protected static final String CREATE_XML_ERROR_STATUS = "CREATE_XML_ERROR_STATUS";
    protected static final String CREATE_XML_ERROR_REPORT_MESSAGE = "CREATE_XML_ERROR_REPORT_MESSAGE";
    protected static final String CREATE_XML_ERROR_DB_MESSAGE = "CREATE_XML_ERROR_DB_MESSAGE";
    /**
     * Key in initialContext under which the current TokenDto is cached.
     */
    protected static final String TOKEN = "TOKEN";

    //Mulesoft related stuff
    protected static final String MULESOFT_API_ACTION = "MULESOFT_API_ACTION";
    /**
     * Values put under MULESOFT_API_ACTION to select what the call script does; its reply is read
     * back from MULESOFT_CALL_RESPONSE.
     */
    protected static final String GET_MULESOFT_TOKEN = "GET_MULESOFT_TOKEN";
    protected static final String POST_MULESOFT_INVOICE = "POST_MULESOFT_INVOICE";
    protected static final String POST_MULESOFT_SELLER_CODE = "POST_MULESOFT_SELLER_CODE";
    protected static final String MULESOFT_CALL_RESPONSE = "MULESOFT_CALL_RESPONSE";
    /**
     * Keys of the success response map whose values are copied into the connect table.
     */
    protected static final String SUBMISSION_ID = "SUBMISSION_ID";
    protected static final String INVOICE_SEND_STATUS = "INVOICE_SEND_STATUS";
    protected static final String MULESOFT_API_CALL_SCRIPT = "com.obroto.mulesoft.MulesoftAPICallScript";

    /**
     * Reassigned at the start of every doExecute; not read elsewhere in this class.
     */
    protected EntityManager entityManager;

    protected final ScriptInstanceService scriptInstanceService = (ScriptInstanceService) getServiceInterface(ScriptInstanceService.class.getSimpleName());
    protected final InvoiceService invoiceService = (InvoiceService) getServiceInterface(InvoiceService.class.getSimpleName());
    protected final ProviderService providerService = (ProviderService) EjbUtils.getServiceInterface(ProviderService.class.getSimpleName());
    protected final CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());

    /**
     * Set by init and kept across executions, so init must run before execute; it carries the
     * cached token between records.
     */
    protected Map<String, Object> initialContext;

    private static final long DELAI_NANOS = TimeUnit.SECONDS.toNanos(2);
    private final Object verrou = new Object();
    /**
     * Reset by terminate, so a later run of the same instance lets its first call through at once.
     */
    private volatile boolean premierAppelEffectue = false;
    /**
     * Holds the nanoTime slot reserved for the last admitted call, which can lie in the future
     * while that caller is still sleeping.
     */
    private volatile long dernierTemps;

    /**
     * Mode entries are matched exactly after splitting on commas, so "SFTP, API" yields " API" and
     * does not enable API mode.
     */
    public void init(Map<String, Object> context) throws BusinessException {
        initialContext = context;

        List<String> sendMode = List.of(((String) initialContext.getOrDefault(SEND_MODE, SFTP_MODE)).split(","));
        if (sendMode.contains(API_MODE)) {
            // Fetching the token here makes a failed login stop the whole job at init instead of
            // failing each record.
            refreshToken();
            if (isTokenInvalid()) {
                throw new BusinessException(GET_INITIAL_TOKEN_ERROR_MESSAGE);
            }
        }
    }

    @Override
    public void terminate(Map<String, Object> context) throws BusinessException {
        premierAppelEffectue = false;
        dernierTemps = 0;
    }

    /**
     * Spaces consecutive calls at least DELAI_NANOS (2 s) apart: dernierTemps is moved on each
     * call to the time that call is let through. Example: first call at t=0, second at t=0.5 s
     * waits 1.5 s, and a call at t=3 s, one second after the second went through, waits 1 s.
     */
    public void execute(Map<String, Object> context) throws BusinessException {
        long tempsAttendre = 0;
        // The wait is computed under the lock but the sleep happens outside it, so concurrent
        // callers are not serialized by the sleep itself. Each caller reserves its own slot, so
        // two callers arriving together wake DELAI_NANOS apart.
        synchronized (verrou) {
            long tempsActuel = System.nanoTime();

            // si c'est le premier appel, on le laisse passer.
            if (!premierAppelEffectue) {
                premierAppelEffectue = true;
                dernierTemps = tempsActuel;
            } else {
                // sinon, on calcule le tps à attendre
                long tempsDepuisDernier = tempsActuel - dernierTemps;
                tempsAttendre = DELAI_NANOS - tempsDepuisDernier;
                // A negative wait, meaning more than two seconds have passed, clamps to zero so
                // the slot becomes the current time, not a past one.
                dernierTemps = tempsActuel + Math.max(tempsAttendre, 0);
            }
        }

        // on attend s'il le faut
        if (tempsAttendre > 0) {
            try {
                TimeUnit.NANOSECONDS.sleep(tempsAttendre);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before converting to BusinessException; the record
                // is then not processed at all.
                Thread.currentThread().interrupt();
                throw new BusinessException("Interrupted", e);
            }
        }
        doExecute(context);
    }

    /**
     * Each step after the build checks doNotHaveErrorInContext, so the first error recorded in
     * this per-record context ends processing and skips the success report.
     */
    private void doExecute(Map<String, Object> context) throws BusinessException {
        //GET initial parameters
        entityManager = scriptInstanceService.getEntityManager();
        List<String> sendMode = List.of(((String) initialContext.getOrDefault(SEND_MODE, SFTP_MODE)).split(","));

        // Any type other than BigInteger under "record" throws ClassCastException here, before
        // anything is written.
        long invoiceOrBordereauId = ((BigInteger) context.get(E_INVOICE_RECORD_VARIABLE_NAME)).longValue();
        Object entity = getEntity(invoiceOrBordereauId);

        String invoiceIdentification = getInvoiceNumber(entity);
        String sellerCode = getSellerCode(entity);
        long sellerId = getSellerId(entity);
        long customerAccountId = getCustomerAccountId(entity);

        String xml = null;
        // Failure comes back through the context rather than an exception; buildXML turns it into
        // a saved status and the error flag.
        buildXML(context, invoiceOrBordereauId);
        if (doNotHaveErrorInContext(context)) {
            xml = (String) context.get(INVOICE_XML_DATA);
        }

        Map<String, Object> mulesoftData = null;
        if (doNotHaveErrorInContext(context)) {
            // Yields null in SFTP-only mode or when the API reports an error; a null map is passed
            // on, and the connect columns then get null values.
            mulesoftData = processInvoice(context, sendMode, xml, invoiceIdentification, invoiceOrBordereauId, sellerCode);
        }

        if (doNotHaveErrorInContext(context)) {
            try {
                // Example: mode "SFTP,API" gives ENVOYE, mode "SFTP" gives GENERE.
                String successStatus = sendMode.contains(API_MODE) ? CT_E_INVOICE_STATUS_SEND : CT_E_INVOICE_STATUS_GENERE;
                updateCtEInvoiceStatus(context, invoiceOrBordereauId, successStatus, null, mulesoftData);

                if (sendMode.contains(API_MODE)) {
                    addOrUpdateCtEInvoiceConnect(context, invoiceOrBordereauId, invoiceIdentification, mulesoftData, sellerId, customerAccountId);
                }

            } catch (Exception e) {
                saveError(context, invoiceOrBordereauId, CT_E_INVOICE_STATUS_ERR_E_INV_003,
                        String.format(ERR_E_INV_003, invoiceIdentification),
                        String.format(ERR_E_INV_003, invoiceIdentification));
            }
        }

        if (doNotHaveErrorInContext(context)) {
            // The result report is written only when every step succeeded.
            putMessageInContext(context, "OK : " + invoiceIdentification);
        }
    }

    /**
     * Called for success with the Mulesoft data, and from saveError with an error status, a
     * database message and null data.
     */
    protected abstract void updateCtEInvoiceStatus(Map<String, Object> context, Long invoiceOrBordereauId, String ctEInvoiceStatus, String dbErrorMessage,
                                                   Map<String, Object> mulesoftData);

    /**
     * Used both as the lookup filter and as a column of new connect rows, so the same key later
     * finds the row it created.
     */
    protected abstract void addInvoiceOrBordereauId(Map<String, Object> map, Long id);

    protected abstract Object getEntity(Long invoiceOrBordereauId);

    protected abstract String getInvoiceNumber(Object entity);

    protected abstract String getSellerCode(Object entity);

    protected abstract Long getSellerId(Object entity);

    protected abstract Long getCustomerAccountId(Object entity);

    protected abstract String getBuildXMLScript();

    protected abstract String getXMLBaseDirectory(Map<String, Object> context);

    /**
     * Upsert keyed by the record id: an existing row gets its updater, time and submission data
     * refreshed, otherwise a full row is created. A missing current user makes getUserName throw,
     * which doExecute turns into ERR_EINV_003.
     */
    protected void addOrUpdateCtEInvoiceConnect(Map<String, Object> context, Long invoiceOrBordereauId, String invoiceNumber, Map<String, Object> mulesoftData, long sellerId, long customerAccountId) {
        Map<String, Object> filter = new HashMap<>();
        addInvoiceOrBordereauId(filter, invoiceOrBordereauId);
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);

        // When several rows match, only the first one returned is updated.
        Optional<Map<String, Object>> econnectOptional = customTableService.list(CT_E_INVOICE_CONNECT, paginationConfiguration).stream().findFirst();
        if (econnectOptional.isPresent()) {
            Map<String, Object> econnect = econnectOptional.get();
            econnect.put(CT_E_INVOICE_CONNECT_UPDATER, ((CyberixUser) context.get(Script.CONTEXT_CURRENT_USER)).getUserName());
            econnect.put(CT_E_INVOICE_CONNECT_UPDATED, new Date());
            // An existing row keeps its creator, ids and invoice number; only these four columns
            // change.
            econnect.put(CT_E_INVOICE_CONNECT_SUBMISSION_ID, mulesoftData != null ? mulesoftData.get(SUBMISSION_ID) : null);
            econnect.put(CT_E_INVOICE_CONNECT_SENDING_STATUS, mulesoftData != null ? mulesoftData.get(INVOICE_SEND_STATUS) : null);
            customTableService.update(CT_E_INVOICE_CONNECT, econnect);

        } else {
            Map<String, Object> connectToCreate = new HashMap<String, Object>();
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

    private void buildXML(Map<String, Object> context, Long billingInvoiceId) {
        context.put(MULESOFT_API_ACTION, POST_MULESOFT_INVOICE);
        scriptInstanceService.execute(getBuildXMLScript(), context);
        // The build script's error map is read without a type check; its three string entries feed
        // saveError.
        Map<String, String> error = (Map<String, String>) context.get(CREATE_XML_ERROR);
        if (error != null) {
            saveError(context, billingInvoiceId, error.get(CREATE_XML_ERROR_STATUS), error.get(CREATE_XML_ERROR_REPORT_MESSAGE), error.get(CREATE_XML_ERROR_DB_MESSAGE));
        }
    }

    /**
     * The SFTP file is written first, and the API post runs only if writing it raised no error;
     * the token is checked before each post and refetched when missing or expired.
     */
    private Map<String, Object> processInvoice(Map<String, Object> context, List<String> sendMode, String xml, String invoiceNumber, Long invoiceOrBordereauId, String sellerCode) {

        if (sendMode.contains(SFTP_MODE)) {
            createXMLFile(context, xml, invoiceNumber);
        }

        if (sendMode.contains(API_MODE) && doNotHaveErrorInContext(context)) {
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
     * Path form: chroot dir / base dir / yyyyMM / prefix + yyyyMMdd + "_" + invoice number +
     * ".xml"; the two-argument overload passes an empty prefix.
     */
    protected void createXMLFile(Map<String, Object> context, String xmlBody, String invoice_number, String prefix) {

        String xmlBaseDirectory = getXMLBaseDirectory(context);
        String rootPath = getProviderDir();

        // XML files are stored in one folder per month (yyyyMM)
        Date dateNow = new Date();
        SimpleDateFormat directoryDateFormat = new SimpleDateFormat("yyyyMM");
        String outputDirectory = xmlBaseDirectory + "/" + directoryDateFormat.format(dateNow);

        File file = new File(rootPath, outputDirectory);
        // A failed mkdirs is only logged; the file steps below then report any real failure
        // through the context.
        if (!file.mkdirs()) {
            log.error("Can't create dir: {}", rootPath);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateFormatted = dateFormat.format(dateNow);
        File newFile = new File(file, prefix + dateFormatted + "_" + invoice_number + ".xml");
        try {
            // When the file already exists, createNewFile returns false, which is only logged; the
            // FileWriter below then truncates and rewrites it.
            if (!newFile.createNewFile()) {
                log.error("file can't be created: {}", newFile.getAbsolutePath());
            }
        } catch (IOException e) {
            log.error("while creating {} : {}", newFile.getName(), e.getMessage());
            // Creation and write failures both flag the context, so the record is not marked as
            // generated.
            putErrorInContext(context, invoice_number + " : Erreur lors de la création du fichier XML : " + e.getMessage());
            return;
        }

        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(newFile));
            bufferedWriter.write(xmlBody);
            bufferedWriter.close();
        } catch (IOException e1) {
            log.error("while writing response : {}", e1.getMessage());
            putErrorInContext(context, invoice_number + " : Erreur lors de l'écriture du fichier XML : " + e1.getMessage());
        }
    }

    /**
     * Resolves the chroot directory of the current provider's code and creates it if missing; a
     * failure to create it is only logged.
     */
    private String getProviderDir() {
        String providerDir = ParamBean.getInstance().getChrootDir(this.providerService.getProvider().getCode());
        File f = new File(providerDir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                log.error("Can't create root dir: {}", providerDir);
            }
        }
        return providerDir;
    }

    /**
     * The reply is left in the given context under MULESOFT_CALL_RESPONSE for the caller to read
     * and remove.
     */
    private void getMulesoftToken(Map<String, Object> context) {
        context.put(MULESOFT_API_ACTION, GET_MULESOFT_TOKEN);
        this.scriptInstanceService.execute(MULESOFT_API_CALL_SCRIPT, context);
    }

    /**
     * Uses the per-record context; removing the response keeps it from being read again by a later
     * step. A token that differs from the cached one is stored in initialContext so later records
     * use it.
     */
    private Map<String, Object> postMulesoftInvoice(Map<String, Object> context, Long invoiceOrBordereauId, String invoiceNumber, String sellerCode) {
        context.put(MULESOFT_API_ACTION, POST_MULESOFT_INVOICE);
        context.put(POST_MULESOFT_SELLER_CODE, sellerCode);
        context.put(INVOICE_CODE, invoiceNumber);

        this.scriptInstanceService.execute(MULESOFT_API_CALL_SCRIPT, context);
        EInvoiceResponseDto response = (EInvoiceResponseDto) context.remove(MULESOFT_CALL_RESPONSE);
        boolean tokenIsUpdated = response.getToken() != null && !response.getToken().equals(this.initialContext.get(TOKEN));
        if (tokenIsUpdated) {
            this.initialContext.put(TOKEN, response.getToken());
        }
        // A non-empty success map wins; otherwise an error is saved. When neither is present, null
        // is returned with no error flagged, and doExecute goes on to mark the record as sent with
        // null submission data.
        if (response.getSuccessResponseData() != null && !response.getSuccessResponseData().isEmpty()) {
            return response.getSuccessResponseData();
        } else if (response.getError() != null) {
            EInvoiceErrorResponseDto error = response.getError();
            saveError(context, invoiceOrBordereauId, error.getCode(), invoiceNumber + " - " + error.getReportMessage(), error.getBddMessage());
            return null;
        }

        return null;
    }

    /**
     * A missing token and one whose isValid is false are both treated as invalid.
     */
    private boolean isTokenInvalid() {
        TokenDto token = (TokenDto) this.initialContext.get(TOKEN);
        return token == null || !token.isValid();
    }

    /**
     * The cached token is removed first, so a failed fetch leaves none behind, and init then sees
     * the token as invalid and throws.
     */
    private void refreshToken() {
        this.initialContext.remove(TOKEN);
        getMulesoftToken(this.initialContext);
        EInvoiceResponseDto response = (EInvoiceResponseDto) this.initialContext.remove(MULESOFT_CALL_RESPONSE);
        if (response != null && response.getToken() != null) {
            this.initialContext.put(TOKEN, response.getToken());
        }
    }

    /**
     * This single entry is the error flag read by doNotHaveErrorInContext; a later error
     * overwrites the earlier message.
     */
    protected void putErrorInContext(Map<String, Object> context, String errorMessage) {
        context.put("REGISTER_KO_AND_MSG", "KO : " + errorMessage);
    }

    /**
     * Written only on the success path of doExecute, together with the report text.
     */
    protected void putMessageInContext(Map<String, Object> context, String message) {
        context.put("ONLY_WARNING", false);
        context.put("ONLY_COMMENT_OK", true);
        context.put(Script.JOB_RESULT_REPORT, message);
    }

    protected boolean doNotHaveErrorInContext(Map<String, Object> context) {
        return context.get("REGISTER_KO_AND_MSG") == null;
    }

    /**
     * The status is stored before the flag is set; if storing throws, the flag carries a technical
     * message with the id instead, so the context is flagged either way.
     */
    protected void saveError(Map<String, Object> context, Long invoiceOrBordereauId, String ctEInvoiceStatus, String rapportErrorMessage, String dbErrorMessage) {
        try {
            updateCtEInvoiceStatus(context, invoiceOrBordereauId, ctEInvoiceStatus, dbErrorMessage, null);
            putErrorInContext(context, rapportErrorMessage);
        } catch (Exception exception) {
            putErrorInContext(context, invoiceOrBordereauId + " : Erreur technique : " + exception.getMessage() + " " + rapportErrorMessage);
        }
    }
}
