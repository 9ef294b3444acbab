/*
 * Static helpers for workflow code: closing and replacing dated custom field values on an order
 * item, picking the latest dated value of a code, printing a DOM document as indented text,
 * posting an XML body over HTTP, and looking up an address book through two custom tables. The two
 * dated-value methods order values by the same key, getEndPeriode, so createOrUpdateCfValue closes
 * the value that getLastCfValue would report if empty values were left out. The two services are
 * looked up once, when the class is initialised, and reused by every call.
 */
package com.obroto.contrat.workflow;

import com.obroto.contrat.ObrotoContratHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.WorkflowInstanceExt;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.order.OrderItem;
import org.cyberix.service.custom.CustomTableService;
import org.w3c.dom.Document;

public abstract class WorkflowHelper {

    /**
     * Both services are resolved by their simple class name at class initialisation;
     * paramBeanFactory serves getHttpOpencellConnectWS and customTableService serves
     * findAddresBook.
     */
    private static ParamBeanFactory paramBeanFactory = (ParamBeanFactory) EjbUtils.getServiceInterface(ParamBeanFactory.class.getSimpleName());
    private static CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());

    /**
     * Create or update Custom Field Value.
     *
     * @param orderItem Order Item
     * @param codeCfValue code Custom Field Value
     * @param newCfValue new Custom Field Value
     * @param currentDate current date date period of value transition
     */
    public static void createOrUpdateCfValue(OrderItem orderItem, String codeCfValue, Object newCfValue, Date currentDate) {

        // set to dorment the previous current active value
        List<CustomFieldValue> customFieldValues = orderItem.getCfValuesNullSafe().getValuesByCode().get(codeCfValue);
        // A code with no stored value gives null here; the empty list turns the closing step into
        // a no-op, so only the new value is added.
        if (customFieldValues == null) {
            customFieldValues = Collections.emptyList();
        }
        // Only the non-empty value with the latest end date is changed. When a period has no end
        // date, its start date is used for ordering; a value without period comes first.
        customFieldValues.stream()
                .filter(customFieldValue -> !customFieldValue.isValueEmpty())
                .max(Comparator.comparing(cfValue -> getEndPeriode(cfValue.getPeriod()), Comparator.nullsFirst(Comparator.naturalOrder())))
                .ifPresent(customFieldValue -> {
                    // A value stored without period gets one, so that it is closed like the others.
                    if (customFieldValue.getPeriod() == null) {
                        customFieldValue.setPeriod(new DatePeriod());
                    }

                    // set back date to -1 minute
                    Calendar calendar = Calendar.getInstance();
                    // Example: a currentDate of 10:00 gives an end of 09:59; at 00:00 the Calendar
                    // rolls back to 23:59 of the previous day.
                    calendar.setTime(currentDate);
                    calendar.add(Calendar.MINUTE, -1);
                    // The closed value now ends one minute before currentDate, where the new value
                    // starts.
                    customFieldValue.getPeriod().setTo(calendar.getTime());
                });

        // create the new value
        DatePeriod period = new DatePeriod(currentDate, ObrotoContratHelper.getEndDatePeriode());
        // The new value is added in every case, even when no earlier value existed or all were
        // empty; its end is the same open-ended date that findAddresBook matches against valid_to.
        orderItem.setCfValue(codeCfValue, period, 0, newCfValue);
    }

    /**
     * Print xml to string
     * 
     * @param doc XML
     * @return XML to string
     * @throws Exception
     */
    public static String printDoc(Document doc) throws Exception {
        // A null document gives the empty string rather than an exception; transformer errors
        // propagate to the caller.
        String docString = "";
        if (doc != null) {
            TransformerFactory tf = TransformerFactory.newInstance();
            javax.xml.transform.Transformer trans = tf.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            // This implementation-specific property sets two spaces per nesting level; INDENT
            // alone does not fix the width.
            trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            trans.transform(domSource, result);
            docString = writer.toString();
        }
        return docString;

    }

    /**
     * Sends xmlInput as a SOAP-style POST to endPoint and returns the connection, from which the
     * caller reads the response. All headers and the method are set before getOutputStream,
     * because the connection opens there and request properties can no longer be changed after
     * that.
     */
    public static HttpURLConnection getHttpConnectWS(String endPoint, String xmlInput) throws IOException {
        URL url = new URL(endPoint);
        URLConnection connection = url.openConnection();
        HttpURLConnection httpConn = (HttpURLConnection) connection;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // The bytes are UTF-8, as the header below declares.
        byte[] buffer = xmlInput.getBytes(StandardCharsets.UTF_8);

        bout.write(buffer);
        byte[] b = bout.toByteArray();
        httpConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        httpConn.setRequestProperty("SOAPAction", "MUST");
        httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
        httpConn.setRequestProperty("Host", "sge-b2b.ixnebex.fr");
        httpConn.setRequestProperty("Connection", "Keep-Alive");
        httpConn.setRequestProperty("User-Agent", "Apache-HttpClient/4.5.2 (Java/12.0.1)");

        httpConn.setRequestMethod("POST");
        // Output must be enabled before getOutputStream is called, or that call fails.
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);

        OutputStream out = httpConn.getOutputStream();
        out.write(b);
        // Closing the stream completes the body; the response is read only when the caller asks
        // the returned connection for it.
        out.close();
        return httpConn;
    }

    /**
     * The same POST as getHttpConnectWS, but with HTTP Basic authentication taken from the
     * settings, an explicit Content-Length, and no extra client headers.
     */
    public static HttpURLConnection getHttpOpencellConnectWS(String endPoint, String xmlInput) throws IOException {
        ParamBean param = paramBeanFactory.getInstance();
        URL url = new URL(endPoint);
        URLConnection connection = url.openConnection();

        // The login and password come from the settings only; unset, they are empty.
        String user = param.getProperty("bouchon.opencell.login", "");
        String password = param.getProperty("bouchon.opencell.password", "");

        String auth = user + ":" + password;
        // Basic credentials are user:password in Base64, built here from the platform default
        // charset; for example, user a and password b give YTpi.
        String bytes = Base64.getEncoder().encodeToString(auth.getBytes());

        HttpURLConnection httpConn = (HttpURLConnection) connection;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[xmlInput.length()];
        buffer = xmlInput.getBytes(StandardCharsets.UTF_8);
        bout.write(buffer);
        byte[] b = bout.toByteArray();

        // The length counts the UTF-8 bytes, not the characters: one 'é' in the body adds two
        // bytes.
        httpConn.setRequestProperty("Content-Length", String.valueOf(b.length));
        httpConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        httpConn.setRequestProperty("SOAPAction", "MUST");
        httpConn.setRequestProperty("Authorization", "Basic " + bytes);
        httpConn.setRequestMethod("POST");

        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);

        OutputStream out = httpConn.getOutputStream();
        out.write(b);
        out.close();
        return httpConn;
    }

    /**
     * Two-step lookup. It first finds rows of tabCtAddressBook whose nameColCust column equals
     * idAccountEntity and whose valid_to is the shared open-ended end date. It then finds the
     * ct_address_book row whose id is the first match's address_book_id. It returns that row as a
     * column-to-value map, or null when either query finds nothing. When several rows match, only
     * the first one returned by the service is used.
     */
    public static Map<String, Object> findAddresBook(String tabCtAddressBook, String nameColCust, Long idAccountEntity) {
        Map<String, Object> addressBook = null;

        Map<String, Object> filters = new HashMap<String, Object>();
        filters.put(nameColCust, idAccountEntity);
        filters.put("valid_to", ObrotoContratHelper.getEndDatePeriode());
        PaginationConfiguration paginationConfig = new PaginationConfiguration(filters);
        List<Map<String, Object>> list = customTableService.list(tabCtAddressBook, paginationConfig);
        if (CollectionUtils.isNotEmpty(list)) {

            filters = new HashMap<String, Object>();
            filters.put("id", list.get(0).get("address_book_id"));

            paginationConfig = new PaginationConfiguration(filters);
            List<Map<String, Object>> listbooks = customTableService.list("ct_address_book", paginationConfig);
            if (CollectionUtils.isNotEmpty(listbooks)) {
                addressBook = listbooks.get(0);
            }
        }
        return addressBook;
    }

    /**
     * Returns null when the instance has no transition-status value, an empty string when the
     * latest value holds no text, and otherwise that text.
     */
    public static String getLastTransitionStatus(WorkflowInstanceExt wiExt) {

        String lastTransitionStatus = null;

        CustomFieldValues customFieldValues = wiExt.getCfValuesNullSafe();

        CustomFieldValue lastCfValue = WorkflowHelper.getLastCfValue(customFieldValues, "cf_wf_inst_ext_transition_status");
        if (lastCfValue != null) {
            lastTransitionStatus = StringUtils.isNotEmpty(lastCfValue.getStringValue()) ? lastCfValue.getStringValue() : "";
        }
        return lastTransitionStatus;
    }

    /**
     * Returns null when the value map is empty, has no entry for the code, or holds an empty list
     * for it; unlike createOrUpdateCfValue, empty values are not skipped here.
     */
    public static CustomFieldValue getLastCfValue(CustomFieldValues customFieldValues, String codeCfValue) {
        CustomFieldValue cfValue = null;
        if (MapUtils.isNotEmpty(customFieldValues.getValuesByCode()) && customFieldValues.getValuesByCode().containsKey(codeCfValue)) {
            List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
            if (CollectionUtils.isNotEmpty(values)) {
                // The "last" value is the one with the latest end date, or its start date when the
                // end date is null; a value without period comes first.
                cfValue = values.stream().max(Comparator.comparing(customFieldValue -> getEndPeriode(customFieldValue.getPeriod()),
                        Comparator.nullsFirst(Comparator.naturalOrder()))).orElse(null);
            }
        }
        return cfValue;
    }

    /**
     * An open period is compared by its start date; no period gives null.
     */
    private static Date getEndPeriode(DatePeriod period) {
        // Example: a value ending 31 March and an open value starting 1 April are compared as 31
        // March and 1 April, so the open value counts as latest.
        if (period != null && period.getTo() != null) {
            return period.getTo();
        }
        return period != null ? period.getFrom() : null;
    }

}
