/*
 * Builds and exports dunning actions, which are rows of the ct_dunning_action custom table.
 * findDunningActionToExport reads the rows still marked A_ENVOYER. fillDunningAction builds a new
 * row from an account operation, taking the delay from calcDelai and the delivery point from
 * findPodBySubscription. addHeader and addLineToCSV write the rows to a CsvBuilder in matching
 * column order. Export files are created under creatPathFileInProgress's in_process folder and
 * then moved by moveToSend. The three services are looked up once, as static fields, and every
 * static method shares them.
 */
package com.oc.recouvrement;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.CsvBuilder;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.PointOfDeliveryGridEnum;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.mediation.Access;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.model.payments.RejectedPayment;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.model.shared.Name;
import org.cyberix.service.PointOfDeliveryService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.custom.CustomTableService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for the recouvrement scripts
 */
public abstract class RecouvrementScriptHelper { 

	private static Logger log = LoggerFactory.getLogger(RecouvrementScriptHelper.class);
	/**
	 * Each service is resolved through EjbUtils by its simple class name when the class loads, not
	 * on each call.
	 */
	private static CustomTableService customTableService = (CustomTableService) EjbUtils
			.getServiceInterface(CustomTableService.class.getSimpleName());
	private static PointOfDeliveryService pointOfDeliveryService = (PointOfDeliveryService) EjbUtils
			.getServiceInterface(PointOfDeliveryService.class.getSimpleName());
	private static InvoiceService invoiceService = (InvoiceService) EjbUtils
			.getServiceInterface(InvoiceService.class.getSimpleName());
	
	/**
	 * Lists the ct_dunning_action rows whose cf_dunact_statut is A_ENVOYER, using
	 * getCorrespondingRates to resolve the table.
	 */
	public static List<Map<String,Object>> findDunningActionToExport(){
		Map<String, Object> filters =  new HashMap<String, Object>() {
		{
			put("cf_dunact_statut", "A_ENVOYER");
		}
		};
		return getCorrespondingRates("ct_dunning_action", filters);		
	}
	
	public static void updateDunningAction(Map<String,Object> dunningAction, String fileName) {
		// Map.replace only changes keys the row already has, so a row without nom_fichier_export
		// gets no file name added before the update.
		dunningAction.replace("cf_dunact_statut", "ENVOYER");
		dunningAction.replace("nom_fichier_export", fileName);
		customTableService.update("ct_dunning_action",dunningAction);			
	}
	
	public static Long addDunningAction(Map<String,Object> dunningAction) {
		return customTableService.create("ct_dunning_action", dunningAction);
	}
	
	/**
	 * Adds a status version that starts now and has no end, with priority 1, then saves the
	 * invoice and casts the update result back to Invoice.
	 */
	public static Invoice updateCFInvStatus(Invoice invoice, String value) {		
		DatePeriod period = new DatePeriod(new Date(), null);
		invoice.setCfValue("cf_inv_statut", period, 1, value);
		return (Invoice) invoiceService.update(invoice);
	}
	
	/**
	 * @param accountOperation
	 * @return Period in days between cf_ao_dunning_start_date and today, minus the days of the dunning lock periods
	 */
	public static Long calcDelai(AccountOperation accountOperation) {
		// The start date must be set, because convertToLocalDate calls toInstant on it. For
		// example, a start ten days ago gives a delai of 10 before the lock periods are
		// subtracted.
		Date dateStartDunning = (Date)accountOperation.getCfValue("cf_ao_dunning_start_date");	
		//Delai = difference de jours entre la saisie CF "Date de début du contentieux" et la date du jour
		int delai = (int) ChronoUnit.DAYS.between(convertToLocalDate(dateStartDunning), LocalDate.now() );
		// The lock-reason versions are sorted by start date so that overlaps can be cut out. Each
		// start is moved up to the furthest end seen so far, so no day is counted twice. For
		// example, locks on days 1 to 5 and 3 to 8 count 4 + 3 = 7 days, not 9. The setFrom and
		// setTo calls change the version periods held by the account operation.
		if (accountOperation.getCfValues().getValuesByCode().containsKey("cf_ao_dunning_lock_reason")) {
			@SuppressWarnings("unchecked")
			List<CustomFieldValue> allVersion = ((List<CustomFieldValue>) accountOperation.getCfValues().getValuesByCode()
					.get("cf_ao_dunning_lock_reason")).stream()
					.sorted((cf1, cf2) -> (int) cf1.getPeriod().getFrom().compareTo(cf2.getPeriod().getFrom()))
					.collect(Collectors.toList());

			Date dateFin = null;
			long blockDuration=0;
			int daysBetween;

			
			for (CustomFieldValue version : allVersion ) {
				if(dateFin != null && version.getPeriod().getFrom().before(dateFin)) {
					version.getPeriod().setFrom(dateFin);
				}
				// A lock with no end is treated as running until now.
				if(version.getPeriod().getTo() ==null) {
					version.getPeriod().setTo(new Date());
				}
				daysBetween = (int) ChronoUnit.DAYS.between(convertToLocalDate(version.getPeriod().getFrom()),convertToLocalDate(version.getPeriod().getTo()) );
				// A version that lies wholly inside an earlier one gives a negative span once its
				// start is moved, and is skipped. For example, days 1 to 10 then 2 to 4 gives 4 -
				// 10 = -6.
				if(daysBetween>0) {
					blockDuration+=daysBetween;
				}				
				// dateFin keeps the latest end so far, so a short nested lock never pulls it back.
				if (dateFin == null || version.getPeriod().getTo().after(dateFin)) {
					dateFin = version.getPeriod().getTo();
				}				
			}		
			delai = (int) (delai - blockDuration);
		}
		return (long) delai;				
	}

	/**
	 * The operation must be a RecordedInvoice with an invoice and a customer, or the cast or the
	 * getters fail. The returned map has no cf_dunact_statut key.
	 */
	public static Map<String,Object> fillDunningAction(AccountOperation accountOperation) {
		Map<String,Object> dunningAction = new HashMap<String, Object>();
		RejectedPayment rejectedPay = accountOperation.getRejectedPayment();
		dunningAction.put("cf_dunact_date_rejet", (rejectedPay == null) ? null : rejectedPay.getRejectedDate());
		dunningAction.put("cf_dunact_motif_rejet",(rejectedPay == null) ? null : rejectedPay.getRejectedCode());
		dunningAction.put("cf_dunact_solde", accountOperation.getMatchingAmount());
		dunningAction.put("cf_dunact_delai", calcDelai(accountOperation));
		Invoice invoice = ((RecordedInvoice) accountOperation).getInvoice();
		dunningAction.put("cf_dunact_num_facture", invoice.getInvoiceNumber());
		// get customer
		Customer customer = accountOperation.getCustomerAccount().getCustomer();
		Name name = customer.getName();
		// cf_dunact_nom takes the last name and cf_dunact_prenom the first name.
		dunningAction.put("cf_dunact_nom", (name == null) ? null : name.getLastName());
		dunningAction.put("cf_dunact_prenom", (name == null) ? null : name.getFirstName());				
		dunningAction.put("cf_dunact_num_client",customer.getCode());
		ContactInformation contactInfo = customer.getContactInformation();
		dunningAction.put("cf_dunact_num_tel",(contactInfo == null) ? null : contactInfo.getMobile());
		dunningAction.put("cf_dunact_mail",(contactInfo == null) ? null : contactInfo.getEmail());
		List<BillingAccount> billingAccounts = accountOperation.getCustomerAccount().getBillingAccounts();
		// Only the first billing account, its first user account and its first subscription are
		// used. If any of these lists is empty, subscription ends up null, and
		// findPodBySubscription then returns null.
		List<UserAccount> usersAccounts = (billingAccounts.size() > 0) ? billingAccounts.get(0).getUsersAccounts() : new ArrayList<UserAccount>();
		List<Subscription> subscriptions = usersAccounts.size() > 0 ? usersAccounts.get(0).getSubscriptions() : new ArrayList<Subscription>();
		Subscription subscription = (subscriptions.size() > 0) ? subscriptions.get(0) : null;
		dunningAction.put("cf_dunact_num_contrat",(subscription == null) ? null : subscription.getCode());
		// The delivery point is looked up as of today.
		PointOfDelivery pod = findPodBySubscription(subscription, new Date());
		dunningAction.put("cf_dunact_num_pdl",(pod==null) ? null : pod.getCode());

		return dunningAction;
	}

	public static void addLineToCSV(CsvBuilder file, Map<String,Object> dunningAction) {
		String tel = castString(dunningAction.get("cf_dunact_num_tel"));
		// The values are written in the same order as the columns in addHeader. The phone number
		// gets a leading "+".
		file.appendValue(castString(dunningAction.get("cf_dunact_num_contrat"))).
		appendValue(castString(dunningAction.get("cf_dunact_num_pdl"))).
		appendValue(castString(dunningAction.get("cf_dunact_num_client"))).
		appendValue(tel == null ? null : "+" + tel).
		appendValue(castString(dunningAction.get("cf_dunact_nom"))).
		appendValue(castString(dunningAction.get("cf_dunact_prenom"))).
		appendValue(castString(dunningAction.get("cf_dunact_num_facture"))).
		appendValue(castString(((BigDecimal) dunningAction.get("cf_dunact_solde")).setScale(4))).
		appendValue(castString(dunningAction.get("cf_dunact_date_rejet"))).
		appendValue(castString(dunningAction.get("cf_dunact_motif_rejet"))).
		appendValue(castString(dunningAction.get("cf_dunact_delai"))).
		appendValue(castString(dunningAction.get("cf_dunact_mail"))); 	
		file.startNewLine();
	}

	public static void addHeader(CsvBuilder csv) {          
		// Splitting on commas gives twelve header cells.
		csv.appendValues("N° Contrat,N° PDL,N° Client,N° Tel, Nom,Prenom,N° Facture,Solde impayé,Date du rejet,Motif du rejet,Délai,Mail".split(",")).startNewLine();
	}

	/**
	 * String.valueOf turns null into "null", which is mapped back to null. A real string "null"
	 * also becomes null.
	 */
	public static String castString(Object obj) {
		String value = String.valueOf(obj);
		if ("null".equals(value)) {
			return null;
		}
		return value;
	}

	public static Path creatPathFileInProgress(String folderBase,String folderAction, String fileName) {
		// folderBase is joined without a separator, so it must end with one. For example, "/data/"
		// with action "Contentieux" gives /data/contentieux/in_process.
		File folder = new File(folderBase + folderAction.toLowerCase() + File.separator + "in_process");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return Paths.get(folder.getAbsolutePath() + File.separator + fileName);
	}

	public static void moveToSend(String baseFolder, Path fileToExport,String action) {
		File folder = null;
		// The action is compared with its case intact and only lowercased for the path. So
		// "Contentieux" goes to out, not to_send.
		if ("contentieux".equals(action) || "recouvrement-amiable-quotidien".equals(action)) {
			folder = new File(baseFolder + action.toLowerCase() + File.separator + "to_send");
		} else {
			folder = new File(baseFolder + action.toLowerCase() + File.separator + "out");
			File folderWork = new File(baseFolder + action.toLowerCase() + File.separator + "work");
			if (!folderWork.exists()) {
				folderWork.mkdirs();
			}            
		}
		// The processed folder is always created, whichever branch was taken.
		File folderProcessed = new File(
				baseFolder + action.toLowerCase() + File.separator + "processed");
		if (!folderProcessed.exists()) {
			folderProcessed.mkdirs();
		}     
		if (!folder.exists()) {
			folder.mkdirs();
		}
		Path pathToSend = Paths.get(folder.getAbsolutePath() + File.separator + fileToExport.getFileName());
		try {
			// Files.move without options fails if the target already exists. Any IOException is
			// only logged, so the caller is not told and the file stays in place.
			Files.move(fileToExport, pathToSend);
		} catch (IOException e) {
			String messageError = "Error while moving file from " + fileToExport.toString() + " to "
					+ pathToSend.toString();
			log.error(messageError);
		}
	}

	public static LocalDate convertToLocalDate(Date dateToConvert) {
		// Uses the JVM default zone. A null date throws.
		return LocalDate.ofInstant(dateToConvert.toInstant(), ZoneId.systemDefault());
	}

	public static LocalDateTime convertToLocalDateTime(Date dateToConvert) {
		return LocalDateTime.ofInstant(dateToConvert.toInstant(), ZoneId.systemDefault());
	}

	public static Date convertToDate(LocalDate localDateToConvert) {
		return Date.from(localDateToConvert.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	public static List<Map<String, Object>> getCorrespondingRates(String cetName, Map<String, Object> filters) {
		// Turns the template code into its database table name, then lists the rows that match the
		// filters, passed as a PaginationConfiguration.
		CustomEntityTemplate table = customTableService.getCET(cetName);
		return customTableService.list(table.getDbTablename(), new PaginationConfiguration(filters));
	}
	
	/**
	 * With a null subscription or date, the method returns null. Dates are cut to midnight, so an
	 * access point matches when its start is on or before dataDate and its end is on or after it;
	 * access points without both dates are skipped. The first match whose cf_access_pod_id has a
	 * non-blank code is looked up on the IXNEBEX grid at the subscription date, not at dataDate. A
	 * match with no code lets the loop go on.
	 */
	public static PointOfDelivery findPodBySubscription(Subscription subscription, Date dataDate) throws BusinessException {

		try {

			if (dataDate != null) {
				dataDate = DateUtils.setTimeToZero(dataDate);
				List<Access> aps = (subscription != null) ? subscription.getAccessPoints() : null;
				if (CollectionUtils.isNotEmpty(aps)) {
					for (Access ap : aps) {
						Date startDate = ap.getStartDate();
						Date endDate = ap.getEndDate();
						if (startDate != null && endDate != null) {
							startDate = DateUtils.setTimeToZero(startDate);
							endDate = DateUtils.setTimeToZero(endDate);
							if (startDate.compareTo(dataDate) <= 0 && endDate.compareTo(dataDate) >= 0) {
								EntityReferenceWrapper erw = (EntityReferenceWrapper) ap.getCfValue("cf_access_pod_id");
								if (erw != null) {
									String code = erw.getCode();
									if (StringUtils.isNotBlank(code)) {
										return pointOfDeliveryService.findByPrmIdAndGridAndDate(code,
												PointOfDeliveryGridEnum.IXNEBEX, subscription.getSubscriptionDate());
									}
								}
							}
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			// Any failure, including one from the service lookup, is rethrown as a
			// BusinessException with the same message.
			throw new BusinessException(e.getMessage(), e);
		}
	}

}
