/*
 * Applies a partial update of a Customer's email, phone and mobile from a JSON body, in a
 * transaction of its own. updateContactInfo first validates the id and the whole body through
 * helpers that throw InputValidationException, so nothing reaches the database unless every
 * supplied field passes. It then builds one bulk JPQL UPDATE that sets only the supplied contact
 * fields, plus audit fields and the version. It runs that update and answers with the id and the
 * saved values. Error bodies use the same failed/errors shape as the lookup endpoint.
 */
package com.obroto.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.BaseApi;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;

// Met a jour les contacts stockes directement sur l'entite Customer.

@Stateless
public class UpdateContactInfoApi extends BaseApi {

	private static final String ERR_CUSTOMER_NOT_FOUND = "ERR_001";
	private static final String ERR_REQUIRED_FIELD = "ERR_G_001";
	private static final String ERR_INVALID_FORMAT = "ERR_G_002";
	private static final String EMAIL = "email";
	private static final String PHONE = "phone";
	private static final String MOBILE = "mobile";
	/**
	 * These caps are checked before the regexes. isValidEmail also caps the part before the @ at
	 * 64 characters.
	 */
	private static final int MAX_EMAIL_LENGTH = 254;
	private static final int MAX_PHONE_LENGTH = 100;
	private static final Pattern EMAIL_PATTERN =
		Pattern.compile("^[A-Za-z0-9.!#$%&'*+/=?^_`{|}~-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)+$");
	/**
	 * Allows an optional leading plus and must start and end with a digit, with digits, spaces,
	 * dots, parentheses or hyphens between; a single digit does not match.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9][0-9 .()\\-]*[0-9]$");

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
		.enable(JsonParser.Feature.STRICT_DUPLICATE_DETECTION);

	public static final String CUSTOMER_INTROUVABLE = "Customer introuvable";
	public static final String NOMBRE_INATTENDU_DE_CUSTOMERS_MODIFIES = "Nombre inattendu de Customers modifies";

	// Le format du corps de reponse echo les valeurs sauvegardees dans la base.

	@Inject
	@CyberixJpa
	private EntityManagerWrapper entityManagerWrapper;

	@Inject
	@CurrentUser
	private CyberixUser contactUpdateUser;

	/**
	 * REQUIRES_NEW runs the update in its own container transaction. The IllegalStateException
	 * below is a runtime exception, so the container rolls that transaction back.
	 */
	@JpaAmpNewTx
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Response updateContactInfo(String id, String body) {
		// Validation complete du corps avant toute modification des donnees.
		Long customerId;
		Map<String, String> contactValues;
		try {
			customerId = parseCustomerId(id);
			contactValues = parseContactValues(body);
		} catch (InputValidationException e) {
			// The exception carries both the error code and the message, so this single catch
			// covers every id and body failure.
			return error(Response.Status.BAD_REQUEST, e.errorCode, e.getMessage());
		}

		String updater = contactUpdateUser == null ? null : contactUpdateUser.getUserName();
		if (updater == null || updater.trim().isEmpty()) {
			// This runs after validation, so malformed input gets 400 even when no user is
			// present.
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}

		EntityManager entityManager = entityManagerWrapper.getEntityManager();
		StringJoiner assignments = new StringJoiner(", ");
		// Field names are concatenated into the JPQL, and only the keys admitted by
		// parseContactValues (email, phone, mobile) can reach this loop. Example: a body with
		// phone and email gives "c.contactInformation.email = :email, c.contactInformation.phone =
		// :phone, ..." because the map is filled in email, phone, mobile order.
		for (String field : contactValues.keySet()) {
			assignments.add("c.contactInformation." + field + " = :" + field);
		}
		assignments.add("c.auditable.updated = :updated");
		assignments.add("c.auditable.updater = :updater");
		// COALESCE turns a null version into 1, so the counter also works for rows that were never
		// versioned.
		assignments.add("c.version = COALESCE(c.version, 0) + 1");

		String jpql = "UPDATE Customer c SET " + assignments + " WHERE c.id = :customerId";
		Query query = entityManager.createQuery(jpql);
		query.setParameter("customerId", customerId);
		query.setParameter("updated", new Date());
		query.setParameter("updater", updater);
		for (Map.Entry<String, String> entry : contactValues.entrySet()) {
			query.setParameter(entry.getKey(), entry.getValue());
		}

		// Zero rows means no Customer has this id. More than one ends the call with an exception,
		// so that transaction is rolled back.
		int updatedCustomers = query.executeUpdate();
		if (updatedCustomers == 0) {
			return error(Response.Status.NOT_FOUND, ERR_CUSTOMER_NOT_FOUND, CUSTOMER_INTROUVABLE);
		}
		if (updatedCustomers != 1) {
			throw new IllegalStateException(NOMBRE_INATTENDU_DE_CUSTOMERS_MODIFIES);
		}

		// The response echoes the trimmed values that were written, not the raw body.
		ObjectNode data = OBJECT_MAPPER.createObjectNode();
		data.put("id", customerId);
		for (Map.Entry<String, String> entry : contactValues.entrySet()) {
			data.put(entry.getKey(), entry.getValue());
		}

		ObjectNode response = OBJECT_MAPPER.createObjectNode();
		response.put("status", "success");
		response.set("data", data);
		return Response.ok(response.toString()).type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	private Long parseCustomerId(String id) {
		if (id == null || id.trim().isEmpty()) {
			throw missingField("id");
		}
		String value = id.trim();
		// Only digits pass, so signs and inner spaces are refused before parsing. A 20-digit value
		// overflows Long and lands in the catch, and "0" is rejected as not positive.
		if (!value.matches("[0-9]+")) {
			throw invalidField("id");
		}
		try {
			Long customerId = Long.valueOf(value);
			if (customerId.longValue() <= 0L) {
				throw invalidField("id");
			}
			return customerId;
		} catch (NumberFormatException e) {
			throw invalidField("id");
		}
	}

	private Map<String, String> parseContactValues(String body) {
		// Le parseur Jackson active detecte les doublons. La validation lit ensuite
		// l'arbre JSON et ne conserve aucune valeur tant que tout le corps n'est pas valide.
		if (body == null || body.trim().isEmpty()) {
			throw missingField("email, phone ou mobile");
		}
		JsonNode root;
		// The parser is created explicitly so that nextToken can detect content left after the
		// tree, as in "{} {}". Any parse error, including a duplicate key, becomes an invalid
		// body.
		try (JsonParser parser = OBJECT_MAPPER.getFactory().createParser(body)) {
			root = OBJECT_MAPPER.readTree(parser);
			if (root == null || !root.isObject() || parser.nextToken() != null) {
				throw invalidField("body");
			}
		} catch (IOException e) {
			throw invalidField("body");
		}
		// An empty object {} counts as a missing field, not a malformed body.
		if (root.size() == 0) {
			throw missingField("email, phone ou mobile");
		}

		Iterator<String> fields = root.fieldNames();
		while (fields.hasNext()) {
			String field = fields.next();
			// Any other key rejects the whole body, and the message names the unexpected key.
			if (!EMAIL.equals(field) && !PHONE.equals(field) && !MOBILE.equals(field)) {
				throw invalidField(field);
			}
		}

		// Insertion order email, phone, mobile fixes both the SET order and the response field
		// order, whatever the order in the body.
		Map<String, String> values = new LinkedHashMap<>();
		addContactValue(root, EMAIL, values);
		addContactValue(root, PHONE, values);
		addContactValue(root, MOBILE, values);
		return values;
	}

	private void addContactValue(JsonNode root, String field, Map<String, String> values) {
		if (!root.has(field)) {
			return;
		}
		JsonNode node = root.get(field);
		// Numbers, booleans, null and nested values are format errors; only strings are accepted.
		if (!node.isTextual()) {
			throw invalidField(field);
		}
		// A whitespace-only string counts as missing, and stored values are trimmed.
		String value = node.textValue().trim();
		if (value.isEmpty()) {
			throw missingField(field);
		}
		if (EMAIL.equals(field)) {
			if (!isValidEmail(value)) {
				throw invalidField(field);
			}
		} else if (!isValidPhone(value)) {
			throw invalidField(field);
		}
		values.put(field, value);
	}

	private boolean isValidEmail(String value) {
		if (value.length() > MAX_EMAIL_LENGTH || !EMAIL_PATTERN.matcher(value).matches()) {
			return false;
		}
		// The regex allows exactly one @, so indexOf finds it. The part before it must be at most
		// 64 characters, with no leading, trailing or doubled dot.
		String localPart = value.substring(0, value.indexOf('@'));
		return localPart.length() <= 64 && !localPart.startsWith(".") && !localPart.endsWith(".") && !localPart.contains("..");
	}

	private boolean isValidPhone(String value) {
		if (value.length() > MAX_PHONE_LENGTH || !PHONE_PATTERN.matcher(value).matches()) {
			return false;
		}
		// Only digits are counted, after dropping a leading 00. For example, "0033 6 12 34 56 78"
		// gives 0033612345678, then 33612345678, which is 11 digits and within 6 to 15.
		String digits = value.replaceAll("[^0-9]", "");
		if (digits.startsWith("00")) {
			digits = digits.substring(2);
		}
		return digits.length() >= 6 && digits.length() <= 15;
	}

	/**
	 * Both helpers return the exception rather than throw it, so callers write throw
	 * missingField(...). The field name goes into the message, as in "Champ id obligatoire
	 * manquant".
	 */
	private InputValidationException missingField(String field) {
		return new InputValidationException(ERR_REQUIRED_FIELD, "Champ " + field + " obligatoire manquant");
	}

	private InputValidationException invalidField(String field) {
		return new InputValidationException(ERR_INVALID_FORMAT, "Format du champ " + field + " non respecté");
	}

	private Response error(Response.Status httpStatus, String errorCode, String message) {
		ObjectNode errors = OBJECT_MAPPER.createObjectNode();
		errors.put("errorCode", errorCode);
		errors.put("message", message);
		ObjectNode response = OBJECT_MAPPER.createObjectNode();
		response.put("status", "failed");
		response.set("errors", errors);
		return Response.status(httpStatus).type(MediaType.APPLICATION_JSON_TYPE).entity(response.toString()).build();
	}

	/**
	 * Unchecked, so it can leave the parse helpers without throws clauses. It is thrown only from
	 * helpers called inside the try in updateContactInfo, which catches it.
	 */
	private static final class InputValidationException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private final String errorCode;

		private InputValidationException(String errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}
	}
}
