/*
 * Builds reminder-letter data for an unpaid account operation in two forms: a hand-assembled JSON
 * string (getInfosMessage) and XML elements appended to a caller-supplied DOM element
 * (addCommonInfo and its helpers). Both forms take the customer account's first billing account.
 * Both take the subscription from the operation, or else the first subscription of that billing
 * account's first user account. Custom-field reads pick the value with the latest period.
 * isClientPrecaire reads two text custom fields as booleans, and a service looked up once at class
 * load backs a native sum query.
 */
package com.obroto.relance;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.Name;
import org.cyberix.service.payments.impl.AccountOperationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class RecouverementUtils {

	/**
	 * Resolved once when the class initialises, through EjbUtils; getTotalImpaye uses it for its
	 * native query.
	 */
	private static AccountOperationService accountOperationService = (AccountOperationService) EjbUtils.getServiceInterface(AccountOperationService.class.getSimpleName());

	private static final Logger log = LoggerFactory.getLogger(RecouverementUtils.class);
	
	private static final String CF_CA_ELIGIBLE_FSL = "cf_ca_eligible_fsl";
	private static final String CF_CA_ELIGIBLE_CHEQUE_ENERGIE = "cf_ca_eligible_cheque_energie";

	/**
	 * Each field's latest value is cast to String and parsed with Boolean.valueOf, so only "true"
	 * in any letter case counts. A missing value counts as false, and one true field is enough.
	 */
	public static boolean isClientPrecaire(CustomerAccount customerAccount) {
		Object object = null;
		object = getLastValueCfValue(customerAccount, CF_CA_ELIGIBLE_FSL);
		boolean customerAccountEligleFsl = object != null ? Boolean.valueOf((String) object) : false;
		object = getLastValueCfValue(customerAccount, CF_CA_ELIGIBLE_CHEQUE_ENERGIE);
		boolean customerAccountChequeEner = object != null ? Boolean.valueOf((String) object) : false;
		return customerAccountEligleFsl || customerAccountChequeEner;
	}

	private static Object getLastValueCfValue(Invoice entity, String codeCfValue) {
		CustomFieldValue cfValue = getLastCfValue(entity, codeCfValue);
		Object object = null;
		if (cfValue != null) {
			object = cfValue.getValue();
		}
		return object;
	}

	/**
	 * Among all values stored for the code, returns the one with the greatest period. It returns
	 * null when the code has no values.
	 */
	private static CustomFieldValue getLastCfValue(Invoice entity, String codeCfValue) {
		CustomFieldValue cfValue = null;
		CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
		List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
		if (CollectionUtils.isNotEmpty(values)) {
			cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElse(null);
		}
		return cfValue;
	}

	/**
	 * Same latest-period lookup as the Invoice overloads, applied to customer accounts.
	 */
	private static Object getLastValueCfValue(CustomerAccount entity, String codeCfValue) {
		CustomFieldValue cfValue = getLastCfValue(entity, codeCfValue);
		Object object = null;
		if (cfValue != null) {
			object = cfValue.getValue();
		}
		return object;
	}

	private static CustomFieldValue getLastCfValue(CustomerAccount entity, String codeCfValue) {
		CustomFieldValue cfValue = null;
		CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
		List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
		if (CollectionUtils.isNotEmpty(values)) {
			cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElse(null);
		}
		return cfValue;
	}

	/**
	 * Defaults the day count written under "nbre.jours" to 15.
	 */
	public static String getInfosMessage(AccountOperation accountOperation, CustomerAccount customerAccount) {
		return getInfosMessage(accountOperation, customerAccount, 15);
	}


	/**
	 * Emits keys in this order: NumContrat, PREMON, NOM, CIVILITE, the address keys, NumClt,
	 * NumFacture, DateFacture, Date.Echeance, nbre.jours, MontantFactureTTC, DateCourrier. Any
	 * exception is logged and rethrown as a BusinessException that keeps the cause.
	 */
	public static String getInfosMessage(AccountOperation accountOperation, CustomerAccount customerAccount, int nbJours){
		StringBuilder jsonParam = new StringBuilder();
		Invoice invoice = null;
		BillingAccount billingAccount = null;
		try {
			Customer customer = customerAccount.getCustomer();
			Name name = customer.getName();

			jsonParam.append("{");
			// An empty billing-account list throws here and ends up rewrapped by the catch below.
			billingAccount = (BillingAccount) customerAccount.getBillingAccounts().get(0);
			Subscription subscription = getSubscription(accountOperation, billingAccount);
			// Each optional block ends with a trailing comma so the next key can follow directly.
			// NumClt is always written and closes that chain; later keys start with a comma.
			if (subscription != null) {
				jsonParam.append("\"NumContrat\":");
				jsonParam.append("\"" + escapeJson(subscription.getCode()) + "\",");
			}
			
			if(name != null) {
				jsonParam.append("\"PREMON\":");
				jsonParam.append("\"" + escapeJson(name.getFirstName()) + "\"");
				
				jsonParam.append(",\"NOM\":");
				jsonParam.append("\"" + escapeJson(name.getLastName()) + "\"");
				
				
				jsonParam.append(",\"CIVILITE\":");
				jsonParam.append("\"" + escapeJson(name.getTitle() != null ? name.getTitle().getDescription() : "") + "\",");

			}

			if(billingAccount == null && subscription==null) {
				throw new BusinessException("no billing account or subscription found for AO " +accountOperation.getId());
			}
			// A null first billing account falls back to the one reached through the
			// subscription's user account.
			billingAccount = billingAccount==null?subscription.getUserAccount().getBillingAccount():billingAccount;
			Address address = billingAccount.getAddress();
			if (address != null) {
				jsonParam.append("\"Address1\":");
				jsonParam.append("\"" + escapeJson(address.getAddress1()) + "\"");
				
				jsonParam.append(",\"ZipCode\":");
				jsonParam.append("\"" + escapeJson(address.getZipCode()) + "\"");

				jsonParam.append(",\"City\":");
				jsonParam.append("\"" + escapeJson(address.getCity()) + "\"");

				jsonParam.append(",\"Country\":");
				jsonParam.append("\"" + escapeJson(address.getCountry() != null ? address.getCountry().getCountryCode() : null) + "\",");

			}


			jsonParam.append("\"NumClt\":");
			jsonParam.append("\"" + escapeJson(customer.getCode()) + "\"");


			// Only the operation's first invoice is used. With no invoices, invoice stays null and
			// the next access throws, which the catch converts.
			if (accountOperation.getInvoices() != null && accountOperation.getInvoices().size() >= 1)
				invoice = accountOperation.getInvoices().get(0);

			jsonParam.append(",\"NumFacture\":");
			jsonParam.append("\"" + escapeJson(invoice.getInvoiceNumber()) + "\"");

			jsonParam.append(",\"DateFacture\":");
			jsonParam.append("\"" + dateToString(invoice.getInvoiceDate(), "dd/MM/yyyy") + "\"");

			jsonParam.append(",\"Date\": { \"Echeance\":");
			jsonParam.append("\"" + dateToString(invoice.getDueDate(), "dd/MM/yyyy") + "\" }");

			jsonParam.append(",\"nbre\": { \"jours\": \"").append(nbJours).append("\" }");

			jsonParam.append(",\"MontantFactureTTC\":");
			// With French symbols the pattern gives a space-like grouping separator and a decimal
			// comma; for example, 1234.5 becomes "1 234,50". The exact grouping character follows
			// the JDK's locale data.
			NumberFormat nf = NumberFormat.getNumberInstance(new Locale("fr", "FR"));
			DecimalFormat df = (DecimalFormat) nf;
			df.applyPattern("###,##0.00");
			jsonParam.append("\"" + df.format(invoice.getAmountWithTax()) + "\"");

			jsonParam.append(",\"DateCourrier\":");
			// DateCourrier is the current date.
			jsonParam.append("\"" + dateToString(new Date(), "dd/MM/yyyy") + "\"");

			jsonParam.append("}");

		} catch (Exception e) {
			log.error("Error on infoMail message Courrier");
			throw new BusinessException("infoMail message Courrier " + e.getMessage(), e);
		}
		return jsonParam.toString();
	}

	/**
	 * An operation's own subscription wins. Otherwise it takes the first subscription of the
	 * billing account's first user account. When neither exists, it returns null.
	 */
	private static Subscription getSubscription(AccountOperation accountOperation,BillingAccount billingAccount) {
		Subscription subscription = accountOperation.getSubscription();
		if(subscription == null) {
			if(billingAccount != null && !billingAccount.getUsersAccounts().isEmpty()) {
				UserAccount userAccount = billingAccount.getUsersAccounts().get(0);
				if(userAccount.getSubscriptions() != null && !userAccount.getSubscriptions().isEmpty()) {
					subscription= userAccount.getSubscriptions().get(0);
				}
			}
		}
		return subscription;
	}

	private static String escapeJson(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				sb.append("\\\"");
			} else if (c == '\\') {
				sb.append("\\\\");
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A new SimpleDateFormat is built per call because instances are not thread-safe. It formats
	 * with the JVM's default time zone and locale.
	 */
	public static String dateToString(Date date, String format) {
		SimpleDateFormat formatDateJour = new SimpleDateFormat(format);
		return formatDateJour.format(date);
	}

	/**
	 * Appends children to relanceTag in this order: niveauRelance, delay, relanceDate,
	 * codeClientPrecaire, treve, idCourrier, numContrat, customer, invoice, invoices. Null or
	 * blank values produce no element. treve is the invoice's "cf_inv_blocage_relance" read as a
	 * boolean, or "false" when absent.
	 */
	public static void addCommonInfo(AccountOperation accountOperation, CustomerAccount customerAccount, String codeClientPrecaire, Invoice invoice, List<AccountOperation> arrearsInvoice, Document doc, Element relanceTag, String niveauRelance, Long idCourrier, List<Invoice> invoices, long delay, BigDecimal totalImpaye) {
		createNodeDoc(doc, relanceTag, "niveauRelance", niveauRelance);
		createNodeDoc(doc, relanceTag, "delay", String.valueOf(delay));

		createNodeDoc(doc, relanceTag, "relanceDate", dateToString(new Date(), "dd/MM/yyyy"));
		createNodeDoc(doc, relanceTag, "codeClientPrecaire", codeClientPrecaire);
		Object cfValue = getLastValueCfValue(invoice, "cf_inv_blocage_relance");
		String blocageRelance = cfValue != null ? Boolean.valueOf((String) cfValue).toString() : "false";
		createNodeDoc(doc, relanceTag, "treve", blocageRelance);
		if (idCourrier != null) {
			createNodeDoc(doc, relanceTag, "idCourrier", idCourrier.toString());
		}
		// Same billing-account and subscription resolution as the JSON builder.
		BillingAccount billingAccount = (BillingAccount) customerAccount.getBillingAccounts().get(0);
		Subscription subscription = getSubscription(accountOperation, billingAccount);
		if (billingAccount == null)
			billingAccount = subscription.getUserAccount().getBillingAccount();
		if (subscription != null) {
			createNodeDoc(doc, relanceTag, "numContrat", subscription.getCode());
		}
		addCustomer(doc, relanceTag, customerAccount.getCustomer(), billingAccount);
		addInvoice(doc, relanceTag, accountOperation, invoice, arrearsInvoice, totalImpaye);
		addInvoices(doc, relanceTag, invoices);
	}

	/**
	 * The invoices wrapper is added only for a non-empty list. Unpaid amounts use %.2f with the
	 * default locale, so the decimal separator follows the JVM settings.
	 */
	private static void addInvoices(Document doc, Element relanceTag, List<Invoice> invoices) {
		if (invoices != null && !invoices.isEmpty()) {
			Element invoicesTag = doc.createElement("invoices");
			for (Invoice inv : invoices) {
				Element invoiceTag = doc.createElement("invoice");
				createNodeDoc(doc, invoiceTag, "invoiceNumber", inv.getInvoiceNumber() != null ? inv.getInvoiceNumber() : "");
				createNodeDoc(doc, invoiceTag, "dateFacture", inv.getInvoiceDate() != null ? dateToString(inv.getInvoiceDate(), "dd/MM/yyyy") : "");
				createNodeDoc(doc, invoiceTag, "dateEch", inv.getDueDate() != null ? dateToString(inv.getDueDate(), "dd/MM/yyyy") : "");
				createNodeDoc(doc, invoiceTag, "unpaidAmount", String.format("%.2f", inv.getRecordedInvoice().getUnMatchingAmount()));
				invoicesTag.appendChild(invoiceTag);
			}
			relanceTag.appendChild(invoicesTag);
		}
	}

	/**
	 * amount is this operation's unmatched amount, and amountTotal is the caller's total. The
	 * arrears block sums the arrears operations' amounts; for example, 10.00 and 5.50 give
	 * "15.50".
	 */
	private static void addInvoice(Document doc, Element relanceTag, AccountOperation accountOperation, Invoice invoice, List<AccountOperation> arrearsInvoice, BigDecimal totalImpaye) {
		Element invoiceTag = doc.createElement("invoice");
		createNodeDoc(doc, invoiceTag, "invoiceDate", dateToString(invoice.getInvoiceDate(), "dd/MM/yyyy"));
		createNodeDoc(doc, invoiceTag, "invoiceNum", invoice.getInvoiceNumber());
		createNodeDoc(doc, invoiceTag, "invoiceRef", invoice.getExternalRef());
		createNodeDoc(doc, invoiceTag, "amount", String.format("%.2f", accountOperation.getUnMatchingAmount()));
        createNodeDoc(doc, invoiceTag, "amountTotal", String.format("%.2f", totalImpaye));
		createNodeDoc(doc, invoiceTag, "duDate", dateToString(invoice.getDueDate(), "dd/MM/yyyy"));
		if (arrearsInvoice != null && !arrearsInvoice.isEmpty()) {
			Element arrearsInvoiceTag = doc.createElement("arrearsInvoice");
			createNodeDoc(doc, arrearsInvoiceTag, "hasArrearsInvoice", "true");
			arrearsInvoice.stream()
							.map(ao -> ao.getAmount())
							.reduce(BigDecimal::add)
							.ifPresent(total -> createNodeDoc(doc, arrearsInvoiceTag, "amountArrearsInvoice", String.format("%.2f", total)));
			invoiceTag.appendChild(arrearsInvoiceTag);
		}
		relanceTag.appendChild(invoiceTag);
	}

	/**
	 * Sums the remaining unmatched amounts of the customer account's invoice debits that are still
	 * open and whose due date is before today. SQL SUM over no rows yields NULL, so the result is
	 * null when nothing is overdue. Failures are logged at debug level and rethrown.
	 */
	private static BigDecimal getTotalImpaye(AccountOperation accountOperation) {
		try {
			String query = "select sum(ao.un_matching_amount) from ar_account_operation ao where transaction_type = 'I' and transaction_category = 'DEBIT' and  date(due_date) < CURRENT_DATE and un_matching_amount > 0 and ao.customer_account_id=:idCA";
			return (BigDecimal)accountOperationService.getEntityManager()
					.createNativeQuery(query)
					.setParameter("idCA",accountOperation.getCustomerAccount().getId())
					.getSingleResult();

		} catch (Exception e) {
			log.debug(e.getMessage());
			throw new BusinessException("Erreur ge total impaye ",e);
		}

	}

	/**
	 * The customer code is written twice, as an attribute and as the numCustomer child.
	 */
	private static void addCustomer(Document doc, Element relanceTag, Customer customer, BillingAccount billingAccount) {
		Element customerTag = doc.createElement("customer");
		customerTag.setAttribute("code", customer.getCode());
		createNodeDoc(doc, customerTag, "numCustomer", customer.getCode());
		addName(doc, customerTag, customer.getName());
		addContactInfo(doc, customerTag, customer.getContactInformation());
		addAdress(doc, customerTag, billingAccount.getAddress());
		relanceTag.appendChild(customerTag);
	}

	private static void addName(Document doc, Element elementRootTag, Name name) {
		Element nameTag = doc.createElement("name");
		if (name != null) {
			// The title falls back from description to code to a single space. createNodeDoc drops
			// that blank placeholder, so the title node is then omitted; the " " defaults below
			// behave the same way.
			createNodeDoc(doc, nameTag, "title", name.getTitle() != null ? (name.getTitle().getDescription() != null ? name.getTitle().getDescription() : name.getTitle().getCode()) : " ");
			createNodeDoc(doc, nameTag, "firstName", name.getFirstName());
			createNodeDoc(doc, nameTag, "lastName", name.getLastName());
			createNodeDoc(doc, nameTag, "fullName", name.getFullName() != null ? name.getFullName() : "");
		}
		elementRootTag.appendChild(nameTag);
	}

	private static void addContactInfo(Document doc, Element elementRootTag, ContactInformation contactInformation) {
		Element contactInformationTag = doc.createElement("contactInformation");
		if (contactInformation != null) {
			createNodeDoc(doc, contactInformationTag, "email", contactInformation.getEmail() != null ? contactInformation.getEmail() : " ");
			createNodeDoc(doc, contactInformationTag, "mobile", contactInformation.getMobile() != null ? contactInformation.getMobile() : " ");
			createNodeDoc(doc, contactInformationTag, "phone", contactInformation.getPhone() != null ? contactInformation.getPhone() : " ");
		}
		elementRootTag.appendChild(contactInformationTag);
	}

	/**
	 * zipCodeCity joins zip and city with a space, so "75001" and "Paris" give "75001 Paris". With
	 * both missing the result is blank and the node is skipped.
	 */
	public static void addAdress(Document doc, Element elementRootTag, Address address) {
		Element addressTag = doc.createElement("address");
		String zipCodeCity = "";
		if (address != null) {
			createNodeDoc(doc, addressTag, "address1", address.getAddress1() != null ? address.getAddress1() : " ");
			createNodeDoc(doc, addressTag, "address2", address.getAddress2() != null ? address.getAddress2() : "");
			createNodeDoc(doc, addressTag, "address3", address.getAddress3() != null ? address.getAddress3() : "");
			zipCodeCity = address.getZipCode() != null ? address.getZipCode() : "";
			createNodeDoc(doc, addressTag, "zipCode", zipCodeCity);
			createNodeDoc(doc, addressTag, "city", address.getCity() != null ? address.getCity() : " ");
			zipCodeCity += " " + (address.getCity() != null ? address.getCity() : " ");
			createNodeDoc(doc, addressTag, "zipCodeCity", zipCodeCity);
			// The country node is written only when a country object is attached.
			if (address.getCountry() != null) {
				createNodeDoc(doc, addressTag, "country", address.getCountry().getCountryCode() != null ? address.getCountry().getCountryCode() : " ");
			}
		}
		elementRootTag.appendChild(addressTag);
	}

	/**
	 * Null or whitespace-only values (String.isBlank) create no element. Callers can therefore
	 * pass " " or null to leave a field out.
	 */
	private static void createNodeDoc(Document doc, Element elementRootTag, String nodeTag, String valueNode) {
		if (valueNode != null && !valueNode.isBlank()) {
			Element elementDoc = doc.createElement(nodeTag);
			Text textElementDoc = doc.createTextNode(valueNode);
			elementDoc.appendChild(textElementDoc);
			elementRootTag.appendChild(elementDoc);
		}
	}

}
