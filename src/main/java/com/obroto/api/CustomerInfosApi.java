/*
 * Looks up one Customer by its numeric id and returns it, read-only, as a JSON envelope.
 * getCustomerInfos checks the id and the current user, then runs two JPQL projections. The first
 * returns one row for the Customer. The second returns a flat, ordered list of rows for its
 * account hierarchy. buildCustomerData maps the Customer row by column position, and
 * buildCustomerAccounts folds the hierarchy rows into nested view objects before writing them as
 * nested arrays. filteredCfValues cuts custom field maps down to fixed lists of codes, and error
 * returns every failure as a status, a stable code and a message.
 */
package com.obroto.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.BaseApi;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.slf4j.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class CustomerInfosApi extends BaseApi {

	public static final String CHAMP_CUSTOMER_OBLIGATOIRE_MANQUANT = "Champ customer obligatoire manquant";
	public static final String FORMAT_DU_CHAMP_CUSTOMER_NON_RESPECTÉ = "Format du champ customer non respecté";

	private static final String STATUS_SUCCESS = "success";
	private static final String STATUS_FAILED = "failed";

	/**
	 * Stable codes written to errors.errorCode next to the French message texts;
	 * UpdateContactInfoApi uses the same values.
	 */
	private static final String ERR_CUSTOMER_NOT_FOUND = "ERR_001";
	private static final String ERR_REQUIRED_FIELD = "ERR_G_001";
	private static final String ERR_INVALID_FORMAT = "ERR_G_002";
	private static final String ERR_TECHNICAL = "ERR_TECHNICAL";

	private static final String CF_CUS_VALIDATED_EMAIL = "cf_cus_validated_email";
	private static final String CF_CUS_NUM_CLIENT_OBROTO = "cf_cus_num_client_obroto";
	private static final String CF_CUSTOMER_CONSENT_NEWSLETTER_OBROTO = "cf_customer_consent_newsletter_Obroto";
	private static final String CF_CUSTOMER_CONSENT_NEWSLETTER_PARTNER = "cf_customer_consent_newsletter_partner";
	private static final String CF_CUSTOMER_CONSENT_ELEC_NATIONALPEAK_NOTIF = "cf_customer_consent_elec_nationalpeak_notif";
	private static final String CF_SUB_PRICE_LEVEL = "cf_sub_price_level";
	/**
	 * Only these codes appear under the Customer's cfValues.valuesByCode, and a code the entity
	 * lacks still appears with an empty array.
	 */
	private static final String[] CUSTOMER_CF_CODES = new String[] {
		CF_CUS_VALIDATED_EMAIL,
		CF_CUS_NUM_CLIENT_OBROTO,
		CF_CUSTOMER_CONSENT_NEWSLETTER_OBROTO,
		CF_CUSTOMER_CONSENT_NEWSLETTER_PARTNER,
		CF_CUSTOMER_CONSENT_ELEC_NATIONALPEAK_NOTIF
	};
	/**
	 * Subscriptions expose just this one code, filtered the same way as the Customer codes.
	 */
	private static final String[] SUBSCRIPTION_CF_CODES = new String[] { CF_SUB_PRICE_LEVEL };

	/**
	 * buildCustomerData reads these columns by position, so reordering the SELECT list means
	 * changing its indexes too. The LEFT JOIN on title keeps Customers without a title and leaves
	 * columns 4 and 5 null.
	 */
	private static final String CUSTOMER_QUERY =
		"SELECT c.id, c.code, c.name.firstName, c.name.lastName, title.code, title.description, "
			+ "c.contactInformation.email, c.contactInformation.phone, c.contactInformation.mobile, c.cfValues "
			+ "FROM Customer c "
			+ "LEFT JOIN c.name.title title "
			+ "WHERE c.id = :customerId";
	/**
	 * Yields one row per combination of CustomerAccount, BillingAccount, UserAccount and
	 * subscription, with nulls where a LEFT JOIN found nothing. The ORDER BY is what lets
	 * buildCustomerAccounts rely on insertion order for stable arrays.
	 */
	private static final String CUSTOMER_HIERARCHY_QUERY =
		"SELECT ca.id, ba.id, ba.contactInformation.email, ba.contactInformation.phone, ba.contactInformation.mobile, "
			+ "ua.id, subscription.id, subscription.cfValues "
			+ "FROM CustomerAccount ca "
			+ "LEFT JOIN ca.billingAccounts ba "
			+ "LEFT JOIN ba.usersAccounts ua "
			+ "LEFT JOIN ua.subscriptions subscription "
			+ "WHERE ca.customer.id = :customerId "
			+ "ORDER BY ca.id, ba.id, ua.id, subscription.id";

	/**
	 * A single mapper is shared by all requests, which Jackson supports once it is configured.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	public static final String CUSTOMER_INTROUVABLE = "Customer introuvable";
	public static final String UNE_ERREUR_TECHNIQUE_EST_SURVENUE = "Une erreur technique est survenue";

	@Inject
	@CyberixJpa
	private EntityManagerWrapper entityManagerWrapper;

	/**
	 * Only used to require a non-blank user name; this read path does not write the name anywhere.
	 */
	@Inject
	@CurrentUser
	private CyberixUser contactUpdateUser;

	@Inject
	private Logger log;

	// Recupere les infos client par identifiant technique Customer.

	public Response getCustomerInfos(String customer) {
		// Checks run in this order: missing id, malformed id, then user. A bad id therefore yields
		// 400 even when no user is present.
		if (customer == null || customer.trim().isEmpty()) {
			return error(Response.Status.BAD_REQUEST, ERR_REQUIRED_FIELD, CHAMP_CUSTOMER_OBLIGATOIRE_MANQUANT);
		}

		Long customerId;
		try {
			// Trimmed input is parsed, so " 42 " gives 42. Non-digits, values beyond the long
			// range, zero and negatives all end in the same ERR_G_002 response through the catch.
			customerId = Long.valueOf(customer.trim());
			if (customerId <= 0L) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			return error(Response.Status.BAD_REQUEST, ERR_INVALID_FORMAT, FORMAT_DU_CHAMP_CUSTOMER_NON_RESPECTÉ);
		}

		String updater = contactUpdateUser == null ? null : contactUpdateUser.getUserName();
		if (updater == null || updater.trim().isEmpty()) {
			// With no user name the answer is a 401 with an empty body, unlike the JSON errors
			// everywhere else.
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}

		try {
			EntityManager entityManager = entityManagerWrapper.getEntityManager();
			// The Customer query runs first, so a missing Customer raises NoResultException before
			// the hierarchy query is issued.
			Object[] customerRow = findCustomer(entityManager, customerId);
			List<Object[]> hierarchyRows = findHierarchy(entityManager, customerId);

			ObjectNode response = OBJECT_MAPPER.createObjectNode();
			response.put("status", STATUS_SUCCESS);
			response.set("data", buildCustomerData(customerRow, hierarchyRows));
			return Response.ok(response.toString()).type(MediaType.APPLICATION_JSON_TYPE).build();
		} catch (NoResultException e) {
			return error(Response.Status.NOT_FOUND, ERR_CUSTOMER_NOT_FOUND, CUSTOMER_INTROUVABLE);
		} catch (Exception e) {
			log.error("Erreur pendant la recuperation du Customer {}", customerId, e);
			return error(Response.Status.INTERNAL_SERVER_ERROR, ERR_TECHNICAL, UNE_ERREUR_TECHNIQUE_EST_SURVENUE);
		}
	}

	// Lance les deux requetes JPQL : informations Customer puis arborescence.

	private Object[] findCustomer(EntityManager entityManager, Long customerId) {
		Query query = entityManager.createQuery(CUSTOMER_QUERY);
		query.setParameter("customerId", customerId);
		// Hibernate hint that loads the query results as read-only.
		query.setHint("org.hibernate.readOnly", Boolean.TRUE);
		return (Object[]) query.getSingleResult();
	}

	private List<Object[]> findHierarchy(EntityManager entityManager, Long customerId) {
		Query query = entityManager.createQuery(CUSTOMER_HIERARCHY_QUERY);
		query.setParameter("customerId", customerId);
		query.setHint("org.hibernate.readOnly", Boolean.TRUE);
		// The query is untyped; each element is an Object[] matching the eight SELECT columns. An
		// empty list is valid and yields an empty customerAccounts array.
		return query.getResultList();
	}

	// Construit le JSON final a partir des lignes retournees par JPQL.

	private ObjectNode buildCustomerData(Object[] customerRow, List<Object[]> hierarchyRows) {
		ObjectNode data = OBJECT_MAPPER.createObjectNode();
		// Indexes follow the CUSTOMER_QUERY SELECT order: 0 id, 1 code, 2 and 3 name parts, 4 and
		// 5 title, 6 to 8 contact fields, 9 cfValues.
		data.put("id", longValue(customerRow[0]));
		putNullable(data, "code", (String) customerRow[1]);

		ObjectNode name = data.putObject("name");
		putNullable(name, "firstName", (String) customerRow[2]);
		putNullable(name, "lastName", (String) customerRow[3]);

		// The name and title objects are always emitted, with null members when data is missing,
		// so the JSON shape never varies.
		ObjectNode title = name.putObject("title");
		putNullable(title, "code", (String) customerRow[4]);
		putNullable(title, "description", (String) customerRow[5]);

		ObjectNode contactInformation = data.putObject("contactInformation");
		putNullable(contactInformation, "email", (String) customerRow[6]);
		putNullable(contactInformation, "phone", (String) customerRow[7]);
		putNullable(contactInformation, "mobile", (String) customerRow[8]);

		data.set("cfValues", filteredCfValues((CustomFieldValues) customerRow[9], CUSTOMER_CF_CODES));
		data.set("customerAccounts", buildCustomerAccounts(hierarchyRows));
		return data;
	}

	// Les LEFT JOIN produisent une ligne par CA, BA, UA et subscription.
	// Cette structure les regroupe dans l'ordre JPQL pour garder un JSON lisible.

	private ArrayNode buildCustomerAccounts(List<Object[]> rows) {
		// Keyed by id in insertion order, so repeated rows for the same account merge into one
		// node and the query's ORDER BY sets the array order.
		Map<Long, CustomerAccountView> customerAccounts = new LinkedHashMap<>();
		for (Object[] row : rows) {
			Long customerAccountId = longValue(row[0]);
			// Example: rows (1,10,..,100,1000), (1,10,..,100,1001) and (1,11,..,null,null) give
			// account 1. It holds billing account 10, whose user account 100 has subscriptions
			// 1000 and 1001, and billing account 11 with an empty usersAccounts array.
			CustomerAccountView customerAccount = customerAccounts.computeIfAbsent(customerAccountId, CustomerAccountView::new);

			Long billingAccountId = longValue(row[1]);
			// A null id means the LEFT JOIN stopped at this level; the parent still appears, with
			// an empty child array.
			if (billingAccountId == null) {
				continue;
			}
			BillingAccountView billingAccount = customerAccount.billingAccounts.computeIfAbsent(billingAccountId,
				id -> new BillingAccountView(id, (String) row[2], (String) row[3], (String) row[4]));

			Long userAccountId = longValue(row[5]);
			if (userAccountId == null) {
				continue;
			}
			UserAccountView userAccount = billingAccount.usersAccounts.computeIfAbsent(userAccountId, UserAccountView::new);

			Long subscriptionId = longValue(row[6]);
			if (subscriptionId != null) {
				// putIfAbsent keeps the first row per subscription, so repeated rows from the
				// joins add nothing.
				userAccount.subscriptions.putIfAbsent(subscriptionId, new SubscriptionView(subscriptionId, (CustomFieldValues) row[7]));
			}
		}

		// The second pass writes the grouped views; every level always gets its child array, even
		// when it is empty.
		ArrayNode result = OBJECT_MAPPER.createArrayNode();
		for (CustomerAccountView customerAccount : customerAccounts.values()) {
			ObjectNode customerAccountNode = result.addObject();
			customerAccountNode.put("id", customerAccount.id);

			ArrayNode billingAccountsNode = customerAccountNode.putArray("billingAccounts");
			for (BillingAccountView billingAccount : customerAccount.billingAccounts.values()) {
				ObjectNode billingAccountNode = billingAccountsNode.addObject();
				billingAccountNode.put("id", billingAccount.id);

				ObjectNode contactInformation = billingAccountNode.putObject("contactInformation");
				putNullable(contactInformation, "email", billingAccount.email);
				putNullable(contactInformation, "phone", billingAccount.phone);
				putNullable(contactInformation, "mobile", billingAccount.mobile);

				ArrayNode usersAccountsNode = billingAccountNode.putArray("usersAccounts");
				for (UserAccountView userAccount : billingAccount.usersAccounts.values()) {
					ObjectNode userAccountNode = usersAccountsNode.addObject();
					userAccountNode.put("id", userAccount.id);

					ArrayNode subscriptionsNode = userAccountNode.putArray("subscriptions");
					for (SubscriptionView subscription : userAccount.subscriptions.values()) {
						ObjectNode subscriptionNode = subscriptionsNode.addObject();
						subscriptionNode.put("id", subscription.id);
						subscriptionNode.set("cfValues", filteredCfValues(subscription.cfValues, SUBSCRIPTION_CF_CODES));
					}
				}
			}
		}
		return result;
	}

	// Le service attendu renvoie uniquement les CF demandes. Une liste JPQL peut
	// contenir plusieurs occurrences du meme CF (meme historise), donc les
	// valeurs sont copiees sans reordonnancement.

	private ObjectNode filteredCfValues(CustomFieldValues customFieldValues, String... codes) {
		ObjectNode result = OBJECT_MAPPER.createObjectNode();
		ObjectNode valuesByCode = result.putObject("valuesByCode");
		// A null CustomFieldValues object or a null map both give empty arrays for every requested
		// code.
		Map<String, List<CustomFieldValue>> values = customFieldValues == null ? null : customFieldValues.getValuesByCode();

		for (String code : codes) {
			List<CustomFieldValue> codeValues = values == null ? null : values.get(code);
			if (codeValues == null) {
				// A missing code still gets a key, so clients always see the full set of requested
				// codes.
				valuesByCode.set(code, OBJECT_MAPPER.createArrayNode());
			} else {
				// Jackson serializes the stored list as it is, keeping every entry and its order.
				valuesByCode.set(code, OBJECT_MAPPER.valueToTree(codeValues));
			}
		}
		return result;
	}

	// Format d'erreur unique du WS : status failed + code stable + message lisible.

	private Response error(Response.Status status, String errorCode, String message) {
		// Produces {"status":"failed","errors":{"errorCode":...,"message":...}} with the given
		// HTTP status.
		ObjectNode response = OBJECT_MAPPER.createObjectNode();
		response.put("status", STATUS_FAILED);
		ObjectNode errors = response.putObject("errors");
		errors.put("errorCode", errorCode);
		errors.put("message", message);
		return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(response.toString()).build();
	}

	// Les colonnes peuvent etre null : conversions centralisees pour eviter la
	// repetition dans la construction du JSON.

	private Long longValue(Object value) {
		// Accepts any Number column type, such as Integer or Long, and passes null through
		// unchanged.
		return value == null ? null : Long.valueOf(((Number) value).longValue());
	}

	/**
	 * Writes an explicit JSON null instead of omitting the field, so every field is present in the
	 * output.
	 */
	private void putNullable(ObjectNode node, String field, String value) {
		if (value == null) {
			node.putNull(field);
		} else {
			node.put(field, value);
		}
	}

	/**
	 * Grouping holders used only inside buildCustomerAccounts. Each keeps its children in a
	 * LinkedHashMap to preserve first-seen order.
	 */
	private static final class CustomerAccountView {
		private final Long id;
		private final Map<Long, BillingAccountView> billingAccounts = new LinkedHashMap<>();

		private CustomerAccountView(Long id) {
			this.id = id;
		}
	}

	/**
	 * Also carries the billing account contact columns, taken from its first row.
	 */
	private static final class BillingAccountView {
		private final Long id;
		private final String email;
		private final String phone;
		private final String mobile;
		private final Map<Long, UserAccountView> usersAccounts = new LinkedHashMap<>();

		private BillingAccountView(Long id, String email, String phone, String mobile) {
			this.id = id;
			this.email = email;
			this.phone = phone;
			this.mobile = mobile;
		}
	}

	private static final class UserAccountView {
		private final Long id;
		private final Map<Long, SubscriptionView> subscriptions = new LinkedHashMap<>();

		private UserAccountView(Long id) {
			this.id = id;
		}
	}

	/**
	 * Keeps the raw custom field values, so filtering happens only when the JSON is written.
	 */
	private static final class SubscriptionView {
		private final Long id;
		private final CustomFieldValues cfValues;

		private SubscriptionView(Long id, CustomFieldValues cfValues) {
			this.id = id;
			this.cfValues = cfValues;
		}
	}

}
