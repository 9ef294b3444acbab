/*
 * Finds treated wallet operations still flagged as subscription regularisations (cf_wo_abo_reg
 * true) that share a subscription and the same start and end days with given regularisation
 * operations, and sets that flag to false on them. markRelatedWosAsNotReg builds its native SQL
 * with buildRegulWosSelectQuery, loads the matching rows, rewrites each one's custom field map
 * through setCfValue, saves it, and adds the rows to the caller's woForEdrs list.
 * createAndUpdateEdrs takes a list of wallet operations and, for each distinct RATED EDR behind
 * them not marked "REGUL", creates an OPEN copy linked both ways to the original. The three
 * service handles are static and looked up once, when the class is initialised.
 */
package com.cytemex.factu;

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
	private static SubscriptionService subscriptionService = (SubscriptionService) EjbUtils.getServiceInterface("SubscriptionService");
	private static WalletOperationService walletOperationService = (WalletOperationService) EjbUtils.getServiceInterface("WalletOperationService");
	private static EdrService edrService = (EdrService) EjbUtils.getServiceInterface(EdrService.class.getSimpleName());
	/**
	 * SimpleDateFormat is not thread-safe, so buildRegulWosSelectQuery uses its own instance on
	 * each call.
	 */
	public static String buildRegulWosSelectQuery(List<WalletOperation> regulWos) {
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
		List<String> subQueries = new ArrayList<String>();
		for (WalletOperation wo : regulWos) {
			// Operations with no subscription, or with a null id or either date null, add no
			// clause, so they never widen the selection.
			Subscription sub = wo.getSubscription();
			if (sub != null) {
				sub = subscriptionService.retrieveIfNotManaged(sub);
				Long subId = sub.getId();
				Date startDate = wo.getStartDate();
				Date endDate = wo.getEndDate();
				if (subId != null && startDate != null && endDate != null) {
					// Days are compared by calendar date only: both columns go through date() and
					// the Java dates are formatted in the same ddMMyyyy pattern, so time of day is
					// ignored; subscription 42 gives "(wo.subscription_id=42 and
					// date(wo.start_date)=to_date('…','ddMMyyyy') and …)".
					subQueries.add("(wo.subscription_id=" + subId + " and date(wo.start_date)=to_date('" + sdf.format(startDate) + "','ddMMyyyy') and date(wo.end_date)=to_date('" + sdf.format(endDate) + "','ddMMyyyy'))");
				}
			}
		}
		subQueries = subQueries != null ? subQueries.stream().filter(sq -> StringUtils.isNotBlank(sq)).collect(Collectors.toList()) : null;
		// With no clauses the method returns null instead of building a statement with an empty
		// "and ()" group.
		if (CollectionUtils.isNotEmpty(subQueries)) {
			// Treated WOs flagged cf_wo_abo_reg=true matching any subscription/period pair
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("select * from billing_wallet_operation wo where wo.status = 'TREATED' and cast(wo.cf_values as json)#>>'{cf_wo_abo_reg,0,boolean}'='true' and (");
			// firstTime puts " or " only between clauses, so clauses A and B give "(A or B)".
			boolean firstTime = true;
			for (String subQuery : subQueries) {
				if (!firstTime) {
					queryBuilder.append(" or ");
				}				
				queryBuilder.append(subQuery);
				firstTime = false;
			}
			queryBuilder.append(")");
			return queryBuilder.toString();			
		} else {
			return null;
		}
	}
	
	/**
	 * report may be null, in which case nothing is counted or logged; woForEdrs must be a
	 * non-null, modifiable list whenever rows match. Only the number of rows found is added to
	 * nbItemsToProcess, and ok() is never called here.
	 */
	public static void markRelatedWosAsNotReg(List<WalletOperation> regulWos, List<WalletOperation> woForEdrs, ReportingDto report) {
		String query = buildRegulWosSelectQuery(regulWos);
		if (StringUtils.isNotEmpty(query)) {
			EntityManager entityManager = walletOperationService.getEntityManager();
			@SuppressWarnings("unchecked")
			List<WalletOperation> wosToUpdate = entityManager.createNativeQuery(query, WalletOperation.class).getResultList();
			if (CollectionUtils.isNotEmpty(wosToUpdate)) {
				if (report != null)
					report.setNbItemsToProcess(report.getNbItemsToProcess() + wosToUpdate.size());
				// Each row is handled on its own: a failure on one adds its message and one ko()
				// to the report, and the loop goes on.
				wosToUpdate.forEach(wo -> {
					try {
						CustomFieldValues cfValues = wo.getCfValues();
						Map<String, List<CustomFieldValue>> valuesByCodeToKeep = cfValues.getValuesByCode();
						Map<String, List<CustomFieldValue>> newValues = new HashMap<String, List<CustomFieldValue>>();
						if (MapUtils.isNotEmpty(valuesByCodeToKeep)) {
							// The flag is removed from the map returned by getValuesByCode before
							// the remaining entries are copied into newValues.
							if (valuesByCodeToKeep.containsKey("cf_wo_abo_reg"))
								valuesByCodeToKeep.remove("cf_wo_abo_reg");
							newValues.putAll(valuesByCodeToKeep);
						}
						// The flag is written back as a single false value, so the row no longer
						// passes the query's ='true' test.
						setCfValue(newValues, "cf_wo_abo_reg", false);
						wo.setCfValues(new CustomFieldValues(newValues));
						wo.setUpdated(new Date());
						walletOperationService.updateNoCheck(wo);
					} catch(Exception e) {
						if (report != null) {
							report.rep(e.getLocalizedMessage());
							report.ko();
						}
					}
				});
				// Every row found is added, including rows whose update failed.
				woForEdrs.addAll(wosToUpdate);
			}
		}
	}

	/**
	 * Replaces any existing list under cfK with a new list holding one value built from cfv;
	 * valuesByCode must be modifiable.
	 */
	public static void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String cfK, Object cfv) {
		valuesByCode.put(cfK, new ArrayList<>());
		CustomFieldValue cfValue = new CustomFieldValue(cfv);
		valuesByCode.get(cfK).add(cfValue);
	}
	
	private static boolean matchEdr(EDR edr) {
		// A null EDR, including a failed lookup from extractEdr, is rejected, as is any EDR not in
		// RATED status or whose parameter7 is "REGUL".
		return edr != null && EDRStatusEnum.RATED.compareTo(edr.getStatus()) == 0 && !"REGUL".equals(edr.getParameter7());
	}
	
	private static EDR extractEdr(WalletOperation wo) {
		try {
			return edrService.retrieveIfNotManaged(wo.getEdr());
		} catch(Exception e) {
			return null;
		}
	}
	
	public static void createAndUpdateEdrs(List<WalletOperation> wos, StringBuilder reportBuilder) {
		// Collecting into a Set means an EDR shared by several operations is copied once.
		Set<EDR> edrsToCancel = wos.stream().map(wo -> extractEdr(wo)).filter(edr -> matchEdr(edr)).collect(Collectors.toSet());
		if (CollectionUtils.isNotEmpty(edrsToCancel)) {
			for (EDR edrToCancel : edrsToCancel) {
				try {
					EDR newEdr = new EDR();
					// All bean properties are copied, then id, version, timestamps, status and
					// reject reasons are reset so the copy is saved as a new OPEN record.
					BeanUtilsBean.getInstance().copyProperties(newEdr, edrToCancel);
					newEdr.setId(null);
					newEdr.setVersion(0);
					newEdr.setCreated(new Date());
					newEdr.setUpdated(null);
					newEdr.setStatus(EDRStatusEnum.OPEN);
					newEdr.setRejectReason(null);
					newEdr.setRatingRejectionReason(null);
					newEdr.setHeaderEDR(edrToCancel);
					edrService.create(newEdr);
					
					// The original is linked to its copy only after edrService.create has run on
					// the copy.
					edrToCancel.setHeaderEDR(newEdr);
					edrToCancel.setUpdated(new Date());
					edrService.updateNoCheck(edrToCancel);
				} catch(Exception e) {
					// Per-EDR errors are appended with no separator, and the remaining EDRs are
					// still handled.
					reportBuilder.append(e.getLocalizedMessage());
				}
			}
		} else {
			// Also reached when no wallet operation yields a RATED, non-"REGUL" EDR.
			reportBuilder.append("Aucune WO rejetée pour cette opération de traitement");
		}
	}
}
