/*
 * Builds the data for dunning letters about one account operation and its customer.
 * getInfosMessage assembles a flat JSON-style string by hand for mail templates. addCommonInfo
 * appends relance level, date, vulnerable-client code, customer and invoice elements to a
 * caller-supplied DOM element. Both paths read the same customer, name, address and invoice data.
 * isClientPrecaire reports whether the customer account's latest FSL or energy-cheque custom field
 * reads true. Any blank or null value sent through createNodeDoc produces no XML element at all.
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
import java.util.NoSuchElementException;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class RecouverementUtils {
	
	/**
	 * Logger
	 */
	private static final Logger log = LoggerFactory.getLogger(RecouverementUtils.class);

	/**
	 * Custom field codes read on the customer account by isClientPrecaire.
	 */
	private static final String CF_CA_ELIGIBLE_FSL = "cf_ca_eligible_fsl";
	private static final String CF_CA_ELIGIBLE_CHEQUE_ENERGIE = "cf_ca_eligible_cheque_energie";
	
	/**
	 * check if the customer is eligible to cheque énergie ou FSL 
	 * @param customerAccount
	 * @return boolean
	 */
	public static boolean isClientPrecaire (CustomerAccount customerAccount) {
		Object object = null;
		boolean customerAccountEligleFsl = false;
		boolean customerAccountChequeEner = false;

		// Each flag is the stored value cast to String, so the field must hold text;
		// Boolean.valueOf yields true only for "true" in any letter case, and anything else, or no
		// value, counts as false.
		object = getLastValueCfValue(customerAccount, CF_CA_ELIGIBLE_FSL);
		customerAccountEligleFsl = object != null ? Boolean.valueOf((String) object) : false;
		object = getLastValueCfValue(customerAccount, CF_CA_ELIGIBLE_CHEQUE_ENERGIE);
		customerAccountChequeEner = object != null ? Boolean.valueOf((String) object) : false;
		
		// Either flag alone marks the client as vulnerable; for example FSL "false" and energy
		// cheque "TRUE" gives true.
		return customerAccountEligleFsl || customerAccountChequeEner;
	}

	/**
	 * get last value of CF
	 * 
	 * @param entity
	 * @param codeCfValue
	 * @return Object CFvalue.value
	 */
	private static Object getLastValueCfValue(CustomerAccount entity, String codeCfValue) {
		// Unwraps the newest value; a missing code or empty list gives null.
		CustomFieldValue cfValue = getLastCfValue(entity, codeCfValue);
		Object object = null;
		if (cfValue != null) {
			object = cfValue.getValue();
		}
		return object;
	}

	/**
	 * get last CF
	 * @param entity
	 * @param codeCfValue
	 * @return CustomFieldValue cfValue
	 */
	private static CustomFieldValue getLastCfValue(CustomerAccount entity, String codeCfValue) {
		CustomFieldValue cfValue = null;

		/**
		 * null-safe access to the custom field values
		 */
		CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();


		// A code with no stored values returns null from the map and is treated like an empty
		// list.
		List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
		if (CollectionUtils.isNotEmpty(values)) {
			/**
			 * get last date value
			 */
			cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod))
					.orElseThrow(NoSuchElementException::new);

		}
		return cfValue;
	}
	
	public static String getInfosMessage(AccountOperation accountOperation, CustomerAccount customerAccount) {
		// Uses 15 as the day count written under "nbre"/"jours".
		return getInfosMessage(accountOperation, customerAccount, 15);
	}
	
	/**
	 * Build JSON information for mail 
	 * 
	 * @param accountOperation
	 * @param customerAccount
	 * @param nbJours
	 */
	public static String getInfosMessage(AccountOperation accountOperation, CustomerAccount customerAccount,
			int nbJours) {

		// Entries are appended in a fixed order, and each optional block (contract number, name,
		// address) ends with its own comma. This works because the mandatory NumClt entry always
		// follows them, and every later entry starts with a leading comma.
		StringBuilder jsonParam = new StringBuilder();

		Invoice invoice = null;
		UserAccount userAccount = null;
		BillingAccount billingAccount = null;
		try {
			Customer customer = customerAccount.getCustomer();
			Name name = customer.getName();
			jsonParam.append("{");

			Subscription subscription = accountOperation.getSubscription();
			// The first billing account is taken here; an empty list throws at get(0), and the
			// catch below turns that into a BusinessException.
			billingAccount = customerAccount.getBillingAccounts().get(0);

			// The contract number is written only when the operation has no subscription of its
			// own. It then comes from the first subscription of the first user account. When the
			// operation does carry a subscription, NumContrat is not written.
			if (subscription == null && customerAccount.getBillingAccounts().get(0) != null
					&& !billingAccount.getUsersAccounts().isEmpty()) {
				userAccount = billingAccount.getUsersAccounts().get(0);
				if (userAccount.getSubscriptions() != null && !userAccount.getSubscriptions().isEmpty()) {
					subscription = userAccount.getSubscriptions().get(0);
					jsonParam.append("\"NumContrat\":");
					jsonParam.append("\"" + subscription.getCode() + "\",");
				}
			}

			/**
			 * name management
			 */
			if (name != null) {
				jsonParam.append("\"PREMON\":");
				jsonParam.append("\"" + name.getFirstName() + "\"");
				jsonParam.append(",\"NOM\":\"" + name.getLastName() + "\"");
				jsonParam.append(",\"CIVILITE\":");
				jsonParam.append("\"" + (name.getTitle() != null ? name.getTitle().getDescription() : "") + "\",");
			}

			// billingAccount can be null here only when the first list entry is null. In that case
			// the subscription's user account supplies it on the next line.
			if (billingAccount == null && subscription == null) {
				throw new BusinessException("no billing account or subscription found for AO " + accountOperation.getId());
			}

			billingAccount = (billingAccount == null ? subscription.getUserAccount().getBillingAccount()
					: billingAccount);

			Address address = billingAccount.getAddress();
			if (address != null) {
				jsonParam.append("\"Address1\":");
				jsonParam.append("\"" + address.getAddress1() + "\"");
				jsonParam.append(",\"ZipCode\":");
				jsonParam.append("\"" + address.getZipCode() + "\"");
				jsonParam.append(",\"City\":");
				jsonParam.append("\"" + address.getCity() + "\"");
				jsonParam.append(",\"Country\":");
				jsonParam.append("\"" + (address.getCountry() != null ? address.getCountry().getCountryCode() : null) + "\",");
			}

			jsonParam.append("\"NumClt\":");
			jsonParam.append("\"" + customer.getCode() + "\"");

			// Only the first invoice of the operation is used for the invoice fields that follow.
			if (accountOperation.getInvoices() != null && accountOperation.getInvoices().size() >= 1) {
				invoice = accountOperation.getInvoices().get(0);
			}

			jsonParam.append(",\"NumFacture\":");
			jsonParam.append("\"" + invoice.getInvoiceNumber() + "\"");

			jsonParam.append(",\"DateFacture\":");
			jsonParam.append("\"" + dateToString(invoice.getInvoiceDate(), "dd/MM/yyyy") + "\"");
			jsonParam.append(",\"Date\": { \"Echeance\":");
			jsonParam.append("\"" + dateToString(invoice.getDueDate(), "dd/MM/yyyy") + "\" }");

			// The day count is written as a quoted string, for example 15 becomes "jours": "15".
			jsonParam.append(",\"nbre\": { \"jours\": \"").append(nbJours).append("\" }");

			jsonParam.append(",\"MontantFactureTTC\":");
			// French grouping and decimal symbols apply, so 1234.5 is written as 1 234,50, using
			// the locale's grouping character.
			NumberFormat nf = NumberFormat.getNumberInstance(new Locale("fr", "FR"));
			DecimalFormat df = (DecimalFormat) nf;
			df.applyPattern("###,##0.00");
			jsonParam.append("\"" + df.format(invoice.getAmountWithTax()) + "\"");

			jsonParam.append(",\"DateCourrier\":");
			jsonParam.append("\"" + dateToString(new Date(), "dd/MM/yyyy") + "\"");

			jsonParam.append("}");

		} catch (Exception e) {
			log.error("Error on infoMail message Courrier");
			throw new BusinessException("infoMail message Courrier " + e.getMessage(), e);
		}

		return jsonParam.toString();
	}

	/**
	 * A new formatter is built on each call because SimpleDateFormat holds mutable state. A null
	 * date makes format throw.
	 */
	public static String dateToString(Date date, String format) {

		SimpleDateFormat formatDateJour = new SimpleDateFormat(format);

		String dateFormatee = formatDateJour.format(date);

		return dateFormatee;
	}
	

	/**
	 * Add common information to xml to recovery letters
	 * @param accountOperation
	 * @param customerAccount
	 * @param codeClientPrecaire
	 * @param invoice
	 * @param arrearsInvoice
	 * @param doc
	 * @param relanceTag
	 * @param niveauRelance
	 */
	public static void addCommonInfo(AccountOperation accountOperation, CustomerAccount customerAccount, String codeClientPrecaire, Invoice invoice, List<AccountOperation> arrearsInvoice, Document doc, Element relanceTag, String niveauRelance) {
		// Order matters for the XML layout: the relance fields come first, then the customer
		// block, then the invoice block, all under relanceTag.
		createNodeDoc(doc, relanceTag, "niveauRelance", niveauRelance);
		createNodeDoc(doc, relanceTag, "relanceDate", dateToString(new Date(), "dd/MM/yyyy"));
		createNodeDoc(doc, relanceTag, "codeClientPrecaire", codeClientPrecaire);

		// add customer
		RecouverementUtils.addCustomer(doc, relanceTag, customerAccount.getCustomer());

		// add invoice
		RecouverementUtils.addInvoice(doc, relanceTag, accountOperation, invoice, arrearsInvoice);
	}

	private static void addInvoice(Document doc, Element relanceTag, AccountOperation accountOperation, Invoice invoice, List<AccountOperation> arrearsInvoice) {
		Element invoiceTag = doc.createElement("invoice");
		createNodeDoc(doc, invoiceTag, "invoiceDate", dateToString(invoice.getInvoiceDate(), "dd/MM/yyyy"));
		createNodeDoc(doc, invoiceTag, "invoiceNum", invoice.getInvoiceNumber());
		createNodeDoc(doc, invoiceTag, "invoiceRef", invoice.getExternalRef());
		// The amount is the operation's unmatched amount, not the invoice total. String.format
		// uses the JVM default locale, so the decimal separator follows it.
		createNodeDoc(doc, invoiceTag, "amount", String.format("%.2f", accountOperation.getUnMatchingAmount())); 
		createNodeDoc(doc, invoiceTag, "duDate", dateToString(invoice.getDueDate(), "dd/MM/yyyy"));

		// add arrears invoices
		if(arrearsInvoice != null && !arrearsInvoice.isEmpty()) {
			Element arrearsInvoiceTag = doc.createElement("arrearsInvoice");
			createNodeDoc(doc, arrearsInvoiceTag, "hasArrearsInvoice", "true");
			// Sums the amount of every arrears operation, for example 10.00 and 5.50 give 15.50
			// under a dot-decimal locale. The total element is added only when reduce yields a
			// value, which a non-empty list always does.
			arrearsInvoice.stream().map(ao -> ao.getAmount()).reduce(BigDecimal::add).ifPresent(total -> 
					createNodeDoc(doc, arrearsInvoiceTag, "amountArrearsInvoice", String.format("%.2f", total)));
			invoiceTag.appendChild(arrearsInvoiceTag);
		}

		relanceTag.appendChild(invoiceTag);
	}


	private static void addCustomer(Document doc, Element relanceTag, Customer customer) {
		Element customerTag = doc.createElement("customer");
		// The customer code is written twice: once as an attribute and once as the numCustomer
		// child element.
		customerTag.setAttribute("code", customer.getCode()); 
		createNodeDoc(doc, customerTag, "numCustomer", customer.getCode());
		addName(doc, customerTag,customer.getName());
		addContactInfo(doc, customerTag,customer.getContactInformation());
		addAdress(doc, customerTag,customer.getAddress());
		relanceTag.appendChild(customerTag);
	}

	private static void addName(Document doc, Element elementRootTag, Name name) {
		Element nameTag = doc.createElement("name");
		if(name != null) {
			// The title uses its description, or its code when the description is null. With no
			// title the " " fallback is blank, so createNodeDoc writes no title element.
			createNodeDoc(doc, nameTag, "title", name.getTitle() != null ? (name.getTitle().getDescription() != null ? name.getTitle().getDescription() : name.getTitle().getCode()) : " ");
			createNodeDoc(doc, nameTag, "firstName", name.getFirstName());
			createNodeDoc(doc, nameTag, "lastName", name.getLastName());
			createNodeDoc(doc, nameTag, "fullName", name.getFullName() != null ? name.getFullName(): "");
		}
		// The name element is always appended, even empty when name is null; addContactInfo and
		// addAdress do the same.
		elementRootTag.appendChild(nameTag);
	}

	private static void addContactInfo(Document doc, Element elementRootTag, ContactInformation contactInformation) {
		Element contactInformationTag = doc.createElement("contactInformation");
		if(contactInformation != null) {
			// The single-space fallbacks are blank, so createNodeDoc skips them, and a missing
			// email, mobile or phone yields no element.
			createNodeDoc(doc, contactInformationTag, "email", contactInformation.getEmail() != null ? contactInformation.getEmail() :" ");
			createNodeDoc(doc, contactInformationTag, "mobile", contactInformation.getMobile() != null ? contactInformation.getMobile() :" ");
			createNodeDoc(doc, contactInformationTag, "phone", contactInformation.getPhone()!= null ? contactInformation.getPhone() :" ");
		}
		elementRootTag.appendChild(contactInformationTag);
	}

	public static void addAdress(Document doc, Element elementRootTag, Address address) {
		Element addressTag = doc.createElement("address");
		String zipCodeCity = "";
		if(address != null) {
			createNodeDoc(doc, addressTag, "address1", address.getAddress1() != null ? address.getAddress1(): " ");
			// zipCodeCity joins the zip code and the city with one space, for example 75001 and
			// Paris give "75001 Paris". With both missing it becomes blank, and that element is
			// omitted.
			zipCodeCity = address.getZipCode()!= null ? address.getZipCode() :"";
			createNodeDoc(doc, addressTag, "zipCode", zipCodeCity);
			createNodeDoc(doc, addressTag, "city", address.getCity()!= null ? address.getCity() : " ");
			zipCodeCity += " "+ (address.getCity() != null ? address.getCity() : " ");
			createNodeDoc(doc, addressTag, "zipCodeCity", zipCodeCity);
			// The country is dereferenced before its code is checked, so this line expects the
			// address to carry a country.
			createNodeDoc(doc, addressTag, "country", address.getCountry().getCountryCode() != null ? address.getCountry().getCountryCode() : " ");
		}

		elementRootTag.appendChild(addressTag);
	}

	private static void createNodeDoc(Document doc, Element elementRootTag,  String nodeTag, String valueNode) {
		// if not empty
		if(valueNode != null && !valueNode.isBlank()) {
			Element elementDoc = doc.createElement(nodeTag);
			Text textElementDoc = doc.createTextNode(valueNode);
			elementDoc.appendChild(textElementDoc);
			elementRootTag.appendChild(elementDoc);
		}
	}

}
