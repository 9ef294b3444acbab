package com.obroto.relance;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.Name;
import org.cyberix.service.custom.CustomTableService;

/**
 * The Class RelanceTemplates.
 */
public class RelanceTemplates {

	/** The mail. */
	private String mail;

	/** The sms. */
	private String sms;

	/** The courrier. */
	private String courrier;

	private long delay;

	/**
	 * Gets the mail.
	 *
	 * @return the mail
	 */
	public String getMail() {
		return mail;
	}

	/**
	 * Gets the sms.
	 *
	 * @return the sms
	 */
	public String getSms() {
		return sms;
	}

	/**
	 * Gets the courrier.
	 *
	 * @return the courrier
	 */
	public String getCourrier() {
		return courrier;
	}

	public long getDelay() {
		return delay;
	}

	/**
	 * Instantiates a new relance templates.
	 *
	 * @param mail      the mail
	 * @param sms       the sms
	 * @param courrier  the courrier
	 * @param delay     the delay
	 */
	public RelanceTemplates(String mail, String sms, String courrier, long delay) {
		super();
		this.mail = mail;
		this.sms = sms;
		this.courrier = courrier;
		this.delay = delay;
	}

	/**
	 * Checks for mail.
	 *
	 * @return true, if successful
	 */
	public boolean hasMail() {
		// Blank or whitespace-only text counts as no mail template, so the mail channel is treated
		// as absent.
		return (this.mail != null && !this.mail.trim().isEmpty());
	}

	/**
	 * Checks for sms.
	 *
	 * @return true, if successful
	 */
	public boolean hasSms() {
		return (this.sms != null && !this.sms.trim().isEmpty());
	}

	/**
	 * Checks for courrier.
	 *
	 * @return true, if successful
	 */
	public boolean hasCourrier() {
		return (this.courrier != null && !this.courrier.trim().isEmpty());
	}

	/**
	 * Resolved once when the class loads and shared by every call to getTemplates.
	 */
	private static final CustomTableService customTableService = (CustomTableService) EjbUtils
			.getServiceInterface(CustomTableService.class.getSimpleName());

	/**
	 * Gets the templates.
	 *
	 * @param typeClient  the type client
	 * @param dunningLevel the dunning level
	 * @return the templates
	 */
	public static RelanceTemplates getTemplates(String typeClient, String dunningLevel) {
		// The level row is looked up by client type and dunning level; the delay column is read as
		// text and parsed to a number.
		String Sql = "SELECT template_mail, template_sms, template_courrier , delay  FROM ct_niveau_relance  "
				+ " WHERE type_client = :typeClient AND niveau_relance = :dunningLevel";
		// Only the first matching row is used. If no row matches, getSingleResult throws instead
		// of returning null.
		Object[] result = (Object[]) (customTableService.getEntityManager().createNativeQuery(Sql)
				.setParameter("typeClient", typeClient).setParameter("dunningLevel", dunningLevel)
				.setMaxResults(1).getSingleResult());
		// The delay must hold digits: Long.valueOf throws on a non-numeric or null value, and the
		// cast fails if the column is not returned as a String.
		return new RelanceTemplates((String) result[0], (String) result[1], (String) result[2], Long.valueOf((String) result[3]));
	}

	/**
	 * Gets the infos message.
	 *
	 * @param invoices the invoices
	 * @param invoicePrincipale the invoice principale
	 * @param customerAccount the customer account
	 * @param joursRetard the jours retard
	 * @param delay the delay
	 * @param listShortFactureToStr the list short facture to str
	 * @param montantImpayeTotal the montant impaye total
	 * @return the infos message
	 */
	public static String getInfosMessage(List<Invoice> invoices, Invoice invoicePrincipale,
			CustomerAccount customerAccount, int joursRetard, long delay, String listShortFactureToStr, 
			BigDecimal montantImpayeTotal) {
		// The JSON is built by hand with no escaping, so a quote in any value yields invalid JSON.
		// Commas are placed by hand, so the order of the appends matters.
		StringBuilder jsonParam = new StringBuilder();
		BillingAccount billingAccount = null;
		try {
			Customer customer = customerAccount.getCustomer();
			Name name = customer.getName();
			jsonParam.append("{");

			// Throws if the customer account has no billing accounts, so the null fallback below
			// is reached only if the list holds a null entry.
			billingAccount = customerAccount.getBillingAccounts().get(0);
			Subscription subscription = getSubscription(billingAccount);

			if (subscription != null) {
				jsonParam.append("\"NumContrat\":");
				jsonParam.append("\"" + subscription.getCode() + "\",");
			}

			if (name != null) {
				jsonParam.append("\"PRENOM\":");
				jsonParam.append("\"" + name.getFirstName() + "\"");
				jsonParam.append(",\"NOM\":\"" + name.getLastName() + "\"");
				jsonParam.append(",\"CIVILITE\":");
				jsonParam.append("\"" + (name.getTitle() != null ? name.getTitle().getDescription() : "") + "\",");
			}
			// This check runs after the contract and name keys are written, so on failure the
			// partial JSON is dropped with the exception.
			if (billingAccount == null && subscription == null) {
				throw new BusinessException("no billing account or subscription found for CA " + customerAccount.getId());
			}
			billingAccount = ((billingAccount == null) ? subscription.getUserAccount().getBillingAccount()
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
			jsonParam.append(",\"NumFacture\":");
			jsonParam.append("\"" + invoicePrincipale.getInvoiceNumber() + "\"");
			jsonParam.append(",\"DateFacture\":");
			jsonParam
					.append("\"" + RelanceTemplates.dateToString(invoicePrincipale.getInvoiceDate(), "dd/MM/yyyy") + "\"");
			jsonParam.append(",\"Date\": { \"DateEcheance\":");
			jsonParam
					.append("\"" + RelanceTemplates.dateToString(invoicePrincipale.getDueDate(), "dd/MM/yyyy") + "\" }");
			jsonParam.append(",\"nbre\": { \"jours\": \"").append(joursRetard).append("\" }");
			jsonParam.append(",\"MontantFactureTTC\":");
			// French grouping and decimal separators, with two decimals always shown: 1234.5
			// becomes "1 234,50", using the locale's grouping space.
			NumberFormat nf = NumberFormat.getNumberInstance(new Locale("fr", "FR"));
			java.text.DecimalFormat df = (java.text.DecimalFormat) nf;
	        df.applyPattern("###,##0.00");
	        // Throws if the main invoice has no recorded invoice. The amount shown is the part not
	        // yet matched, not the invoice total.
	        jsonParam.append("\""+df.format(invoicePrincipale.getRecordedInvoice().getUnMatchingAmount())+"\"");
			jsonParam.append(",\"DateCourrier\":");
			jsonParam.append("\"" + RelanceTemplates.dateToString(new Date(), "dd/MM/yyyy") + "\"");
			jsonParam.append(",\"ListeFactures\":");
			jsonParam.append("\"").append(listShortFactureToStr).append("\"");
			jsonParam.append(",\"MontantTotalImpaye\":");
			jsonParam.append("\"").append(df.format(montantImpayeTotal)).append("\"");
			jsonParam.append(",\"DelaiResiliation\":");
			jsonParam.append("\"").append(delay).append("\"");
			jsonParam.append("}");
			return jsonParam.toString();
		} catch (Exception e) {
			// Every failure, including the BusinessException above, is wrapped again, so its
			// message ends up nested in this one.
			throw new BusinessException("infoMail message Courrier " + e.getMessage(),e);
		}
	}

	/**
	 * Date to string.
	 *
	 * @param date the date
	 * @param format the format
	 * @return the string
	 */
	public static String dateToString(Date date, String format) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. A null
		// date throws.
		SimpleDateFormat formatDateJour = new SimpleDateFormat(format);
		String dateFormatee = formatDateJour.format(date);
		return dateFormatee;
	}

	/**
	 * Gets the subscription.
	 *
	 * @param billingAccount the billing account
	 * @return the subscription
	 */
	private static Subscription getSubscription(BillingAccount billingAccount) {
		Subscription subscription = null;
		// Only the first user account and its first subscription are used; null is returned when
		// either list is empty.
		if (billingAccount != null && !billingAccount.getUsersAccounts().isEmpty()) {
			UserAccount userAccount = billingAccount.getUsersAccounts().get(0);
			if (userAccount.getSubscriptions() != null && !userAccount.getSubscriptions().isEmpty()) {
				subscription = userAccount.getSubscriptions().get(0);
			}
		}
		return subscription;
	}

}
