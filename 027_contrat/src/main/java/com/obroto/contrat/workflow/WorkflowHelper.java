/*
 * Static helpers for workflow code: they version custom field values on order items, find the
 * latest value of a custom field, print DOM documents as indented XML, post XML bodies over HTTP,
 * and find an address book row through two custom-table queries. createOrUpdateCfValue and
 * getLastCfValue both rank values with getEndPeriode, so "latest" means the same thing in both.
 * The two service references are static fields shared by every call.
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
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.custom.CustomTableService;
import org.w3c.dom.Document;

/**
 * Only static members are declared, so callers use the class name and never need an instance.
 */
public abstract class WorkflowHelper {

	/**
	 * Looked up once through EjbUtils by the interface's simple name when the class is
	 * initialised, then reused by every call.
	 */
	private static ParamBeanFactory paramBeanFactory = (ParamBeanFactory) EjbUtils.getServiceInterface(ParamBeanFactory.class.getSimpleName());
	
	private static CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());
	
	/**
	 * Without an existing non-empty value for the code, only the new value is added, from
	 * currentDate to the end date of ObrotoContratHelper, at priority 0.
	 */
	public static void createOrUpdateCfValue(OrderItem entity, String codeCfValue, Object newCfValue, Date currentDate) {
		
		// The existing values are changed in place in the entity's own list, so no separate save
		// of the old value happens here.
		List<CustomFieldValue> customFieldValues = entity.getCfValuesNullSafe().getValuesByCode().get(codeCfValue);
		
		if(customFieldValues == null) {
			customFieldValues = Collections.emptyList();
		}

        // Close the latest non-empty value one minute before currentDate
        customFieldValues.stream()
		        .filter(customFieldValue -> !customFieldValue.isValueEmpty())
		        .max(Comparator.comparing(cfValue -> WorkflowHelper.getEndPeriode(cfValue.getPeriod()), Comparator.nullsFirst(Comparator.naturalOrder())))
		        .ifPresent(customFieldValue -> {
			        // A value stored without period gets one, so that it is closed like the others.
			        if (customFieldValue.getPeriod() == null) {
				        customFieldValue.setPeriod(new DatePeriod());
			        }
			        // Example: a currentDate of 10:00 sets the old value's end to 09:59. The old
			        // and new periods then do not overlap.
			        Calendar calendar = Calendar.getInstance();
			        calendar.setTime(currentDate);
			        calendar.add(Calendar.MINUTE, -1);
			        customFieldValue.getPeriod().setTo(calendar.getTime());
                });

		// The new value is stored after the old one is closed, at priority 0.
		DatePeriod period = new DatePeriod(currentDate, ObrotoContratHelper.getEndDatePeriode());
		entity.setCfValue(codeCfValue, period, 0, newCfValue);
		
	}

	public static String printDoc(Document doc) throws Exception {

		String docString = "";
		// A null document gives an empty string, not null.
		if (doc != null) {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets the indent to two spaces per level; the standard INDENT property alone does not
			// fix the width.
			trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			trans.transform(domSource, result);
			docString = writer.toString();
		}

		return docString;
	}

	public static HttpURLConnection getHttpConnectWS(String endPoint, String xmlInput) throws IOException {
		URL url = new URL(endPoint);
		URLConnection connection = url.openConnection();
		HttpURLConnection httpConn = (HttpURLConnection) connection;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// The body is encoded as UTF-8, which matches the charset declared in the Content-Type
		// header.
		byte[] buffer = xmlInput.getBytes(StandardCharsets.UTF_8);
		bout.write(buffer);
		byte[] b = bout.toByteArray();
		// Request properties and the method must be set before getOutputStream, which connects.
		httpConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		httpConn.setRequestProperty("SOAPAction", "MUST");
		httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
		httpConn.setRequestProperty("Host", "sge-b2b.ixnebex.fr");
		httpConn.setRequestProperty("Connection", "Keep-Alive");
		httpConn.setRequestProperty("User-Agent", "Apache-HttpClient/4.5.2 (Java/12.0.1)");
        httpConn.setRequestMethod("POST");
        
		// setDoOutput must be true before getOutputStream, or the call fails.
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		OutputStream out = httpConn.getOutputStream();
		// The body is written and the stream closed, but no response is read. The caller reads the
		// status and body from the returned connection.
		out.write(b);
		out.close();
		return httpConn;
	}
	
	public static HttpURLConnection getHttpOpencellConnectWS(String endPoint, String xmlInput) throws IOException {
		ParamBean param = paramBeanFactory.getInstance();
		URL url = new URL(endPoint);
		URLConnection connection = url.openConnection();
		// Login and password come from the ParamBean properties only; unset, they are empty.
		String user = param.getProperty("bouchon.opencell.login", "");
		String password = param.getProperty("bouchon.opencell.password", "");
		String auth = user + ":" + password;
		// Basic auth is the Base64 of "login:password". For example, login "a" and password "b"
		// give "a:b", which encodes to "YTpi". getBytes here uses the platform default charset.
		String bytes = Base64.getEncoder().encodeToString(auth.getBytes());
		HttpURLConnection httpConn = (HttpURLConnection) connection;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[xmlInput.length()];
		buffer = xmlInput.getBytes(StandardCharsets.UTF_8);
		bout.write(buffer);
		byte[] b = bout.toByteArray();
		// Content-Length counts UTF-8 bytes, not characters; for example, "é" is one character but
		// two bytes.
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
	

	public static Map<String, Object> findAddresBook(String tabCtAddressBook, String nameColCust,
			Long idAccountEntity) {
		Map<String, Object> addressBook = null;

		Map<String, Object> filters = new HashMap<String, Object>();
		// The customer id column is named by the caller, so one method serves several link tables.
		filters.put(nameColCust, idAccountEntity);
		// Only link rows whose valid_to equals 9999-12-31 match.
		filters.put("valid_to", DateUtils.parseDateWithPattern("9999-12-31", "yyyy-MM-dd"));

		PaginationConfiguration paginationConfig = new PaginationConfiguration(filters);

		List<Map<String, Object>> list = customTableService.list(tabCtAddressBook, paginationConfig);
		if (CollectionUtils.isNotEmpty(list)) {

			filters = new HashMap<String, Object>();
			// Only the first matching link row is used; its address_book_id selects the row in
			// ct_address_book.
			filters.put("id", list.get(0).get("address_book_id"));
			paginationConfig = new PaginationConfiguration(filters);
			List<Map<String, Object>> listbooks = customTableService.list("ct_address_book", paginationConfig);
			if (CollectionUtils.isNotEmpty(listbooks)) {
				addressBook = listbooks.get(0);
			}
		}

		// Null when no link row or no address book row is found.
		return addressBook;
	}

	public static String getLastTransitionStatus(WorkflowInstanceExt wiExt) {

		// Returns null when the field has no value, an empty string when the latest value holds an
		// empty or null string, and the string otherwise.
		String lastTransitionStatus = null;

		CustomFieldValues customFieldValues = wiExt.getCfValuesNullSafe();
		CustomFieldValue lastCfValue = getLastCfValue(customFieldValues, "cf_wf_inst_ext_transition_status");

		if (lastCfValue != null) {
			lastTransitionStatus = StringUtils.isNotEmpty(lastCfValue.getStringValue()) ? lastCfValue.getStringValue() : "";
		}
		
		return lastTransitionStatus;
	}

    public static CustomFieldValue getLastCfValue(CustomFieldValues customFieldValues, String codeCfValue) {
        CustomFieldValue cfValue = null;
        // Returns null when the map is empty, the code is absent or its list is empty.
        if(MapUtils.isNotEmpty(customFieldValues.getValuesByCode()) &&
                customFieldValues.getValuesByCode().containsKey(codeCfValue)) {
            List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
            if(CollectionUtils.isNotEmpty(values)) {
                // Each value is ranked by getEndPeriode, with nulls ranked lowest. Because
                // Stream.max keeps the earlier element on a tie, equal dates return the one first
                // in the list. Example: value A ends on 1 Feb and value B has no end and starts on
                // 1 Mar, so B is chosen.
                cfValue = values.stream()
                        .max(Comparator.comparing(customFieldValue -> WorkflowHelper.getEndPeriode(customFieldValue.getPeriod()),
                                Comparator.nullsFirst(Comparator.naturalOrder())))
                        .orElse(null);
            }
        }
        return cfValue;
    }

    /**
     * A period with no end is ranked by its start date, so an open-ended value can still be chosen
     * as the latest; a value without period gives null and ranks first.
     */
    private static Date getEndPeriode(DatePeriod period) {
        if (period != null && period.getTo() != null) {
			return period.getTo();
        }
        return period != null ? period.getFrom() : null;
    }

}
