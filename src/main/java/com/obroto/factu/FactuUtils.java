/*
 * Supports a billing-regularisation run over wallet operations. From a list of regularisation
 * operations it builds a native SQL query that finds the matching TREATED operations flagged
 * cf_wo_abo_reg. markRelatedWosAsNotReg runs that query, sets the flag to false on each match and
 * collects the matches. createAndUpdateEdrs is then called on the collected operations: it clones
 * each eligible rated EDR into a new OPEN EDR and links the two. The services are looked up once,
 * when the class loads, and every method shares them.
 */
package com.obroto.factu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.service.billing.impl.EdrService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.WalletOperationService;

public abstract class FactuUtils {

	/**
	 * Resolved through EjbUtils during static initialisation, so the lookup must succeed when the
	 * class is first loaded.
	 */
	private static SubscriptionService subscriptionService = (SubscriptionService) EjbUtils
			.getServiceInterface("SubscriptionService");
	private static WalletOperationService walletOperationService = (WalletOperationService) EjbUtils
			.getServiceInterface("WalletOperationService");
	private static EdrService edrService = (EdrService) EjbUtils
			.getServiceInterface(EdrService.class.getSimpleName());

	/**
	 * Returns null, not an empty string, when no operation has a subscription id, start date and
	 * end date, so callers must check for null or empty. SimpleDateFormat is not thread-safe, so
	 * each call uses its own instance.
	 */
	public static String buildRegulWosSelectQuery(List<WalletOperation> regulWos) {
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
		String result = null;
		List<String> subQueries = new ArrayList<String>();
		for(WalletOperation wo : regulWos) {
			Subscription sub = wo.getSubscription();
			if (sub != null) {
				sub = subscriptionService.retrieveIfNotManaged(sub);
				Long subId= sub.getId();
				Date startDate = wo.getStartDate();
				Date endDate = wo.getEndDate();
				if (subId != null && startDate != null && endDate != null) {
					// Each clause matches one subscription and the calendar days of start and end,
					// with dates written as ddMMyyyy on both sides of to_date.
					String subQuery = "(wo.subscription_id="+subId+" and date(wo.start_date)=to_date('"
							+sdf.format(startDate)+"','ddMMyyyy') and date(wo.end_date)=to_date('"+sdf.format(endDate)+"','ddMMyyyy'))";
					subQueries.add(subQuery);
				}
			}
		}
		if (subQueries != null) {
			subQueries = subQueries.stream().filter(sq -> StringUtils.isNotBlank(sq)).collect(Collectors.toList());
		}
		if (CollectionUtils.isNotEmpty(subQueries)) {
			// Keeps TREATED operations whose first cf_wo_abo_reg entry has boolean true, read with
			// PostgreSQL's json path operator. The per-operation clauses are then OR-ed inside the
			// parentheses, for example "and (A or B)" for two clauses.
			StringBuilder queryBuilder = new StringBuilder(
					"select * from billing_wallet_operation wo where wo.status = 'TREATED' "+
							"and cast(wo.cf_values as json)#>>'{cf_wo_abo_reg,0,boolean}'='true' "+
							"and (");
			boolean firstTime = true;
			for(String subQuery : subQueries) {
				if (!firstTime) {
					queryBuilder.append(" or ");
				}
				queryBuilder.append(subQuery);
				firstTime = false;
			}
			queryBuilder.append(")");
			result = queryBuilder.toString();

		}
		return result;
	}

	public static void markRelatedWosAsNotReg(List<WalletOperation> regulWos, List<WalletOperation> woForEdrs, ReportingDto report) {
		String query = buildRegulWosSelectQuery(regulWos);
		// No clause means no query, so nothing is updated and woForEdrs stays unchanged.
		if (StringUtils.isNotEmpty(query)) {
			EntityManager entityManager = walletOperationService.getEntityManager();
			List<WalletOperation> wosToUpdate = (List<WalletOperation>) entityManager.createNativeQuery(query, WalletOperation.class)
					.getResultList();
			if(CollectionUtils.isNotEmpty(wosToUpdate)) {
				if (report != null) {
					// The matched count is added to any existing total, so several calls can
					// accumulate into one report.
					report.setNbItemsToProcess(report.getNbItemsToProcess() + wosToUpdate.size());
				}
				wosToUpdate.forEach(wo ->
				{ try {
					CustomFieldValues cfValues = wo.getCfValues();
					// All other custom field codes are kept, and only cf_wo_abo_reg is dropped and
					// then re-added as false.
					Map<String, List<CustomFieldValue>> valuesByCodeToKeep = cfValues.getValuesByCode();
					Map<String, List<CustomFieldValue>> newValues = new HashMap<>();
					if(MapUtils.isNotEmpty(valuesByCodeToKeep)){
						if(valuesByCodeToKeep.containsKey("cf_wo_abo_reg")) {
							valuesByCodeToKeep.remove("cf_wo_abo_reg");
						}
						newValues.putAll(valuesByCodeToKeep);
					}
					setCfValue(newValues, "cf_wo_abo_reg", false);
					wo.setCfValues(new CustomFieldValues(newValues));
					wo.setUpdated(new Date());
					walletOperationService.updateNoCheck(wo);
				}
				catch(Exception e){
					if (report != null) {
						report.rep(e.getLocalizedMessage());
						report.ko();
					}
				}} );
				// Every matched operation is handed on for EDR processing, including any whose
				// update failed above.
				woForEdrs.addAll(wosToUpdate);
			}
		}

	}

	/**
	 * Replaces any existing list under the key with a new single-element list holding the given
	 * value.
	 */
	public static void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String cfK, Object cfv){
		valuesByCode.put(cfK, new ArrayList<>());
		CustomFieldValue cfValue = new CustomFieldValue(cfv);
		valuesByCode.get(cfK).add(cfValue);
	}

	/**
	 * An EDR qualifies only when it is RATED and its seventh parameter is not "REGUL".
	 */
	private static boolean matchEdr(EDR edr) {
		return edr != null &&
				EDRStatusEnum.RATED.compareTo(edr.getStatus()) == 0 &&
				!"REGUL".equals(edr.getParameter7());
	}
	
	/**
	 * Any lookup failure yields null, which matchEdr then rejects, so such operations are skipped
	 * silently.
	 */
	private static EDR extractEdr(WalletOperation wo) {
		EDR edr = null;
		try {
			 edr = edrService.retrieveIfNotManaged(wo.getEdr());
		}
		catch (Exception e) {}
		return edr;
	}
	
	public static void createAndUpdateEdrs(List<WalletOperation> wos, StringBuilder reportBuilder) {
		// The EDRs are collected into a set, so an EDR shared by several operations is cloned only
		// once, as far as EDR equality allows.
		Set<EDR> edrsToCancel = wos.stream().map(wo -> extractEdr(wo)).filter(edr -> matchEdr(edr)).collect(Collectors.toSet());
		if (CollectionUtils.isNotEmpty(edrsToCancel)) {
			for (EDR edrToCancel : edrsToCancel) {
				try {
					EDR newEdr = new EDR();
					// Copies every bean property from the old EDR. The lines that follow then
					// reset identity, version, timestamps, status and rejection reasons, so the
					// copy is persisted as a fresh OPEN record.
					BeanUtilsBean.getInstance().copyProperties(newEdr, edrToCancel);
					newEdr.setId(null);
					newEdr.setVersion(0);
					newEdr.setCreated(new Date());
					newEdr.setUpdated(null);
					newEdr.setStatus(EDRStatusEnum.OPEN);
					newEdr.setRejectReason(null);
					newEdr.setRatingRejectionReason(null);
					newEdr.setHeaderEDR(edrToCancel);
					// The new EDR is created before the old one points to it. The two records then
					// reference each other through headerEDR.
					edrService.create(newEdr);
					edrToCancel.setHeaderEDR(newEdr);
					edrToCancel.setUpdated(new Date());
					edrService.updateNoCheck(edrToCancel);
				} catch (Exception e) {
					// A failed EDR leaves only its message in the report, and the loop goes on
					// with the remaining EDRs.
					reportBuilder.append(e.getLocalizedMessage());
				}
			}
		}
		else {
			reportBuilder.append("Aucune WO rejetée pour cette opération de traitement");
		}
	}
}
